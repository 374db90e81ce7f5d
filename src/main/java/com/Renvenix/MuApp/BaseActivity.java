/*
 * Serves as the shared parent of the app's screens: on creation it sets up the date, preference
 * and global helpers, and it acts as the default web API callback. It also supplies helpers for
 * permissions, the toolbar, logout, paging and saving images. Company and society loading is
 * chained: getCompanyList parses the company array through handleGetCompany, and only when that
 * succeeds does it call getSocietyList, whose parsed result reaches the caller's listener. A
 * logout response, success or failure, and any redirect all end in manageFlowOnLogout, which
 * resets preferences and restarts at Act_Auth_Mobile. The timers in syncTimer and refreshTimer are
 * cancelled whenever the screen pauses.
 */
package com.Renvenix.MuApp;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.Renvenix.MuApp.classes.CompanyData;
import com.Renvenix.MuApp.frg.Frg_Dashboard;
import com.Renvenix.MuApp.listener.onAlertCallbackListener;
import com.Renvenix.MuApp.listener.onCommonListener;
import com.Renvenix.MuApp.listener.onPermisionChecked;
import com.Renvenix.MuApp.listener.onWebApiCallBack;
import com.Renvenix.MuApp.utils.GPSTracker;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.PSDateUtil;
import com.Renvenix.MuApp.utils.PSDialogUtils;
import com.Renvenix.MuApp.utils.PreferenceHelper;
import com.Renvenix.MuApp.webapi.WebApiHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements onWebApiCallBack so that it and its subclasses can pass themselves to WebApiHandler;
 * its own success and failure handlers act only on the two logout request codes and ignore every
 * other code.
 */
public class BaseActivity extends AppCompatActivity implements onWebApiCallBack {

    // specific Request Code
    protected final int defaultRequestCode = 0;
    protected final int firstRequestCode = 1;
    /**
     * These codes tag the two chained list requests, and they are also the codes passed to
     * onFailed when a parsed list turns out to be empty.
     */
    protected final int companyRequestCode = 102;
    protected final int societyRequestCode = 103;
    /**
     * Both logout codes are passed to Logout and come back in onSuccess or onFailed; only
     * REQ_LOGOUT_FROM_MPINACTIVITY also makes manageFlowOnLogout finish the stored Act_Main
     * instance.
     */
    public final int REQ_LOGOUT_FROM_MAINACTIVITY = 104;
    public final int REQ_LOGOUT_FROM_MPINACTIVITY = 105;
    protected final int secondaryRequestCode = 106;
    protected final int tertiaryRequestCode = 107;


    private TextView headerTitle;
    public static final int HEADER_MENU_NONE = 0;
    public static final int HEADER_MENU_ALL = 1;
    public static final int HEADER_MENU_FILTER = 2;
    public static final int HEADER_MENU_SEARCH = 3;
    public static final int HEADER_MENU_REFRESH = 4;
    public static final int ORIENTATION_LANDSCAPE = 1;
    public static final int ORIENTATION_PORTRAIT = 2;
    protected final int landscapeMode = 1;
    protected final int portraitMode = 2;
    private Toolbar toolbar;

    public PSDateUtil dateUtil;
    /**
     * Paging state for subclasses, with pSize defaulting to 10 items per page; getPageCount takes
     * its own pSize parameter, which shadows this field.
     */
    public int pStart = 0, pCount = 0, pSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dateUtil = PSDateUtil.getInstance();
        // PreferenceHelper must be initialised before any preference read or write in this class,
        // such as those in manageFlowOnLogout and the permission or kill-flag helpers.
        PreferenceHelper.init(this);
        GlobalUtils.getInstance().setBaseActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void setLanguageName(String language) {
        PreferenceHelper.putString("LanguageName", language);
    }
    GPSTracker gpsTracker;
    Location currentLocation = null;
    /**
     * The tracker is created only on the first call, and later calls return the location cached at
     * that point. That value is null if location was unavailable and the settings alert was shown
     * instead. Turning location on afterwards does not refresh it, because gpsTracker is no longer
     * null.
     */
    public Location manageLocationEnabled() {

        if (gpsTracker == null) {
            gpsTracker = new GPSTracker(BaseActivity.this);
            if (!gpsTracker.canGetLocation()) {
                gpsTracker.showSettingsAlert(BaseActivity.this);
            } else {
                currentLocation = gpsTracker.getLocation();
            }
        }
        return currentLocation;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Each timer is cancelled and dropped on pause so that none keeps firing while the screen
        // is hidden; the null checks let a screen pause without ever having started one.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (syncTimer != null) {
            syncTimer.cancel();
            syncTimer = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Stores the listener for onRequestPermissionsResult first. On Android 6.0 and later it
     * collects only the permissions still denied; if there are any, it requests them and returns
     * true, and the listener is called later with the grant result. If all are already granted, or
     * on older versions, the listener is called at once with true and false is returned.
     */
    public boolean checkRunTimePermission(String[] requestedPermissions, onPermisionChecked listener) {
        permisionListetener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isEnabled = false;
            ArrayList<String> permissions = new ArrayList<String>();
            for (int i = 0; i < requestedPermissions.length; i++) {
                if (ContextCompat.checkSelfPermission(this, requestedPermissions[i]) == PackageManager.PERMISSION_DENIED) {
                    permissions.add(requestedPermissions[i]);
                    isEnabled = true;
                }
            }
            if (!permissions.isEmpty()) {
                // The request code is not checked in onRequestPermissionsResult, so any permission
                // result reaching this activity is reported to the last stored listener.
                requestPermissions(permissions.toArray(new String[permissions.size()]), 101);
            } else
                listener.onChecked(true);
            return isEnabled;
        } else
            listener.onChecked(true);
        return false;
    }

    /**
     * Holds the listener from the latest checkRunTimePermission call; each call replaces the
     * previous one.
     */
    public onPermisionChecked permisionListetener;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A grant result of 0 is PackageManager.PERMISSION_GRANTED; true only when every one is
        // granted. An empty result array, as when the request is cancelled, reports false.
        boolean isEnable = false;
        for (int i = 0; i < grantResults.length; i++) {
            isEnable = grantResults[i] == 0 && (i == 0 || isEnable);
        }
        if (permisionListetener != null)
            permisionListetener.onChecked(isEnable);
    }

    @Override
    public void onSuccess(Object response, int requestCode) {
        // handle sucsses response.
        if (requestCode == REQ_LOGOUT_FROM_MAINACTIVITY || requestCode == REQ_LOGOUT_FROM_MPINACTIVITY) {
            try {
                manageFlowOnLogout(requestCode);
            } catch (Exception e) {
                GlobalUtils.getInstance().logStackTrace(e);
            }
        }
    }

    @Override
    public void onFailed(String msg, int errCode, int requestCode) {

        // A failed logout call still clears local data and returns to sign-in, so the user is
        // logged out locally whatever the server answered.
        if (requestCode == REQ_LOGOUT_FROM_MAINACTIVITY || requestCode == REQ_LOGOUT_FROM_MPINACTIVITY) {
            try {
                manageFlowOnLogout(requestCode);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onToggleRequestDialog(boolean toggle, int requestCode) {
        // Shows or hides the shared progress dialog; any exception is swallowed so that the
        // request callback goes on.
        try {
            if (toggle) {
                PSDialogUtils.getInstance().showProgressDialog(BaseActivity.this, "Please wait...");
            } else {
                PSDialogUtils.getInstance().hideProgressDialog();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onRedirected(int errorCode, int requestCode) {

        // Any redirect, whatever its error code, is treated as a logout with the request code as
        // the logout code; Act_Main is finished only when that code equals
        // REQ_LOGOUT_FROM_MPINACTIVITY.
        try {
            showLoginFlow(requestCode);
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    @Override
    public void onError(String msg, int errCode, int requestCode) {

        // The empty-string concatenation turns a null message into the text "null" rather than
        // passing null to the dialog.
        PSDialogUtils.getInstance().showAlertDialog(BaseActivity.this, "Message", "" + msg, "OK", null, false, null);
    }

    public void showMainFlow() {
        GlobalUtils.getInstance().showMainFlow(BaseActivity.this);
    }

    public void showLoginFlow(int logoutRequestCode) {
        manageFlowOnLogout(logoutRequestCode);
    }


    public void showMsg(String str) {
        PSDialogUtils.getInstance().showAlertDialog(BaseActivity.this, "Message", str, "OK", null, false, null);
    }

    public void showMsg(String str, onAlertCallbackListener listener) {
        PSDialogUtils.getInstance().showAlertDialog(BaseActivity.this, "Message", str, "OK", null, false, listener);
    }

    /**
     * Loads the company list and, on success, the society list.
     *
     * @param listener
     * @throws JSONException
     */
    public void getCompanyList(onCommonListener listener) throws JSONException {
        // The wrapper forwards dialog, redirect and error events to this activity but turns a
        // failed request into the listener's onFailed with the company error string. On success it
        // parses the array and only then starts the society request, so the listener hears success
        // once both lists are stored.
        onWebApiCallBack callback = new onWebApiCallBack() {
            @Override
            public void onSuccess(Object response, int requestCode) {
                try {
                    // handleGetCompany receives this wrapper, so an empty company array reaches
                    // the listener's onFailed through the wrapper's onFailed.
                    if (handleGetCompany(response, this)) {
                        getSocietyList(listener);
                    }
                } catch (Exception e) {
                    // Any exception, such as a ClassCastException from a response that is not a
                    // JSONArray or a JSONException from getSocietyList, is reported as the same
                    // generic failure.
                    listener.onFailed("There is something went wrong, Please try again.", requestCode);
                }
            }

            @Override
            public void onFailed(String msg, int errorCode, int requestCode) {
                listener.onFailed(getString(R.string.error_company), requestCode);
            }

            @Override
            public void onToggleRequestDialog(boolean toggle, int requestCode) {
                BaseActivity.this.onToggleRequestDialog(toggle, requestCode);
            }

            @Override
            public void onRedirected(int errorCode, int requestCode) {
                BaseActivity.this.onRedirected(errorCode, requestCode);

            }

            @Override
            public void onError(String msg, int errCode, int requestCode) {
                BaseActivity.this.onError(msg, errCode, requestCode);
            }


        };
        WebApiHandler.getInstance().getCompany(companyRequestCode, callback);
    }

    /**
     * @param listener
     * @throws JSONException
     */
    public void getSocietyList(onCommonListener listener) throws JSONException {

        // Unlike the company wrapper, onError here is routed to this callback's own onFailed, so
        // the listener gets the society error string and no alert is shown.
        onWebApiCallBack callback = new onWebApiCallBack() {
            @Override
            public void onSuccess(Object response, int requestCode) {
                try {
                    // An empty society list has already been reported through onFailed inside
                    // handleGetSociety, so nothing more is done when it returns false.
                    if (handleGetSociety(response, this))
                        listener.onSuccess(response, requestCode);
                } catch (Exception e) {
                    listener.onFailed("There is something went wrong, Please try again.", requestCode);
                }
            }

            @Override
            public void onFailed(String msg, int errorCode, int requestCode) {
                listener.onFailed(getString(R.string.error_society), requestCode);
            }

            @Override
            public void onToggleRequestDialog(boolean toggle, int requestCode) {
                BaseActivity.this.onToggleRequestDialog(toggle, requestCode);
            }

            @Override
            public void onRedirected(int errorCode, int requestCode) {
                BaseActivity.this.onRedirected(errorCode, requestCode);

            }

            @Override
            public void onError(String msg, int errCode, int requestCode) {
                this.onFailed(msg, errCode, requestCode);
            }
        };


        WebApiHandler.getInstance().GetSocietyList(societyRequestCode, callback);
    }

    public void Logout(int logoutCode) throws JSONException {

        // This activity is passed as the callback, so the response lands in onSuccess or onFailed
        // above, and both run manageFlowOnLogout for the two logout codes.
        WebApiHandler.getInstance().Logout(logoutCode, this);
    }

    /**
     * Check current app version is lower than given version or not
     *
     * @param version version to compare against
     * @return true if current version is lower than parameter
     */
    protected boolean isAppVersionOlderThan(String version) {

        try {
            String[] lAppVersion = (GlobalUtils.getInstance().getAppVersionName() + "").split("\\.");
            String[] versionTemp = version.split("\\.");

            // The dot-separated parts are compared as numbers from the left, a missing part
            // counting as 0. For example, app "1.15.0" against "1.16" is older, and against "1.9"
            // it is not. Any parse failure, including a null argument, returns false.
            for (int i = 0; i < Math.max(lAppVersion.length, versionTemp.length); i++) {
                int c_version = i < lAppVersion.length ? Integer.parseInt(lAppVersion[i]) : 0;
                int v_version = i < versionTemp.length ? Integer.parseInt(versionTemp[i]) : 0;
                if (c_version != v_version) {
                    return c_version < v_version;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Expects the response to be a JSONArray. Each object becomes a CompanyData, with "0" for
     * missing ids, an empty name and 0 for a missing IOC. The list is stored in GlobalUtils even
     * when empty, and the first company becomes the selected one; an empty array makes it call the
     * callback's onFailed and return false.
     */
    public boolean handleGetCompany(Object response, onWebApiCallBack callback) throws JSONException {
        JSONArray arrCompanyData = (JSONArray) response;
        ArrayList<CompanyData> listCompany = new ArrayList<>();

        for (int i = 0; i < arrCompanyData.length(); i++) {
            CompanyData cData = new CompanyData();
            cData.id = arrCompanyData.getJSONObject(i).optString("CompanyId", "0");
            cData.name = arrCompanyData.getJSONObject(i).optString("CompanyName", "");
            cData.CRMUnionId = arrCompanyData.getJSONObject(i).optString("CRMUnionId", "0");
            cData.isOld = arrCompanyData.getJSONObject(i).optInt("IOC", 0);

            // IsDPU is read only when present and not JSON null; in every other case it is false.
            if (arrCompanyData.getJSONObject(i).has("IsDPU"))
                if(!arrCompanyData.getJSONObject(i).isNull("IsDPU")) {
                    cData.isDPU = arrCompanyData.getJSONObject(i).optBoolean("IsDPU", false);
                } else {
                    cData.isDPU = false;
                }
            else
                cData.isDPU = false;

            if (arrCompanyData.getJSONObject(i).has("IsFromGujarat")){
                if(!arrCompanyData.getJSONObject(i).isNull("IsFromGujarat")) {
                    cData.isFromGujarat = arrCompanyData.getJSONObject(i).optBoolean("IsFromGujarat", false);
                    // The preference is written for each company with a non-null flag, so after
                    // the loop it holds the last such company's value; companies without the flag
                    // leave the stored value as it was.
                    PreferenceHelper.putBoolean("PREF_IS_FROM_GUJARAT", cData.isFromGujarat);
                }else
                cData.isFromGujarat=false;


            }else
                cData.isFromGujarat=false;


            listCompany.add(cData);
        }

        GlobalUtils.getInstance().setCompanyList(listCompany);

        if (listCompany.size() > 0) {
            GlobalUtils.getInstance().setSelectedCompany(listCompany.get(0));
        } else {
            callback.onFailed(getString(R.string.error_company), 0, companyRequestCode);
            return false;
        }
        return true;
    }

    /**
     * Expects a JSONObject holding a SocietyList array; getJSONArray throws JSONException when it
     * is missing. ServerDate, defaulting to an empty string, is stored before the list is checked.
     */
    public boolean handleGetSociety(Object response, onWebApiCallBack callback) throws JSONException {

        JSONObject jo = (JSONObject) response;

        JSONArray arrSocietyData = jo.getJSONArray("SocietyList");
        GlobalUtils.getInstance().setServerDate(jo.optString("ServerDate", ""));

        ArrayList<CompanyData> listSociety = new ArrayList<>();

        for (int i = 0; i < arrSocietyData.length(); i++) {
            CompanyData cData = new CompanyData();
            cData.id = arrSocietyData.getJSONObject(i).optString("SocietyId", "0");
            String societyName = arrSocietyData.getJSONObject(i).optString("SocietyName", "");

            // A single leading dash is removed: "-Main" becomes "Main", while "--Main" becomes
            // "-Main". The isEmpty check keeps charAt(0) from throwing on an empty name.
            if (!societyName.isEmpty() && societyName.charAt(0) == '-') {
                societyName = societyName.replaceFirst("-", "");
            }
            cData.name = societyName;
            cData.isOld = arrSocietyData.getJSONObject(i).optInt("IOS", 0);
            listSociety.add(cData);
        }

        // Unlike the company list, the society list is stored only when it is non-empty, so an
        // empty response leaves the previous list in GlobalUtils.
        if (listSociety.size() > 0) {
            GlobalUtils.getInstance().setSocietyList(listSociety);
        } else {
            callback.onFailed(getString(R.string.error_society), 0, societyRequestCode);
            return false;
        }
        return true;
    }

    /**
     * Order matters here: the values to keep are read before clearAllData and written back only
     * after PreferenceHelper is re-initialised with the application context. The current app
     * version code is stored alongside them.
     */
    public void manageFlowOnLogout(int logoutCode) {

        PreferenceHelper.putInt("NotiId", 0);

        String lastUpdatedDate = PreferenceHelper.getString("last_updated_date", "");
        String userPic = PreferenceHelper.getString("PREF_USER_PIC", "");
        boolean permission_info_show = PreferenceHelper.getBoolean("permission_info", false);

        PreferenceHelper.clearAllData();
        PreferenceHelper.init(getApplicationContext());

        PreferenceHelper.putString("last_updated_date", lastUpdatedDate);
        PreferenceHelper.putString("PREF_USER_PIC", userPic);
        PreferenceHelper.putInt("PREF_OLD_VERSION_CODE", GlobalUtils.getInstance().getAppVersion());

        // Both branches store the saved flag's own value, so permission_info comes through the
        // reset unchanged.
        if (permission_info_show) {
            PreferenceHelper.putBoolean("permission_info", true);
        } else {
            PreferenceHelper.putBoolean("permission_info", false);
        }

        Intent intent = new Intent(this, Act_Auth_Mobile.class);
        // setFlags replaces any earlier flags, and the two added after it keep NO_ANIMATION.
        // NEW_TASK with CLEAR_TASK clears the task's existing activities before the sign-in screen
        // starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);

        // On the MPIN path, Act_Main's static instance is also finished explicitly; this activity
        // is finished in every case.
        if (logoutCode == REQ_LOGOUT_FROM_MPINACTIVITY) {
            if (Act_Main.mainActivity != null)
                Act_Main.mainActivity.finish();
        }
        this.finish();
    }

    protected boolean isAppKilledBySystem() {
        // Reads a flag kept in preferences; it is false when it was never set.
        return PreferenceHelper.getBoolean("PREF_isAppKillBySystem", false);
    }

    protected void setAppKilledBySystem(boolean killBySystem) {
        PreferenceHelper.putBoolean("PREF_isAppKillBySystem", killBySystem);
    }

    public void openDetailActivity(Intent intent) {

        // Both static isMpinRequire flags are cleared before the detail activity starts.
        Act_Main.isMpinRequire = false;
        Frg_Dashboard.isMpinRequire = false;
        startActivity(intent);
    }

    /**
     * Toolbar Setup
     *
     * @param isAddBackArrow flag is true when toolbar need to add BackArrow
     */
    protected void setupToolbar(boolean isAddBackArrow) {
        // Needs a layout that already contains R.id.toolbar and R.id.toolTitle. The built-in title
        // is hidden and the app name is written into the custom TextView instead. Any exception is
        // swallowed, which can leave the toolbar only partly set up.
        try {
            toolbar = findViewById(R.id.toolbar);
            headerTitle = findViewById(R.id.toolTitle);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(isAddBackArrow);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            setHeaderTitle(getResources().getString(R.string.app_name));
        } catch (Exception ignore) {
        }
    }

    protected void setupToolbarWithIndicator(int id) {
        try {
            toolbar = findViewById(R.id.toolbar);
            headerTitle = findViewById(R.id.toolTitle);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(id);
            setHeaderTitle(getResources().getString(R.string.app_name));
        } catch (Exception ignore) {

        }
    }

    /**
     * Returns the drawable id when it is set, or 0 if setting it throws, as when no support action
     * bar was set up.
     */
    protected int setHomeIndicator(int id) {
        try {
            getSupportActionBar().setHomeAsUpIndicator(id);
            return id;
        } catch (Exception ignored) {
            return 0;
        }
    }

    protected void setHeaderTitle(String title) {
        try {
            headerTitle.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to the app name when headerTitle was never found, since calling getText on null
     * throws.
     */
    protected  String getHeaderTitle() {
        try {
            return headerTitle.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getResources().getString(R.string.app_name);
    }

    /**
     * These timers are cancelled only in onPause, so a subclass that starts one must assign it to
     * these fields for it to be stopped.
     */
    Timer syncTimer, refreshTimer;

    /**
     * Rounds up: a total of 25 with pSize 10 gives 2 from the division plus 1 for the remainder,
     * so 3 pages, while a total of 20 gives exactly 2. A pSize of 0 throws ArithmeticException.
     */
    public int getPageCount(int total, int pSize) {
        int pageCount = total / pSize;
        if (total % pSize != 0)
            pageCount++;
        return pageCount;
    }

    public Uri getURI(File savedImagePath) {
        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(getApplicationContext(),
                "com.Renvenix.MuApp.fileprovider",
                savedImagePath);
        return uri;
    }

    public void externalStorage() {
        // The dialog can only be left through OK, which opens the system screen for all-files
        // access; that settings action exists from Android 11 (API 30).
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.app_name))
                .setCancelable(false)
                .setMessage("To add images of data, kindly enable \"All files access\" for this app under \"Special app access\" settings.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        startActivity(intent);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    /**
     * On Android 10 and later it inserts a MediaStore record under Pictures/rootDirectory, writes
     * to its stream and returns that content URI. Earlier versions write imageFileName.png
     * straight into the public Pictures folder, ask the media scanner to index it and return a
     * file URI. The stream is closed in finally, even when compression fails.
     */
    private Uri saveImage(Context context, Bitmap imageBitmap, String rootDirectory, String imageFileName) throws IOException {
        OutputStream fos = null;
        File file = null;
        Uri imageUri = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + rootDirectory);
                Uri imageUri1 = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (imageUri1 == null) {
                    throw new IOException("Failed to create new MediaStore record.");
                }
                fos = resolver.openOutputStream(imageUri1);
                imageUri = imageUri1;
            } else {
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + rootDirectory;
                File dir = new File(imagesDir);
                if (!dir.exists()) {
                    // mkdir creates only one level, so a nested rootDirectory needs its parent
                    // folders to exist already.
                    dir.mkdir();
                }
                file = new File(dir, imageFileName + ".png");
                fos = new FileOutputStream(file);
            }
            // The quality value of 100 is ignored for PNG, which is lossless; a false result is
            // turned into an IOException.
            if (!imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                throw new IOException("Failed to save bitmap.");
            }
            fos.flush();
        } finally {
            if (fos != null) {
                fos.close();
            }
        }

        // file is set only on the pre-Q path, so the scan and the file URI apply only there.
        if (file != null) {
            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }
}
