// A small stand-in written for this project from its callers, standing for the chart library MPAndroidChart (no rendering).
package com.github.mikephil.charting.utils;

/**
 * The drawing area of a chart; nothing is drawn here, so it holds nothing.
 */
public class ViewPortHandler {
}
