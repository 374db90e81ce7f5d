/*
 * Holds app-wide constants: preference keys, server and help URLs, user messages, and numeric
 * codes for errors, user types, status filters, axis options and symbols, plus two mutable static
 * fields and validateString, which the land adapter uses to skip blank or null-text values.
 */
package com.Renvenix.MuApp.classes;

import android.app.NotificationManager;

public class Constant {
    public static final String APIKey = "APIKey";
    public static final String APISecret = "APISecret";
    public static final String APPPLATFORM = "3";
    public static final String API_TAG = "@API";
    public static final String API_VERSION = "1.0.1";
    public static final String APP_DIRECTORY = "MuApp";
    public static final String APP_TYPE = "4";
    public static final String CRM_API_KEY = "YOUR_CRM_API_KEY";
    public static final String CRM_MAIN_URL = "https://crm.example/api/";
    /**
     * Error codes 4, 6, 7 and 8 are plain ints, so any code comparing against them must use these
     * same values.
     */
    public static final int Err_BadRequest = 8;
    public static final int Err_DataNotFound = 6;
    public static final int Err_InternalServer = 7;
    public static final int Err_TokenInvalid = 4;
    public static final String FILE_ENGLISH_NAME = "MUAppManualEnglish.pdf";
    public static final String IMAGE_EXT = ".jpg";
    /**
     * Compile-time constants such as isLiveApk and NEED_LOGOUT_ON_APP_UPDATE are inlined into the
     * classes that read them, so changing one needs those classes rebuilt.
     */
    public static final boolean isLiveApk = true;
    public static final String MSG_ERROR = "There is something went wrong, Please try again.";
    public static final String MSG_ERROR_NW = "Unable to connect with server or finding network issue, Please contact to admin.";
    public static final String MSG_ERROR_TIME_OUT = "Connection Timed Out";
    public static final String MSG_NO_INTERNET_CONNECTION = "No internet connection.";
    public static final String NA = " N/A ";
    public static final String NEW_BASE_URL = "https://mu-server.example/mu/";
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    public static final int NOTIFICATION_MANUAL = 1;
    /**
     * Static and mutable: shared across the whole process and null until assigned.
     */
    public static NotificationManager notificationmanager = null;
    /**
     * Also mutable, unlike the surrounding constants; the text here is only its starting value.
     */
    public static String server_Date = "28-FEB-2018";
    public static final boolean NEED_LOGOUT_ON_APP_UPDATE = false;
    public static final String PROMPT_ABOUTUS_URL = "http://muapi.example/aboutus/aboutus.html";
    public static final String PROMPT_MANUAL_URL = "https://muapi.example/manual/MUAppManualEnglish.pdf";
    /**
     * Key names for stored preferences; renaming a value makes data saved under the old key
     * unreachable.
     */
    public static final String PREF_ABOUT_US_URL = "PREF_ABOUT_US_URL";
    public static final String PREF_API_URL = "PREF_API_URL";
    public static final String PREF_APP = "MUApp";
    public static final String PREF_APP_USER_PIC = "PREF_APP_USER_PIC";
    public static final String PREF_DEVICEID = "DeviceId";
    public static final String PREF_FCM = "FCM";
    public static final String PREF_FCM_ID = "fcmId";
    public static final String PREF_FILE_URL = "PREF_FILE_URL";
    public static final String PREF_GENDER_TYPE = "PREF_GENDER_TYPE";
    public static final String PREF_IS_FROM_GUJARAT = "PREF_IS_FROM_GUJARAT";
    public static final String PREF_IS_USER_MANUAL_UPDATE = "PREF_IS_USER_MANUAL_UPDATE";
    public static final String PREF_KILOMETER = "PREF_KILOMETER";
    public static final String PREF_KILOMETER_VDCS = "PREF_KILOMETER_VDCS";
    public static final String PREF_LANGUAGE_ID = "LanguageId";
    public static final String PREF_LANGUAGE_NAME = "LanguageName";
    public static final String PREF_LAST_UPDATED_DATE = "last_updated_date";
    public static final String PREF_MILK_TYPE = "PREF_MILK_TYPE";
    public static final String PREF_MPIN_IS_SET = "IsMpinSet";
    public static final String PREF_MPIN_VALUE = "MpinValue";
    public static final String PREF_NOTI_COUNTER = "PREF_NOTI_COUNTER";
    public static final String PREF_NOTI_ID = "NotiId";
    public static final String PREF_OLD_VERSION_CODE = "PREF_OLD_VERSION_CODE";
    public static final String PREF_PUNCHING_DETAIL = "PREF_PUNCHING_DETAIL";
    public static final String PREF_SERVER_DATE = "PREF_SERVER_DATE";
    public static final String PREF_TOKEN = "Token";
    public static final String PREF_UNREGISTER_FARMER_STATUS_FILTER = "PREF_UNREGISTER_FARMER_STATUS_FILTER";
    public static final String PREF_USER_MOBILE_NO = "UserMobileNo";
    public static final String PREF_USER_NAME = "UserName";
    public static final String PREF_USER_PIC = "PREF_USER_PIC";
    public static final String PREF_USER_TYPE = "UserType";
    public static final String PREF_UserManualUrl = "PREF_UserManualUrl";
    public static final String PREF_isAppKillBySystem = "PREF_isAppKillBySystem";
    public static final int PAGE_SIZE = 10;
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static String NOTI_MESSAGE = "";
    public static final String UPDATE_DAYS_COUNT = "UPDATE_DAYS_COUNT";
    /**
     * User types run 1 to 3, and status filters 0 to 3, where 0 stands for all statuses and the
     * others select one.
     */
    public static final int USER_NEW = 1;
    public static final int USER_OLD = 2;
    public static final int USER_MIX = 3;
    public static final int ALL_STATUS = 0;
    public static final int PENDING_STATUS = 1;
    public static final int APPROVED_STATUS = 2;
    public static final int REJECTED_STATUS = 3;
    /**
     * X and Y option codes overlap (X_Daily and Y_Qty are both 1, X_Monthly and Y_Amount both 2),
     * so a value only means something together with the axis it was meant for.
     */
    public static final int X_Daily = 1;
    public static final int X_Monthly = 2;
    public static final int Y_Amount = 2;
    public static final int Y_Qty = 1;

    /**
     * Symbol codes 1 to 5 are declared out of numeric order; the values, not the order of
     * declaration, carry meaning.
     */
    public static final int SYM_ALERT = 2;
    public static final int SYM_NEW = 1;
    public static final int SYM_CRITICAL = 4;
    public static final int SYM_EDIT = 5;
    public static final int SYM_WARNIG = 3;
    public static final String PERMISSION_INFO = "permission_info";

    /**
     * Returns false for null, for an empty string and for the word null in any case, so both NULL
     * and null are rejected while a single space is accepted.
     */
    public static boolean validateString(String data) {
        if (data==null || data.length() <= 0 || data.equalsIgnoreCase("null"))
            return false;
        else
            return true;
    }
}
