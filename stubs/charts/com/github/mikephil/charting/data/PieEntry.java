/*
 * Stand-in for MPAndroidChart's PieEntry, written from this app's calls: one slice, a value and a
 * label (new PieEntry(percent, shortName)).
 */
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    private String label;

    public PieEntry(float value, String label) {
        super(value);
        this.label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }
}
