/*
 * Shows one unregistered farmer's profile, land rows and fruit-and-vegetable rows, and lets the
 * user approve or reject the farmer. onCreate reads the farmer id, name and MU status from the
 * launching Intent and, if online, asks WebApiHandler for the details with request code 0.
 * onSuccess routes that reply by request code to handleUnRegisterFarmerDetail, which fills the
 * text views and both lists. The Approve and Reject buttons open a confirmation dialog whose Yes
 * sends the chosen status with request code 6001. That reply goes to
 * handleUpdateFarmerStatusApprovedOrRejected, which shows a result dialog and then closes the
 * screen.
 */
package com.Renvenix.MuApp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.Renvenix.MuApp.adapters.FruitVegieAdapter;
import com.Renvenix.MuApp.adapters.LandAdapter;
import com.Renvenix.MuApp.classes.Constant;
import com.Renvenix.MuApp.classes.UnRegisteredFarmerDetails.LstFandVDetailItem;
import com.Renvenix.MuApp.classes.UnRegisteredFarmerDetails.LstLandDetailItem;
import com.Renvenix.MuApp.listener.onAlertCallbackListener;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.utils.PSDialogUtils;
import com.Renvenix.MuApp.webapi.WebApiHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick handles both tab labels and both action buttons. onSuccess and onFailed are
 * overrides reached through BaseActivity, and WebApiHandler calls them because the activity passes
 * itself as the callback.
 */
public class UnregisteredFarmerDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read by manageTabs to pick the visible section: true for land, false for fruits and
     * vegetables. Only the tab label clicks in onClick change it.
     */
    boolean showingLandTab = true;
    @BindView(R.id.tv_fruit)
    AppText tv_fruit;
    @BindView(R.id.tv_land)
    AppText tv_land;
    @BindView(R.id.lin_land_details)
    LinearLayout lin_land_details;
    @BindView(R.id.llBottom)
    LinearLayout llBottom;
    @BindView(R.id.lin_vegies_details)
    LinearLayout lin_vegies_details;
    @BindView(R.id.llFandVHeader)
    LinearLayout llFandVHeader;

    @BindView(R.id.recycleritems)
    RecyclerView recycleritems;
    @BindView(R.id.rvLand)
    RecyclerView rvLand;
    @BindView(R.id.tv_approve)
    AppText tv_approve;
    @BindView(R.id.tv_reject)
    AppText tv_reject;
    @BindView(R.id.lbl_name)
    AppText lbl_name;
    @BindView(R.id.txtName)
    AppText txtName;
    @BindView(R.id.txtAge)
    AppText txtAge;
    @BindView(R.id.txtGender)
    AppText txtGender;
    @BindView(R.id.txtAddress)
    AppText txtAddress;
    @BindView(R.id.txtNumber)
    AppText txtNumber;
    @BindView(R.id.txtSociety)
    AppText txtSociety;
    @BindView(R.id.lbl_gender)
    AppText lbl_gender;
    @BindView(R.id.lbl_age)
    AppText lbl_age;
    @BindView(R.id.lbl_phone)
    AppText lbl_phone;
    @BindView(R.id.lbl_address)
    AppText lbl_address;
    @BindView(R.id.lbl_society)
    AppText lbl_society;
    @BindView(R.id.lbl_land)
    AppText lbl_land;
    @BindView(R.id.lbl_landAddress)
    AppText lbl_landAddress;
    @BindView(R.id.txtVDCSStatus)
    AppText txtVDCSStatus;
    @BindView(R.id.lbl_VDCSStatus)
    AppText lbl_VDCSStatus;
    /**
     * Filled by handleUnRegisterFarmerDetail from the server reply and then handed to the
     * adapters; rows are only appended to these lists.
     */
    List<LstLandDetailItem> landDetails = new ArrayList<>();
    List<LstFandVDetailItem> fruitVegieDetails = new ArrayList<>();
    FruitVegieAdapter fruitVegieAdapter;
    /**
     * Request code for the status update call. onSuccess tells the two replies apart by this value
     * and by the literal 0 used for the detail load.
     */
    private static final int REQ_UpdateFarmerStatusApprovedOrRejected = 6001;
    /**
     * Defaults used when the Intent has no KEY_UNREGISTER_FARMER_ID extra; in that case 0 is sent
     * as the farmer id in both requests.
     */
    int farmerId=0;
    String farmerName="";
    /**
     * Extra keys read in onCreate. Only the presence of the id key gates reading all three, so a
     * caller must put the id for the name and MU status to be read.
     */
    public static final String KEY_UNREGISTER_FARMER_ID = "KEY_UNREGISTER_FARMER_ID";
    public static final String KEY_UNREGISTER_FARMER_MU_STATUS = "KEY_UNREGISTER_FARMER_MU_STATUS";
    public static final String KEY_UNREGISTER_FARMER_NAME = "KEY_UNREGISTER_FARMER_NAME";
    /**
     * MU status from the Intent, compared against the server's VDCSStatus to decide whether the
     * approve/reject bar stays visible.
     */
    int muStatus=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must follow setContentView, because it looks the views up in the
        // inflated layout; every @BindView field is null before that call.
        setContentView(R.layout.activity_unregistered_farmerdetails);
        ButterKnife.bind(this);
        setupToolbar(true);
        Intent intent = getIntent();
        if (intent.hasExtra(KEY_UNREGISTER_FARMER_ID)) {
            farmerId = intent.getExtras().getInt(KEY_UNREGISTER_FARMER_ID);
            farmerName = intent.getExtras().getString(KEY_UNREGISTER_FARMER_NAME);
            muStatus= intent.getExtras().getInt(KEY_UNREGISTER_FARMER_MU_STATUS);
            Log.e("@API", "UnRegisteredFarmerId-> " + farmerId);
            Log.e("@API", "unRegisteredFarmerName-> " + farmerName);
            Log.e("@API", "unRegisterFarmerMuStatus-> " + muStatus);

            // The header title is replaced only when a non-empty name came in; otherwise it is
            // left as it was.
            if (!TextUtils.isEmpty(farmerName)) {
                setHeaderTitle("" + farmerName);
            }
        }

        tv_fruit.setOnClickListener(this);
        tv_land.setOnClickListener(this);
        tv_approve.setOnClickListener(this);
        tv_reject.setOnClickListener(this);

        // Each RecyclerView gets its own LinearLayoutManager, since a layout manager can be
        // attached to only one RecyclerView at a time.
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(UnregisteredFarmerDetailsActivity.this,
                LinearLayoutManager.VERTICAL, false);
        recycleritems.setLayoutManager(layoutManager);

        LinearLayoutManager layoutLandManager
                = new LinearLayoutManager(UnregisteredFarmerDetailsActivity.this,
                LinearLayoutManager.VERTICAL, false);
        rvLand.setLayoutManager(layoutLandManager);

        // Without a connection the detail request is never sent and both lists stay empty; nothing
        // in this class sends it later.
        if (Internet.isNetworkConnected(UnregisteredFarmerDetailsActivity.this)) {
            GetUnRegisterFarmerDetail(0);
        } else {
            GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
        }

    }

    /**
     * Builds the body {"UnRegisteredFarmerId": farmerId} and passes the activity as the callback.
     * onSuccess switches on the reQ it receives, and 0 is the case for this call. Errors while
     * building or sending are only logged.
     */
    private void GetUnRegisterFarmerDetail(int reQ) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("UnRegisteredFarmerId", farmerId);

            WebApiHandler.getInstance().GetUnRegisterFarmerDetail(obj, reQ, UnregisteredFarmerDetailsActivity.this);

        } catch (final Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    /**
     * Expects obj to be a JSONObject; any other type makes the cast throw, and the catch only logs
     * it, leaving the screen unfilled. Profile fields use opt getters, so a missing key shows as
     * empty text, or as "0" for Age. A null reply does nothing.
     */
    private void handleUnRegisterFarmerDetail(Object obj, int reQ) {
        if (obj != null) {
            try {
                JSONObject jsonObj = (JSONObject) obj;

                txtName.setText(jsonObj.optString("Name", ""));
                txtAge.setText("" + jsonObj.optInt("Age"));
                txtGender.setText(jsonObj.optString("Gender"));
                txtAddress.setText(jsonObj.optString("Address"));
                txtNumber.setText(jsonObj.optString("MobileNumber"));
                txtSociety.setText(jsonObj.optString("SocietyName"));

                // optInt gives 0 for a missing or non-numeric value, and 0 matches no case below.
                // In that case the status text stays unset and llBottom keeps its layout
                // visibility.
                int vdcsStatus = jsonObj.optInt("VDCSStatus");
                // The three cases decide llBottom as follows. For VDCSStatus APPROVED with
                // muStatus PENDING, the bar is shown; with muStatus APPROVED it is hidden. For
                // VDCSStatus PENDING, it is hidden only when muStatus is also PENDING, and
                // otherwise keeps its layout visibility. For REJECTED it is always hidden.
                switch (vdcsStatus) {
                    case Constant.PENDING_STATUS:
                        txtVDCSStatus.setText("PENDING");
                        if (muStatus == Constant.PENDING_STATUS) {
                            llBottom.setVisibility(View.GONE);
                        }
                        break;
                    case Constant.APPROVED_STATUS:
                        txtVDCSStatus.setText("APPROVED");
                        if(muStatus==Constant.APPROVED_STATUS){
                            llBottom.setVisibility(View.GONE);
                        }
                        else {
                            llBottom.setVisibility(View.VISIBLE);
                        }

                        break;
                    case Constant.REJECTED_STATUS:
                        txtVDCSStatus.setText("REJECTED");
                        llBottom.setVisibility(View.GONE);
                        break;
                }
                JSONArray jsonLandArray = jsonObj.optJSONArray("lstLandDetail");

                // Land rows are read with getJSONObject, so a non-object element throws and
                // abandons the rest of the parse, including the fruit and vegetable list. An empty
                // or absent array only shows a toast, and rvLand gets no adapter.
                if (jsonLandArray != null && jsonLandArray.length() > 0) {
                    for (int i = 0; i < jsonLandArray.length(); i++) {
                        JSONObject landObject = jsonLandArray.getJSONObject(i);
                        LstLandDetailItem item = new LstLandDetailItem();
                        item.setFarmerLandDetailId(landObject.optInt("FarmerLandDetailId"));
                        item.setDistrictName(landObject.optString("DistrictName"));
                        item.setLand(landObject.optString("Land"));
                        item.setLandArea(landObject.optInt("LandArea"));
                        item.setLandSocietyId(landObject.optInt("LandSocietyId"));
                        item.setLandType(landObject.optInt("LandType"));
                        item.setPinCode(landObject.optString("PinCode"));
                        item.setSocietyId(landObject.optInt("SocietyId"));
                        item.setStateName(landObject.optString("StateName"));
                        item.setTalukaName(landObject.optString("TalukaName"));
                        item.setUnRegisteredFarmerDetailId(landObject.optInt("UnRegisteredFarmerDetailId"));
                        item.setVDCS(landObject.optString("VDCS"));
                        item.setVillageName(landObject.optString("VillageName"));
                        landDetails.add(item);
                    }
                    // The adapter is built after the loop, so it receives the complete list in one
                    // go.
                    LandAdapter landAdapter = new LandAdapter(UnregisteredFarmerDetailsActivity.this, landDetails);
                    rvLand.setAdapter(landAdapter);
                } else {
                    GlobalUtils.getInstance().showToast("No more data available");
                }

                JSONArray jsonArray = jsonObj.optJSONArray("lstFandVDetail");

                // Unlike the land list, an empty array is accepted silently; only an absent array
                // shows the toast.
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        LstFandVDetailItem item = new LstFandVDetailItem();
                        item.setCategoryName(itemObject.optString("CategoryName"));
                        // Quantity falls back to 0 when the key is missing or not a number.
                        item.setQuantity(itemObject.optDouble("Quantity", 0));
                        item.setItemName(itemObject.optString("ItemName", ""));
                        fruitVegieDetails.add(item);
                    }

                } else {
                    GlobalUtils.getInstance().showToast("No more data available");
                }
                // Set outside the if, so recycleritems gets an adapter even when the array was
                // absent, as long as parsing reaches this point.
                fruitVegieAdapter = new FruitVegieAdapter(UnregisteredFarmerDetailsActivity.this, fruitVegieDetails);
                recycleritems.setAdapter(fruitVegieAdapter);

            } catch (final Exception e) {
                GlobalUtils.getInstance().logStackTrace(e);
                GlobalUtils.getInstance().log(" Error=", e.toString() + "");
            }

        }

    }

    /**
     * The muStatus parameter shadows the field of the same name. The value sent is the status
     * picked in showAlert, and the field itself is not changed.
     */
    private void updateFarmerStatusApprovedOrRejected(int reQ, int muStatus) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("MUStatus", muStatus);
            obj.put("UnRegisteredFarmerId", farmerId);

            WebApiHandler.getInstance().updateFarmerStatusApprovedOrRejected(obj, reQ, UnregisteredFarmerDetailsActivity.this);

        } catch (final Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    /**
     * The reply is compared as text: only exactly "true" or "TRUE" counts as success, so "True" or
     * any other value gets the failure dialog. Both dialogs call finish from onPositive, so the
     * screen closes after OK whatever the outcome. A null reply shows nothing.
     */
    private void handleUpdateFarmerStatusApprovedOrRejected(Object obj, int reQ) {
        if (obj != null) {
            try {
                String str = obj.toString();
                if (str.equals("true") || str.equals("TRUE")) {

                    PSDialogUtils.getInstance().showAlertDialog(UnregisteredFarmerDetailsActivity.this, "Message", "Record updated successfully", "OK", null, false, new onAlertCallbackListener() {
                        @Override
                        public void onPositive() {
                            finish();
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                } else {
                    PSDialogUtils.getInstance().showAlertDialog(UnregisteredFarmerDetailsActivity.this, "Message", "There is something went wrong, Please try again.", "OK", null, false, new onAlertCallbackListener() {
                        @Override
                        public void onPositive() {
                            finish();
                        }

                        @Override
                        public void onNegative() {

                        }

                    });
                }

            } catch (final Exception e) {
                GlobalUtils.getInstance().logStackTrace(e);
                GlobalUtils.getInstance().log(" Error=", e.toString() + "");
            }

        }

    }

    /**
     * Codes other than 0 and the update code are ignored. Each handler already catches its own
     * exceptions, and this outer try catches anything that escapes them.
     */
    @Override
    public void onSuccess(Object result, int reQ) {
        switch (reQ) {
            case 0:
                try {
                    handleUnRegisterFarmerDetail(result,reQ);
                } catch (final Exception e) {
                    GlobalUtils.getInstance().logStackTrace(e);
                }
                break;

            case REQ_UpdateFarmerStatusApprovedOrRejected:
                try {
                    handleUpdateFarmerStatusApprovedOrRejected(result, reQ);
                } catch (final Exception e) {
                    GlobalUtils.getInstance().logStackTrace(e);
                }
                break;
        }

    }

    /**
     * Failures of either request end here; only the message is shown, and neither code nor reQ is
     * used.
     */
    @Override
    public void onFailed(String str, int code, int reQ) {
        showMsg(str);
    }

    /**
     * Tab clicks only update showingLandTab and restyle the tabs. The approve and reject clicks
     * send nothing until Yes is tapped in the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fruit:
                showingLandTab = false;
                manageTabs();
                break;
            case R.id.tv_land:
                showingLandTab = true;
                manageTabs();
                break;
            case R.id.tv_approve:
                showAlert("Do you want to approve this Farmer?", Constant.APPROVED_STATUS);
                break;
            case R.id.tv_reject:
                showAlert("Do you want to reject this Farmer?", Constant.REJECTED_STATUS);
                break;
        }
    }

    /**
     * Calls onBackPressed first, which finishes the activity, and then returns the superclass
     * result.
     */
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

    /**
     * Draws the chosen tab label in graph_blue with white text and the other in white with black
     * text, then shows the matching section. The fruit and vegetable header row is shown only
     * together with its list.
     */
    public void manageTabs() {
        if (showingLandTab) {
            tv_land.setBackgroundColor(getResources().getColor(R.color.graph_blue));
            tv_land.setTextColor(getResources().getColor(R.color.white));
            tv_fruit.setBackgroundColor(getResources().getColor(R.color.white));
            tv_fruit.setTextColor(getResources().getColor(R.color.black));
            lin_land_details.setVisibility(View.VISIBLE);
            lin_vegies_details.setVisibility(View.GONE);
            llFandVHeader.setVisibility(View.GONE);

        } else {
            tv_land.setBackgroundColor(getResources().getColor(R.color.white));
            tv_land.setTextColor(getResources().getColor(R.color.black));
            tv_fruit.setBackgroundColor(getResources().getColor(R.color.graph_blue));
            tv_fruit.setTextColor(getResources().getColor(R.color.white));
            lin_land_details.setVisibility(View.GONE);
            lin_vegies_details.setVisibility(View.VISIBLE);
            llFandVHeader.setVisibility(View.VISIBLE);
        }

    }

    /**
     * title becomes the dialog title; status is captured by the Yes listener and sent as MUStatus.
     * For example, Reject passes REJECTED_STATUS, so Yes sends {MUStatus: REJECTED_STATUS,
     * UnRegisteredFarmerId: farmerId} with request code 6001. The network check runs when Yes is
     * tapped, not when the dialog opens.
     */
    public void showAlert(String title, int status) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(Internet.isNetworkConnected(UnregisteredFarmerDetailsActivity.this)) {
                            updateFarmerStatusApprovedOrRejected(REQ_UpdateFarmerStatusApprovedOrRejected, status);
                        }
                        else {
                            GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }
}
