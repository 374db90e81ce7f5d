// A small stand-in written for this project from its callers, standing for the chart library MPAndroidChart (no rendering).
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        RIGHT_OF_CHART_CENTER,
        BELOW_CHART_CENTER
    }

    public void setPosition(LegendPosition position) {
    }

    public void setTextColor(int color) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }
}
