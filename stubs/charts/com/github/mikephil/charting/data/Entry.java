/*
 * Stand-in for MPAndroidChart's Entry, written from this app's calls: an entry carries a value and
 * any object attached with setData (ResultFragment attaches the Party of the slice).
 */
package com.github.mikephil.charting.data;

public class Entry {

    private float y;
    private Object data;

    public Entry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
