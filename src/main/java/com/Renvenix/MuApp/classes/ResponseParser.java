/*
 * Turns a server reply into error flags and a typed payload without letting exceptions escape its
 * constructors. The two-argument constructor reads Status.SC, Status.SM and a data array, then
 * records Date, Version and ConfigDays. The three-argument one reads status, message and a result
 * array. On success, setData keeps the wanted part of the array as text in datajson. Each getData
 * method re-parses that text only when its type matches the responce_type given at construction,
 * and otherwise returns a default.
 */
package com.Renvenix.MuApp.classes;

import android.util.Log;

import com.Renvenix.MuApp.utils.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {
    /**
     * Type codes passed as responce_type; each one picks a setData branch and the one getter that
     * returns data.
     */
    public final static int JSON_ARARY = 1;
    public final static int JSON_STRING = 2;
    public final static int JSON_BOOLEAN = 3;
    public final static int JSON_INT = 4;
    public final static int JSON_OBJECT = 5;
    public static final int ERROR_DAYS = 100;
    private final String TAG = "ResponseParser";
    private int errorCode = -1;
    private String errorMessage = "";
    private String datajson = "";
    private int datajsonType = -1;
    public String version = "0.0";
    public int days = ERROR_DAYS;
    private boolean error = false;
    private boolean dataError = false;
    private String token;
    private boolean isCRMResponce = false;
    public ResponseParser(String jsondata,int responce_type) {
        try {
            version = "0.0";
            days = ERROR_DAYS;
            isCRMResponce = false;
            JSONObject jsonObject = new JSONObject(jsondata);

            // A reply without a Status object throws here, so the catch marks an error and
            // datajsonType stays -1, which makes every getData method return its default.
            JSONObject objStatus = jsonObject.getJSONObject("Status");
            errorCode = objStatus.getInt("SC");
            errorMessage = objStatus.getString("SM");
            datajsonType = responce_type;
            Log.i(TAG, "json: " + jsondata);

            // Only SC 1 counts as success, and only with a non-empty data array. SC 1 with an
            // empty array sets error but leaves dataError false, as does any other SC.
            if (errorCode == 1) {
                setError(false);
                JSONArray jsonArray = jsonObject
                        .getJSONArray("data");

                if (jsonArray != null && jsonArray.length() > 0) {
                    setData(datajsonType, jsonObject);
                } else {
                    setError(true);
                }

            } else {
                setError(true);
            }

            // Date goes into the shared Constant.server_Date and PREF_SERVER_DATE once the status
            // checks finish without throwing, even when SC marks a failure. A missing Date keeps
            // and rewrites the previous value.
            String tempDate = Constant.server_Date;
            try {
                Constant.server_Date = jsonObject.getString("Date");
            }catch (Exception ex) {
                Constant.server_Date = tempDate;
            }
            PreferenceHelper.putString("PREF_SERVER_DATE", Constant.server_Date);

            try {
                version = jsonObject.optString("Version");
            }
            catch(Exception ex){
                version = "0.0";
            }
            try {
                // optString gives an empty string for a missing key, so a reply without ConfigDays
                // raises NumberFormatException and days becomes 100, while "30" gives 30.
                days = Integer.parseInt(jsonObject.optString("ConfigDays"));
            } catch (NumberFormatException nfe) {
                days = ERROR_DAYS;
            }catch(Exception ex) {
                days = ERROR_DAYS;
            }

        } catch (Exception e) {
            setError(true);
            setErrorCode(errorCode);
            setErrorMessage("Exception:" + e.getMessage());
            Log.e(TAG, "Exception:" + e.getMessage());
            e.printStackTrace();
            days = ERROR_DAYS;
            version = "0.0";
        }


	}

    /**
     * Leaves Constant.server_Date, the stored server date, version and days untouched, so version
     * stays 0.0 and days stays 100.
     */
    public ResponseParser(String jsondata,int responce_type,boolean isCRM) {
        try {
            version = "0.0";
            days = ERROR_DAYS;
            isCRMResponce = isCRM;
            JSONObject jsonObject = new JSONObject(jsondata);

            // status may be a number or numeric text. Text that is not an integer throws and lands
            // in the catch with errorCode still -1.
            errorCode = Integer.parseInt(jsonObject.optString("status", "0"));
            errorMessage = jsonObject.optString("message");
            datajsonType = responce_type;
            Log.i(TAG, "json: " + jsondata);

            // 200 with a non-empty result array is the only success; an empty array sets error
            // without dataError.
            if (errorCode == 200) {
                setError(false);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                if (jsonArray != null && jsonArray.length() > 0) {
                    setData(datajsonType, jsonObject);
                } else {
                    setError(true);
                }
            } else if (errorCode == 209) {
                errorCode = 6;
                errorMessage = "Problem in getting data for this user.";
                setError(true);
                setDataError(true);
            }else if (errorCode == 210) {
                errorCode = 6;
                setError(true);
                setDataError(true);
            } else {
                setError(true);
                setDataError(true);
            }

        } catch (Exception e) {
            setError(true);
            setErrorCode(errorCode);
            setErrorMessage("Exception:" + e.getMessage());
            Log.e(TAG, "Exception:" + e.getMessage());
            e.printStackTrace();
            days = ERROR_DAYS;
            version = "0.0";
        }


    }



    /**
     * Fills datajson from the first array element, or from the whole array for JSON_ARARY, and
     * sets both error flags on any exception. Both constructors pass only non-empty arrays, so
     * index 0 exists. It always returns an empty string, and an unknown type stores nothing.
     */
    private String setData(int type, JSONObject jsonObject) {
        String dataKey = isCRMResponce ? "result" : "data";
        switch (type) {
            case JSON_STRING:
                try {
                    if (jsonObject.getString(dataKey) != null) {
                        setDataError(false);
                        datajson = jsonObject
                                .getJSONArray(dataKey).getString(0);
                    } else {
                        setDataError(true);
                    }
                } catch (Exception e) {
                    setError(true);
                    setDataError(true);
                    e.printStackTrace();
                }

                break;
            case JSON_ARARY:

                try {
                    if (jsonObject.getJSONArray(dataKey) != null) {
                        setDataError(false);
                        datajson = jsonObject
                                .getJSONArray(dataKey).toString();
                    } else {
                        setDataError(true);
                    }
                } catch (Exception e) {
                    setError(true);
                    setDataError(true);
                    e.printStackTrace();
                }

                break;
            // The first element is read as an int and kept as decimal text, so [5] becomes "5".
            case JSON_INT:
                try {

                    datajson = "" + jsonObject
                            .getJSONArray(dataKey).getInt(0);

                } catch (Exception e) {
                    setError(true);
                    setDataError(true);
                    e.printStackTrace();
                }
                break;
            // Keeps the first element's text; getDataBoolean later returns true only when that
            // text reads true, ignoring case.
            case JSON_BOOLEAN:
                try {

                    datajson = "" + jsonObject
                            .getJSONArray(dataKey).getString(0);

                } catch (Exception e) {
                    setError(true);
                    setDataError(true);
                    e.printStackTrace();
                }
                break;
            case JSON_OBJECT:
                try {

                    if (jsonObject
                            .getJSONArray(dataKey).getString(0) != null) {
                        setDataError(false);
                        datajson = jsonObject
                                .getJSONArray(dataKey)
                                .getJSONObject(0).toString();
                    } else {
                        setDataError(true);
                    }
                } catch (Exception e) {
                    setError(true);
                    setDataError(true);
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return "";

    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getDataString() {
        if (datajsonType == JSON_STRING)
            return datajson;
        else
            return "";
    }

    /**
     * If the type matches but extraction failed, datajson is empty and parseInt throws
     * NumberFormatException, so check isError() first; -1 means the type differs.
     */
    public int getDataInt() {
        if (datajsonType == JSON_INT) {
            return Integer.parseInt(datajson.trim());
        } else
            return -1;
    }

    public boolean getDataBoolean() {
        if (datajsonType == JSON_BOOLEAN) {
            return Boolean.parseBoolean(datajson.trim());
        } else
            return false;
    }

    /**
     * Builds a new JSONArray from datajson on every call. Returns null on a type mismatch or on
     * text that does not parse.
     */
    public JSONArray getDataJSONArray() {
        if (datajsonType == JSON_ARARY) {
            try {
                return new JSONArray(datajson.trim());
            } catch (Exception e) {
                return null;
            }

        } else
            return null;
    }

    public JSONObject getDataJSONObject() {
        if (datajsonType == JSON_OBJECT) {
            try {
                return new JSONObject(datajson.trim());
            } catch (Exception e) {
                return null;
            }

        } else
            return null;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public boolean isDataError() {
        return dataError;
    }

    public void setDataError(boolean dataError) {
        this.dataError = dataError;
    }

    public int getResponseType() {
        return datajsonType;
    }
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }

}
