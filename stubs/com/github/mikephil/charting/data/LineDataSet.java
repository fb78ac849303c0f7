/*
 * Stand-in for MPAndroidChart 2.x (a renderer, served by no registry here): it keeps what the app
 * hands it so that it can be read back, and draws no chart.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {
    private final List<Entry> yVals;

    /**
     * The label is dropped here; the library keeps it.
     */
    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public void setDrawFilled(boolean filled) {
    }

    public void setDrawCubic(boolean cubic) {
    }

    public void setFillColor(int color) {
    }

    public void setColor(int color, int alpha) {
    }

    public void setFillAlpha(int alpha) {
    }

    public void setDrawValues(boolean draw) {
    }

    public void setDrawCircles(boolean draw) {
    }
}
