/*
 * Lists male and female farmer counts per society for one shift, loaded from the web API page by
 * page, with a local search over the rows received so far. allFarmers keeps every row received
 * since the last first-page load and farmers holds the rows on screen; the adapter reads only
 * farmers, and filter rebuilds it from allFarmers. onCreate reads the shift from the intent, sets
 * up the views and listeners, and requests the first page with request code 0. Pulling for the
 * next page calls onNext, which requests with code 1 and the last society id received.
 * handleResponce resets both lists on code 0, appends the reply, and decides whether another page
 * may be pulled.
 */
package com.Renvenix.MuApp;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Renvenix.MuApp.classes.Farmers;
import com.Renvenix.MuApp.classes.FilterData;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.webapi.WebApiHandler;
import com.Renvenix.MuApp.widget.XListView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Farmer_Summary extends BaseActivity implements XListView.OnPullListner {

    public static final int STYLE_NORMAL = 1;
    public static final int STYLE_SELECTED = 2;
    /**
     * Intent extra for the shift; initVariables uses 1 when it is absent, and the value is sent as
     * Shift in every request.
     */
    public static final String KEY_SHIFT_ID = "shiftId";
    /*
     * Views
     */
    XListView listView;

    DataAdapter adapter;
    /*
     * Views for Search
     */
    EditText searchInput;
    RelativeLayout clearButtonLayout;
    LinearLayout searchBar;
    ImageView closeImage;
    ViewStub headerStub;
    /**
     * farmers is the shown subset that the adapter reads; allFarmers holds every received row, and
     * the search filters from it.
     */
    ArrayList<Farmers> farmers, allFarmers;
    /**
     * isNoMoreData turns true once a page shorter than 10 rows arrives; filter checks it before
     * turning next-page pulling back on after a search is cleared.
     */
    public boolean isNoMoreData = false, isForNext = false;
    int shiftId;

    /**
     * Paging cursor sent as LastSendSocietyId: "0" for the first page, otherwise the SocietyId of
     * the last row in allFarmers.
     */
    String lastSocietyId = "0";

    /*
     * Filter Data
     */
    FilterData filterData;
    /**
     * Read from the IS_DASHBOARD extra and logged.
     */
    boolean isDashboard = false;

    private void initVariables() {
        farmers = new ArrayList<>();
        allFarmers = new ArrayList<>();
        if (getIntent() != null) {
            shiftId = getIntent().getIntExtra(KEY_SHIFT_ID, 1);
            isDashboard = getIntent().getBooleanExtra("IS_DASHBOARD", false);
            GlobalUtils.getInstance().log("@API", "Farmer Summary --- " + isDashboard);
        }
        filterData = new FilterData();
        // initViews reads filterData.fromShiftName for the title, so the shift must be set here
        // first.
        filterData.setFromShift(shiftId);

    }

    private void initViews() {

        setupToolbar(true);
        setHeaderTitle("Farmer Summary - " + filterData.fromShiftName);
        listView = findViewById(R.id.listMandliInfo);

        searchInput = findViewById(R.id.edtInputField);

        closeImage = findViewById(R.id.imgDialogClose);
        searchBar = findViewById(R.id.search_bar);
        clearButtonLayout = findViewById(R.id.rlClear);
        headerStub = findViewById(R.id.includeHeader);
    }

    private void postInitViews() {
        // Only the layout is assigned here; handleResponce and filter show or hide the stub
        // depending on whether any rows are listed.
        headerStub.setLayoutResource(R.layout.header_farmer_summary);
        // Next-page pulling stays off until handleResponce gets a page of at least 10 rows;
        // previous-page pulling is never turned on.
        listView.setPullToNextEnable(false);
        listView.setPullToPrevEnable(false);
        listView.setXListViewListener(this);
        adapter = new DataAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        // The list stays hidden until a reply arrives or a first-page request starts.
        listView.setVisibility(View.INVISIBLE);
        searchInput.setText("");
        closeImage.setVisibility(View.GONE);
        searchBar.setVisibility(View.GONE);
    }

    private void addListeners() {


        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    closeImage.setVisibility(View.VISIBLE);
                } else {
                    closeImage.setVisibility(View.GONE);
                }
                // Before any rows arrive, typing only toggles the close icon and does not filter.
                if (allFarmers.size() > 0) {
                    adapter.filter(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        clearButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with an empty string, and filter then
                // restores every row.
                searchInput.setText("");
            }
        });
    }


    private void loadData() {
        try {
            if (Internet.isNetworkConnected(this)) {
                isForNext = false;
                GetFarmerDetailGenderWise(0);
            } else {
                GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
            }
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_farmer_summary);
        initVariables();
        initViews();
        postInitViews();
        addListeners();
        loadData();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    // Search for Menu Item

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                onSupportNavigateUp();
                break;
            }
            case R.id.action_search: {
                toggelSearch();
                break;
            }
        }
        // True is returned for every item, including ids not handled above.
        return true;
    }

    private void toggelSearch() {
        // Closing clears the text, so the text watcher restores the full list before the keyboard
        // is hidden.
        if (searchBar.getVisibility() == View.VISIBLE) {
            searchBar.setVisibility(View.GONE);
            searchInput.setVisibility(View.GONE);
            searchInput.setText("");
            searchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        } else {
            // Closing the bar always restores every row, so an empty list here means nothing has
            // been loaded.
            if (farmers.size() == 0) {
                GlobalUtils.getInstance().showToast("No Data to search.");
                return;
            }
            searchBar.setVisibility(View.VISIBLE);
            searchInput.setVisibility(View.VISIBLE);
            searchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
        }

    }
    // EOf Search for Menu Item

    /**
     *********************************** Success and Failed ****************************************
     */
    @Override
    public void onSuccess(Object response, int requestCode) {
        try {
            handleResponce(response, requestCode);
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }

    }

    @Override
    public void onFailed(String message, int errorCode, int requestCode) {
        showMsg(message);
    }


    /**
     ************************************ Actions ****************************************************
     */
    private void handleResponce(Object response, int requestCode) throws JSONException {
        listView.setVisibility(View.VISIBLE);
        // Code 0 is a first-page load that discards earlier rows and resets isNoMoreData; code 1
        // appends to what is already there.
        if (requestCode == 0) {
            farmers.clear();
            allFarmers.clear();
            isNoMoreData = false;
        }
        JSONArray array = (JSONArray) response;
        Farmers farmer;
        JSONObject object;
        for (int i = 0; i < array.length(); i++) {
            object = array.getJSONObject(i);
            // getString throws JSONException when SocietyId, SocietyCode or SocietyName is
            // missing, which stops the loop with earlier rows of the page already added; the
            // caught error is logged. Missing counts become 0.
            farmer = new Farmers(object.getString("SocietyId"), object.getString("SocietyCode"),
                    object.getString("SocietyName"), "0", object.optInt("MFCount", 0), object.optInt("FFCount", 0));
            farmers.add(farmer);
            allFarmers.add(farmer);
        }
        headerStub.setVisibility(farmers.size() > 0 ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        // if fewer than 10 items came back, disable the next page option
        if (array.length() >= 10) {
            // A page of 10 rows keeps pulling on and a page of 7 turns it off and marks the end,
            // so a last page of exactly 10 is followed by one more request that returns fewer.
            listView.setPullToNextEnable(true);
        } else {
            listView.setPullToNextEnable(false);
            isNoMoreData = true;
        }

        if (farmers.size() <= 0) {
            listView.setVisibility(View.INVISIBLE);
        }
        // A page that arrives while a search is shown is filtered like the rows before it.
        if (searchInput.getText().length() > 0)
            adapter.filter(searchInput.getText().toString());
    }

    /*
     **************************************** Server Call for getting farmer List ***********************************************
     */
    private void GetFarmerDetailGenderWise(int requestCode) throws JSONException {

        // A first-page request resets the cursor to "0" and shows the list; a next-page request
        // continues after the last received row.
        if (requestCode == 0) {
            lastSocietyId = "0";
            listView.setVisibility(View.VISIBLE);
        } else {
            // Get Last item in Array
            if (!allFarmers.isEmpty()) {
                // The cursor comes from allFarmers, not the filtered farmers, so paging continues
                // after the last row received even while a search hides rows.
                lastSocietyId = allFarmers.get(allFarmers.size() - 1).societyId;
            }
        }

        JSONObject requestObj = new JSONObject();
        JSONObject requestData = new JSONObject();
        // onNext increments pStart before each next-page request.
        requestData.put("LastSendSocietyId", lastSocietyId);
        requestData.put("Shift", shiftId);
        requestData.put("PageSize", pSize);
        requestData.put("PageStart", pStart);
        requestObj.put("RequestData", requestData);

        // Code 0 or 1 is returned with the reply and tells handleResponce whether to replace or
        // append.
        WebApiHandler.getInstance().GetFarmerDetailGenderWise(requestObj, requestCode, this);
    }


    /*
     *          *******LIST ITEM ADAPTER**********
     */
    public class DataAdapter extends BaseAdapter {
        LayoutInflater inflater;

        /**
         * Adapter over the activity's farmers list; getItem returns null and getItemId returns 0,
         * so rows are found only by position.
         */
        public DataAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return farmers.size();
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
        public View getView(int postion, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row view and holder are built only when no recycled view is given; otherwise
            // the holder stored in the tag is reused.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_farmer_summary, null);
                holder.societyText = view.findViewById(R.id.txtSociety);
                holder.maleText = view.findViewById(R.id.txtMale);
                holder.femaleText = view.findViewById(R.id.txtFemale);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The position is valid because getCount reports farmers.size() and filter calls
            // notifyDataSetChanged after each rebuild.
            Farmers farmer = farmers.get(postion);

            holder.societyText.setText(farmer.societyCode + " - " + farmer.societyName);
            holder.maleText.setText(farmer.maleCount + "");
            holder.femaleText.setText(farmer.femaleCount + "");

            holder.position = postion;
            // The colour is set on every bind because recycled views keep their old colour:
            // positions 0, 2, 4 get evenColor and 1, 3, 5 get oddColor.
            view.setBackgroundColor(GlobalUtils.getInstance().getColorFromResource(getResources(),
                    postion % 2 == 0 ? R.color.evenColor : R.color.oddColor));
            return view;
        }

        private void setVisibility(int visibility, View... views) {
            for (View view : views) {
                view.setVisibility(visibility);
            }
        }

        public void filter(String searchText) {
            farmers.clear();
            if (searchText.length() == 0) {
                farmers.addAll(allFarmers);
                // With 20 rows and no short page yet, pulling is turned back on; once a short page
                // has arrived it stays off whatever the count.
                if (!isNoMoreData && farmers.size() >= 10) {
                    listView.setPullToNextEnable(true);
                } else {
                    listView.setPullToNextEnable(false);
                }
            } else {
                // Pulling stays off while text is entered, so no page is requested while the list
                // is narrowed.
                listView.setPullToNextEnable(false);
                for (int i = 0; i < allFarmers.size(); i++) {
                    Farmers item = allFarmers.get(i);
                    String societyCode = item.societyCode;
                    // Matching is a case-insensitive substring test on the trimmed text against
                    // the name and then the code, so " ab " matches code "AB12"; the else-if adds
                    // each society at most once.
                    if (item.societyName.toLowerCase(Locale.getDefault())
                            .contains(searchText.trim().toLowerCase(Locale.getDefault()))) {
                        farmers.add(item);
                    } else if (societyCode.toLowerCase(Locale.getDefault())
                            .contains(searchText.trim().toLowerCase(Locale.getDefault()))) {
                        farmers.add(item);
                    }
                }
            }

            headerStub.setVisibility(farmers.size() > 0 ? View.VISIBLE : View.GONE);
            notifyDataSetChanged();
        }

        class ViewHolder {
            AppText societyText;
            AppText maleText, femaleText;
            int position = -1;
        }
    }

    @Override
    public void onNext() {
        try {
            if (Internet.isNetworkConnected(this)) {
                isForNext = true;
                // pStart is incremented before the request is sent and is not rolled back if the
                // request fails.
                pStart++;
                // Code 1 makes handleResponce append this page to the current rows.
                GetFarmerDetailGenderWise(1);
            } else {
                GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
            }
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    /**
     * Left empty; previous-page pulling is disabled in postInitViews.
     */
    @Override
    public void onPrevious() {

    }
}
