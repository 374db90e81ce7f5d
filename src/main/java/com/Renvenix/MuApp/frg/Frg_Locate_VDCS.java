/*
 * Shows a paged list of societies near the device's last known position, narrowed by an optional
 * radius in kilometres. On creation the fragment requests location permission if neither fine nor
 * coarse location is granted, reads the last known location, and then opens a filter dialog whose
 * slider saves the radius in preferences. Pressing Go clears the list and requests page 0 with
 * latitude, longitude, the page fields, and the radius when it is non-zero. Replies come back
 * through onSuccess, onFailed and onError, tagged 0 for a first page and 1 for a following page,
 * and fill the shared societies list that the inner adapter draws. Pulling at the list's end calls
 * onNext, which requests further pages until the page count derived from the total record count is
 * reached.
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
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.Renvenix.MuApp.Act_VDCS_Details;
import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.VDCSSociety;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull listener and web reply target, so the paging counters pStart, pCount and
 * pSize it inherits are changed both by user pulls and by request outcomes.
 */
public class Frg_Locate_VDCS extends BaseFragment implements XListView.OnPullListner {
    XListView listView;
    LocateVDCSListAdapter adapter;

    ArrayList<VDCSSociety> societies;

    FusedLocationProviderClient fusedLocationClient;
    private static final int REQUEST_CODE = 101;
    Location location;
    String kmValue;
    public Dialog filterdialog;


    public boolean isForNext = false;
    public boolean isNoMoreData = false;
    /**
     * The fragment always receives a non-null arguments Bundle, even when the caller passes null.
     */
    public static Frg_Locate_VDCS getInstanse(Bundle bundle) {
        Frg_Locate_VDCS f = new Frg_Locate_VDCS();
        if (bundle == null)bundle = new Bundle();
        f.setArguments(bundle);
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list stays hidden until the first page is requested. fetchLocation runs after
        // initViews because it needs the location client created there.
        View v = inflater.inflate(R.layout.frg_locate_vdcs, null);
        initVariables();
        initViews(v);
        fetchLocation();
        return v;
    }




    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    private void initVariables() {
        societies = new ArrayList<VDCSSociety>();
        // Both paging counters start at zero, so onNext cannot page forward before a first reply
        // has set pCount.
        pStart = 0;
        pCount = 0;
    }

    private void initViews(View v) {
        listView = (XListView) v.findViewById(R.id.lvLocateVDCS);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        listView.setPullToNextEnable(false);
        listView.setPullToPrevEnable(false);


        listView.setXListViewListener(this);
        // The row inflater uses the application context, while colours in getView come from the
        // fragment's own resources.
        adapter = new LocateVDCSListAdapter(getActivity().getApplicationContext());

        listView.setAdapter(adapter);
        listView.setVisibility(View.INVISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemData is used instead of getItem, because getItem always returns null. A
                // position past the end gives null, and the tap is then ignored.
                VDCSSociety society = adapter.getItemData(position);
                if (society != null) {
                    Intent intent = new Intent(getParent(), Act_VDCS_Details.class);
                    // Only the society id is handed to the detail screen; it has no other data to
                    // build on.
                    intent.putExtra(Act_VDCS_Details.KEY_SOCIETY_ID, society.sId);
                    getParent().openDetailActivity(intent);
                }
            }
        });
    }

    private void loadData() {

        try {
            if (Internet.isNetworkConnected(getActivity()) == true) {
                // Without a known position nothing is asked and the rows stay.
                if (location == null) {
                    GlobalUtils.getInstance().showToast("Unable to locate you, please come again and try.");
                    return;
                }
                isForNext = false;
                // Old rows are dropped and the view refreshed before the request is sent, so a
                // failed request leaves an empty list rather than stale results.
                societies.clear();
                adapter.notifyDataSetChanged();
                listView.setPullToNextEnable(false);
                pStart = 0;
                GetVDCSLocateList(0);
            } else {
                GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
            }
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    @Override
    public void onSuccess(Object response, int callFrom) {
        try {
            handleVDCSSocietyList(response, callFrom);
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }


    }

    @Override
    public void onFailed(String response, int errorCode, int callFrom) {
        // A failed next page is asked again on the next pull.
        if (callFrom == 1)
            pStart--;
        showMsg(response);

    }

    @Override
    public void onError(String msg, int errCode, int callFrom) {
        // As in onFailed, this undoes the pStart++ from onNext before the base class handles the
        // error.
        if (callFrom == 1)
            pStart--;
        super.onError(msg, errCode, callFrom);
    }

    // callFrom 0 is the first page, 1 a following page
    private void GetVDCSLocateList(int callFrom) throws JSONException {
        if (callFrom == 0) {
            listView.setVisibility(View.VISIBLE);

        }
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectRequest = new JSONObject();
        // A stored radius of 0 means none was chosen, so Kilometer is left out of the request. For
        // example, a saved 7.5 sends "Kilometer": 7.5.
        if (PreferenceHelper.getFloat("PREF_KILOMETER_VDCS", 0) != 0.0) {
            Log.e("@KmValue", "=====" + kmValue);
            Log.e("@KmValue Pref", "=====" + PreferenceHelper.getFloat("PREF_KILOMETER_VDCS", 0));
            jsonObjectRequest.put("Kilometer", PreferenceHelper.getFloat("PREF_KILOMETER_VDCS", 0));
        }
        jsonObjectRequest.put("PageSize", pSize);
        jsonObjectRequest.put("PageStart", pStart);

        jsonObjectRequest.put("Latitude", location.getLatitude());
        jsonObjectRequest.put("Longitude", location.getLongitude());
        jsonObject.put("RequestData", jsonObjectRequest);
        // The reply arrives later through onSuccess, onFailed or onError with the same callFrom,
        // which is how the handlers tell a first page from a next page.
        WebApiHandler.getInstance().GetNearBySocietyList(jsonObject, callFrom, this);
    }


    private void handleVDCSSocietyList(Object response, int callFrom) throws JSONException {

        // Page 0 replaces the rows and re-arms paging; any other page appends to what is already
        // shown.
        if (callFrom == 0) {
            societies.clear();
            isNoMoreData = false;
        }
        VDCSSociety d;
        // A reply that is not a JSONArray throws here, and onSuccess catches and logs it, leaving
        // the list as it was.
        JSONArray jsonArray = (JSONArray) response;
        for (int i = 0; i < jsonArray.length(); i++) {
            // Every row overwrites pCount, so the last row's TotalRecord wins, and a last row
            // without the field resets it to 0. With 25 records, pCount is 25, which is above 10,
            // so pulling for more is enabled.
            pCount = jsonArray.getJSONObject(i).optInt("TotalRecord", 0);
            d = new VDCSSociety(jsonArray.getJSONObject(i).getInt("SocietyId"),
                    jsonArray.getJSONObject(i).getString("SocietyName"),
                    jsonArray.getJSONObject(i).getString("SocietyCode"));
            societies.add(d);
        }


        adapter.notifyDataSetChanged();

        if (pCount > 10) {
            listView.setPullToNextEnable(true);
        } else {
            listView.setPullToNextEnable(false);
        }

        // An empty result hides the list again, undoing the VISIBLE set when page 0 was requested.
        if (societies.size() <= 0) {
            listView.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Reads the fragment's societies list directly rather than keeping its own copy, so
     * notifyDataSetChanged must follow each change to that list.
     */
    public class LocateVDCSListAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public  LocateVDCSListAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return societies.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }
        class MandliHolder{
            AppText nameView;


        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            MandliHolder holder;
            // Rows are inflated once and their name view cached in the tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                holder = new MandliHolder();
                row = inflater.inflate(R.layout.item_locate_vdcs, null);

                holder.nameView = (AppText) row.findViewById(R.id.txtVDCSName);
                row.setTag(holder);
            }else{
                holder = (MandliHolder) convertView.getTag();
            }

            VDCSSociety data = societies.get(position);
            holder.nameView.setText(data.sCode+ " - "+ data.sName);
            // Rows alternate colours by position: 0, 2, 4 use evenColor and 1, 3, 5 use oddColor.
            if (position % 2 == 0) {
                row.setBackgroundColor(getResources().getColor(R.color.evenColor));

            }
            else{
                row.setBackgroundColor(getResources().getColor(R.color.oddColor));

            }
            return row;
        }

        private void setVisibility(int visibility, View... views) {
            for (View view : views) {
                view.setVisibility(visibility);
            }
        }

        public VDCSSociety getItemData(int position) {
            return position < societies.size() ? societies.get(position) : null;
        }
    }

    @Override
    public void onPrevious() {

    }

    @Override
    public void onNext() {

        try {
            // pStart is raised before the check so that it already names the page being requested.
            // The request then sends callFrom 1, which lets a failure step it back.
            pStart++;
            if (pStart < getPageCount(pCount)) {
                if (Internet.isNetworkConnected(getActivity()) == true) {
                    isForNext = true;
                    GetVDCSLocateList(1);
                } else {
                    // Going offline undoes the increment, so the next pull asks for the same page
                    // again.
                    --pStart;
                    GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
                }

            } else {
                // Past the last page, pulling is turned off and isNoMoreData is set, which Close
                // in the filter dialog respects when it restores paging.
                listView.setPullToNextEnable(false);
                GlobalUtils.getInstance().showToast("No More Data Available");
                isNoMoreData = true;

            }

        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }

    }


    @Override
    public void onMenuChange(int screenMode) {
        super.onMenuChange(screenMode);
        onBack();
    }

    @Override
    public void onFileterClick() {
        super.onFileterClick();

        // Paging is switched off while the filter is open; the next list response, or Close,
        // sets it again.
        listView.setPullToNextEnable(false);
        openFilter();
    }
    private void fetchLocation() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Only fine location is requested, although either grant passes the check above. The
            // answer arrives in onRequestPermissionsResult.
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE);
            return;
        }


        // The last location can be null when the device has no cached fix. In that case no dialog
        // opens, location stays null, and loadData later refuses to send a request.
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location loc) {
                        if (loc != null) {
                            location = loc;
                            // The filter opens automatically once a position is known, so the
                            // first search waits until the user presses Go.
                            openFilter();
                            Log.e("TAG", "Frg_Locate_VDCS_LatLng:==>" + location.getLatitude() + "==" + location.getLongitude());
                        }
                    }
                });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == REQUEST_CODE) {
            // Only the first result is checked. A refusal does nothing further, so the screen
            // stays empty without a message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                // Running fetchLocation again re-checks permission and then reads the location.
                fetchLocation();

            }
        }

    }



    // Dialog Open
    public void openFilter() {
        try {
            // The guard stops a second dialog from opening when both the location callback and the
            // filter button call openFilter.
            if (filterdialog !=null && filterdialog.isShowing()) {

                return;
            }

            filterdialog = new Dialog(getActivity());
            filterdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            filterdialog.setContentView(R.layout.dialog_vdcs_locate_filter);
            // The dialog cannot be cancelled, so it leaves only through Go or Close, and both of
            // those decide the paging state.
            filterdialog.setCancelable(false);
            setDialogWidth(filterdialog);

            TextView fitertitle = (TextView) filterdialog.findViewById(R.id.tvFilterText);
            final TextView kmView = (TextView) filterdialog.findViewById(R.id.tvKM);
            TextView filterGoTextView = (TextView) filterdialog.findViewById(R.id.tvGo);
            RelativeLayout closeRelativeLayout = (RelativeLayout) filterdialog.findViewById(R.id.rlClose);
            RelativeLayout rlKM = (RelativeLayout) filterdialog.findViewById(R.id.rlKM);
            RangeSlider rangeSlider = filterdialog.findViewById(R.id.rangeSlider);
            RelativeLayout rlDialogGo = (RelativeLayout) filterdialog.findViewById(R.id.rlDialogGo);
            // A saved radius is restored onto the slider and into kmValue; otherwise the slider
            // keeps its layout default.
            if (PreferenceHelper.getFloat("PREF_KILOMETER_VDCS", 0) != 0.0) {
                rangeSlider.setValues(PreferenceHelper.getFloat("PREF_KILOMETER_VDCS", 0));
                kmValue = String.valueOf(PreferenceHelper.getFloat("PREF_KILOMETER_VDCS", 0));
                Log.d("kmValue Pref VDCS Get", "=====  " + PreferenceHelper.getFloat("PREF_KILOMETER_VDCS", 0));
                Log.d("kmValue VDCS Get", "=====  " + kmValue);
            }


            rangeSlider.addOnChangeListener(new RangeSlider.OnChangeListener() {
                @Override
                public void onValueChange(@NonNull RangeSlider slider, float value, boolean fromUser) {
                    try {
                        kmValue = "";

                        // For a single value, the values list prints as "[7.5]". Stripping the
                        // brackets gives "7.5", which becomes the label " 7.5 - Kilometer" and is
                        // saved as 7.5 for the next request.
                        kmValue = slider.getValues().toString();
                        Log.d("FrgLocateVDCS_LatLng:=>", "" + kmValue);
                        // strip the brackets of the list's text form
                        String kmStrint = kmValue.substring(1, kmValue.length() - 1);
                        kmView.setText(" " + Double.parseDouble(kmStrint) + " - Kilometer");
                        PreferenceHelper.putDuble("PREF_KILOMETER_VDCS",
                                Float.parseFloat(kmStrint));
                        Log.d("kmValue Pref VDCS", "====  " + Float.parseFloat(kmStrint));
                    } catch (Exception e) {
                        GlobalUtils.getInstance().logStackTrace(e);
                    }
                }
            });


            rlDialogGo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The network is checked here as well as in loadData, so an offline Go
                        // keeps the dialog open for another try.
                        if (Internet.isNetworkConnected(getActivity()) == true) {
                            loadData();
                            // The dialog is dismissed after loadData returns, including when
                            // loadData stopped early for lack of a location.
                            filterdialog.dismiss();
                        } else {
                            GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
                        }
                    } catch (Exception e) {
                        GlobalUtils.getInstance().logStackTrace(e);
                    }
                }
            });
            closeRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterdialog.dismiss();
                    // Nothing is reloaded, so paging goes back to what the last list allowed.
                    listView.setPullToNextEnable(pCount > 10 && !isNoMoreData);

                }

            });
            filterdialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error=", e.toString());
        }
    }


}
