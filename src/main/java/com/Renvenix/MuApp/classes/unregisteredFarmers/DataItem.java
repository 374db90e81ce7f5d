/*
 * Maps one unregistered farmer summary from JSON through Gson, holding the farmer's detail id,
 * name and two status codes. The accessors only read and write those fields.
 */
package com.Renvenix.MuApp.classes.unregisteredFarmers;

import com.google.gson.annotations.SerializedName;

public class DataItem{

	/**
	 * Both status codes are plain ints; this class attaches no meaning to their values.
	 */
	@SerializedName("MUStatus")
	private int mUStatus;

	/**
	 * This key starts lowercase, unlike the others. Gson matches keys case-sensitively, so JSON
	 * spelled UnRegisterFarmerDetailId would leave the id at 0.
	 */
	@SerializedName("unRegisterFarmerDetailId")
	private int unRegisterFarmerDetailId;

	@SerializedName("UnRegisterFarmerName")
	private String unRegisterFarmerName;

	@SerializedName("VDCSStatus")
	private int vDCSStatus;

	public void setVDCSStatus(int vDCSStatus){
		this.vDCSStatus = vDCSStatus;
	}

	public int getVDCSStatus(){
		return vDCSStatus;
	}
	public int getMUStatus(){
		return mUStatus;
	}

	public void setMUStatus(int mUStatus){
		this.mUStatus = mUStatus;
	}

	public void setUnRegisterFarmerName(String unRegisterFarmerName){
		this.unRegisterFarmerName = unRegisterFarmerName;
	}

	public String getUnRegisterFarmerName(){
		return unRegisterFarmerName;
	}

	public void setUnRegisterFarmerDetailId(int unRegisterFarmerDetailId){
		this.unRegisterFarmerDetailId = unRegisterFarmerDetailId;
	}

	public int getUnRegisterFarmerDetailId(){
		return unRegisterFarmerDetailId;
	}
}
