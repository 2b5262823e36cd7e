/*
 * Stand-in for MPAndroidChart's chart Description, written from this app's calls
 * (getDescription().setEnabled(false)); it keeps the setting, nothing is drawn.
 */
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
