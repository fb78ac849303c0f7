/*
 * Stand-in for MPAndroidChart 2.x (a renderer, served by no registry here): it keeps what the app
 * hands it so that it can be read back, and draws no chart.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
