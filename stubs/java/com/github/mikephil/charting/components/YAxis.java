// A small stand-in written for this project from its callers, standing for the chart library MPAndroidChart (no rendering).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

    public void setEnabled(boolean enabled) {
    }

    public void setValueFormatter(YAxisValueFormatter valueFormatter) {
    }
}
