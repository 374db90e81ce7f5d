/*
 * Models one notification whose param field is a JSON object string. setParamData turns that
 * string's short keys into typed fields. It runs from the four-argument constructor and from
 * setParam, while the no-argument constructor skips it. Values set through individual setters can
 * be overwritten by a later setParam.
 */
package com.Renvenix.MuApp.classes;

import org.json.JSONObject;

public class MUNotification {

    public static final int CATEGORY_DEFAULT = 0;
    /**
     * Shares the value 0 with CATEGORY_DEFAULT, and TYPE_DEFAULT below takes it too, so
     * comparisons against any of the three match the same notifications.
     */
    public static final int CATEGORY_Test_Variable = 0;
    public static final int CATEGORY_GREETINGS = 1;

    public static final int TYPE_DEFAULT = CATEGORY_Test_Variable;
    public static final int TYPE_MISSING_THREE_SHIFT = 1;
    public static final int TYPE_VRIATION_20 = 2;
    public static final int TYPE_VRIATION_30 = 3;
    public static final int TYPE_SOCIETY_LAST_SEVEN_DAYS = 4;
    public static final int TYPE_ASSIGN_TICKET = 5;


    private int notificationId, societyId, notificationCategory, notificationType;
    private String companyId;
    private String message, param;
    private boolean isRead;
    private int societyCount,isOld;
    private String dateInterval;

    private int paramNotificationId;

    /**
     * No parsing happens here, so companyId and dateInterval stay null and the numeric fields stay
     * 0.
     */
    public MUNotification() {
        notificationCategory = 0;
        notificationType = 0;
        param = "";
        message = "";
        isRead = false;
    }

    public MUNotification(int notificationId, String message, String param, boolean isRead) {
        this.notificationId = notificationId;

        this.paramNotificationId = 0;
        this.notificationType = 0;

        this.message = message;
        this.param = param;
        this.isRead = isRead;


        setParamData(param);
    }

    // Reads the notification details from the JSON param; malformed input is ignored.
    private void setParamData(String param) {
        try {
            // A null or empty param skips parsing entirely, so fields filled from an earlier param
            // are not cleared.
            if (param != null && param.length() != 0) {
                // If the string is not valid JSON, the constructor throws before any field is
                // assigned, so every field keeps its prior value. The opt reads below fall back to
                // their defaults when a key is absent instead of throwing.
                JSONObject json = new JSONObject(param);
                societyCount = json.optInt("NC", 0);
                // The id is read as a number and turned into text: {"CI":12} gives "12", and a
                // missing key gives "0".
                companyId = json.optInt("CI", 0) + "";
                societyId = json.optInt("SI", 0);
                dateInterval = json.optString("ND", "");
                isOld = json.optInt("IOC", 0);

                paramNotificationId = json.optInt("NI", 0);
                notificationType = json.optInt("NT", 0);

            }
        } catch (Exception e) {
        }
    }

    public String getParam() {
        return param;
    }

    /**
     * Re-parses immediately, so call setters such as setSocietyId or setNotificationType after
     * this one if their values must survive.
     */
    public void setParam(String param) {
        this.param = param;
        setParamData(param);
    }

    public int getSocietyId() {
        return societyId;
    }

    public void setSocietyId(int societyId) {
        this.societyId = societyId;
    }

    public int getNotificationCategory() {
        return notificationCategory;
    }

    public void setNotificationCategory(int notificationCategory) {
        this.notificationCategory = notificationCategory;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public int getParamNotificationId() {
        return paramNotificationId;
    }

    public void setParamNotificationId(int paramNotificationId) {
        this.paramNotificationId = paramNotificationId;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getSocietyCount() {
        return societyCount;
    }

    public void setSocietyCount(int societyCount) {
        this.societyCount = societyCount;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    /**
     * Null when no param was parsed, and an empty string when a parsed param lacked the "ND" key.
     */
    public String getDateInterval() {
        return dateInterval;
    }

    public void setDateInterval(String dateInterval) {
        this.dateInterval = dateInterval;
    }

    public void getTimeInterval() {
    }

    public int getIsOld() {
        return isOld;
    }

    public void setIsOld(int isOld) {
        this.isOld = isOld;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }
}
