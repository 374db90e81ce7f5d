// A small stand-in written for this project from its callers, standing for the chart library MPAndroidChart (no rendering).
package com.github.mikephil.charting.components;

public abstract class AxisBase {

    public void setTextColor(int color) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }
}
