/*
 * Runs one attendance cycle: the user picks a society or types a place name, punches in with a
 * photo and the stored location, and later punches out the same way. A tap runs valid(), then
 * onPunchIn or onPunchOut writes the time and coordinates into punchingDetail and opens the
 * camera. The launcher callback compresses the photo, and sendPunchingDetail posts the record. A
 * successful response saves the record to preferences and uploads the photo under
 * attachmentUploadCode. punchingDetail, actualFile, punchType and REQUEST_CODE carry state between
 * these steps, so each stage reads what the one before it left, while onResume keeps
 * LocationService running.
 */
package com.Renvenix.MuApp.frg;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.CompanyData;
import com.Renvenix.MuApp.classes.PunchingDetail;
import com.Renvenix.MuApp.listener.onAlertCallbackListener;
import com.Renvenix.MuApp.listener.onCommonListener;
import com.Renvenix.MuApp.listener.onPermisionChecked;
import com.Renvenix.MuApp.service.LocationService;
import com.Renvenix.MuApp.utils.GPSTracker;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.ImageCompressor;
import com.Renvenix.MuApp.utils.PSDateUtil;
import com.Renvenix.MuApp.utils.PSDialogUtils;
import com.Renvenix.MuApp.utils.PreferenceHelper;
import com.Renvenix.MuApp.webapi.WebApiHandler;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the society field and both punch buttons. It also receives web
 * API results through the overridden onSuccess, onFailed and onError.
 */
public class Frg_Attendance extends BaseFragment implements View.OnClickListener {


    /**
     * In-memory punch record loaded from preferences. It is saved back only after the server
     * accepts a punch, and cleared once a finished punch-out is redrawn.
     */
    PunchingDetail punchingDetail;

    /**
     * txtUnion is bound to the company label and shows the company name.
     */
    private TextView txtSociety, txtUnion;
    private TextView txtPunchInTime, txtPunchOutTime;

    /**
     * Photo for the punch in progress: first the raw camera output, then the compressed copy after
     * sendPunchingDetail swaps it in, or null when there is nothing to send.
     */
    private File actualFile;

    /**
     * Its latitude and longitude are overwritten from preferences on each punch tap, so GPS fixes
     * assigned here by the tracker are replaced at that moment.
     */
    private Location currentLocation;

    private LinearLayout btnPunchIn, btnPunchOut;

    private EditText edtRemark;
    /**
     * Attached to edtRemark only while no punch-in exists; updatePuchingDetailUI adds and removes
     * it.
     */
    private TextWatcher remarkWatcher;

    Uri photoUri;

    /**
     * The request codes double as the punch type. 1 and 2 are sent as the InOut value of the photo
     * upload, and 113 tags the upload request itself.
     */
    protected final int punchInCode = 1;
    protected final int punchOutCode = 2;
    protected final int attachmentUploadCode = 113;

    /**
     * Request code of the last punch sent to the server; showPunchingMsg uses it to choose between
     * the punch-in and punch-out messages.
     */
    int punchType;

    /**
     * Assigned in onCreateView and read by canGetLocation, so canGetLocation needs the view to
     * have been created first.
     */
    protected LocationManager locationManager;


    /**
     * A null bundle is replaced by an empty one, so instances made here always carry arguments.
     */
    public static Frg_Attendance getInstanse(Bundle args) {
        Frg_Attendance attendance = new Frg_Attendance();
        if (args == null)
            args = new Bundle();
        attendance.setArguments(args);
        return attendance;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // punchingDetail must be loaded by initVariables before postInitViews draws it from that
        // record.
        View view = inflater.inflate(R.layout.frg_attendance, null);
        initVariables();
        initViews(view);
        postInitViews();
        managePermission();
        locationManager = (LocationManager) parent.getSystemService(
                Context.LOCATION_SERVICE );

        if (currentLocation != null){
            Log.e("TAG", "Base Lat:==>"+currentLocation.getLatitude() + "Base Long"+currentLocation.getLongitude() );
        }
        Log.e("TAG", "Prefrence Lat:==>"+PreferenceHelper.getFloat("currentLatitude", 0)+"\n" +
                "Prefrence Long"+ PreferenceHelper.getFloat("currentLongitude",0) );
        // The Location constructor takes only a provider name, here the text form of the stored
        // LatLng. Latitude and longitude start at 0 and are filled from the same preference keys
        // when a punch button is tapped.
        currentLocation= new Location(String.valueOf(new LatLng(PreferenceHelper.getFloat("currentLatitude", 0), PreferenceHelper.getFloat("currentLongitude", 0))));

        return view;
    }

    /**
     * Compares the class name with each service ActivityManager reports as running, and returns
     * false when none match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) parent.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the stored punch state and reloads a fresh record, so switching company also drops an
     * open punch-in on this screen.
     */
    @Override
    public void onCompanyChange() {
        super.onCompanyChange();
        punchingDetail.clearToPref();
        punchingDetail = PunchingDetail.GetFromPref();
        setPunchInfoToView();
    }
    /**
     * Requests fine location only when neither fine nor coarse location is granted; if either is
     * granted it does nothing.
     */
    private void fetchLocation() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
            return;
        }

    }
    /**
     * Starts at 1001 for the permission request. takePicture then overwrites it with the punch
     * code, which the camera launcher hands to the image compressor.
     */
    private int REQUEST_CODE=1001;

    /**
     * Starts LocationService if it is not running. If it is running but currentLocation still has
     * longitude 0, it stops and restarts it. currentLocation is built in onCreateView, which runs
     * before this on first display.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("LOG", "Is Location Service Running-> " + isMyServiceRunning(LocationService.class));
        if (!isMyServiceRunning(LocationService.class)) {
            Intent service = new Intent(parent, LocationService.class);
            parent.startService(service);
        } else if (currentLocation.getLongitude() == 0) {
            parent.stopService(new Intent(parent, LocationService.class));
            Intent service = new Intent(parent, LocationService.class);
            parent.startService(service);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stopping first makes the next start create a new LocationService instance, rather than
     * deliver another start to the one already running.
     */
    public void restartService() {
        parent.stopService(new Intent(parent, LocationService.class));
        Intent service = new Intent(parent, LocationService.class);
        parent.startService(service);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtSociety:
                try {
                    // After a pick, setSocietyDetail clears the remark. Setting it to empty does
                    // not trip remarkWatcher, which acts only on non-empty text.
                    showSocietySearchDialog(false, txtSociety, null, new onCommonListener() {
                        @Override
                        public void onSuccess(Object object, int reqCode) {
                            punchingDetail.societyData = (CompanyData) object;
                            setSocietyDetail();

                        }

                        @Override
                        public void onFailed(Object object, int reqCode) {

                        }
                    });
                } catch (Exception ex) {
                    GlobalUtils.getInstance().logStackTrace(ex);
                    handleException(ex);
                }
                break;
            case R.id.btnPunchIn://Mark in time
                try {
                        // Coordinates come from the preference keys at tap time, not from fixes
                        // the GPS tracker stored in this fragment.
                        currentLocation.setLatitude(PreferenceHelper.getFloat("currentLatitude", 0));
                        currentLocation.setLongitude(PreferenceHelper.getFloat("currentLongitude", 0));

                        if (valid()) {
                            onPunchIn();
                        }

                } catch (Exception ex) {
                    GlobalUtils.getInstance().logStackTrace(ex);
                    handleException(ex);
                }
                break;
            case R.id.btnPunchOut://Mark out time
                // Blocks punch-out until at least one whole minute has passed since the stored
                // punch-in. 59000 ms truncates to 0 minutes and shows the warning, while 60000 ms
                // gives 1 and continues. With no stored time (0) the check is skipped.
                long punchInTime=PreferenceHelper.getLong("punchInTime");
                if(punchInTime>0){
                    Date startDate=new Date(punchInTime);
                    Date endDate=new Date(System.currentTimeMillis());
                    long difference = endDate.getTime() - startDate.getTime();
                    long compare= TimeUnit.MILLISECONDS.toMinutes(difference);
                    Log.e("LOG",  "Compare-> " + compare);
                    if(compare <=0){
                        Toast.makeText(parent, parent.getResources().getString(R.string.punch_out_warn), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                try {
                        currentLocation.setLatitude(PreferenceHelper.getFloat("currentLatitude", 0));
                        currentLocation.setLongitude(PreferenceHelper.getFloat("currentLongitude", 0));
                        // If the stored coordinates equal those saved at punch-in, the location is
                        // treated as stale: the service is restarted and the punch-out is refused.
                        // Both sides come from float preferences, so an unchanged value compares
                        // exactly equal.
                        if (currentLocation != null && (currentLocation.getLatitude() == PreferenceHelper.getFloat("punchinlat", 0)) && (currentLocation.getLongitude() == PreferenceHelper.getFloat("punchinlong", 0))) {
                            restartService();
                            Toast.makeText(parent, "Seems like your location is not updating. Please try again.", Toast.LENGTH_SHORT).show();
                            break;
                         }else if (valid()) {
                            onPunchOut();
                        }

                }
                catch (Exception ex) {
                    GlobalUtils.getInstance().logStackTrace(ex);
                    handleException(ex);
                }
                break;
        }


    }


    /**
     * A punch success saves the record and then uploads the photo. An upload success saves again,
     * removes the local photo and shows the result. The upload is attempted even when the punch
     * response object is null.
     */
    @Override
    public void onSuccess(Object object, int reqCode) {
        super.onSuccess(object, reqCode);
        switch (reqCode) {
            case punchInCode:
            case punchOutCode:
                try {
                    handlePunchingDetail(object, reqCode);
                    apiUploadPunchingAttachment();
                } catch (Exception ex) {
                    GlobalUtils.getInstance().logStackTrace(ex);
                    handleException(ex);
                }
                break;
            case attachmentUploadCode:
                try {
                    handleUploadAttachment(object, reqCode);
                    deleteAttachment(actualFile);
                    showPunchingMsg();
                } catch (Exception ex) {
                    GlobalUtils.getInstance().logStackTrace(ex);
                    handleException(ex);
                }
                break;
        }
    }

    /**
     * A failed photo upload still shows the punch result message, since an upload only runs after
     * the punch was accepted. Any other failure shows the server message.
     */
    @Override
    public void onFailed(String msg, int errorCode, int requestCode) {
        super.onFailed(msg, errorCode, requestCode);
        if (requestCode == attachmentUploadCode) {
            showPunchingMsg();
            deleteAttachment(actualFile);
        } else {
            showMsg(msg);
        }
    }

    /**
     * Errors take the same path as failures.
     */
    @Override
    public void onError(String msg, int errorCode, int requestCode) {
        onFailed(msg, errorCode, requestCode);
    }

    /**
     * Handles results delivered through the fragment's older callback. Unlike cameraLauncher, a
     * compression failure or exception here still sends the punch with no file, so the upload is
     * skipped and the result message is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // YES = -1
        if (responseCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case punchInCode:
                case punchOutCode:
                    new ImageCompressor(requestCode, getActivity().getApplicationContext(), actualFile, new onCommonListener() {
                        @Override
                        public void onSuccess(Object object, int reqCode) {
                            try {
                                File compressedFile = (File) object;
                                sendPunchingDetail(compressedFile, reqCode);
                            } catch (Exception ex) {
                                GlobalUtils.getInstance().logStackTrace(ex);
                                sendPunchingDetail(reqCode);
                            }
                        }

                        @Override
                        public void onFailed(Object object, int reqCode) {
                            sendPunchingDetail(reqCode);
                        }
                    }).execute();
                    break;
                // Any other successful result only hides the progress dialog.
                default:
                    onToggleRequestDialog(false, 0);
                    break;
            }
        } else {
            // NO
            onToggleRequestDialog(false, 0);
        }
    }


    /**
     * Builds a callback that records whether permissions were granted. On grant it starts GPS
     * tracking; on denial it explains and, on API 30 and later, asks again when the user confirms.
     * The check itself runs only on API 30 and later; below that, this method starts neither the
     * check nor tracking.
     */
    private void managePermission() {
        permissionCallback = new onPermisionChecked() {
            @Override
            public void onChecked(boolean result) {
                // The mpin requirement is switched off whenever a permission result arrives,
                // granted or not.
                getParent().setMpinRequire(false);
                if (result) {
                    // permission granted
                    permissionGranted = true;
                    manageLocationEnabled();
                } else {
                    // permission denied
                    permissionGranted = false;
                    PSDialogUtils aSDialogUtils = PSDialogUtils.getInstance();
                    aSDialogUtils.showAlertDialog(getParent(), "Message", "Need permission for attendance.", "OK", "Cancel", false, new onAlertCallbackListener() {
                        @Override
                        public void onPositive() {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                                checkLocationPermission(permissionCallback);
                            }
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                }
            }
        };
        // A true result from the permission check turns the mpin requirement on; false leaves it
        // as it was.
        boolean value = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            value = checkLocationPermission(permissionCallback);
        }
        if(value )
            getParent().setMpinRequire(value);

    }
    public GPSTracker gpsTracker;

    /**
     * Creates a GPSTracker that feeds currentLocation and shows the tracker's settings prompt when
     * it cannot get a location. It returns that same availability.
     */
    private boolean manageLocationEnabled() {
        gpsTracker = new GPSTracker(getActivity(), getActivity(), new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    try {
                        Log.d("@GPS", "onLocationChanged " + location.toString());
                        // Any non-null fix becomes currentLocation, whichever way the
                        // isBetterLocation check goes.
                        if (gpsTracker != null && currentLocation != null && gpsTracker.isBetterLocation(currentLocation, location)) {
                            currentLocation = location;
                        } else {
                            currentLocation = location;
                        }
                    } catch (Exception ex) {
                        GlobalUtils.getInstance().logStackTrace(ex);
                    }
                }
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
                log("onStatusChanged : " + s + "," + i + "," + bundle.toString());
            }

            @Override
            public void onProviderEnabled(String s) {
                log("onProviderEnabled : " + s);
            }

            @Override
            public void onProviderDisabled(String s) {
                log("onProviderDisabled : " + s);
            }
        });
        if (!gpsTracker.canGetLocation()) {
            gpsTracker.showSettingsAlert(getActivity());
        }
        return gpsTracker.canGetLocation();

    }

    onPermisionChecked permissionCallback;


    private void initVariables() {
        // Loads the saved punch record, so an open punch-in remains when the screen is left and
        // reopened.
        punchingDetail = PunchingDetail.GetFromPref();
    }

    /**
     * Offers to open the system location settings, and Cancel just closes the dialog. valid() uses
     * it when no location provider is enabled.
     */
    public void showSettingsAlert(final Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle("GPS");
        alertDialog.setMessage("GPS is not enabled. Please enable it");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }


    private void initViews(View view) {
        txtSociety = (TextView) view.findViewById(R.id.txtSociety);
        edtRemark = (EditText) view.findViewById(R.id.edtRemark);
        txtUnion = (TextView) view.findViewById(R.id.txtCompany);

        txtPunchInTime = (TextView) view.findViewById(R.id.txtPunchInTime);
        txtPunchOutTime = (TextView) view.findViewById(R.id.txtPunchOutTime);

        btnPunchIn = (LinearLayout) view.findViewById(R.id.btnPunchIn);
        btnPunchOut = (LinearLayout) view.findViewById(R.id.btnPunchOut);

        // Typing a place name drops any selected society and clears its label. Choosing a society
        // clears the remark, so the two stay exclusive while editing.
        remarkWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (punchingDetail.societyData != null && s.length() > 0) {
                    punchingDetail.societyData = null;
                    txtSociety.setText("");
                }
            }
        };
    }

    private void postInitViews() {
        setPunchInfoToView();

    }

    /**
     * Disabling removes the click listener instead of disabling the view, so taps do nothing and
     * only the color shows the state.
     */
    private void togglePunchInButton(boolean val) {

        if (val) {
            btnPunchIn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.punch_in));
            btnPunchIn.setOnClickListener(this);
        } else {
            btnPunchIn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.punch_in_disable));
            btnPunchIn.setOnClickListener(null);
        }
    }

    /**
     * Same pattern as togglePunchInButton, for the punch-out button.
     */
    private void togglePunchOutButton(boolean val) {

        if (val) {
            btnPunchOut.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.punch_out));
            btnPunchOut.setOnClickListener(this);
        } else {
            btnPunchOut.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.punch_out_disable));
            btnPunchOut.setOnClickListener(null);
        }
    }

    /**
     * A society with id "0" is the place-name entry made by onPunchIn, so its name goes back into
     * the remark rather than the society label. With no society, the selected company is loaded
     * into punchingDetail and both fields are cleared.
     */
    private void setSocietyDetail() {
        if (punchingDetail.societyData == null) {
            punchingDetail.companyData = GlobalUtils.getInstance().getSelectedCompany();
            txtUnion.setText(punchingDetail.companyData.name);
            txtSociety.setText("");

            edtRemark.setText(""); // remark holds a place name when no society is selected
            punchingDetail.societyData = null;
        } else {
            txtUnion.setText(punchingDetail.companyData.name);
            if (punchingDetail.societyData.id.equals("0")) {
                txtSociety.setText("");
                edtRemark.setText(punchingDetail.societyData.name);
            } else {
                txtSociety.setText(punchingDetail.societyData.name);
                edtRemark.setText("");
            }
        }
    }

    /**
     * Both labels are cleared first, so a missing or empty time never leaves an old value on
     * screen.
     */
    private void setPunchDetail() {
        txtPunchInTime.setText("");
        txtPunchOutTime.setText("");
        if (punchingDetail.punchInTime != null && punchingDetail.punchInTime.length() > 0) {
            txtPunchInTime.setText(punchingDetail.punchInTime);
        }
        if (punchingDetail.punchOutTime != null && punchingDetail.punchOutTime.length() > 0) {
            txtPunchOutTime.setText(punchingDetail.punchOutTime);
        }
    }

    /**
     * There are three states, set by the stored times. With no punch-in, punch-in is enabled, the
     * footer is shown and society and remark are unlocked. With a punch-in but no punch-out, they
     * are locked, the footer is hidden and punch-out is enabled. With both set, neither branch
     * runs; setPunchInfoToView avoids that by clearing a finished record first.
     */
    private void updatePuchingDetailUI() {
        setPunchDetail();
        if (punchingDetail.punchInTime == null || punchingDetail.punchInTime.length() == 0) {
            togglePunchOutButton(false);

            // show footer menu bar
            getParent().toggelFooter(true);

            txtSociety.setOnClickListener(this);
            edtRemark.setEnabled(true);
            edtRemark.addTextChangedListener(remarkWatcher);
            togglePunchInButton(true);
        } else if (punchingDetail.punchOutTime == null || punchingDetail.punchOutTime.length() == 0) {
            togglePunchInButton(false);

            // hide footer menu bar
            getParent().toggelFooter(false);

            txtSociety.setOnClickListener(null);
            edtRemark.setEnabled(false);
            edtRemark.removeTextChangedListener(remarkWatcher);
            togglePunchOutButton(true);
        }
    }

    /**
     * A record with a punch-out time is finished, so it is cleared from preferences and a fresh
     * one is loaded; this returns the screen to the punch-in state. setSocietyDetail runs before
     * updatePuchingDetailUI, so on first display the remark is filled before remarkWatcher is
     * attached.
     */
    private void setPunchInfoToView() {
        if (punchingDetail.punchOutTime != null && punchingDetail.punchOutTime.length() > 0) {
            punchingDetail.clearToPref();
            punchingDetail = PunchingDetail.GetFromPref();
        }
        setSocietyDetail();
        updatePuchingDetailUI();
    }

    /**
     * Shows the progress dialog, then one second later stamps the punch-in time, coordinates and
     * place and opens the camera. Nothing is sent or saved here; that happens after the photo is
     * taken.
     */
    private void onPunchIn() {
        getParent().onToggleRequestDialog(true, 0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (currentLocation != null) {
                        // The format is day-month-year with 24-hour time to the second.
                        punchingDetail.punchInTime = PSDateUtil.getInstance().convertLongeToString(System.currentTimeMillis(), "dd-MM-yyyy HH:mm:ss");
                        punchingDetail.punchInLat = String.valueOf(currentLocation.getLatitude());
                        punchingDetail.punchInLng = String.valueOf(currentLocation.getLongitude());

                        // With no society chosen, the typed place name is wrapped as a society
                        // with id "0", so the request always carries a society.
                        if (punchingDetail.societyData == null) {
                            punchingDetail.societyData = new CompanyData();
                            punchingDetail.societyData.id = "0";
                            punchingDetail.societyData.name = edtRemark.getText().toString().trim();
                        }
                        // Stored as floats under the keys that the punch-out staleness check
                        // compares against.
                        PreferenceHelper.putDuble("punchinlat", (float) currentLocation.getLatitude());
                        PreferenceHelper.putDuble("punchinlong", (float) currentLocation.getLongitude());
                        takePicture(punchInCode);
                        return;
                    } else {
                        // Without a current location, the GPS tracker is polled, and a missing
                        // tracker or an invalid fix hides the dialog and stops. A valid fix
                        // records only the time and place, with no coordinates.
                        if (gpsTracker == null) {
                            getParent().onToggleRequestDialog(false, 0);
                            showMsg("Finding invalid location details, If your GPS is off then start it or waits for a minute and try again.");
                            return;
                        }
                        gpsTracker.getLocation();
                        if (!gpsTracker.isValidLatLng()) {
                            getParent().onToggleRequestDialog(false, 0);
                            showMsg("Finding invalid location details, If your GPS is off then start it or waits for a minute and try again.");
                            return;
                        }
                    }
                    punchingDetail.punchInTime = PSDateUtil.getInstance().convertLongeToString(System.currentTimeMillis(), "dd-MM-yyyy HH:mm:ss");
                    if (punchingDetail.societyData == null) {
                        punchingDetail.societyData = new CompanyData();
                        punchingDetail.societyData.id = "0";
                        punchingDetail.societyData.name = edtRemark.getText().toString().trim();
                    }
                    takePicture(punchInCode);
                } catch (Exception ex) {
                    GlobalUtils.getInstance().logStackTrace(ex);
                    handleException(ex);
                }
            }
        }, 1000);

    }

    /**
     * Follows the same delayed flow as onPunchIn for punch-out. It keeps the society chosen at
     * punch-in and writes no coordinates to preferences.
     */
    private void onPunchOut() {
        getParent().onToggleRequestDialog(true, 0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (currentLocation != null) {
                        punchingDetail.punchOutTime = PSDateUtil.getInstance().convertLongeToString(System.currentTimeMillis(), "dd-MM-yyyy HH:mm:ss");
                        punchingDetail.punchOutLat = String.valueOf(currentLocation.getLatitude());
                        punchingDetail.punchOutLng = String.valueOf(currentLocation.getLongitude());
                        takePicture(punchOutCode);
                        return;
                    } else {
                        // Here the tracker's last fix is checked without a new getLocation call.
                        if (!gpsTracker.isValidLatLng()) {
                            getParent().onToggleRequestDialog(false, 0);
                            showMsg("Finding invalid location details, If your GPS is off then start it or waits for a minute and try again.");
                            return;
                        }
                    }
                    punchingDetail.punchOutTime = PSDateUtil.getInstance().convertLongeToString(System.currentTimeMillis(), "dd-MM-yyyy HH:mm:ss");
                    takePicture(punchOutCode);
                } catch (Exception ex) {
                    GlobalUtils.getInstance().logStackTrace(ex);
                    handleException(ex);
                }
            }
        }, 1000);
    }


    /**
     * Sends the punch with no photo. The upload step then finds no file and goes straight to the
     * result message.
     */
    private void sendPunchingDetail(int reqCode) {
        sendPunchingDetail(null, reqCode);
    }

    /**
     * Deletes the raw capture before replacing actualFile with the compressed copy. Passing null
     * leaves actualFile null, which later skips the upload.
     */
    private void sendPunchingDetail(File tmpFile, int reqCode) {
        try {
            deleteAttachment(actualFile);
            actualFile = tmpFile;
            apiPunchingDetail(reqCode);
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /**
     * Records the punch type before the request, so showPunchingMsg can tell in from out when the
     * result arrives. reqParam is reused and overwritten by apiUploadPunchingAttachment.
     */
    private void apiPunchingDetail(int reqCode) throws JSONException {
        punchType = reqCode;
        reqParam = punchingDetail.toJSON();
        WebApiHandler.getInstance().AddAttendanceDetail(reqParam, reqCode, this);
    }

    /**
     * Uploads the photo tagged with the punch record id, the punch type ("1" in, "2" out), and the
     * company and society ids with their isOld flags. A null, missing or empty file goes through
     * onFailed as an upload failure, which shows the result message and deletes the file.
     */
    private void apiUploadPunchingAttachment() throws JSONException {
        if (isValidAttachment(actualFile)) {
            reqParam = new JSONObject();
            reqParam.put("GUID", punchingDetail.recordId);
            reqParam.put("InOut", "" + punchType);
            reqParam.put("CompanyId", punchingDetail.companyData.id);
            reqParam.put("IOC", "" + punchingDetail.companyData.isOld);
            reqParam.put("SocietyId", punchingDetail.societyData.id);
            reqParam.put("IOS", "" + punchingDetail.societyData.isOld);
            WebApiHandler.getInstance().UploadAttachment(actualFile, reqParam, attachmentUploadCode, this);
        } else {
            onFailed("", attachmentUploadCode, attachmentUploadCode);
        }
    }

    /**
     * Checks run in order and stop at the first failure: the mock-location flag in preferences, no
     * society and no place name, no enabled provider, the system mock-location setting not being
     * "0", and both coordinates exactly 0. The setting check returns false with no message; the
     * others give feedback.
     */
    private boolean valid() {


        if (PreferenceHelper.getBoolean("isFromMockProvider")) {
            PSDialogUtils.getInstance().showAlertDialog(parent, "Alert", "We have detected Fake GPS apps or Mock Location is Enabled. Please disable Mock location and Un-install Fake GPS apps from this Device.", "Ok", "", false, new onAlertCallbackListener() {
                @Override
                public void onPositive() {
                }

                @Override
                public void onNegative() {
                }
            });
            return false;
        }

        if (punchingDetail.societyData == null && TextUtils.isEmpty(edtRemark.getText().toString().trim())) {
            GlobalUtils.getInstance().showToast("Please select society or add place name.");
            return false;
        }

        if (!canGetLocation()) {
            showSettingsAlert(getActivity());
            return false;
        }

        if (!Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0")) {
            return false;
        }
        // Both coordinates must be 0 to fail, so a point with only one zero coordinate passes.
        if (currentLocation.getLongitude() == 0 && currentLocation.getLatitude() == 0) {
            Toast.makeText(parent, "Unable to get your location. Please wait or restart your app and try again.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    boolean permissionGranted = false;
    boolean gpsEnabled = false;

    boolean locationReady = false;
    boolean networkEnabled = false;
    boolean locationAvailable = false;




    /**
     * Location counts as available when either the GPS or the network provider is enabled, and
     * false only when both are off. As a side effect it updates the gpsEnabled, networkEnabled and
     * locationAvailable fields.
     */
    public boolean canGetLocation() {
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


        if (!gpsEnabled && !networkEnabled) {
            locationAvailable = false;
        } else {
            locationAvailable = true;
        }

        return locationAvailable;
    }

    /**
     * A non-null response saves the record and moves the UI to its next state, for example
     * enabling punch-out after a punch-in.
     */
    private void handlePunchingDetail(Object object, int reqCode) {
        if (object != null) {
            punchingDetail.saveToPref();
            updatePuchingDetailUI();
        }
    }

    /**
     * Only a punch-in stores the wall-clock millis used by the one-minute punch-out check.
     * Confirming the dialog redraws the screen, and after a punch-out that clears the record.
     */
    private void showPunchingMsg() {
        if (punchType == punchInCode) {
            PreferenceHelper.putLong("punchInTime", System.currentTimeMillis());
            showMsg("Punch in successfully.", new onAlertCallbackListener() {
                @Override
                public void onPositive() {
                    setPunchInfoToView();
                }

                @Override
                public void onNegative() {

                }
            });
        } else {
            showMsg("Punch out successfully.", new onAlertCallbackListener() {
                @Override
                public void onPositive() {
                    setPunchInfoToView();
                }

                @Override
                public void onNegative() {

                }
            });
        }
    }

    /**
     * Saves the record again after the upload; the same save already ran after the punch response.
     */
    private void handleUploadAttachment(Object object, int reqCode) {
        if (object != null) {
            punchingDetail.saveToPref();
            updatePuchingDetailUI();
        }
    }

    /**
     * Asks for location, camera and storage permissions together, and the parent reports the
     * result to the listener.
     */
    private boolean checkLocationPermission(onPermisionChecked listener) {
        String[] requiredPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, };
        return getParent().checkRunTimePermission(requiredPermissions, listener);
    }

    /**
     * Prepares a temporary file and its URI, stores the punch code in REQUEST_CODE for the
     * launcher callback, and opens the camera to write into that file. On a null URI, or with no
     * camera app, a toast is shown and no photo is taken.
     */
    public void takePicture(int requestCode) {
        actualFile = GlobalUtils.getInstance().getOutputMediaFile("temp_avatar");
        photoUri = getURI(actualFile);
        REQUEST_CODE = requestCode;
        if (photoUri == null) {
            GlobalUtils.getInstance().showToast("Problem in saving photo.");
            return;
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            getParent().setMpinRequire(false);
            cameraIntent.putExtra("return-data", true);
            cameraLauncher.launch(cameraIntent);
        } catch (ActivityNotFoundException e) {
            GlobalUtils.getInstance().logStackTrace(e);
            GlobalUtils.getInstance().showToast("Problem in saving photo.");
        }

    }

    /**
     * These hold the same keys as the literals used when saving the punch-in coordinates and in
     * the punch-out check.
     */
    private final String PUNCH_IN_LAT = "punchinlat";
    private final String PUNCH_IN_LONG = "punchinlong";

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created. A cancelled or failed capture only hides the progress
     * dialog; the times set by onPunchIn or onPunchOut stay in memory and are not saved.
     */
    ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                result.getData();

                // takePicture set REQUEST_CODE to the punch code, and it is passed through the
                // compressor so the callback knows whether to send a punch-in or a punch-out. On
                // compression failure nothing is sent; the progress dialog is hidden and a toast is shown.
                new ImageCompressor(REQUEST_CODE, getActivity().getApplicationContext(), actualFile, new onCommonListener() {
                    @Override
                    public void onSuccess(Object object, int reqCode) {
                        try {
                            File compressedFile = (File) object;
                            sendPunchingDetail(compressedFile, reqCode);
                        } catch (Exception ex) {
                            GlobalUtils.getInstance().logStackTrace(ex);
                        }
                    }

                    @Override
                    public void onFailed(Object object, int reqCode) {
                        onToggleRequestDialog(false, 0);
                        Toast.makeText(getActivity(), "Failed to compress image.", Toast.LENGTH_SHORT).show();
                    }
                }).execute();
            } else {
                onToggleRequestDialog(false, 0);
            }
        }
    });

    /**
     * Null or already-missing files are ignored, and the result of delete is not checked.
     */
    public void deleteAttachment(File attachmentFile) {
        if (attachmentFile != null && attachmentFile.exists()) {
            attachmentFile.delete();
        }
    }

    /**
     * A file is a valid attachment only if it exists and is non-empty.
     */
    private boolean isValidAttachment(File aFile) {
        return (aFile != null && aFile.exists() && aFile.length() > 0);
    }

    /**
     * Tags log output with this class's simple name.
     */
    private void log(String msg) {
        GlobalUtils.getInstance().log(Frg_Attendance.class.getSimpleName(), msg);
    }
}
