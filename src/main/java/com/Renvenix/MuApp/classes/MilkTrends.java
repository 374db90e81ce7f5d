/*
 * Holds one data point as a public int xData and float yData.
 */
package com.Renvenix.MuApp.classes;

public class MilkTrends {

    public int xData=0;
    public float yData=0;

    public MilkTrends(int xData, float yData) {
        super();
        this.xData = xData;
        this.yData = yData;
    }

}
