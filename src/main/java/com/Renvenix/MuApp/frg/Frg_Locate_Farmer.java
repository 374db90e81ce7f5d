/*
 * Finds farmers near the device's last known position and lists them in pages, filtered by gender,
 * milk type and an optional distance. Setup reads the fused provider's last location, first asking
 * for location permission if neither fine nor coarse is held, and then opens the filter dialog.
 * The dialog's Go button calls loadData, which clears the list and sends a first-page request
 * through GetFarmerList with request code 0. Responses reach onSuccess and are parsed by
 * handleFarmerSocietyList: code 0 replaces the rows and code 1, sent by onNext, appends them. The
 * spinners built in the dialog, the stored preferences and the paging fields pStart and pCount are
 * shared by these steps, so a request can only be built once the dialog has been opened.
 */
package com.Renvenix.MuApp.frg;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.Renvenix.MuApp.Act_FarmerLocate_Detail;
import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.FarmersData;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.utils.PreferenceHelper;
import com.Renvenix.MuApp.webapi.WebApiHandler;
import com.Renvenix.MuApp.widget.XListView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.slider.RangeSlider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list's pull listener, so pulls reach onNext and onPrevious. It also receives web
 * responses through the onSuccess, onFailed and onError overrides.
 */
public class Frg_Locate_Farmer extends BaseFragment implements XListView.OnPullListner {

    /**
     * Backing rows for the adapter. They are cleared on a fresh load and appended to for a next
     * page.
     */
    ArrayList<FarmersData> farmers;
    XListView farmerListView;
    /**
     * Set only in openFilter and read by GetFarmerList when it builds each request.
     */
    Spinner genderSpinner,milkTypeSpinner;
    LocateFarmerListAdapter adapter;
    /**
     * Kept so that openFilter can return early while a dialog is already showing.
     */
    public Dialog filterdialog;

    /**
     * Set true before a next-page request and false when a fresh load starts.
     */
    public boolean isForNext = false;

    /**
     * Set when onNext runs past the last page and cleared by a first-page response. Close reads it
     * to decide whether to switch paging back on.
     */
    public boolean isNoMoreData = false;

    private FusedLocationProviderClient fusedLocationProviderClient;
    private final static int REQUEST_CODE = 101;
    /**
     * Null until the last-location callback delivers a position. loadData refuses to send a
     * request without it.
     */
    Location location;
    /**
     * Holds the slider's values list as text, such as "[12.5]", or the stored distance as text. It
     * is only logged.
     */
    String kilometerValue;
    /**
     * A null argument bundle is replaced by an empty one, so getArguments never returns null for
     * instances made here.
     */
    public static Frg_Locate_Farmer getInstanse(Bundle arg) {

        Frg_Locate_Farmer frag = new Frg_Locate_Farmer();
        if (arg == null) {
            arg = new Bundle();
        }
        frag.setArguments(arg);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The order matters: initViews creates the location client that fetchLocation uses. Any
        // setup exception is logged and the view is still returned.
        View view = inflater.inflate(R.layout.frg_locate_farmer, null);
        try {
            initVariables();
            initViews(view);
            fetchLocation();
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
        return view;
    }

    /**
     * Nothing extra is saved, so the rows and the location are not kept across recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    /**
     * Resets the inherited paging counters so that the first request asks for page 0.
     */
    private void initVariables() {
        farmers = new ArrayList<FarmersData>();

        pStart = 0;
        pCount = 0;
    }

    private void initViews(View view){
        farmerListView = (XListView) view.findViewById(R.id.lvLocateFarmer);

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());

        // Paging stays off until a response reports more than 10 records. Previous-page pulls stay
        // off, so onPrevious is never reached.
        farmerListView.setPullToNextEnable(false);
        farmerListView.setPullToPrevEnable(false);
        farmerListView.setXListViewListener(this);

        adapter = new LocateFarmerListAdapter(getActivity().getApplicationContext());
        farmerListView.setAdapter(adapter);

        // Stays hidden until a first-page request is sent.
        farmerListView.setVisibility(View.INVISIBLE);

        farmerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getItemData returns null past the end of the rows, so such a click opens
                // nothing.
                final FarmersData farmer = adapter.getItemData(position);

                if (farmer != null) {
                    Intent it = new Intent(getParent(),Act_FarmerLocate_Detail.class);

                    it.putExtra("KEY_SOCIETY_ID", farmer.getSocietyId());
                    it.putExtra("KEY_FARMER_ID", farmer.getFarmerId());
                    getParent().openDetailActivity(it);
                }

            }
        });

    }

    private void loadData() {
        try {
            if (Internet.isNetworkConnected(getActivity())) {
                // Without a known position nothing is asked and the rows stay.
                if (location == null) {
                    GlobalUtils.getInstance().showToast("Unable to locate you, please come again and try.");
                    return;
                }
                isForNext = false;

                // Clearing here empties the screen at once. The code 0 response clears the rows
                // again before filling them.
                farmers.clear();
                adapter.notifyDataSetChanged();
                farmerListView.setPullToNextEnable(false);

                pStart = 0;

                GetFarmerList(0);
            } else {
                GlobalUtils.getInstance().showToast(
                        getString(R.string.error_internet));
            }
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    @Override
    public void onSuccess(Object object, int RequestCode) {
        try {
            handleFarmerSocietyList(object,RequestCode);
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    @Override
    public void onFailed(String message, int errorCode, int RequestCode) {
        // A failed next page is asked again on the next pull.
        if (RequestCode == 1)
            pStart--;
        showMsg(message);
    }

    /**
     * Rolls back onNext's increment as onFailed does, then leaves the message to the base
     * handling.
     */
    @Override
    public void onError(String msg, int errCode, int RequestCode) {
        if (RequestCode == 1)
            pStart--;
        super.onError(msg, errCode, RequestCode);
    }

    /**
     * A company change reloads the first page with the current filters and location.
     */
    @Override
    public void onCompanyChange() {
        super.onCompanyChange();
        try {
            loadData();
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    /**
     * The request code is passed to WebApiHandler and comes back with the response, telling the
     * handler whether to replace (0) or append (1). Any exception here, such as an unset spinner
     * or an index that getGender rejects, is logged and no request is sent.
     */
    private void GetFarmerList(int RequestCode){

        try{

            if (RequestCode == 0){
                farmerListView.setVisibility(View.VISIBLE);
            }

            JSONObject headerChild = new JSONObject();
            JSONObject requestData = new JSONObject();

            // Storing the gender position lets the next dialog open on the same choice.
            PreferenceHelper.putInt("PREF_GENDER_TYPE",genderSpinner.getSelectedItemPosition());

            requestData.put("Gender", getGender(genderSpinner.getSelectedItemPosition()));
            requestData.put("Item", getMilkType(milkTypeSpinner.getSelectedItemPosition()));

            // The Kilometer key is sent only when a non-zero distance is stored. With the default
            // of 0 it is left out; with the slider at 12.5 the request carries "Kilometer": 12.5.
            if(PreferenceHelper.getFloat("PREF_KILOMETER",0)!=0){
                Log.e("@KmValue","====="+kilometerValue);
                Log.e("@KmValue Pref","====="+PreferenceHelper.getFloat("PREF_KILOMETER",0));
                requestData.put("Kilometer", PreferenceHelper.getFloat("PREF_KILOMETER",0));
            }

            // pSize and pStart come from the base class. pStart is 0 for a fresh load and is
            // raised by onNext.
            requestData.put("PageSize", pSize);
            requestData.put("PageStart", pStart);
            requestData.put("Latitude", location.getLatitude());
            requestData.put("Longitude", location.getLongitude());


            headerChild.put("RequestData",requestData);

            WebApiHandler.getInstance().GetFarmerByGenderAndItemWise(headerChild, RequestCode, this);

        }catch (Exception e){
            GlobalUtils.getInstance().logStackTrace(e);
        }

    }

    private void handleFarmerSocietyList(Object object, int RequestCode) throws JSONException {

        if(RequestCode == 0){
            farmers.clear();
            isNoMoreData = false;
        }

        // A response that is not a JSONArray throws ClassCastException, which onSuccess catches
        // and logs.
        JSONArray jaRequestData = (JSONArray)object;

        for(int pos=0;pos<jaRequestData.length();pos++){

            JSONObject joRequestData = jaRequestData.getJSONObject(pos);
            // Every row carries the total, and the last row's value is kept. An empty array leaves
            // pCount at its previous value.
            pCount = joRequestData.optInt("TotalRecord", 0);

            // getInt and getString throw JSONException for a missing key, which goes up to
            // onSuccess. Rows already added stay, but the adapter is not told about them. A
            // missing coordinate becomes NaN through optDouble.
            FarmersData farmersData = new FarmersData(joRequestData.getInt("FarmerId"),
                    joRequestData.getInt("SocietyId"),
                    joRequestData.getString("SocietyCode"),
                    joRequestData.getString("SocietyName"),
                    joRequestData.getString("FarmerCode"),
                    joRequestData.getString("FarmerName"),
                    joRequestData.optDouble("Longitude"),
                    joRequestData.optDouble("Latitude"),
                    joRequestData.getString("ItemName"));

            farmers.add(farmersData);

        }

        adapter.notifyDataSetChanged();

        // With a TotalRecord of 10 paging stays off; with 11 it is switched on.
        if(pCount>10){
           farmerListView.setPullToNextEnable(true);
        } else{
           farmerListView.setPullToNextEnable(false);
        }
        // An empty result hides the list that GetFarmerList made visible.
        if(farmers.size() <= 0){
            farmerListView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * pStart is raised first and then checked against the page count. For example, if
     * getPageCount(pCount) returns 3, pulls at pStart 1 and 2 send requests, and the pull that
     * reaches 3 switches paging off.
     */
    @Override
    public void onNext() {
        try{
            pStart++;
            if(pStart < getPageCount(pCount)){
                if (Internet.isNetworkConnected(getActivity())) {
                    isForNext = true;

                    GetFarmerList(1);
                } else{
                    // Without a network the increment is undone, so the same page is asked for on
                    // the next pull.
                    pStart--;
                    GlobalUtils.getInstance().showToast(
                            getString(R.string.error_internet));
                }
            } else{
                // Past the last page, paging is switched off and isNoMoreData is set, so Close
                // keeps paging off.
                farmerListView.setPullToNextEnable(false);
                GlobalUtils.getInstance().showToast("No More Data Available");
                isNoMoreData = true;
            }
        } catch (Exception e){
            GlobalUtils.getInstance().logStackTrace(e);
        }

    }

    /**
     * A menu change leaves this screen through onBack.
     */
    @Override
    public void onMenuChange(int index) {
        super.onMenuChange(index);
        onBack();
    }

    @Override
    public void onFileterClick() {
        super.onFileterClick();
        // Paging is switched off while filters are edited. The next response, or Close, decides
        // whether to switch it on again.
        farmerListView.setPullToNextEnable(false);
        openFilter();
    }

    /**
     * Permission is requested if needed. Otherwise the cached last position is read, and a
     * non-null result stores the location and opens the filter dialog.
     */
    private void fetchLocation(){
        try {
            // The request goes out only when both fine and coarse permission are missing. Either
            // one alone is enough to read the location.
            if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE);
            } else {

                // When no cached position exists the result is null, nothing happens, and the
                // filter dialog does not open by itself.
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location lastLocation) {
                        if (lastLocation != null) {

                            location = lastLocation;
                            if (location != null) {
                                Log.e("TAG", "Frg_Locate_Farmer_LatLng:==>" + location.getLatitude() + "==" + location.getLongitude());
                                openFilter();
                            } else {
                               Toast.makeText(getActivity(), "Unable to find location.",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        } catch (Exception e){
            GlobalUtils.getInstance().logStackTrace(e);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE:
                // Only the first result is checked, which is the fine permission because it is
                // listed first. On a grant, fetchLocation runs again and now takes the reading
                // branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();
                }
                break;
        }
    }

    /**
     * Shows each farmer as "code - name" over the shared farmers list, with alternating row
     * colours.
     */
    public class LocateFarmerListAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public LocateFarmerListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            return farmers.size();
        }

        /**
         * Returns no item; click handling uses getItemData instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its holder stored in the tag only when no recycled view is
            // given. Otherwise the tag supplies the holder.
            MandliHolder holder = null;
            View rowView = convertView;

            if (convertView == null) {
                holder = new MandliHolder();
                rowView = inflater.inflate(R.layout.item_locate_farmer, null);

                holder.nameView = (AppText) rowView
                        .findViewById(R.id.txtFarmerName);

                rowView.setTag(holder);
            } else {
                holder = (MandliHolder) convertView.getTag();
            }

            FarmersData farmersData = farmers.get(position);

            holder.nameView.setText(farmersData.getFarmerCode() + " - " + farmersData.getFarmerName());

            // Position 0 gets the even colour and position 1 the odd colour, alternating down the
            // list.
            if (position % 2 == 0) {
                rowView.setBackgroundColor(getResources().getColor(
                        R.color.evenColor));
            } else {
                rowView.setBackgroundColor(getResources().getColor(
                        R.color.oddColor));
            }

            return rowView;
        }

        private void setVisibility(int visibility, View... views) {
            for (View view : views) {
                view.setVisibility(visibility);
            }
        }

        /**
         * Only the upper bound is checked, so an index equal to the size or beyond gives null.
         */
        public FarmersData getItemData(int index) {
            if (index < farmers.size()) {
                return farmers.get(index);
            } else {
                return null;
            }
        }

        class MandliHolder {
            AppText nameView;
        }

    }

    @Override
    public void onPrevious() {

    }

    // ====================Filter Dialog====================//
    public void openFilter() {


        try {
            // Returns early if the dialog is already showing, so a location callback and a filter
            // click do not stack two dialogs.
            if (filterdialog != null && filterdialog.isShowing()) {
                return;
            }
            // A new dialog is built on each call. It cannot be cancelled, so only Go or Close
            // dismisses it.
            filterdialog = new Dialog(getActivity());
            filterdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            filterdialog.setContentView(R.layout.dialog_farmer_locate_filter);
            filterdialog.setCancelable(false);

            setDialogWidth(filterdialog);

            TextView tvFilterText =  filterdialog.findViewById(R.id.tvFilterText);
            TextView tvGender =  filterdialog.findViewById(R.id.tvGender);
            TextView tvMilkType =  filterdialog.findViewById(R.id.tvMilkType);
            TextView tvKM =  filterdialog.findViewById(R.id.tvKM);
            TextView tvGo =  filterdialog.findViewById(R.id.tvGo);

            RelativeLayout rlClose = filterdialog.findViewById(R.id.rlClose);
            RelativeLayout rlGender = filterdialog.findViewById(R.id.rlGender);
            RelativeLayout rlMilkType = filterdialog.findViewById(R.id.rlMilkType);
            RelativeLayout rlKM = filterdialog.findViewById(R.id.rlKM);
            final RangeSlider rangeSlider = filterdialog.findViewById(R.id.rangeSlider);
            RelativeLayout rlDialogGo = filterdialog.findViewById(R.id.rlDialogGo);

            // The spinner fields are pointed at this dialog's views, and GetFarmerList reads their
            // selections.
            genderSpinner = filterdialog.findViewById(R.id.spGender);
            milkTypeSpinner =  filterdialog.findViewById(R.id.spMilkType);

            // A stored non-zero distance is put back on the slider; otherwise the slider keeps its
            // layout default.
            if(PreferenceHelper.getFloat("PREF_KILOMETER",0)!=0){
                rangeSlider.setValues(PreferenceHelper.getFloat("PREF_KILOMETER",0));
                kilometerValue = String.valueOf(PreferenceHelper.getFloat("PREF_KILOMETER",0));
                Log.d("kmValue Pref Get","=====  "+PreferenceHelper.getFloat("PREF_KILOMETER",0));
                Log.d("kmValue Get","=====  "+kilometerValue);
            }


            RelativeLayout genderLayout = (RelativeLayout) filterdialog.findViewById(R.id.rlGender);
            genderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    genderSpinner.performClick(); // Open the spinner list when the row is clicked
                }
            });

            RelativeLayout milkTypeLayout = (RelativeLayout) filterdialog.findViewById(R.id.rlMilkType);
            milkTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    milkTypeSpinner.performClick(); // Open the spinner list when the row is clicked
                }
            });

            rangeSlider.addOnChangeListener(new RangeSlider.OnChangeListener() {
                @Override
                public void onValueChange(@NonNull RangeSlider rangeSlider, float value, boolean fromUser) {
                    try {
                        kilometerValue = "";
                        // getValues returns a list, so its text looks like "[12.5]". Removing the
                        // first and last characters leaves "12.5", which is shown as " 12.5 -
                        // Kilometer" and stored as 12.5. A text that does not parse is logged and
                        // nothing is stored.
                        kilometerValue = rangeSlider.getValues().toString();
                        Log.d("kmValue","=====  "+kilometerValue);
                        // Strip the surrounding brackets of the values list
                        String assignKmValue =kilometerValue.substring(1,kilometerValue.length() - 1);
                        tvKM.setText(" "+ Double.parseDouble(assignKmValue) +" - Kilometer");
                        double getSliderValue = Float.parseFloat(assignKmValue);
                        PreferenceHelper.putDuble("PREF_KILOMETER",(float)getSliderValue);
                        Log.d("kmValue Pref","=====  "+(float) getSliderValue);
                    }catch (Exception e){
                        GlobalUtils.getInstance().logStackTrace(e);
                    }

                }
            });

            // The list order matches the indices that getGender and getMilkType map, with "All" at
            // index 0 in both lists.
            List<String> genderListArray = new ArrayList<String>();
            genderListArray.add("All");
            genderListArray.add("Male");
            genderListArray.add("Female");

            List<String> milkTypeListArray = new ArrayList<String>();
            milkTypeListArray.add("All");
            milkTypeListArray.add("Buff");
            milkTypeListArray.add("Cow");


            MySpinnerAdapter genderAdapter = new MySpinnerAdapter(getActivity(), R.layout.item_sppiner, genderListArray);
            genderAdapter.setDropDownViewResource(R.layout.item_sppiner);

            MySpinnerAdapter milkTypeAdapter = new MySpinnerAdapter(getActivity(), R.layout.item_sppiner, milkTypeListArray);
            milkTypeAdapter.setDropDownViewResource(R.layout.item_sppiner);

            genderSpinner.setAdapter(genderAdapter);
            milkTypeSpinner.setAdapter(milkTypeAdapter);

            // Only the gender choice is restored; the milk type spinner starts at its first entry.
            genderSpinner.setSelection(PreferenceHelper.getInt("PREF_GENDER_TYPE",0));

            rlDialogGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if (Internet.isNetworkConnected(getActivity())) {
                            // If location is still null, loadData shows a toast and sends nothing,
                            // but the dialog is dismissed anyway.
                            loadData();
                            filterdialog.dismiss();
                        } else {
                            GlobalUtils.getInstance().showToast(
                                    getString(R.string.error_internet));
                        }
                    } catch (Exception e) {
                        GlobalUtils.getInstance().logStackTrace(e);
                    }
                }
            });

            rlClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    filterdialog.dismiss();
                    // Nothing is reloaded, so paging goes back to what the last list allowed.
                    farmerListView.setPullToNextEnable(pCount > 10 && !isNoMoreData);
                }
            });
            filterdialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error=", e.toString());
        }
    }

    /**
     * The cast to AppText needs item_sppiner's root view to be an AppText, or a ClassCastException
     * follows.
     */
    private static class MySpinnerAdapter extends ArrayAdapter<String> {

        private MySpinnerAdapter(Context context, int resource, List<String> items) {
            super(context, resource, items);
             this.items = items;
             this.context = context;
        }

        List<String> items;
        Context context;


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AppText textView = (AppText) super.getView(position, convertView, parent);
            textView.setText(items.get(position));

            return textView;
        }


        /**
         * Drop-down rows are built through getView. Both resources are item_sppiner, so open and
         * closed rows look the same.
         */
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            AppText textView = (AppText) super.getView(position, convertView, parent);
            textView.setText(items.get(position));

            return textView;
        }
    }

    /**
     * Turns a spinner position into the id text the request sends, so position 2 (Female) gives
     * "2". Any other position throws, and GetFarmerList's catch logs it and drops the request.
     */
    public String getGender(int selectedItem) {
        String genderID;
        switch (selectedItem) {
            case 0:
                genderID = "0";
                break;
            case 1:
                genderID = "1";
                break;
            case 2:
                genderID = "2";
                break;
            default:
                throw new IllegalStateException("Unexpected gender Index Value: " + selectedItem);
        }
        return genderID;
    }

    /**
     * Works like getGender, so position 1 (Buff) gives "1". An out-of-range position throws and
     * the request is dropped the same way.
     */
    public String getMilkType(int selectedItem) {
        String milkTypeID;
        switch (selectedItem) {
            case 0:
                milkTypeID= "0";
                break;
            case 1:
                milkTypeID = "1";
                break;
            case 2:
                milkTypeID = "2";
                break;
            default:
                throw new IllegalStateException("Unexpected milkType Index Value: " + selectedItem);
        }
        return milkTypeID;
    }
}
