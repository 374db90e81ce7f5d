/*
 * Static access to two private SharedPreferences files, one named FCM and one for user photo
 * paths. init must run with a Context before any other method, since every accessor uses the
 * static fields it sets and would otherwise throw NullPointerException. Writes use commit, which
 * writes to disk synchronously on the calling thread, and the success flag is discarded.
 */
package com.Renvenix.MuApp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceFCM {
    private static SharedPreferences preferences;
    private static final String preferencesName = "FCM";
    /**
     * Created eagerly; getInstant hands it out, though every method is static.
     */
    private static PreferenceFCM preferenceHelper = new PreferenceFCM();

    private static SharedPreferences preferencesUserPic;
    /**
     * Same file name as in PreferenceHelper, so photo paths written through either class land in
     * the same file.
     */
    private static final String preferencesUserPicName = "PREF_APP_USER_PIC";

    public static void init(Context context) {

        preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        preferencesUserPic = context.getSharedPreferences(preferencesUserPicName, Context.MODE_PRIVATE);
    }

    public static PreferenceFCM getInstant() {

        return preferenceHelper;
    }

    public static void putInt(String neme, int value) {

        preferences.edit().putInt(neme, value).commit();
    }

    /**
     * Clears only the FCM file; photo paths are kept.
     */
    public static void clearAllData() {
        preferences.edit().clear().commit();
    }

    public static void putString(String neme, String value) {
        preferences.edit().putString(neme, value).commit();
    }


    public static void putBoolean(String neme, boolean value) {
        preferences.edit().putBoolean(neme, value).commit();
    }

    public static int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }


    public static String getString(String key) {
        return preferences.getString(key, "");
    }

    public static String getString(String key, String defultValue) {
        return preferences.getString(key, defultValue);
    }

    public static boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defultValue) {
        return preferences.getBoolean(key, defultValue);
    }

    public static String getPhotoPath(String key, String defultValue) {
        return preferencesUserPic.getString(key, defultValue);
    }

    public static void addPhoto(String neme, String value) {
        preferencesUserPic.edit().putString(neme, value).commit();
    }
}
