/*
 * Stand-in for MPAndroidChart's PercentFormatter, written from this app's calls
 * (setValueFormatter(new PercentFormatter())): it marks slice values as percentages; nothing is drawn.
 */
package com.github.mikephil.charting.formatter;

public class PercentFormatter extends ValueFormatter {
}
