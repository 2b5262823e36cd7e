/*
 * Stand-in for MPAndroidChart's OnChartValueSelectedListener, written from this app's calls
 * (ResultFragment implements it to open a party's breakdown when a slice is tapped).
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry entry, Highlight highlight);

    void onNothingSelected();
}
