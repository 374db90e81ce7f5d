/*
 * Maps one item entry of an unregistered farmer's details from JSON through Gson. Gson fills the
 * private fields by reflection using the SerializedName keys. The getters and setters only read
 * and write those fields.
 */
package com.Renvenix.MuApp.classes.UnRegisteredFarmerDetails;

import com.google.gson.annotations.SerializedName;

public class LstFandVDetailItem{

	/**
	 * Keys are matched case-sensitively. A key missing from the JSON leaves its field at null, 0
	 * or 0.0.
	 */
	@SerializedName("ItemName")
	private String itemName;

	@SerializedName("LandSocietyId")
	private int landSocietyId;

	@SerializedName("FinYear")
	private int finYear;

	@SerializedName("CategoryName")
	private String categoryName;

	/**
	 * Quantity is a double, so a value with decimals such as 2.5 is kept intact, unlike the int id
	 * fields.
	 */
	@SerializedName("Quantity")
	private double quantity;

	@SerializedName("FandVItemTransactionId")
	private int fandVItemTransactionId;

	public void setItemName(String itemName){
		this.itemName = itemName;
	}

	public String getItemName(){
		return itemName;
	}

	public void setLandSocietyId(int landSocietyId){
		this.landSocietyId = landSocietyId;
	}

	public int getLandSocietyId(){
		return landSocietyId;
	}

	public void setFinYear(int finYear){
		this.finYear = finYear;
	}

	public int getFinYear(){
		return finYear;
	}

	public void setCategoryName(String categoryName){
		this.categoryName = categoryName;
	}

	public String getCategoryName(){
		return categoryName;
	}

	public void setQuantity(double quantity){
		this.quantity = quantity;
	}

	public double getQuantity(){
		return quantity;
	}

	public void setFandVItemTransactionId(int fandVItemTransactionId){
		this.fandVItemTransactionId = fandVItemTransactionId;
	}

	public int getFandVItemTransactionId(){
		return fandVItemTransactionId;
	}
}
