package com.Renvenix.MuApp.classes;

/**
 * This class is used to chart data for linechart, barchart and combined chart fat, qty
 * 
 */
public class LiveMilkChartData {

	public String date;
	/**
	 * The date string is used only as the X-axis label and is not parsed here.
	 */
	public float fat,snf,qty;

	/**
	 * 
	 * @param date
	 *            Graph date X axis
	 * @param fat
	 *            fat value Y axis
	 * @param snf
	 *            snf value
	 * @param qty
	 *            qty value Y axis
	 */
	public LiveMilkChartData(String date, float fat, float snf, float qty) {

		this.date = date;
		this.fat = fat;
		this.snf = snf;
		this.qty = qty;
	}
}
