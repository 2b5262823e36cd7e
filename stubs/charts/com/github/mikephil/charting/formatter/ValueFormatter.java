/*
 * Stand-in for MPAndroidChart's ValueFormatter, written from this app's calls: only the type that
 * PieData.setValueFormatter takes (values are never drawn here, so nothing is formatted).
 */
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
}
