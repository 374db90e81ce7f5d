/*
 * Shows one ticket fetched from a web API and lets the user reassign it, change its status and add
 * notes. onCreateView reads the ticket id and type from the arguments, binds the views and builds
 * the shared "Select ..." placeholder item. It then sends the detail request with request code 0.
 * That response arrives in onSuccess, which parses it into a TicketDetail and fills the status,
 * assignee and reason spinners; only then does it reveal the edit card and the sections that match
 * the ticket type. Submit validates the chosen values and posts an update with
 * REQ_UPDATE_TICKET_DETAILS, and the success alert returns to the previous page.
 */
package com.Renvenix.MuApp.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.FilterData;
import com.Renvenix.MuApp.classes.SpinnerItem;
import com.Renvenix.MuApp.classes.TicketDetail;
import com.Renvenix.MuApp.listener.onAlertCallbackListener;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.PSDateUtil;
import com.Renvenix.MuApp.webapi.WebApiHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parent screen, reached through getParent(), supplies footer toggling, back navigation and
 * the application context. Web responses come back through the onSuccess and onFailed overrides
 * below.
 */
public class Frg_Ticket_Detail extends BaseFragment {

    public static final String TAG = Frg_Ticket_Detail.class.getSimpleName();

    //requestcall
    public static final int REQ_UPDATE_TICKET_DETAILS = 25;

    //intent extra
    public static final String KEY_NOTIFICATION_ID = "NotificationId";

    /**
     * Argument keys read in onCreateView; if a key is missing, both the id and the type fall back
     * to 0.
     */
    public static final String KEY_TICKET_ID = "KEY_TICKET_ID";
    public static final String KEY_TICKET_TYPE = "KEY_TICKET_TYPE";

    //view
    private CardView cardEditTicket;
    private LinearLayout farmerContainer;
    private LinearLayout lastShiftContainer;
    private LinearLayout difrencesContainer;
    //ticket detail views
    private RelativeLayout icon;
    private TextView txtTicketNo;
    private TextView txtTicketDate;
    private TextView txtTicketDescription;

    private TextView txtFarmerName;
    private TextView txtSocietyName;

    private TextView txtLastMilkCollectionDate;
    private TextView txtLastMilkCollectionShift;

    private TextView txtQtyDiffrence;
    private TextView txtFATDiffrence;
    private TextView txtSNFDiffrence;

    private EditText edtActionTaken;
    private EditText edtRemarks;
    private Spinner spReason, spStatus, spAssignee;
    private Button btnSubmit;

    //Up Dropdown
    private List<SpinnerItem> listReasone;
    private List<SpinnerItem> listStatus;
    private List<SpinnerItem> listAssinee;

    private ArrayAdapter adapterReason, adapterStatus, adapterAssinee;
    private int assigneeSelectedPostion = -1;

    //Data
    private int ticketId;
    private int ticketType;
    private TicketDetail ticketDetail;

    /**
     * Placeholder at index 0 of both the assignee and reason lists. Its bind id is
     * defaultSpinnerId (-1), and validation and updateTicket compare selections against that bind
     * id to detect that nothing was chosen.
     */
    private SpinnerItem defaultSelectedItemSppinner;
    private int defaultSpinnerId = -1;

    /**
     * Items the server marks as chosen in the detail response. Each falls back to the placeholder
     * when no entry is marked, and when several entries are marked the last one wins.
     */
    private SpinnerItem selectAssignee;
    private SpinnerItem selectReason;

    /**
     * Creates a new instance of this fragment with the given arguments.
     *
     * @return the new fragment instance
     */
    public static Frg_Ticket_Detail getInstanse(Bundle bundle) {
        // The bundle should carry KEY_TICKET_ID and KEY_TICKET_TYPE, because getTicketDetails and
        // updateTicket send those values unchanged.
        Frg_Ticket_Detail f = new Frg_Ticket_Detail();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.frg_ticket_detail, container,
                false);
        try {

            // Hides the parent's footer while the ticket is on screen.
            getParent().toggelFooter(false);

            if (getArguments() != null) {

                Bundle arguments = getArguments();
                ticketId = arguments.getInt(KEY_TICKET_ID, 0);
                ticketType = arguments.getInt(KEY_TICKET_TYPE, 0);

                assigneeSelectedPostion = -1;
            }

            // Order matters here: the views and the placeholder must exist before the response
            // handler binds the spinners, so the request is sent last.
            initView(view);

            intitData();

            getTicketDetails();

        } catch (Exception e) {
            // Any failure here, such as a JSONException while building the request, is only
            // logged, and the view is still returned with its sections hidden.
            GlobalUtils.getInstance().logStackTrace(e);
        }
        return view;
    }

    /**
     * init views ofthe class
     *
     * @param view
     */
    private void initView(View view) {

        cardEditTicket = (CardView) view.findViewById(R.id.cardEditTicket);

        farmerContainer = (LinearLayout) view.findViewById(R.id.farmerContainer);
        lastShiftContainer = (LinearLayout) view.findViewById(R.id.lastShiftContainer);
        difrencesContainer = (LinearLayout) view.findViewById(R.id.diffrencesContainer);

        icon = (RelativeLayout) view.findViewById(R.id.ticketIcon);
        txtTicketNo = (TextView) view.findViewById(R.id.tvTicketNo);
        txtTicketDate = (TextView) view.findViewById(R.id.tvDateValue);
        txtTicketDescription = (TextView) view.findViewById(R.id.tvDescriptionMessage);

        txtFarmerName = (TextView) view.findViewById(R.id.tvFarmerName);
        txtSocietyName = (TextView) view.findViewById(R.id.tvSocietyName);

        txtLastMilkCollectionDate = (TextView) view.findViewById(R.id.tvlastDateValue);
        txtLastMilkCollectionShift = (TextView) view.findViewById(R.id.tvlastShiftValue);

        txtQtyDiffrence = (TextView) view.findViewById(R.id.tvQtyDiffValue);
        txtFATDiffrence = (TextView) view.findViewById(R.id.tvFatDiffValue);
        txtSNFDiffrence = (TextView) view.findViewById(R.id.tvSNFDiffValue);

        edtActionTaken = view.findViewById(R.id.edtActionTaken);
        edtRemarks = view.findViewById(R.id.edtRemarks);
        spReason = (Spinner) view.findViewById(R.id.spnReason);
        spStatus = (Spinner) view.findViewById(R.id.spnStatus);
        spAssignee = (Spinner) view.findViewById(R.id.spnAssignee);

        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);

        //Initial View Setup
        farmerContainer.setVisibility(View.GONE);
        // The farmer, last-shift, differences and edit sections start hidden. setViewData reveals
        // them only after a detail response is parsed, so a failed request leaves just the header.
        lastShiftContainer.setVisibility(View.GONE);
        difrencesContainer.setVisibility(View.GONE);
        cardEditTicket.setVisibility(View.GONE);

        // Exceptions from updateTicket, such as a JSONException while building the request, are
        // logged rather than shown to the user.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    updateTicket();
                } catch (Exception e) {
                    GlobalUtils.getInstance().logStackTrace(e);
                }
            }
        });
    }

    private void intitData() {
        // Index 0 makes setSelection pick the placeholder by default, and bind id -1 lets
        // validation recognise it.
        defaultSelectedItemSppinner = new SpinnerItem(0, "Select ...", defaultSpinnerId);
    }

    /**
     * Needs ticketDetail to be set, which is why handleTicketDetail calls it last.
     */
    private void setViewData() {

        txtTicketNo.setText(ticketDetail.getTicketNo());
        String ticketDate = ticketDetail.getDate();
        // The stored date keeps the server's full timestamp; only the displayed copy is passed
        // through the dd-MM-yyyy HH:mm:ss to dd-MM-yyyy patterns.
        ticketDate = PSDateUtil.getInstance().getFormatedDateFromString(ticketDate, "dd-MM-yyyy HH:mm:ss", "dd-MM-yyyy");
        txtTicketDate.setText(ticketDate);
        txtTicketDescription.setText(ticketDetail.getDescription());

        // Joined as code-name; for example, code 12 and name North give "12-North", and if both
        // are missing the text is just "-".
        txtSocietyName.setText(ticketDetail.getSocietyCode() + "-" + ticketDetail.getSocietyName());

        edtActionTaken.setText(ticketDetail.getActionTaken());
        edtRemarks.setText(ticketDetail.getRemarks());

        // Type 1 shows the farmer and the last milk collection date and shift, but not the
        // differences.
        if (ticketDetail.getType() == 1) {

            farmerContainer.setVisibility(View.VISIBLE);
            txtFarmerName.setText(ticketDetail.getFarmerCode() + "-" + ticketDetail.getFarmerName());

            lastShiftContainer.setVisibility(View.VISIBLE);

            // A shift id of 0, which handleTicketDetail substitutes for an empty value, shows "-".
            // A positive id is turned into a name through FilterData.
            if (ticketDetail.getLastMilkSubmitShiftId() > 0) {

                FilterData filterData = new FilterData();
                filterData.setFromShift(ticketDetail.getLastMilkSubmitShiftId());
                txtLastMilkCollectionShift.setText(filterData.fromShiftName);

            } else {
                txtLastMilkCollectionShift.setText("-");
            }

            // A null or empty date shows "-" instead of being reformatted.
            if (ticketDetail.getLastMilkSubmitDate() != null && ticketDetail.getLastMilkSubmitDate().length() > 0) {
                String dateFormat = "dd-MM-yyyy HH:mm:ss";
                String outputDateFormate = "dd-MM-yyyy";
                String date = ticketDetail.getLastMilkSubmitDate();
                date = PSDateUtil.getInstance().getFormatedDateFromString(date, dateFormat, outputDateFormate);
                txtLastMilkCollectionDate.setText(date);
            } else {
                txtLastMilkCollectionDate.setText("-");
            }
        }

        // Types 2, 3 and 4 show the quantity, FAT and SNF differences.
        if (ticketDetail.getType() == 2 || ticketDetail.getType() == 3
                || ticketDetail.getType() == 4) {

            // Type 4 skips the farmer row, so only types 2 and 3 show both the farmer and the
            // differences.
            if (ticketDetail.getType() == 2
                    || ticketDetail.getType() == 3) {

                farmerContainer.setVisibility(View.VISIBLE);
                txtFarmerName.setText(ticketDetail.getFarmerCode() + "-" + ticketDetail.getFarmerName());

            }

            difrencesContainer.setVisibility(View.VISIBLE);

            // Concatenation prints each double as Java renders it; for example, 0.5 becomes "0.5",
            // and a missing value shows "0.0".
            txtQtyDiffrence.setText("" + ticketDetail.getQtyDiff());
            txtFATDiffrence.setText("" + ticketDetail.getFatDiff());
            txtSNFDiffrence.setText("" + ticketDetail.getSnfDiff());
        }

        // Revealed last, so the edit card appears only once the fields above are filled.
        cardEditTicket.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a fixed two-item list: Open has bind id 1 at index 0, and Close has bind id 2 at
     * index 1.
     */
    private void bindStatusSpinnerData(int selectedStatusId) {

        listStatus = new ArrayList<SpinnerItem>();

        listStatus.add(new SpinnerItem(0, "Open", 1));
        listStatus.add(new SpinnerItem(1, "Close", 2));

        adapterStatus = new ArrayAdapter(getParent().getApplicationContext(), R.layout.item_ticket_sppiner, listStatus);
        adapterStatus.setDropDownViewResource(R.layout.item_ticket_sppiner);
        spStatus.setAdapter(adapterStatus);

        // status 2 is "Close"
        if (selectedStatusId == 2) {
            // Any status other than 2, including 1 or an unknown value, leaves Open selected at
            // index 0.
            spStatus.setSelection(1);
        }
    }

    /**
     * Rebuilds the assignee list each time a detail response arrives, with the placeholder first.
     */
    private void bindAssigneeSpinnerData(JSONArray jsonArray) throws JSONException {

        listAssinee = new ArrayList<SpinnerItem>();

        listAssinee.add(defaultSelectedItemSppinner);

        selectAssignee = defaultSelectedItemSppinner;

        if (jsonArray != null && jsonArray.length() > 0) {

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // A missing Systemuserid gives bind id 0, and a missing Username shows "-".
                int userId = jsonObject.optInt("Systemuserid", 0);
                String userName = jsonObject.optString("Username", "-");
                boolean isAssigned = jsonObject.optBoolean("IsAssign", false);

                // Item id i + 1 equals the item's position in the list because the placeholder
                // occupies index 0; for example, the entry at array index 2 lands at position 3.
                SpinnerItem item = new SpinnerItem(i + 1, userName, userId);
                listAssinee.add(item);

                if (isAssigned) {
                    selectAssignee = item;
                }
            }
        }

        adapterAssinee = new ArrayAdapter(getParent().getApplicationContext(), R.layout.item_ticket_sppiner, listAssinee);
        adapterAssinee.setDropDownViewResource(R.layout.item_ticket_sppiner);
        spAssignee.setAdapter(adapterAssinee);

        // Works because each item id equals its list position. With no IsAssign entry, this
        // selects the placeholder at position 0.
        spAssignee.setSelection(selectAssignee.getItemId());
    }

    /**
     * Same shape as the assignee binding, using ReasonCode, ReasonName and IsReasonSelected, with
     * item ids again matching list positions.
     */
    private void bindReasoneSpinnerData(JSONArray jsonArray) throws JSONException {

        listReasone = new ArrayList<SpinnerItem>();

        listReasone.add(defaultSelectedItemSppinner);

        selectReason = defaultSelectedItemSppinner;

        if (jsonArray != null && jsonArray.length() > 0) {

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                int reasnId = jsonObject.optInt("ReasonCode", 0);
                String reasonName = jsonObject.optString("ReasonName", "-");
                boolean isAssigned = jsonObject.optBoolean("IsReasonSelected", false);

                SpinnerItem item = new SpinnerItem(i + 1, reasonName, reasnId);
                listReasone.add(item);

                if (isAssigned) {
                    selectReason = item;
                }
            }
        }

        adapterReason = new ArrayAdapter(getParent().getApplicationContext(), R.layout.item_ticket_sppiner, listReasone);
        adapterReason.setDropDownViewResource(R.layout.item_ticket_sppiner);
        spReason.setAdapter(adapterReason);

        // Selects the reason flagged IsReasonSelected, or the placeholder when none is flagged.
        spReason.setSelection(selectReason.getItemId());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onBack() {
        // Always consumes the back event by asking the parent to pop this page.
        getParent().backPage();
        return true;
    }

    @Override
    public void onMenuChange(int index) {
        super.onMenuChange(index);
        // Any menu change closes this page through the same back path.
        onBack();
    }

    @Override
    public void onSuccess(Object jsonObject, int requestType) {
        super.onSuccess(jsonObject, requestType);
        try {
            // Request code 0 is the detail fetch from getTicketDetails; responses for other codes
            // are ignored.
            switch (requestType) {
                // ticket detail request
                case 0:
                    handleTicketDetail(jsonObject);
                    break;

                // Code 25 marks the update request sent by updateTicket.
                case REQ_UPDATE_TICKET_DETAILS:
                    handleUpdateTicketDetail(jsonObject);
                    break;
            }
        } catch (Exception e) {
            // Parse errors, a missing list or a non-numeric shift end here and are only logged, so
            // the edit card stays hidden.
            GlobalUtils.getInstance().logStackTrace(e);
        }

    }

    @Override
    public void onFailed(String message, int errorCode, int requestCode) {
        super.onFailed(message, errorCode, requestCode);
        // Both request codes show the server's message; failures for any other code are left to
        // the superclass.
        switch (requestCode) {
            case 0:
            case REQ_UPDATE_TICKET_DETAILS:
                this.showMsg(message);
                break;
        }
    }

    /**
     * get notification details
     *
     * @throws JSONException
     */
    private void getTicketDetails() throws JSONException {
        // Reuses the inherited reqParam, which updateTicket later replaces. The request is sent
        // with code 0 and this fragment as the callback.
        reqParam = new JSONObject();
        reqParam.put("NotificationTicketId", ticketId);
        reqParam.put("NotificationType", ticketType);
        WebApiHandler.getInstance().GetTicketDetail(reqParam, 0, this);
    }

    /**
     * handle ticket detail response
     *
     * @param responseObj
     * @throws JSONException
     */
    private void handleTicketDetail(Object responseObj) throws JSONException {

        // Expects the callback to pass a JSONObject; any other type throws ClassCastException,
        // which onSuccess logs.
        JSONObject jsonObject = (JSONObject) responseObj;

        ticketDetail = new TicketDetail();

        ticketDetail.setId(jsonObject.optInt("NotificationTicketId", 0));
        ticketDetail.setType(jsonObject.optInt("NotificationType", 0));
        ticketDetail.setTicketNo(jsonObject.optString("TicketNumber", ""));
        ticketDetail.setStatus(jsonObject.optInt("TicketStatus", 0));
        ticketDetail.setRead(jsonObject.optBoolean("IsRead", false));
        ticketDetail.setDescription(jsonObject.optString("TicketMessage", ""));

        String ticketDate = jsonObject.optString("TicketDate", "");
        ticketDate = PSDateUtil.getInstance().getFormatedDateFromString(ticketDate, "dd-MM-yyyy HH:mm:ss", "dd-MM-yyyy");
        ticketDetail.setDate(jsonObject.optString("TicketDate", ""));
        ticketDetail.setFarmerCode(jsonObject.optString("FarmerCode", ""));
        ticketDetail.setFarmerName(jsonObject.optString("FarmerName", ""));
        ticketDetail.setSocietyCode(jsonObject.optString("MandliCode", ""));
        ticketDetail.setSocietyName(jsonObject.optString("MandliName", ""));
        ticketDetail.setStatus(jsonObject.optInt("TicketStatus", 1));
        ticketDetail.setActionTaken(jsonObject.optString("ActionTaken", ""));
        ticketDetail.setRemarks(jsonObject.optString("Remarks", ""));
        ticketDetail.setAssigneeUserId(jsonObject.optInt("AssigneeId", -1));

        ticketDetail.setAssigneeUserName("-");

        // the raw date is stored; it is formatted when displayed
        String lastMilkSubmitDate = jsonObject.optString("LastMilkCollectionDate", "");
        PSDateUtil.getInstance().getFormatedDateFromString(lastMilkSubmitDate, "dd-MM-yyyy HH:mm:ss", "dd-MM-yyyy");
        ticketDetail.setLastMilkSubmitDate(lastMilkSubmitDate);

        String lastMilkSubmitShiftId = jsonObject.optString("LastMilkCollectionShift", "");

        // Read as a string so that an empty value can become 0 before parsing; Integer.parseInt
        // throws on non-numeric text.
        if (lastMilkSubmitShiftId == null || lastMilkSubmitShiftId.length() == 0) {
            lastMilkSubmitShiftId = "0";
        }

        ticketDetail.setLastMilkSubmitShiftId(Integer.parseInt(lastMilkSubmitShiftId));

        ticketDetail.setQtyDiff(jsonObject.optDouble("QtyDiff", 0.0));
        ticketDetail.setFatDiff(jsonObject.optDouble("FatDiff", 0.0));
        ticketDetail.setSnfDiff(jsonObject.optDouble("SnfDiff", 0.0));

        // Binds in this order: icon, status, assignee, reason, then the text fields. getJSONArray
        // throws if AssigneeList or ReasonList is absent, and setViewData is then never reached.
        setTicketType();
        bindStatusSpinnerData(ticketDetail.getStatus());

        JSONArray assigneeJsonArray = jsonObject.getJSONArray("AssigneeList");
        bindAssigneeSpinnerData(assigneeJsonArray);

        JSONArray reasonesJsonArray = jsonObject.getJSONArray("ReasonList");
        bindReasoneSpinnerData(reasonesJsonArray);

        setViewData();
    }

    /**
     * Sends nothing when validation fails; validateTicketDetail has already shown a toast, except
     * when no detail has loaded yet.
     */
    private void updateTicket() throws JSONException {

        if (validateTicketDetail()) {

            reqParam = new JSONObject();

            // Sends the id and type taken from the arguments, not the values parsed from the
            // response.
            reqParam.put("NotificationTicketId", ticketId);
            reqParam.put("NotificationType", ticketType);

            SpinnerItem objAssegnee = (SpinnerItem) spAssignee.getSelectedItem();
            reqParam.put("AssigneeId", objAssegnee.getBindId());

            SpinnerItem selectedReason = (SpinnerItem) spReason.getSelectedItem();

            // The placeholder's bind id of -1 is sent as 0; for example, an open ticket with no
            // reason chosen posts ReasonCode 0.
            if (selectedReason.getBindId() != defaultSelectedItemSppinner.getBindId()) {
                reqParam.put("ReasonCode", selectedReason.getBindId());
            } else {
                reqParam.put("ReasonCode", 0);
            }

            // Sends bind id 1 for Open or 2 for Close.
            SpinnerItem objStatus = (SpinnerItem) spStatus.getSelectedItem();
            reqParam.put("TicketStatus", objStatus.getBindId());

            // Both texts are trimmed, so whitespace-only input is sent as an empty string.
            reqParam.put("Remarks", edtRemarks.getText().toString().trim());
            reqParam.put("ActionTaken", edtActionTaken.getText().toString().trim());

            //request
            WebApiHandler.getInstance().UpdateTicketDetail(reqParam, REQ_UPDATE_TICKET_DETAILS, this);
        }
    }

    private void handleUpdateTicketDetail(Object responseObj) {

        // Uses the ticket number parsed from the detail response; validation ensures ticketDetail
        // is set before any update is sent.
        String msg = "Ticket - " + ticketDetail.getTicketNo() + " has been updated successfully.";

        // Returns to the previous page once the user confirms; the negative action leaves the page
        // open.
        showMsg(msg, new onAlertCallbackListener() {

            @Override
            public void onPositive() {
                Frg_Ticket_Detail.this.onBack();
            }

            @Override
            public void onNegative() {

            }
        });
    }

    /**
     * Checks, in order, for a loaded detail, a chosen assignee and then, only when Close is
     * selected, a reason and non-blank action text. The first check that fails returns false, and
     * each one except the first shows a toast.
     */
    private boolean validateTicketDetail() {

        boolean valid = true;

        // Before a detail response is parsed, submit returns false without any toast.
        if (ticketDetail == null) {
            valid = false;
            return valid;
        }

        SpinnerItem selectedAssigne = (SpinnerItem) spAssignee.getSelectedItem();

        // Compares bind ids rather than objects, so any item whose bind id is -1 counts as
        // unselected.
        if (selectedAssigne == null || selectedAssigne.getBindId() == defaultSelectedItemSppinner.getBindId()) {
            valid = false;
            GlobalUtils.getInstance().showToast("Select Assignee.");
            return valid;
        }

        // status 2 is "Close"
        if (spStatus != null && ((SpinnerItem) spStatus.getSelectedItem()).getBindId() == 2) {

            SpinnerItem selectedReason = (SpinnerItem) spReason.getSelectedItem();

            if (selectedReason == null || selectedReason.getBindId() == defaultSelectedItemSppinner.getBindId()) {
                valid = false;
                GlobalUtils.getInstance().showToast("Select Reason.");
                return valid;
            }

            // The action text is trimmed, so whitespace alone fails this check.
            if (edtActionTaken.getText().toString().trim().length() == 0) {
                valid = false;
                GlobalUtils.getInstance().showToast("Enter action taken.");
                return valid;
            }
        }

        return valid;
    }


    /**
     * Chooses the header icon from the ticket type in the arguments. Any type other than 1 to 4
     * leaves the layout's background unchanged.
     */
    private void setTicketType() {

        if (ticketType == 1) {
            icon.setBackground(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.tk_missing));
        } else if (ticketType == 4) {
            icon.setBackground(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.tk_soci_last_seven_days));
        } else if (ticketType == 2
                || ticketType == 3) {
            icon.setBackground(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.tk_last_seven_days));
        }
    }

}
