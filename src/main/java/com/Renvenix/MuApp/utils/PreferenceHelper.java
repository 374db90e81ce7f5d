/*
 * Static access to the app's main SharedPreferences file, MUApp, and to the shared user-photo
 * file. PSDateUtil reads its server date from the main file under PREF_SERVER_DATE. init must be
 * called with a Context first, because each accessor dereferences the static fields it sets.
 * Writes are committed synchronously and their result is ignored.
 */
package com.Renvenix.MuApp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private static SharedPreferences preferences;
    private static final String preferencesName = "MUApp";
    private static PreferenceHelper preferenceHelper = new PreferenceHelper();

    private static SharedPreferences preferencesUserPic;
    /**
     * Same file name as PreferenceFCM uses, so both classes read and write the same photo entries.
     */
    private static final String preferencesUserPicName = "PREF_APP_USER_PIC";

    public static void init(Context context) {

        preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        preferencesUserPic = context.getSharedPreferences(preferencesUserPicName, Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstant() {

        return preferenceHelper;
    }

    public static void putInt(String neme, int value) {

        preferences.edit().putInt(neme, value).commit();
    }

    /**
     * The value is a float stored with putFloat, so it must be read back with getFloat.
     */
    public static void putDuble(String neme, float value) {

        preferences.edit().putFloat(neme, value).commit();
    }

    public static void clearAllData() {
        // Clears only the MUApp file; the photo file is left intact.
        preferences.edit().clear().commit();
    }

    public static void putString(String neme, String value) {
        preferences.edit().putString(neme, value).commit();
    }

    /**
     * The boxed Long is unboxed for putLong, so a null value throws NullPointerException.
     */
    public static void putLong(String neme, Long value) {
        preferences.edit().putLong(neme, value).commit();
    }

    public static long getLong(String neme) {
        // Returns 0 when the key is absent.
        return preferences.getLong(neme, 0);
    }

    public static void putBoolean(String neme, boolean value) {
        preferences.edit().putBoolean(neme, value).commit();
    }

    public static int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }


    public static float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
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
