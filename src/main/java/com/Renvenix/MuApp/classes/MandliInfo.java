package com.Renvenix.MuApp.classes;

/**
 * This class is used to bind mandli information.
 * 
 */
public class MandliInfo {

	/**
	 * rateCow and rateBuff are set only by the first constructor. The second one keeps rates in
	 * milkRateArrayString instead.
	 */
	public String sId, sName, region, chairMain, contactNo, contactPerson, sCode, connectedBeforeDays, rateCow,
			rateBuff;
	private boolean isExpand,isForOffline;
	
	/**
	 * Set only by the second constructor; otherwise 0.0.
	 */
	private double latitude,longitude;

	public String milkRateArrayString;

	/**
	 * 0 unless set by the second constructor or by setIsOld.
	 */
	private int isOld;

	public int getIsOld() {
		return isOld;
	}
	public void setIsOld(int isOld) {
		this.isOld = isOld;
	}

	// ————————————Constructors Defination————————————————


	/**
	 * @param sId
	 *            Society id
	 * @param sName
	 *            Society name
	 * @param region
	 *            Society region
	 * @param chairMain
	 *            Chairmain name
	 * @param contactNo
	 *            Chairmain contact number
	 * @param contactPerson
	 *            Contact Person name
	 * @param sCode
	 *            Society Code
	 * @param rateCow
	 *            Rate of Cow
	 * @param rateBuff
	 *            Rate of Buffalo
	 */
	public MandliInfo(String sId, String sName, String region, String chairMain, String contactNo, String contactPerson,
			String sCode, String rateCow, String rateBuff) {
		this.sId = sId;
		this.sName = sName;
		this.region = region;
		this.chairMain = chairMain;
		this.contactNo = contactNo;
		this.contactPerson = contactPerson;
		this.sCode = sCode;
		// Assigned directly rather than through setConnectedBeforeDays, so isForOffline stays
		// false.
		this.connectedBeforeDays = "";
		this.rateCow = rateCow;
		this.rateBuff = rateBuff;
		setExpand(false);
		setIsForOffline(false);
	}

	/**
	 * Takes latitude before longitude, the reverse of FarmersData. rateCow and rateBuff stay null.
	 */
	public MandliInfo(int _isOld,String sId, String sName, String region, String chairMain, double latitude,
					  double longitude, String contactNo, String contactPerson,
					  String sCode, String _milkRateArrayString) {
		this.sId = sId;
		this.sName = sName;
		this.region = region;
		this.chairMain = chairMain;
		this.latitude = latitude;
		this.longitude = longitude;
		this.contactNo = contactNo;
		this.contactPerson = contactPerson;
		this.sCode = sCode;
		this.connectedBeforeDays = "";
		setExpand(false);
		setIsForOffline(false);
		this.isOld = _isOld;
		this.milkRateArrayString = _milkRateArrayString;
	}

	

	/**
	 * @param sId
	 *            Society id
	 * @param sName
	 *            Society name
	 * @param sCode
	 *            Society Code
	 * @param connectedBeforeDays
	 *            The day before connected
	 */
	public MandliInfo(String sId, String sName, String sCode, String connectedBeforeDays) {
		// Here region, chairMain, contactNo, contactPerson and both rates stay null.
		this.sId = sId;
		this.sName = sName;
		this.sCode = sCode;
		// The setter also sets isForOffline to true, so only this constructor produces offline
		// records.
		this.setConnectedBeforeDays(connectedBeforeDays);
		setEmpty(this.region, this.chairMain, this.contactNo, this.contactPerson, this.rateCow, this.rateBuff);
		setExpand(false);
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Assigns an empty string to each loop variable only; the passed fields keep their values.
	 * 
	 * @param params
	 */
	private void setEmpty(String... params) {

		for (String string : params) {
			string = "";
		}
	}

	/**
	 * Used to get whether member detail is expanded.
	 * 
	 * @return
	 */
	public boolean isExpand() {
		return isExpand;
	}

	/**
	 * Used to set whether member detail is expanded.
	 * 
	 * @param isExpand
	 */
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}
	public boolean getIsForOffline() {
		return isForOffline;
	}
	public void setIsForOffline(boolean isForOffline) {
		this.isForOffline = isForOffline;
	}

	/**
	 * Used to get connected before days.
	 * 
	 * @return
	 */
	public String getConnectedBeforeDays() {
		return connectedBeforeDays;
	}

	/**
	 * Used to set connected before days.
	 * 
	 * @param connectedBeforeDays
	 */
	public void setConnectedBeforeDays(String connectedBeforeDays) {
		this.connectedBeforeDays = connectedBeforeDays;
		// Any call, even with "" or null, marks the record offline. Only setIsForOffline(false)
		// clears the flag again.
		setIsForOffline(true);
	}
}
