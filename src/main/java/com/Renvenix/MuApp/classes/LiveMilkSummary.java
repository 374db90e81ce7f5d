package com.Renvenix.MuApp.classes;

/**
 * This class is used to milk summary data
 * 
 */
public class LiveMilkSummary {

	/**
	 * Every figure is kept as the string supplied, with no parsing or formatting.
	 */
	public String itemType, farmerCount, amount, litre, fat;

	/**
	 * 
	 * @param itemType
	 *            It can be cow,buffalo or mix
	 * @param farmerCount
	 * @param amount
	 * @param litre
	 * @param fat
	 */
	public LiveMilkSummary(String itemType, String farmerCount, String amount, String litre, String fat) {

		this.itemType = itemType;
		this.farmerCount = farmerCount;
		this.amount = amount;
		this.litre = litre;
		this.fat = fat;
	}
}
