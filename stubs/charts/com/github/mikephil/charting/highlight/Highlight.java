/*
 * Stand-in for MPAndroidChart's Highlight, written from this app's calls: only the type passed to
 * OnChartValueSelectedListener.onValueSelected and PieChart.highlightValues.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
