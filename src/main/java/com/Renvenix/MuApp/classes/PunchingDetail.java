/*
 * Keeps one punch record as JSON under PREF_PUNCHING_DETAIL via PreferenceHelper: company,
 * society, and the coordinates and time of punch-in and punch-out. saveToPref stores the toJSON
 * output, whose times are rewritten from day-first to month-first text. GetFromPref builds a new
 * instance from that JSON and turns the times back to day-first. clearToPref blanks the key, so
 * the next GetFromPref returns an empty instance.
 */
package com.Renvenix.MuApp.classes;

import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.PSDateUtil;
import com.Renvenix.MuApp.utils.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PunchingDetail {
    /**
     * When societyData.id equals this value, toJSON also sends societyData.name under Remarks, so
     * such an entry carries free text in its name.
     */
    public static final String REMARK_ID = "0";
    public String recordId;
    public CompanyData companyData;
    public CompanyData societyData;
    public String punchInLat;
    public String punchInLng;
    public String punchInTime;
    public String punchOutLat;
    public String punchOutLng;
    public String punchOutTime;

    /**
     * Builds the stored JSON. A null or empty recordId is replaced by a new GUID that is kept on
     * this object, so repeat calls and the saved copy share one id. companyData, societyData and
     * societyData.id must be non-null, or a NullPointerException follows.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        if (recordId == null || recordId.length() == 0) {
            this.recordId = GlobalUtils.getInstance().getGUID();
        }
        obj.put("RecordId", this.recordId);
        obj.put("CompanyId", this.companyData.id);
        obj.put("CompanyName", this.companyData.name);
        obj.put("IOC", this.companyData.isOld);
        obj.put("SocietyId", this.societyData.id);
        obj.put("SocietyName", this.societyData.name);
        obj.put("IOS", this.societyData.isOld);

        if(this.societyData.id.equals(REMARK_ID)){
            obj.put("Remarks", this.societyData.name);
        }

        // Each block is written only when its time is non-empty; GetFromPref treats a missing
        // block as no punch and leaves those fields null.
        if (this.punchInTime != null && this.punchInTime.length() > 0) {
            JSONObject inObj = new JSONObject();
            inObj.put("Lat", this.punchInLat);
            inObj.put("Long", this.punchInLng);
            // Reparses the day-first field as month-first, swapping day and month and keeping the
            // time part.
            inObj.put("Time", PSDateUtil.getInstance().getFormatedDateFromString(this.punchInTime, "dd-MM-yyyy HH:mm:ss", "MM-dd-yyyy HH:mm:ss"));
            obj.put("InAttendance", inObj);
        }
        if (this.punchOutTime != null && this.punchOutTime.length() > 0) {
            JSONObject outObj = new JSONObject();
            outObj.put("Lat", this.punchOutLat);
            outObj.put("Long", this.punchOutLng);
            outObj.put("Time", PSDateUtil.getInstance().getFormatedDateFromString(this.punchOutTime, "dd-MM-yyyy HH:mm:ss", "MM-dd-yyyy HH:mm:ss"));
            obj.put("OutAttendance", outObj);
        }
        return obj;
    }

    /**
     * Takes only RecordId from obj. The returned JSON comes from this object's own fields: ids and
     * IOC/IOS, but no names or Remarks, with times left in their day-first form.
     */
    public JSONObject fromJSON(JSONObject obj) throws JSONException {
        JSONObject json = new JSONObject();
        this.recordId = obj.optString("RecordId", "");
        CompanyData company = this.companyData;
        json.put("CompanyId", company.id);
        json.put("IOC", company.isOld);
        json.put("SocietyId", this.societyData.id);
        json.put("IOS", this.societyData.isOld);
        if (this.punchInTime != null && this.punchInTime.length() > 0) {
            JSONObject inObj = new JSONObject();
            inObj.put("Lat", this.punchInLat);
            inObj.put("Long", this.punchInLng);
            inObj.put("Time", this.punchInTime);
            json.put("InAttendance", inObj);
        }
        if (this.punchOutTime != null && this.punchOutTime.length() > 0) {
            JSONObject outObj = new JSONObject();
            outObj.put("Lat", this.punchOutLat);
            outObj.put("Long", this.punchOutLng);
            outObj.put("Time", this.punchOutTime);
            json.put("OutAttendance", outObj);
        }
        return json;
    }


    public static PunchingDetail GetFromPref() {
        PunchingDetail detail = new PunchingDetail();
        try {
            String _strData = PreferenceHelper.getString("PREF_PUNCHING_DETAIL", "");
            // With nothing stored, the result has null companyData and societyData, so toJSON
            // throws on it and saveToPref only logs until both are set.
            if (_strData == null || _strData.length() == 0) {
                return detail;
            }
            JSONObject json = new JSONObject(_strData);
            detail.recordId = json.optString("RecordId", "");
            CompanyData company = new CompanyData();
            company.id = (json.optString("CompanyId", ""));
            company.name = json.optString("CompanyName", "");
            company.isOld = (json.optInt("IOC", 0));
            CompanyData society = new CompanyData();
            society.id = (json.optString("SocietyId", ""));
            society.name = json.optString("SocietyName", "");
            society.isOld = (json.optInt("IOS", 0));
            detail.companyData = company;
            detail.societyData = society;
            if (!json.isNull("InAttendance")) {
                JSONObject inObj = json.getJSONObject("InAttendance");
                detail.punchInLat = inObj.optString("Lat", "");
                detail.punchInLng = inObj.optString("Long", "");
                String time = inObj.optString("Time", "");
                // Uses toJSON's pattern pair reversed, giving back the day-first text the fields
                // hold.
                detail.punchInTime = PSDateUtil.getInstance().getFormatedDateFromString(time, "MM-dd-yyyy HH:mm:ss", "dd-MM-yyyy HH:mm:ss");
            }
            if (!json.isNull("OutAttendance")) {
                JSONObject outObj = json.getJSONObject("OutAttendance");
                detail.punchOutLat = outObj.optString("Lat", "");
                detail.punchOutLng = outObj.optString("Long", "");
                String time = outObj.optString("Time", "");
                detail.punchOutTime = PSDateUtil.getInstance().getFormatedDateFromString(time, "MM-dd-yyyy HH:mm:ss", "dd-MM-yyyy HH:mm:ss");
            }

        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
        return detail;
    }

    /**
     * If toJSON throws, the error is only logged and the stored value stays as it was.
     */
    public void saveToPref() {

        try
        {
            PreferenceHelper.putString("PREF_PUNCHING_DETAIL", this.toJSON().toString());
        }
        catch (Exception ex)
        {
            GlobalUtils.getInstance().logStackTrace(ex);
        }

    }

    /**
     * Writes an empty string rather than removing the key, which GetFromPref reads as no record;
     * this object's fields are not cleared.
     */
    public  void clearToPref() {
        PreferenceHelper.putString("PREF_PUNCHING_DETAIL", "");
    }
}
