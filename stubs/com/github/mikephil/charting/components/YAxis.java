/*
 * Stand-in for MPAndroidChart 2.x (a renderer, served by no registry here): it keeps what the app
 * hands it so that it can be read back, and draws no chart.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis {
    private YAxisValueFormatter valueFormatter;

    public void setDrawGridLines(boolean draw) {
    }

    /**
     * Ignored here; the library fixes the axis minimum.
     */
    public void setAxisMinValue(float min) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setValueFormatter(YAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public YAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
