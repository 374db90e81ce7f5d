/*
 * Shows the details of one society whose id comes from the launching intent. On create it asks
 * WebApiHandler for that society and passes this activity as the callback, whose onSuccess and
 * onFailed overrides take the reply. handleResponce builds a VDCSSociety from the "data" array. It
 * fills the text views through setData and appends the same object to the list behind an inner
 * adapter, which lays out morning, evening and total milk quantities. Separately it requests
 * location permission and the last known fix, which the direction button sends with the society
 * coordinates to SocietyShowDirectionActivity.
 */
package com.Renvenix.MuApp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.Renvenix.MuApp.classes.VDCSSociety;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.webapi.WebApiHandler;
import com.Renvenix.MuApp.widget.XListView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_VDCS_Details extends BaseActivity {

    /**
     * Intent extra holding the society id; if the extra is absent mSocietyId stays 0 and the
     * request is sent with id 0.
     */
    public final static String KEY_SOCIETY_ID = "KEY_SOCIETY_ID";

    /**
     * Last society built by handleResponce; it stays null until a response with at least one item
     * arrives, and the direction click handler reads its coordinates, name and code.
     */
    VDCSSociety society;

    TableLayout tableLayout;

    Button showDirectionButton;

    AppText codeNameText, districtText, subDistrictText, chairmanText, contactText, secretaryNameText, secretaryContactText;

    AppText activeMaleText, activeFemaleText, totalActiveText, registeredAppText, averageSmsText;

    private int mSocietyId;

    /**
     * Backing list of the milk collection adapter; each successful response appends one society,
     * so the list gains one row per handled reply.
     */
    ArrayList<VDCSSociety> societies;

    MilkCollectionInfoAdapter milkCollectionAdapter;

    XListView milkCollectionList;

    /**
     * Request code for the location permission dialog, matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 101;

    /**
     * Set only by the fused client's success callback with a non-null fix; the direction handler
     * prefers it over gpsTracker.
     */
    Location lastLocation;

    FusedLocationProviderClient locationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vdcs_details);
        try {
            setupToolbar(true);
            setHeaderTitle("Society Near Me");

            // initVariable runs first so mSocietyId and the societies list exist before the
            // adapter and the request use them.
            initVariable();

            initView();

            // Request code 0 is passed through to onSuccess; handleResponce receives it but does
            // not branch on it.
            GetVDCSDetail(0);
            // fetchLocation needs locationClient, which initView creates, so this call must stay
            // after initView.
            fetchLocation();
            manageLocationEnabled();
        } catch (Exception e) {
            // Any exception during setup, JSONException from building the request included, is
            // only logged, and the activity stays open with whatever was set up so far.
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }


    private void initVariable() {
        societies = new ArrayList<>();

        Intent intent = getIntent();
        // The hasExtra check keeps the field at its default 0 instead of reading a missing extra.
        if (intent != null && intent.hasExtra(KEY_SOCIETY_ID)) {
            mSocietyId = intent.getIntExtra(KEY_SOCIETY_ID, 0);
        }
    }

    private void initView() {

        locationClient = LocationServices.getFusedLocationProviderClient(this);


        tableLayout = (TableLayout) findViewById(R.id.tablel_layout);
        showDirectionButton = (Button) findViewById(R.id.btnShowDirection);

        //AppText
        codeNameText = (AppText) findViewById(R.id.tvVDCSCode_Name);
        districtText = (AppText) findViewById(R.id.tvDistrict);
        subDistrictText = (AppText) findViewById(R.id.tvSubDistrict);
        chairmanText = (AppText) findViewById(R.id.tvChairMain);
        contactText = (AppText) findViewById(R.id.tvContact);
        secretaryNameText = (AppText) findViewById(R.id.tvSecretaryName);
        secretaryContactText = (AppText) findViewById(R.id.tvSecretaryContactNo);
        activeMaleText = (AppText) findViewById(R.id.tvActiveFarmerMale);
        activeFemaleText = (AppText) findViewById(R.id.tvActiveFarmerFemale);
        totalActiveText = (AppText) findViewById(R.id.tvTotalActiveFarmer);
        registeredAppText = (AppText) findViewById(R.id.tvRegisterFarmerApp);
        averageSmsText = (AppText) findViewById(R.id.tvAverageSMSPerDay);


        milkCollectionList = (XListView) findViewById(R.id.listMilkCollectionInfo);
        // Kept invisible, while still taking layout space, until handleResponce adds a society and
        // shows it.
        milkCollectionList.setVisibility(View.INVISIBLE);
        milkCollectionList.setPullToNextEnable(false);
        milkCollectionList.setPullToPrevEnable(false);
        milkCollectionAdapter = new MilkCollectionInfoAdapter(this);
        milkCollectionList.setAdapter(milkCollectionAdapter);

        showDirectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putDouble("MANDLI_LATITUDE", society.latitude);
                bundle.putDouble("MANDLI_LONGITUDE", society.longitude);
                // Position sources are tried in order: the fused last location, then gpsTracker if
                // it reports a valid lat/lng. If neither is available a toast is shown and no
                // screen opens.
                if (lastLocation != null) {
                    bundle.putDouble("CURRENT_LATITUDE", lastLocation.getLatitude());
                    bundle.putDouble("CURRENT_LONGITUDE", lastLocation.getLongitude());
                } else {
                    if (gpsTracker != null && gpsTracker.isValidLatLng()) {
                        bundle.putDouble("CURRENT_LATITUDE", gpsTracker.getLatitude());
                        bundle.putDouble("CURRENT_LONGITUDE", gpsTracker.getLongitude());
                    } else {
                        Toast.makeText(Act_VDCS_Details.this, "Unable to locate you, please come again and try.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                bundle.putString("SocietyName", society.sName);
                bundle.putString("SocietyCode", society.sCode);
                Intent intent = new Intent(Act_VDCS_Details.this, SocietyShowDirectionActivity.class);
                intent.putExtras(bundle);

                openDetailActivity(intent);
            }
        });
    }

    private void GetVDCSDetail(int requestCode) throws JSONException {
        JSONObject requestJObj = new JSONObject();
        // The body carries an empty "RequestData" object; the society id travels as a separate
        // argument to the handler.
        requestJObj.put("RequestData", new JSONObject());
        WebApiHandler.getInstance().GetSocietyDetailBySocietyId(mSocietyId, requestJObj, requestCode, this);
    }

    @Override
    public void onSuccess(Object object, int requestCode) {
        try {
            handleResponce(object, requestCode);
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    private void fetchLocation() {
        // Location is read if either fine or coarse permission is granted; otherwise only fine
        // location is requested and the method returns.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The user's answer arrives in onRequestPermissionsResult, which calls this method
            // again on a grant so the fix is then read.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
            return;
        }
        // The last known location can be null, for example when the device has no recent fix. In
        // that case lastLocation keeps its earlier value, which may be null, and the direction
        // button falls back to gpsTracker.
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

    private void handleResponce(Object object, int requestCode) throws JSONException {
        JSONObject responseJObj = (JSONObject) object;

        // getJSONArray throws JSONException when "data" is missing or not an array; onSuccess
        // catches and only logs it, so the user sees no message.
        JSONArray jsonArray = responseJObj.getJSONArray("data");


        for (int i = 0; i < jsonArray.length(); i++) {

            // Quantities are reset for each item, so an item without a detail list gets zeros
            // rather than the previous item's values.
            double buffMorningQty = 0, buffEveningQty = 0, cowMorningQty = 0, cowEveningQty = 0;
            if (jsonArray.getJSONObject(i).optJSONArray("muappMilkCollectionDetailList") != null && jsonArray.getJSONObject(i).optJSONArray("muappMilkCollectionDetailList").length() > 0) {
                JSONArray detailArray = jsonArray.getJSONObject(i).optJSONArray("muappMilkCollectionDetailList");
                // Each detail entry overwrites the four quantities instead of adding to them, so
                // only the last entry counts. For example, CowMorningQty 10 then 12 leaves 12.
                for (int j = 0; j < detailArray.length(); j++) {
                    buffMorningQty = detailArray.getJSONObject(j).optDouble("BuffMorningQty", 0);
                    buffEveningQty = detailArray.getJSONObject(j).optDouble("BuffEveningQty", 0);
                    cowMorningQty = detailArray.getJSONObject(j).optDouble("CowMorningQty", 0);
                    cowEveningQty = detailArray.getJSONObject(j).optDouble("CowEveningQty", 0);
                }
            }

            // Each item of "data" replaces society, so after the loop only the last item is kept.
            // Missing keys fall back to id -1, empty strings, coordinates 0 and counts 0.
            society = new VDCSSociety(jsonArray.getJSONObject(i).optInt("SocietyId", -1),
                    jsonArray.getJSONObject(i).optString("SocietyCode", ""),
                    jsonArray.getJSONObject(i).optString("SocietyName", ""),
                    jsonArray.getJSONObject(i).optDouble("Latitude", 0),
                    jsonArray.getJSONObject(i).optDouble("Longitude", 0),
                    jsonArray.getJSONObject(i).optString("District", ""),
                    jsonArray.getJSONObject(i).optString("SubDistrict", ""),
                    jsonArray.getJSONObject(i).optString("ChairmanName", ""),
                    jsonArray.getJSONObject(i).optString("ChairmanMobileNo", ""),
                    jsonArray.getJSONObject(i).optString("SecretaryName", ""),
                    jsonArray.getJSONObject(i).optString("SecretaryMobileNo", ""),
                    jsonArray.getJSONObject(i).optInt("ActiveFarmerMale", 0),
                    jsonArray.getJSONObject(i).optInt("ActiveFarmerFemale", 0),
                    jsonArray.getJSONObject(i).optInt("TotalActiveFarmer", 0),
                    jsonArray.getJSONObject(i).optInt("RegisteredFarmerAppUser", 0),
                    jsonArray.getJSONObject(i).optInt("AverageSMSPerDay", 0),
                    buffMorningQty,
                    buffEveningQty,
                    cowMorningQty,
                    cowEveningQty);
        }
        // An empty "data" leaves society null: nothing is shown but the message.
        if (society == null) {
            showMsg("Unable to find society detail.");
            return;
        }
        // A second successful response appends another entry rather than replacing the first, so
        // the adapter would show two rows.
        societies.add(society);

        setData(society);

        if (societies.size() > 0) {
            milkCollectionList.setVisibility(View.VISIBLE);
            milkCollectionAdapter.notifyDataSetChanged();
        }
    }

    private void setData(VDCSSociety society) {

        // A JSON null read by optString comes back as the text "null", which these checks skip,
        // leaving the layout's own text. An empty string from a missing key passes and clears the
        // view. Code and name are joined only when both are present.
        if (!society.sCode.equals("null") && !society.sName.equals("null")) {
            codeNameText.setText(society.sCode + " - " + society.sName);
        }

        if (!society.district.equals("null")) {
            districtText.setText("" + society.district);
        }

        if (!society.subDistrict.equals("null")) {
            subDistrictText.setText("" + society.subDistrict);
        }

        if (!society.chairmanName.equals("null")) {
            chairmanText.setText("" + society.chairmanName);
        }

        if (!society.chairmanMobileNo.equals("null")) {
            contactText.setText("" + society.chairmanMobileNo);
        }

        if (!society.secretaryName.equals("null")) {
            secretaryNameText.setText("" + society.secretaryName);
        }

        if (!society.secretaryMobileNo.equals("null")) {
            secretaryContactText.setText("" + society.secretaryMobileNo);
        }

        // A zero count, including the default for a missing key, leaves the view's layout text
        // unchanged.
        if (society.activeFarmerMale != 0)
            activeMaleText.setText("" + society.activeFarmerMale);
        if (society.activeFarmerFemale != 0)
            activeFemaleText.setText("" + society.activeFarmerFemale);
        if (society.totalActiveFarmer != 0)
            totalActiveText.setText("" + society.totalActiveFarmer);
        if (society.registeredFarmerAppUser != 0)
            registeredAppText.setText("" + society.registeredFarmerAppUser);
        if (society.averageSMSPerDay != 0)
            averageSmsText.setText("" + society.averageSMSPerDay);


        // The button is shown only when both coordinates are non-zero. Missing coordinates default
        // to 0, so the button is hidden and its handler cannot be reached from this state.
        if (society.latitude != 0 && society.longitude != 0)
            showDirectionButton.setVisibility(View.VISIBLE);
        else
            showDirectionButton.setVisibility(View.GONE);
    }

    @Override
    public void onFailed(String errorString, int errorCode, int requestCode) {
        // The error text from the web handler is shown to the user as it arrives.
        showMsg(errorString);
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after the superclass back handling, so the activity closes whatever that
        // handling did.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, matching the single permission put in the request.
        if (requestCode == REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchLocation();
            }
        }
    }

    public VDCSSociety getItemData(int pos) {
        // A position at or past the end gives null; a negative position is not checked and lets
        // the list throw.
        if (pos < societies.size()) {
            return societies.get(pos);
        } else {
            return null;
        }
    }

    /**
     * Reads the outer societies list directly, one row per stored society. getItem and getItemId
     * return null and 0, so callers must read rows through getItemData or the list instead.
     */
    public class MilkCollectionInfoAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public MilkCollectionInfoAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return societies.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MCIHolder holder;
            View view = null;

            // A recycled row reuses its holder from the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                holder = new MCIHolder();
                view = inflater.inflate(R.layout.item_milk_collection_info, null);
                holder.rowLayout = (LinearLayout) view.findViewById(R.id.llMilkCollectionInfo);
                holder.milkTypeText = (AppText) view.findViewById(R.id.tvMilkType);
                holder.morningText = (AppText) view.findViewById(R.id.tvMorning);
                holder.eveningText = (AppText) view.findViewById(R.id.tvEvening);
                holder.totalText = (AppText) view.findViewById(R.id.tvTotal);
                view.setTag(holder);

            } else {
                holder = (MCIHolder) convertView.getTag();
                view = convertView;
            }

            VDCSSociety societyData = societies.get(position);

            // Every column uses three lines separated by blank lines in the order cow, buff,
            // total, so values line up with these labels. For example, cow morning 10, buff
            // morning 5, cow evening 8 and buff evening 3 give morning 10.0/5.0/15.0, evening
            // 8.0/3.0/11.0 and total 18.0/8.0/26.0; doubles print with a decimal part.
            holder.milkTypeText.setText("Cow\n\nBuff\n\nTotal");

            double morningTotal = (societyData.cowMorningQty + societyData.buffMorningQty);
            double eveningTotal = (societyData.cowEveningQty + societyData.buffEveningQty);
            holder.morningText.setText(societyData.cowMorningQty + "\n\n" + societyData.buffMorningQty + "\n\n" + morningTotal);
            holder.eveningText.setText(societyData.cowEveningQty + "\n\n" + societyData.buffEveningQty + "\n\n" + eveningTotal);

            double cowTotal = (societyData.cowMorningQty + societyData.cowEveningQty);
            double buffTotal = (societyData.buffMorningQty + societyData.buffEveningQty);
            holder.totalText.setText(cowTotal + "\n\n" + buffTotal + "\n\n" + (cowTotal + buffTotal));

            // Rows alternate colours by position parity, even positions using evenColor.
            holder.rowLayout.setBackgroundColor(GlobalUtils.getInstance().getColorFromResource(getResources(), position % 2 == 0 ? R.color.evenColor : R.color.oddColor));

            return view;
        }

        /**
         * Caches a row's views so getView can fill a recycled row without looking them up again.
         */
        class MCIHolder {
            AppText milkTypeText, morningText, eveningText, totalText;
            LinearLayout rowLayout;
        }
    }

}
