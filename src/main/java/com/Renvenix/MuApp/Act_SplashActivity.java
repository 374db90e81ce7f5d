/*
 * Runs the launch sequence: install a crash log handler, ask once for permissions, then choose
 * between login and the MPIN screen. proceed checks the network and the stored token. With no
 * token, the login flow starts after three seconds; otherwise a version request goes out, and its
 * reply either raises an update dialog or leads to a notification-count request. Both requests
 * report through onSuccess and onFailed, keyed by request code, and the remaining paths lead to
 * GetCompany, which opens Act_Mpin. Three array algorithms, with the ratings list and the
 * maxFrequency and majorityValue fields they use, are not called by the launch sequence.
 */
package com.Renvenix.MuApp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.Renvenix.MuApp.classes.Constant;
import com.Renvenix.MuApp.classes.CustomExceptionHandler;
import com.Renvenix.MuApp.listener.onAlertCallbackListener;
import com.Renvenix.MuApp.listener.onCommonListener;
import com.Renvenix.MuApp.listener.onPermisionChecked;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.utils.PSDialogUtils;
import com.Renvenix.MuApp.utils.PreferenceHelper;
import com.Renvenix.MuApp.webapi.WebApiHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_SplashActivity extends BaseActivity {
    /**
     * Launch intent, kept so that its extras can be forwarded to Act_Mpin.
     */
    private Intent intent;
    /**
     * Handler and pending login task from showLogin, kept so that onDestroy can cancel the task.
     */
    private Handler handle;
    private Runnable delayedLoginTask;
    int sampleValuesA[]={1,1,2};

    int sampleValuesB[]={2,1};

    ArrayList<Integer> ratings = new ArrayList<>();
    /**
     * State used by majorityElement. Both fields start at 1 and are never reset, so a later call
     * compares against the counts left by an earlier one.
     */
    int maxFrequency = 1;
    int majorityValue = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Crash logs go to <external storage>/MuApp_Log; installed once per process.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(Environment.getExternalStorageDirectory() + "/" + Constant.APP_DIRECTORY, null));
        }
        setContentView(R.layout.activity_splash);

        // ratings becomes [1, 1, 3, 5, 2]; with that input, candy returns 8.
        ratings.add(1);
        ratings.add(1);
        ratings.add(3);
        ratings.add(5);
        ratings.add(2);

        setLanguageName("en-US");
        setAppKilledBySystem(false);
        intent = getIntent();


        // The permission_info flag is set inside proceed, so the permission dialog appears only
        // until proceed first runs.
        if (!PreferenceHelper.getBoolean("permission_info")) {
            showInfoDialogLocal();
        } else {
            proceed();
        }

    }

    /**
     * Gives each position at least 1, and more than a lower-rated neighbour, then returns the
     * total. The left-to-right pass handles rises; the right-to-left pass handles falls and raises
     * a count only if it is not already larger. Traced on [1, 1, 3, 5, 2]: the first pass gives
     * [1, 1, 2, 3, 1], the second changes nothing because 3 at index 3 already exceeds 1, and the
     * sum is 8. An empty list returns 0.
     */
    public int candy(ArrayList<Integer> ratings)
    {
        int ratingsSize = ratings.size();
        int[] candies = new int[ratingsSize];

        Arrays.fill(candies,1);

        for(int i=0;i<ratingsSize-1;i++)
        {
            if(ratings.get(i+1)>ratings.get(i))
            {
                candies[i+1]=candies[i]+1;
            }
        }

        for(int j=ratingsSize-1;j>0;j--)
        {
            if(ratings.get(j-1)>ratings.get(j) && (candies[j-1]<=candies[j]))
            {
                candies[j-1]=candies[j]+1;
            }
        }

        int candySum=0;
        for(int value:candies)
        {
            candySum+=value;
        }

        return candySum;
    }

    /**
     * Returns the station from which a loop over all stations never runs dry, or -1. surplus is
     * the fuel carried since the current candidate start; when it drops below zero, no station up
     * to i can be the start. totalSurplus decides whether any start exists. Example: gas
     * {1,2,3,4,5} and cost {3,4,5,1,2} give differences -2,-2,-2,3,3, which move the start to 1,
     * 2, then 3; the total is 0, so 3 is returned. cost must be at least as long as gas.
     */
    public int canCompleteCircuit(int[] gas, int[] cost) {

        int startingPoint = 0;
        int totalSurplus = 0;
        int surplus = 0;

        for(int i=0;i<gas.length;i++)
        {
           totalSurplus += gas[i]-cost[i];
           surplus += gas[i]-cost[i];

            Log.e("ALGORITHM","Total Surplus-> "+totalSurplus);
            Log.e("ALGORITHM","Surplus-> "+surplus);
            if(surplus<0)
            {
                startingPoint=i+1;
                Log.e("ALGORITHM","Starting Point-> "+startingPoint);
                // restart the search from the next station
                 surplus=0;
            }


        }

        if(totalSurplus<0)
        {
            startingPoint=-1;
        }
        return startingPoint;
    }

    /**
     * Counts each value in first-seen order, then picks the key with the highest count; the <=
     * test lets a later key with an equal count win. On fresh fields, {1,1,2} gives counts 1→2 and
     * 2→1 and returns 1. {2,1} gives both keys a count of 1 and returns the later key, 1. An empty
     * array returns whatever majorityValue already holds.
     */
    public int majorityElement(int[] nums) {

        Map<Integer,Integer> map = new LinkedHashMap<>();


        for(int i=0;i<nums.length;i++)
        {
            if(map.containsKey(nums[i]))
            {
                map.put(nums[i],map.get(nums[i])+1);
            }else {
                map.put(nums[i],1);
            }
        }

        map.forEach((key,value)->{
            Log.e("LOG","KEY-> "+key+" Value-> "+value);

            if(maxFrequency<=value)
            {
                maxFrequency=value;
                majorityValue=key;
            }
        });

        return majorityValue;
    }


    public void proceed() {
        // Marks the permission prompt as done first, so later launches skip it.
        PreferenceHelper.putBoolean("permission_info", true);
        Log.d("@API","PERMISSION_INFO -- "+PreferenceHelper.getBoolean("permission_info"));

        if (!Internet.isNetworkConnected(this)) {

            // Without a network, the only way forward is the positive button, which closes this
            // screen.
            showMsg(getString(R.string.error_internet), new onAlertCallbackListener() {
                @Override
                public void onPositive() {
                    Act_SplashActivity.this.finish();
                }

                @Override
                public void onNegative() {

                }
            });

        } else {
            String token = GlobalUtils.getInstance().getToken();
            // Both branches call showMain; on the first run after an install or upgrade, the
            // stored version code is refreshed first.
            if (checkAppUpdate()) {
                PreferenceHelper.putInt("PREF_OLD_VERSION_CODE", GlobalUtils.getInstance().getAppVersion());
                showMain(token);
            } else {
                showMain(token);
            }
        }
    }

    /**
     * Clears the stored token and opens the login flow after time milliseconds, using a Handler on
     * the current thread's looper; showMain passes 3000.
     */
    private void showLogin(int time) {

        try {
            handle = new Handler();
            delayedLoginTask = new Runnable() {

                @Override
                public void run() {
                    try {
                        GlobalUtils.getInstance().setToken("");
                        showLoginFlow(REQ_LOGOUT_FROM_MAINACTIVITY);
                    } catch (Exception e) {
                        GlobalUtils.getInstance().logStackTrace(e);
                    }
                }
            };
            handle.postDelayed(delayedLoginTask, time);

        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A login still waiting is dropped with the screen.
        if (handle != null)
            handle.removeCallbacks(delayedLoginTask);
    }

    private void showMain(String token) {

        try {
            PreferenceHelper.putBoolean("permission_info", true);
            // A null or empty token means there is no session, so login follows; otherwise the
            // version check begins.
            if (token != null && token.length() > 0) {
                GetAppVersionUpdateInfo();
            } else {
                showLogin(3000);
            }
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    private boolean checkAppUpdate() {
        boolean isNewUpdate = false;
        try {
            // The stored code defaults to 0, so a fresh install counts as an update. For example,
            // stored 12 against installed 13 returns true, and 13 against 13 returns false.
            if (PreferenceHelper.getInt("PREF_OLD_VERSION_CODE", 0) < GlobalUtils.getInstance().getAppVersion())
                isNewUpdate = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNewUpdate;
    }

    private void openMpin(Intent intent) {
        // While Act_Mpin.isOpen is set, nothing happens and this screen stays open.
        if (!Act_Mpin.isOpen) {
            Intent mpinAct = new Intent(Act_SplashActivity.this, Act_Mpin.class);
            // Launch extras are forwarded, and isRequireMainActivityOpen=true is added, before
            // this screen finishes.
            if (intent != null && intent.getExtras() != null) {
                mpinAct.putExtras(intent.getExtras());
            }
            mpinAct.putExtra("isRequireMainActivityOpen", true);
            startActivity(mpinAct);
            finish();
        }

    }

    private void GetCompany() throws JSONException {
        // Records the current version code again before the company list is fetched.
        PreferenceHelper.putInt("PREF_OLD_VERSION_CODE", GlobalUtils.getInstance().getAppVersion());
        getCompanyList(new onCommonListener() {

            @Override
            public void onSuccess(Object obj, int requestCode) {
                openMpin(intent);
            }

            @Override
            public void onFailed(Object obj, int requestCode) {
                // A failed company request shows the message and, on the positive button, restarts
                // login. A failed society request still goes on to the MPIN screen.
                if (requestCode == companyRequestCode) {
                    showMsg((String) obj, new onAlertCallbackListener() {
                        @Override
                        public void onPositive() {
                            try {
                                showLoginFlow(REQ_LOGOUT_FROM_MAINACTIVITY);
                                finish();
                            } catch (Exception e) {
                                GlobalUtils.getInstance().logStackTrace(e);

                            }
                        }

                        @Override
                        public void onNegative() {

                        }
                    });

                } else if (requestCode == societyRequestCode) {
                    openMpin(intent);
                }
            }
        });
    }
// version api call

    @Override
    public void onSuccess(Object res, int requestCode) {
        // Replies are routed by request code: the version check first, then the notification
        // count. Other codes are ignored.
        switch (requestCode) {

            case secondaryRequestCode: {
                try {
                    handleVersionDetail(res);
                } catch (Exception e) {
                    GlobalUtils.getInstance().logStackTrace(e);
                }
                break;
            }

            case tertiaryRequestCode: {
                try {
                    handleNotificationCount(res);
                } catch (Exception e) {
                    GlobalUtils.getInstance().logStackTrace(e);
                }
                break;

            }

            default:
                break;
        }
    }

    @Override
    public void onFailed(String msg, int statusCode, int requestCode) {
        try {
            switch (requestCode) {
                // Either request failing goes straight to GetCompany, so a version or count error
                // does not block entry.
                case secondaryRequestCode: {
                    GetCompany();
                    break;
                }
                case tertiaryRequestCode: {
                    GetCompany();
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    private void GetAppVersionUpdateInfo() throws JSONException {
        WebApiHandler.getInstance().GetVersionDetail(secondaryRequestCode, this);
    }

    private void GetNotificationCounter() throws JSONException {
        WebApiHandler.getInstance().GetNotificationCount(tertiaryRequestCode, this);
    }

    public void handleVersionDetail(Object res) throws JSONException {

        JSONObject jsonObject = (JSONObject) res;
        // A missing APPVersion reads as "0"; the comparison is done by the inherited
        // isAppVersionOlderThan.
        String version = jsonObject.optString("APPVersion", "0");
        int isMandatory = jsonObject.optInt("IsMandatory", 0);

        if (isAppVersionOlderThan(version)) {
            onAlertCallbackListener listener = new onAlertCallbackListener() {

                @Override
                public void onPositive() {
                    showGooglePlayPage();
                    Act_SplashActivity.this.finish();

                }

                @Override
                public void onNegative() {
                    try {
                        GetCompany();
                    } catch (Exception e) {
                        GlobalUtils.getInstance().logStackTrace(e);
                    }
                }
            };
            // IsMandatory 1 shows a dialog with only "Update". Any other value adds "Later", whose
            // onNegative continues to GetCompany.
            if (isMandatory == 1) {
                showUpdateDialog(1, listener);
            } else {
                showUpdateDialog(2, listener);
            }

        } else {
            // The installed version is current, so the notification count is fetched next, which
            // then leads to GetCompany.
            GetNotificationCounter();
        }

    }

    public void handleNotificationCount(Object res) throws JSONException {
        // A reply that is not a non-null Integer throws here; onSuccess logs it and GetCompany is
        // not reached.
        Integer notiCount = (Integer) res;
        PreferenceHelper.putInt("PREF_NOTI_COUNTER", notiCount);
        GetCompany();
    }

    private void showGooglePlayPage() {

        String appPackageName = getPackageName(); // package name of the app
        try {
            // Tries the Play Store app's market: link first, and the web page only if no activity
            // handles it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }

    }

    private void showUpdateDialog(int updateState, onAlertCallbackListener listener) {
        // Only state 2 gets a negative button; any other state shows "Update" alone.
        if (updateState == 2) {
            PSDialogUtils.getInstance().showAlertDialog(this, "Message", getString(R.string.update_info), "Update", "Later", false, listener);
        } else {
            PSDialogUtils.getInstance().showAlertDialog(this, "Message", getString(R.string.update__now_info), "Update", null, false, listener);
        }
    }

    public void showInfoDialogLocal() {
        // The five permissions are requested together. onChecked ignores isGrant, so a denial
        // still continues to proceed, just as "Later" does.
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.app_name))
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.permisisontext))
                .setPositiveButton(getResources().getString(R.string.str_allow), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        checkRunTimePermission(permissions, new onPermisionChecked() {
                            @Override
                            public void onChecked(boolean isGrant) {
                                proceed();
                            }
                        });
                    }
                })
                .setNegativeButton(getResources().getString(R.string.str_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        proceed();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

}
