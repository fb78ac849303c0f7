/*
 * Stand-in for MPAndroidChart 2.x (a renderer, served by no registry here): it keeps what the app
 * hands it so that it can be read back, and draws no chart.
 */
package com.github.mikephil.charting.components;

public class Legend {
    /**
     * Ignored here; the library hides the legend.
     */
    public void setEnabled(boolean enabled) {
    }
}
