/*
 * Shows the details of one society, selected by the society id and old-society flag in the
 * launching intent, and offers two follow-up screens. onCreate fills the labels and sends a
 * one-record detail request through WebApiHandler. It also asks the fused location client for the
 * device's last known location. The reply returns through onSuccess, is parsed into a MandliInfo
 * by handleResponce and is shown by setData, which also wires the closing-balance link and the
 * direction button. lastLocation is the state shared between the location callback and the
 * direction button; while it is still null, the button falls back to gpsTracker from the base
 * class.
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
import android.widget.TableRow;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.Renvenix.MuApp.classes.MandliInfo;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.webapi.WebApiHandler;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Society_Detail extends BaseActivity {

    private String societyId;
    private int isOldSociety;
    public static final String KEY_SOCIETY_ID = "key1";
    public static final String KEY_IS_OLD_SOCIETY = "key2";
    public static final String KEY_EXTRA_CURRENT_LATITUDE = "KEY_EXTRA_CURRENT_LATITUDE";
    public static final String KEY_EXTRA_CURRENT_LONGITUDE = "KEY_EXTRA_CURRENT_LONGITUDE";

    TableLayout detailTable;
    TableRow chairManRow, contactNoRow, regionRow, contactPersonRow, milkRateRow, closingBalanceRow;
    AppText societyCodeText, societyNameText, contactNoText, contactPersonText, chairManText, regionText, milkRateText, closingBalanceText;
    AppText societyCodeLabel, societyNameLabel, chairManLabel, contactNoLabel, contactPersonLabel, regionLabel, milkRateLabel, closingBalanceLabel;

    MandliInfo societyInfo;
    Button showDirectionButton;
    private double currentLatitude, currentLongitude;
    FusedLocationProviderClient locationClient;
    /**
     * Request code that onRequestPermissionsResult matches to recognise this screen's location
     * permission request.
     */
    private static final int REQUEST_CODE = 101;
    /**
     * Last known device location, written only by fetchLocation's success listener and read by the
     * direction button and the map callback.
     */
    Location lastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initVariable must run before GetSocietyDetail reads societyId, and
        // initView creates the locationClient that fetchLocation uses. An exception in any step is
        // logged and skips every later step, so a JSONException while building the request also
        // skips fetchLocation.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_society_detail);
        try {
            setupToolbar(true);
            setHeaderTitle("Society Near Me");
            initVariable();
            initView();
            initText();
            GetSocietyDetail(0);
            fetchLocation();
            manageLocationEnabled();
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like back, so it also ends in finish().
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void initVariable() {
        // Missing extras give a null id and an old-society flag of 0.
        societyId = getIntent().getStringExtra(KEY_SOCIETY_ID);
        isOldSociety = getIntent().getIntExtra(KEY_IS_OLD_SOCIETY, 0);
    }

    private void initView() {
        detailTable = findViewById(R.id.tablel_layout);
        regionRow = findViewById(R.id.trRegion);
        chairManRow = findViewById(R.id.trChairMan);
        contactNoRow = findViewById(R.id.trContactNo);
        contactPersonRow = findViewById(R.id.trContactPerson);
        milkRateRow = findViewById(R.id.trCowRate);
        closingBalanceRow = findViewById(R.id.trCheckClosingBalance);
        milkRateText = findViewById(R.id.tvCowRate);
        milkRateLabel = findViewById(R.id.tvlable_CowRate);
        societyCodeText = findViewById(R.id.tvSocityCode);
        societyNameText = findViewById(R.id.tvSocityName);
        regionText = findViewById(R.id.tvRegion);
        chairManText = findViewById(R.id.tvChairMain);
        contactNoText = findViewById(R.id.tvContact);
        contactPersonText = findViewById(R.id.tvContactPerson);
        societyCodeLabel = findViewById(R.id.tvlable_SocityCode);
        societyNameLabel = findViewById(R.id.tvlable_SocityName);
        regionLabel = findViewById(R.id.tvlable_Region);
        chairManLabel = findViewById(R.id.tvlable_ChairMan);
        contactNoLabel = findViewById(R.id.tvlable_ContactNo);
        contactPersonLabel = findViewById(R.id.tvlable_ContactPerson);
        closingBalanceText = findViewById(R.id.tvCheckClosingBalance);
        closingBalanceLabel = findViewById(R.id.tvlable_CheckClosingBalance);
        showDirectionButton = findViewById(R.id.btnShowDirection);
        // Created here so that fetchLocation, called later in onCreate, has a client.
        locationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    private void initText() {
        societyCodeLabel.setText("Society Code :");
        societyNameLabel.setText("Society Name :");
        regionLabel.setText("Region :");
        chairManLabel.setText("Chairman :");
        contactNoLabel.setText("Chairman No :");
        contactPersonLabel.setText("Contact Person :");
        milkRateLabel.setText("Milk Rate (₹) :");
        closingBalanceLabel.setText("Closing Balance :");
        // The closing balance row shows this prompt instead of a value; setData makes the text
        // open the balance screen.
        closingBalanceText.setText("Tap here to see last 30 days");
    }


    private void setData(MandliInfo info) {
        // The table is made visible only once a parsed society arrives.
        detailTable.setVisibility(View.VISIBLE);
        societyCodeText.setText(info.sCode);
        societyNameText.setText(info.sName);
        regionText.setText(info.region);
        chairManText.setText(info.chairMain);
        contactNoText.setText(info.contactNo);
        contactPersonText.setText(info.contactPerson);
        milkRateText.setText(info.milkRateArrayString);
        // Coordinates default to 0 when the reply lacks them (see handleResponce), so a zero in
        // either one hides the button. For example, latitude 23.0 with longitude 0 hides it.
        if (info.getLatitude() != 0 && info.getLongitude() != 0)
        {
            showDirectionButton.setVisibility(View.VISIBLE);
        }else {
            showDirectionButton.setVisibility(View.GONE);
        }

        // Listeners are set again on each setData call and capture this info, so a tap uses the
        // society shown most recently.
        closingBalanceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Extras handed to Act_SocietyClosingBalance, with a fixed SCBFrom value naming
                // this screen as the source.
                Bundle bundle = new Bundle();
                bundle.putInt("IsOldSociety", info.getIsOld());
                bundle.putString("SocietyId", info.sId);
                bundle.putString("SocietyCode", info.sCode);
                bundle.putString("SocietyName", info.sName);
                bundle.putString("SCBFrom", "SCBFromSocietyInfo");
                Intent intent = new Intent(Act_Society_Detail.this, Act_SocietyClosingBalance.class);
                intent.putExtras(bundle);
                openDetailActivity(intent);
            }
        });

        showDirectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putDouble("MANDLI_LATITUDE", info.getLatitude());
                bundle.putDouble("MANDLI_LONGITUDE", info.getLongitude());

                // The start point comes first from the fused client's last location, then from the
                // base class's gpsTracker if it reports a valid position. With neither, a toast is
                // shown and no screen opens.
                if (lastLocation != null) {

                    bundle.putDouble("CURRENT_LATITUDE", lastLocation.getLatitude());
                    bundle.putDouble("CURRENT_LONGITUDE", lastLocation.getLongitude());
                } else if (gpsTracker != null && gpsTracker.isValidLatLng()) {

                    bundle.putDouble("CURRENT_LATITUDE", gpsTracker.getLatitude());
                    bundle.putDouble("CURRENT_LONGITUDE", gpsTracker.getLongitude());
                } else {
                    Toast.makeText(Act_Society_Detail.this, "Unable to locate you, please come again and try.", Toast.LENGTH_SHORT).show();
                    return;
                }
                bundle.putString("SocietyName", info.sName);
                bundle.putString("SocietyCode", info.sCode);

                Intent intent = new Intent(Act_Society_Detail.this, SocietyShowDirectionActivity.class);
                intent.putExtras(bundle);
                openDetailActivity(intent);
            }
        });

    }

    @Override
    public void onSuccess(Object response, int requestCode) {

        try {
            handleResponce(response, requestCode);
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    @Override
    public void onFailed(String msg, int statusCode, int requestCode) {
        // Failures show the message for any request code, and nothing retries.
        showMsg(msg);
    }

    private void GetSocietyDetail(int requestCode) throws JSONException {
        // Builds {"SocietyId": id, "IOS": flag, "RequestData": {"PageSize": 1, "PageStart": 0}},
        // asking for a single record from the first page. requestCode is passed through and comes
        // back in onSuccess or onFailed.
        JSONObject reqObj = new JSONObject();
        reqObj.put("SocietyId", societyId);
        reqObj.put("IOS", isOldSociety);
        JSONObject objReqData = new JSONObject();
        objReqData.put("PageSize", 1);
        objReqData.put("PageStart", 0);
        reqObj.put("RequestData", objReqData);
        WebApiHandler.getInstance().GetSocietyDetail(reqObj, requestCode, this);
    }

    /**
     * Each element of "data" overwrites societyInfo, so the last one wins. An empty array leaves
     * societyInfo at its earlier value; null on first load shows a message. Any exception thrown
     * here is caught and logged by onSuccess.
     */
    private void handleResponce(Object response, int requestCode) throws JSONException {
        JSONObject jsonObject = (JSONObject) response;
        // getJSONArray throws when "data" is missing or is not an array; onSuccess logs that
        // JSONException.
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            String milkRateString;
            // Each rate entry becomes one line "ItemName = Rate". For example, entries {A, 30} and
            // {B, 45} give "A = 30\nB = 45\n". Missing fields become empty strings, so an entry
            // with neither field gives " = \n".
            if (jsonArray.getJSONObject(i).optJSONArray("MilkRateDetail") != null) {
            JSONArray rateArray = jsonArray.getJSONObject(i).optJSONArray("MilkRateDetail");
                milkRateString = "";
                for (int j = 0; j < rateArray.length(); j++) {
                    milkRateString = milkRateString + rateArray.getJSONObject(j).optString("ItemName", "");
                    milkRateString = milkRateString + " = " + rateArray.getJSONObject(j).optString("Rate", "");
                    milkRateString = milkRateString + "\n";
                }
            } else {
                milkRateString = "";
            }
            // Absent fields fall back to -1 for IOS, 0 for both coordinates and "" for text. The
            // zero coordinates are what setData checks to hide the direction button.
            societyInfo = new MandliInfo(jsonArray.getJSONObject(i).optInt("IOS", -1),
                                    jsonArray.getJSONObject(i).optString("SocietyId", ""),
                    jsonArray.getJSONObject(i).optString("SocietyName", ""),
                    jsonArray.getJSONObject(i).optString("RegionName", ""),
                    jsonArray.getJSONObject(i).optString("ChairManName", ""),
                    jsonArray.getJSONObject(i).optDouble("Latitude", 0),
                    jsonArray.getJSONObject(i).optDouble("Longitude", 0),
                    jsonArray.getJSONObject(i).optString("SecretaryMobileNo", ""),
                    jsonArray.getJSONObject(i).optString("SecretaryName", ""),
                    jsonArray.getJSONObject(i).optString("SocietyCode", ""), milkRateString);
        }

        if (societyInfo == null) {
            showMsg("Unable to find society detail.");
            return;
        }
        setData(societyInfo);

    }


    /**
     * Runs only if neither fine nor coarse location is granted yet; otherwise it asks for fine
     * location only. getLastLocation can deliver null, and then lastLocation stays as it was.
     */
    private void fetchLocation() {

        if (ActivityCompat.checkSelfPermission(Act_Society_Detail.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(Act_Society_Detail.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(Act_Society_Detail.this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, REQUEST_CODE);
            return;
        }
        // Reads the cached fix without starting location updates. Only the success path is
        // handled, so a failed task leaves lastLocation as it was.
        Task<Location> task = locationClient.getLastLocation();
        task.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    lastLocation = location;
                    Log.e("TAG", "LatLng:==>" + lastLocation.getLatitude() + "==" + lastLocation.getLongitude());
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only this screen's REQUEST_CODE is handled. A grant re-runs fetchLocation, which now
        // passes its permission check.
        switch (requestCode) {
            case REQUEST_CODE:
                // Only the first result is checked, matching the single permission requested. A
                // denial leaves lastLocation unset and nothing asks again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();
                }
                break;
        }

    }

    /**
     * Reads lastLocation without a null check, so the map must only become ready after a
     * location has been stored.
     */
    private OnMapReadyCallback callback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {

                LatLng myLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                // A 40-metre circle with a blue stroke and a translucent fill marks the device
                // position.
                googleMap.addCircle(new CircleOptions().center(myLocation).radius(40).strokeWidth(1).strokeColor(ContextCompat.getColor(Act_Society_Detail.this, R.color.blue)).fillColor(ContextCompat.getColor(Act_Society_Detail.this, R.color.blue_trans)));
                MarkerOptions markerOptions = new MarkerOptions().position(myLocation).title("I am here!");
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

                // The second animation starts right after the first and ends centred on the same
                // point at zoom 17.
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(myLocation));
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 17));

                googleMap.addMarker(markerOptions);
        }
    };
}
