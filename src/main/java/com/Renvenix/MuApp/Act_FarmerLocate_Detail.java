/*
 * Shows one farmer's detail fetched from the web API and, when that farmer has coordinates, offers
 * a button that opens a directions screen from the device's position. onCreate reads the society
 * and farmer ids from the launching intent, binds the views, sends the detail request and starts a
 * last-location lookup. The reply arrives in onSuccess, which builds farmersData and fills the
 * text views. The direction button combines farmersData with lastLocation, falling back to
 * gpsTracker, so it needs both the reply and a position. If location permission is missing,
 * onRequestPermissionsResult retries the lookup once it is granted.
 */
package com.Renvenix.MuApp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.Renvenix.MuApp.classes.FarmersData;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.webapi.WebApiHandler;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_FarmerLocate_Detail extends BaseActivity {


    // Request code of the location permission request
    private static final int REQUEST_CODE = 101;
    /**
     * Intent extra keys read by initVariable; when an extra is absent the matching id stays 0 and
     * is still sent in the request.
     */
    public static final String KEY_SOCIETY_ID = "KEY_SOCIETY_ID";
    public static final String KEY_FARMER_ID = "KEY_FARMER_ID";
    AppText farmerInfoText, vdcsInfoText, avgMilkText, mobileRegisterText, cattleText;
    TableLayout detailTable;
    Button directionButton;
    /**
     * Set only by handleFarmerDetail, so it stays null until a reply holding at least one element
     * arrives.
     */
    FarmersData farmersData;
    /**
     * Filled later by the success listener in fetchLocation; it stays null until a cached fix is
     * returned.
     */
    Location lastLocation;
    //FusedLocationProviderClient : Retrieves the device's most recent location.
    FusedLocationProviderClient fusedLocationClient;
    /**
     * Sent unchanged as FarmerId and SocietyId by GetFarmerList.
     */
    private int mSocietyId,mFarmerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmerlocate_detail);
        // One try covers all setup steps, so an exception in initView, for example, skips the data
        // request and the location lookup, and is only logged.
        try {
            setupToolbar(true);
            setHeaderTitle("Farmer Near Me");
            initVariable();
            initView();
            loadData();

            // fetchLocation uses fusedLocationClient, which initView creates, so it must run after
            // initView.
            fetchLocation();// Location
            manageLocationEnabled();

        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }


    private void initVariable() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(KEY_SOCIETY_ID)) {
                mSocietyId = intent.getIntExtra(KEY_SOCIETY_ID,0);
            }
            if (intent.hasExtra(KEY_FARMER_ID)) {
                mFarmerId = intent.getIntExtra(KEY_FARMER_ID,0);
            }
        }
    }

    private void initView() {
        // Created here because fetchLocation reads it right after setup.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        detailTable = findViewById(R.id.tablel_layout);
        directionButton = findViewById(R.id.btnShowDirection);
        farmerInfoText = findViewById(R.id.tvFarmerCode_Name);
        vdcsInfoText = findViewById(R.id.tvVDCSCode_Name);
        avgMilkText = findViewById(R.id.tvAvgMilk);
        mobileRegisterText = findViewById(R.id.tvMobRegister);
        cattleText = findViewById(R.id.tvCattle);


        // The button is made visible by setData only when farmersData has non-zero coordinates, so
        // a click normally comes after a reply has been handled.
        directionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putDouble("MANDLI_LATITUDE",farmersData.getLatitude());
                bundle.putDouble("MANDLI_LONGITUDE",farmersData.getLongitude());
                // The fused last location is preferred, then gpsTracker if it reports a valid
                // pair; with neither, a toast is shown and no directions screen opens, so that
                // screen never gets a bundle without the current position.
                if (lastLocation != null){
                    bundle.putDouble("CURRENT_LATITUDE",lastLocation.getLatitude());
                    bundle.putDouble("CURRENT_LONGITUDE",lastLocation.getLongitude());
                }else if (gpsTracker!=null && gpsTracker.isValidLatLng() == true){
                    bundle.putDouble("CURRENT_LATITUDE",gpsTracker.getLatitude());
                    bundle.putDouble("CURRENT_LONGITUDE",gpsTracker.getLongitude());
                }else {
                    Toast.makeText(Act_FarmerLocate_Detail.this, "Unable to locate you, please come again and try.", Toast.LENGTH_SHORT).show();
                    return;
                }
                bundle.putString("SocietyName",farmersData.getSocietyName());
                bundle.putString("SocietyCode",farmersData.getSocietyCode());
                bundle.putString("FarmerName",farmersData.getFarmerName());
                bundle.putString("FarmerCode",farmersData.getFarmerCode());
                Intent intent = new Intent(Act_FarmerLocate_Detail.this, SocietyShowDirectionActivity.class);
                intent.putExtras(bundle);
                openDetailActivity(intent);
            }
        });

    }


    /*
     ******************************* Calling Server ********************************
     */
    private void loadData() {
        try {
            // Without a network only a toast is shown and no request is sent, so the detail fields
            // stay empty.
            if (Internet.isNetworkConnected(this)) {
                // Request code 0 is passed back to onSuccess and onFailed; handleFarmerDetail does
                // not use it.
                GetFarmerList(0);
            } else {
                GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
            }
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }

    }

    private void GetFarmerList(int requestCode) throws JSONException {
        JSONObject requestObj = new JSONObject();
        JSONObject requestData = new JSONObject();
        // For farmer 12 in society 3 the body becomes
        // {"RequestData":{"FarmerId":12,"SocietyId":3}}.
        requestData.put("FarmerId", mFarmerId);
        requestData.put("SocietyId", mSocietyId);
        requestObj.put("RequestData", requestData);
        // This activity is passed as the callback, and the reply comes back through its onSuccess
        // or onFailed below.
        WebApiHandler.getInstance().GetFarmerDetailByFarmer(requestObj, requestCode, this);
    }

    @Override
    public void onSuccess(Object response, int requestCode) {
        try {
            // Any exception here, including a reply that is not a JSONArray, is logged and leaves
            // the screen as it was.
            handleFarmerDetail(response, requestCode);
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }


    /*
     Requests the location permission if neither fine nor coarse location is granted,
     otherwise reads the last known location.
     */
    private void fetchLocation() {
        // The lookup proceeds if either fine or coarse permission is granted, but the request
        // below asks only for fine location.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE);
            // No lookup is made now; onRequestPermissionsResult calls fetchLocation again when the
            // user grants the permission.
            return;
        }
        // Only a success listener is attached, so a failed lookup leaves lastLocation unchanged.
        Task<Location> task = fusedLocationClient.getLastLocation();
        task.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // getLastLocation can succeed with null when no fix is cached. In that case an
                // earlier value of lastLocation is kept.
                if (location != null) {
                    lastLocation = location;
                    Log.e("TAG","LatLng:==>"+lastLocation.getLatitude()+"=="+lastLocation.getLongitude());
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE:
                // Only the first result is checked, which is the fine-location entry requested
                // above; on denial or an empty result lastLocation stays null and the button falls
                // back to gpsTracker.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();
                }
                break;
        }


    }

    private void handleFarmerDetail(Object response, int requestCode) throws JSONException {

        // A non-array reply throws ClassCastException here, which onSuccess catches and logs.
        JSONArray array = (JSONArray) response;

        // Each element replaces farmersData, so only the last one is shown. With an empty array
        // farmersData keeps its prior value; null on first load shows a message.
        for (int i = 0; i < array.length(); i++) {

            JSONObject item = array.getJSONObject(i);

            // Missing keys take defaults: -1 ids, empty strings, 0 cattle, 0.0 litres and 0.0
            // coordinates; zero coordinates later hide the direction button.
            farmersData = new FarmersData(item.optInt("FarmerId", -1), item.optInt("SocietyId", -1),
                    item.optString("SocietyCode",""), item.optString("SocietyName", ""),
                    item.optString("FarmerCode", ""), item.optString("FarmerName", ""),
                    item.optInt("TotalCattle", 0),item.optDouble("AvgLitre", 0.0),
                    item.optString("IsMobileNoRegister", ""),
                    item.optDouble("longitude",0.0),item.optDouble("Latitude",0.0));
        }
        if (farmersData == null) {
            showMsg("Unable to find farmer detail.");
            return;
        }
        setData(farmersData);



    }

    private void setData(FarmersData farmersData) {
        // Code and name are joined with " - ", so code 105 and name X are shown as "105 - X".
        farmerInfoText.setText( farmersData.getFarmerCode() + " - " + farmersData.getFarmerName());
        vdcsInfoText.setText(farmersData.getSocietyCode() + " - " + farmersData.getSocietyName() );
        // Appending "" turns the number into text; a missing AvgLitre shows as "0.0" and a missing
        // TotalCattle as "0".
        avgMilkText.setText(farmersData.getAvgLitre()+"");
        mobileRegisterText.setText(farmersData.getIsMobileNoRegister()+"");
        cattleText.setText(farmersData.getTotalCattle()+"");

        //Direction
        if (farmersData.getLatitude() != 0.0 && farmersData.getLongitude() != 0.0){
            // The button shows only when both coordinates are non-zero; an exact 0.0 on either
            // one, including a missing key, hides it.
            directionButton.setVisibility(View.VISIBLE);
        }else {
            directionButton.setVisibility(View.GONE);
        }

    }


    @Override
    public void onFailed(String message, int errorCode, int requestCode) {
        // Only the message is shown; farmersData and the views keep whatever they held before.
        showMsg(message);
    }


    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes the activity before the superclass navigate-up handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after the superclass back handling, so the activity is always closed on
        // back.
        finish();
    }

}
