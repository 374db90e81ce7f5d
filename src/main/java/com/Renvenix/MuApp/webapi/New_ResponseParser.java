/*
 * Parses a JSON response envelope into a status code, a message and a payload. The constructor
 * marks the result as an error first. It clears that flag only when StatusCode is 200 and a Data
 * entry is read, so isError() stays true for non-JSON input, for any other status and for a
 * missing Data key.
 */
package com.Renvenix.MuApp.webapi;

import com.Renvenix.MuApp.utils.GlobalUtils;

import org.json.JSONObject;

public class New_ResponseParser {
	/**
	 * These are the status values StatusCode is compared with, and only SC_SUCCESS is checked
	 * inside this class.
	 */
	public static final int SC_SUCCESS = 200;
	public static final int SC_DATANOTFOUND = 1010;
	public static final int SC_INTERNALSERVER = 500;
	public static final int SC_TokenNotFound = 1008;
	public static final int SC_TokenExpired = 1009;
	public static final int SC_DuplicateTokenFound = 1027;


	private final String TAG = "New_ResponseParser";
	private int errorCode = -1;
	private String errorMessage = "";
	/**
	 * Stays an empty string when no Data entry was read.
	 */
	private Object datajson ="";
	private boolean error =false;
	private String datakey="Data";
	public New_ResponseParser(String str_data) {
		try {
			setError(true);;
			JSONObject jsonObj = new JSONObject(str_data);
			setStatusCode(jsonObj.optInt("StatusCode", -1));
			setStatusMessage(jsonObj.optString("Message", ""));

			if(getStatusCode() == SC_SUCCESS)
			{
				setData(jsonObj);
			}

		} catch (Exception e) {
			GlobalUtils.getInstance().log(TAG, "Exception:" + e.getMessage());
		}
	}

	private String setData(JSONObject jsonObj)
	{
		try
		{
			// org.json's get() throws on a missing key instead of returning null, so an absent
			// Data entry ends in the catch block with error still true.
			if(jsonObj.get(datakey) != null)
			{
				datajson = jsonObj.get(datakey);
				setError(false);
			}

		}
		catch (Exception ex)
		{
			GlobalUtils.getInstance().log(TAG, "Exception:" + ex.getMessage());
		}
		return "";

	}

	public int getStatusCode() {
		// Returns -1 when the input was not JSON or had no StatusCode field.
		return errorCode;
	}


	public void setStatusCode(int status_code) {
		this.errorCode = status_code;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setStatusMessage(String status_message) {
		this.errorMessage = status_message;
	}

	public Object getData() {
		return datajson;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}


}
