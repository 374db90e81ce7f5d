/*
 * Describes one land record of an unregistered farmer, filled by Gson from JSON using the
 * SerializedName keys. It carries state, district, taluka and village names, ids linking the
 * record to a society, a land society, the farmer detail and the land detail, plus the area and
 * the land type. The accessors only copy values in and out.
 */
package com.Renvenix.MuApp.classes.UnRegisteredFarmerDetails;

import com.google.gson.annotations.SerializedName;

public class LstLandDetailItem{

	@SerializedName("LandSocietyId")
	private int landSocietyId;

	@SerializedName("TalukaName")
	private String talukaName;

	@SerializedName("StateName")
	private String stateName;

	@SerializedName("SocietyId")
	private int societyId;

	@SerializedName("Land")
	private String land;

	/**
	 * PinCode is a String, so a code with a leading zero keeps all its digits as sent.
	 */
	@SerializedName("PinCode")
	private String pinCode;

	@SerializedName("UnRegisteredFarmerDetailId")
	private int unRegisteredFarmerDetailId;

	/**
	 * LandType arrives as a plain int; this class gives its values no meaning.
	 */
	@SerializedName("LandType")
	private int landType;

	@SerializedName("DistrictName")
	private String districtName;

	/**
	 * The Java field is vDCS while the JSON key is VDCS. The annotation, not the field name,
	 * decides the match, so renaming the field keeps parsing unchanged, while editing the key
	 * string breaks it.
	 */
	@SerializedName("VDCS")
	private String vDCS;

	@SerializedName("VillageName")
	private String villageName;

	@SerializedName("FarmerLandDetailId")
	private int farmerLandDetailId;

	/**
	 * LandArea is a double. An absent key gives 0.0, which cannot be told apart from a real zero
	 * area.
	 */
	@SerializedName("LandArea")
	private double landArea;

	public void setLandSocietyId(int landSocietyId){
		this.landSocietyId = landSocietyId;
	}

	public int getLandSocietyId(){
		return landSocietyId;
	}

	public void setTalukaName(String talukaName){
		this.talukaName = talukaName;
	}

	public String getTalukaName(){
		return talukaName;
	}

	public void setStateName(String stateName){
		this.stateName = stateName;
	}

	public String getStateName(){
		return stateName;
	}

	public void setSocietyId(int societyId){
		this.societyId = societyId;
	}

	public int getSocietyId(){
		return societyId;
	}

	public void setLand(String land){
		this.land = land;
	}

	public String getLand(){
		return land;
	}

	public void setPinCode(String pinCode){
		this.pinCode = pinCode;
	}

	public String getPinCode(){
		return pinCode;
	}

	public void setUnRegisteredFarmerDetailId(int unRegisteredFarmerDetailId){
		this.unRegisteredFarmerDetailId = unRegisteredFarmerDetailId;
	}

	public int getUnRegisteredFarmerDetailId(){
		return unRegisteredFarmerDetailId;
	}

	public void setLandType(int landType){
		this.landType = landType;
	}

	public int getLandType(){
		return landType;
	}

	public void setDistrictName(String districtName){
		this.districtName = districtName;
	}

	public String getDistrictName(){
		return districtName;
	}

	public void setVillageName(String villageName){
		this.villageName = villageName;
	}

	public String getVillageName(){
		return villageName;
	}

	public void setFarmerLandDetailId(int farmerLandDetailId){
		this.farmerLandDetailId = farmerLandDetailId;
	}

	public int getFarmerLandDetailId(){
		return farmerLandDetailId;
	}

	public void setLandArea(double landArea){
		this.landArea = landArea;
	}

	public double getLandArea(){
		return landArea;
	}

	/**
	 * These accessors come last but read and write the same vDCS field declared above.
	 */
	public void setVDCS(String vDCS){
		this.vDCS = vDCS;
	}

	public String getVDCS(){
		return vDCS;
	}
}
