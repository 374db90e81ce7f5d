/*
 * One lazily created shared instance holds the current base activity, the in-memory company and
 * society lists, and thin accessors over PreferenceHelper for stored values. Every helper that
 * needs a Context gets it through getApplicationContext, which reads it from the stored base
 * activity. setBaseActivity must therefore run before any of them.
 */
package com.Renvenix.MuApp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.Renvenix.MuApp.Act_Mpin;
import com.Renvenix.MuApp.BaseActivity;
import com.Renvenix.MuApp.BuildConfig;
import com.Renvenix.MuApp.classes.CompanyData;
import com.Renvenix.MuApp.classes.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * App-wide values. The ones that must outlive the process are kept with PreferenceHelper under the
 * keys of Constant; companies and societies are reloaded at each start and kept in memory.
 */
public class GlobalUtils {

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static GlobalUtils mInstance;

    /**
     * The activity that last called setBaseActivity, held by a strong reference until it is
     * replaced.
     */
    private BaseActivity baseActivity;
    /**
     * Null until a setter runs. These lists are not stored, so they are null again after the
     * process restarts.
     */
    private ArrayList<CompanyData> companyList;
    private CompanyData selectedCompany;
    private ArrayList<CompanyData> societyList;

    private GlobalUtils() {
    }

    /**
     * synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized GlobalUtils getInstance() {
        if (mInstance == null) {
            mInstance = new GlobalUtils();
        }
        return mInstance;
    }

    // region activity and context

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    public void setBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    /**
     * Throws NullPointerException while no base activity is set. showToast, getDeviceId, getFCMId,
     * getOutputMediaFile and canGetLocation all depend on this.
     */
    public Context getApplicationContext() {
        return baseActivity.getApplicationContext();
    }

    /**
     * Opens the MPIN screen, which then opens the main screen, and closes the caller.
     */
    public void showMainFlow(BaseActivity activity) {
        // Act_Mpin.isOpen is a static flag. While the MPIN screen is open, nothing happens and the
        // caller is not finished either.
        if (!Act_Mpin.isOpen) {
            Intent intent = new Intent(activity, Act_Mpin.class);
            intent.putExtra(Act_Mpin.IS_REQUIRE_MAIN_ACTIVITY_OPEN, true);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    // endregion

    // region stored values

    public String getToken() {
        // Like the other string getters here, falls back to an empty string when nothing is
        // stored, so callers check for emptiness, not null.
        return PreferenceHelper.getString(Constant.PREF_TOKEN, "");
    }

    public void setToken(String token) {
        PreferenceHelper.putString(Constant.PREF_TOKEN, token);
    }

    public String getAPIKey() {
        return PreferenceHelper.getString(Constant.APIKey, "");
    }

    public void setAPIKey(String apiKey) {
        PreferenceHelper.putString(Constant.APIKey, apiKey);
    }

    public String getAPISecrat() {
        return PreferenceHelper.getString(Constant.APISecret, "");
    }

    public void setAPISecrat(String apiSecret) {
        PreferenceHelper.putString(Constant.APISecret, apiSecret);
    }

    /**
     * "" when no base URL was received; WebApiHandler then uses the mu.api.url setting, else its fixed host.
     */
    public String getAPIBaseUrl() {
        return PreferenceHelper.getString(Constant.PREF_API_URL, "");
    }

    public void setAPIBaseUrl(String url) {
        PreferenceHelper.putString(Constant.PREF_API_URL, url);
    }

    public String getAboutUsUrl() {
        return PreferenceHelper.getString(Constant.PREF_ABOUT_US_URL, "");
    }

    public void setAboutUsUrl(String url) {
        PreferenceHelper.putString(Constant.PREF_ABOUT_US_URL, url);
    }

    public String getUserManualUrl() {
        return PreferenceHelper.getString(Constant.PREF_UserManualUrl, "");
    }

    public void setUserManualUrl(String url) {
        PreferenceHelper.putString(Constant.PREF_UserManualUrl, url);
    }

    public String getUserMobileNo() {
        return PreferenceHelper.getString(Constant.PREF_USER_MOBILE_NO, "");
    }

    public void setUserMobileNo(String mobileNo) {
        PreferenceHelper.putString(Constant.PREF_USER_MOBILE_NO, mobileNo);
    }

    public void setUserName(String userName) {
        PreferenceHelper.putString(Constant.PREF_USER_NAME, userName);
    }

    public int getUserType() {
        return PreferenceHelper.getInt(Constant.PREF_USER_TYPE, 0);
    }

    public void setUserType(int userType) {
        PreferenceHelper.putInt(Constant.PREF_USER_TYPE, userType);
    }

    /**
     * Stored as "MM-dd-yyyy"; PSDateUtil.getServerDate reads it back.
     */
    public void setServerDate(String serverDate) {
        PreferenceHelper.putString(Constant.PREF_SERVER_DATE, serverDate);
    }

    /**
     * The language name the screens store ("en-US").
     */
    public String getCultureId() {
        return PreferenceHelper.getString(Constant.PREF_LANGUAGE_NAME, "");
    }

    public String getFCMId() {
        // The FCM id lives in a separate preference store, initialised with the application
        // context on every call before the read.
        PreferenceFCM.init(getApplicationContext());
        return PreferenceFCM.getString(Constant.PREF_FCM_ID, "");
    }

    /**
     * ANDROID_ID, or else a random id kept under Constant.PREF_DEVICEID, so every call gives the same
     * value (it is part of the request signature).
     */
    public String getDeviceId() {
        // Read fresh on each call; the stored fallback is used only when ANDROID_ID comes back
        // empty or null.
        String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = PreferenceHelper.getString(Constant.PREF_DEVICEID, "");
            if (TextUtils.isEmpty(deviceId)) {
                // Generated once and saved, so later calls read the same id back instead of making
                // a new one.
                deviceId = UUID.randomUUID().toString();
                PreferenceHelper.putString(Constant.PREF_DEVICEID, deviceId);
            }
        }
        return deviceId;
    }

    // endregion

    // region companies and societies

    public ArrayList<CompanyData> getCompanyList() {
        return companyList;
    }

    public void setCompanyList(ArrayList<CompanyData> companyList) {
        // The list is kept as passed, not copied, so later changes to it by the caller show here
        // too.
        this.companyList = companyList;
    }

    public CompanyData getSelectedCompany() {
        return selectedCompany;
    }

    public void setSelectedCompany(CompanyData selectedCompany) {
        this.selectedCompany = selectedCompany;
    }

    public ArrayList<CompanyData> getSocietyList() {
        return societyList;
    }

    public void setSocietyList(ArrayList<CompanyData> societyList) {
        this.societyList = societyList;
    }

    // endregion

    // region build

    /**
     * True only for the flavour this check is named after; the "partner" flavour is not it.
     */
    public boolean isAmulApp() {
        // Compares the build flavour by exact text, so any flavour name other than "partner" gives
        // true.
        return !"partner".equals(BuildConfig.FLAVOR);
    }

    /**
     * Goes with every request body as "ServerType": 1 for the live build, 0 otherwise.
     */
    public int getServerType() {
        return Constant.isLiveApk ? 1 : 0;
    }

    public int getAppVersion() {
        return BuildConfig.VERSION_CODE;
    }

    public String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    // endregion

    // region helpers

    public String getGUID() {
        // A new random value on each call, unlike getDeviceId, which stays fixed.
        return UUID.randomUUID().toString();
    }

    /**
     * A new, not yet existing file in the app's files folder, which the FileProvider shares.
     */
    public File getOutputMediaFile(String name) {
        File dir = new File(getApplicationContext().getFilesDir(), Constant.APP_DIRECTORY);
        // Creates the folder when it is missing. The result is not checked, and a folder that
        // already exists is left as it is.
        dir.mkdirs();
        // Only a name is made; no file is created. The millisecond time keeps names apart: "photo"
        // becomes "photo_" plus the current milliseconds plus Constant.IMAGE_EXT.
        return new File(dir, name + "_" + System.currentTimeMillis() + Constant.IMAGE_EXT);
    }

    public int getColorFromResource(Resources resources, int colorRes) {
        return ResourcesCompat.getColor(resources, colorRes, null);
    }

    public boolean canGetLocation() {
        // Same test as GPSTracker.canGetLocation, but without building a tracker.
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void showSettingsAlert(final Context context) {
        // AlertDialog.Builder needs a context that can show a window, such as an Activity; an
        // application context fails at show().
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("GPS");
        alertDialog.setMessage("GPS is not enabled. Please enable it");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    public void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void log(String tag, String message) {
        // Only debug builds write this line; release builds drop the message.
        if (BuildConfig.DEBUG) {
            // Prefixing with "" turns a null message into the text "null", because Log.d does not
            // accept a null message.
            Log.d(tag, "" + message);
        }
    }

    public void logStackTrace(Exception e) {
        // Logs in every build type under the tag Constant.APP_DIRECTORY, with the full stack
        // trace. The "" prefix keeps a null message away from Log.e.
        Log.e(Constant.APP_DIRECTORY, "" + e.getMessage(), e);
    }

    // endregion
}
