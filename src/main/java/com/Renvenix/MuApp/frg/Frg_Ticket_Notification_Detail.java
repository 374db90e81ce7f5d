/*
 * Loads ticket notification details from the web API, one page at a time, and shows them in a list
 * that loads more rows when pulled. Bundle arguments fill the request fields. onCreateView asks
 * for the first page as request type 0, and onNext asks for later pages as type 1. Both kinds of
 * answer come back through onSuccess into handleTicketNotificationDetail, which turns each row
 * into a TicketDetail in the shared ticketDetails list that the inner adapter draws from. The page
 * index pStart is raised before a next-page request and lowered again on failure, error or lost
 * network, so the next pull asks for the same page.
 */
package com.Renvenix.MuApp.frg;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.FilterData;
import com.Renvenix.MuApp.classes.TicketDetail;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.utils.PSDateUtil;
import com.Renvenix.MuApp.webapi.WebApiHandler;
import com.Renvenix.MuApp.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frg_Ticket_Notification_Detail extends BaseFragment implements XListView.OnPullListner {
    public static final String TAG = Frg_Ticket_Notification_Detail.class.getSimpleName();
    /**
     * Argument keys read in onCreateView. The company, old flag and both notification ids must be
     * stored as strings, and the notification type and society id as ints, or the bundle reads get
     * nothing.
     */
    public static final String KEY_COMPANY_ID = "COMAPNYID";
    public static final String KEY_IS_OLD = "ISOLD";
    public static final String KEY_NOTIFICATION_ID = "NotificationId";
    public static final String KEY_PARAM_NOTIFICATION_ID = "KEY_PARAM_NOTIFICATION_ID";
    public static final String KEY_NOTIFICATION_TYPE = "KEY_NOTIFICATION_TYPE";
    public static final String KEY_SOCIETY_ID = "KEY_SOCIETY_ID";

    TicketNotificationDetailAdapter adapter;
    XListView ticketListView;
    private String companyId, isOld, notificationId, paramNotificationId;
    /**
     * Passed to the adapter as its display mode. Modes 1 to 4 add row sections, and any other
     * value shows only the date and society.
     */
    private int notificationType;
    private int societyId;

    /**
     * Created in onCreateView and read directly by the adapter, so parsing and drawing must not
     * run before that.
     */
    List<TicketDetail> ticketDetails;

    @Override
    public void onSuccess(Object result, int reqType) {
        super.onSuccess(result, reqType);
        switch (reqType) {
            case 0:
            case 1:
                try {
                    handleTicketNotificationDetail(result, reqType);
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * A failed first-page load shows a message and turns off paging. A failed next page shows it
     * and is asked again on the next pull.
     */
    @Override
    public void onFailed(String message, int statuscode, int reqType) {
        super.onFailed(message, statuscode, reqType);
        switch (reqType) {
            case 0:
                showMsg(message);
                ticketListView.setPullToNextEnable(false);
                break;
            case 1:
                // Rolls the page index back so the next pull asks for the same page again.
                pStart--;
                showMsg(message);
                break;
        }
    }

    @Override
    public void onError(String msg, int errCode, int reqType) {
        // Only next-page requests roll back pStart, and they do so before the base class handles
        // the error. First-page errors are left to the base class alone.
        if (reqType == 1)
            pStart--;
        super.onError(msg, errCode, reqType);
    }

    /**
     * Builds the request from the outer filter fields plus a nested RequestData holding the page
     * size and start. The reqtype value is passed through to the API handler, and the callbacks
     * use it to tell a first load from a next page.
     */
    private void getTicketNotificationDetail(int reqtype) throws JSONException {
        reqParam = new JSONObject();
        reqParam.put("CompanyId", companyId);
        reqParam.put("IOC", isOld);
        reqParam.put("SocietyId", societyId);
        reqParam.put("NotificationId", notificationId);
        // The notification id from the KEY_PARAM_NOTIFICATION_ID argument is sent under the name
        // OldNotificationId.
        reqParam.put("OldNotificationId", paramNotificationId);
        reqParam.put("NotificationType", notificationType);

        requestData = new JSONObject();
        requestData.put("PageSize", pSize);
        requestData.put("PageStart", pStart);
        reqParam.put("RequestData", requestData);
        WebApiHandler.getInstance().GetTicketNotificationDetail(reqParam, reqtype, this);
    }

    private void handleTicketNotificationDetail(Object result, int reqType) throws JSONException {
        // A first-page answer replaces the list, and a next-page answer is appended to it.
        if (reqType == 0) {
            ticketDetails.clear();
        }
        JSONObject jsonObject = (JSONObject) result;
        // A missing count becomes 0, which turns next-page pulling off below.
        pCount = jsonObject.optInt("count", 0);
        JSONArray jsonArray = jsonObject.getJSONArray("TicketNotificationDetail");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            TicketDetail ticketDetail = new TicketDetail();
            String dateFromSrvr = obj.optString("Date", "");
            // Dates arrive as dd-MM-yyyy HH:mm:ss and are kept as dd-MM-yyyy only, dropping the
            // time.
            String finalDate = PSDateUtil.getInstance().getFormatedDateFromString(dateFromSrvr, "dd-MM-yyyy HH:mm:ss", "dd-MM-yyyy");
            ticketDetail.setDate(finalDate);
            ticketDetail.setFarmerCode(obj.optString("SabhasadId", ""));
            ticketDetail.setFarmerName(obj.optString("SabhasadName", ""));
            ticketDetail.setSocietyCode(obj.optString("MandliCode", ""));
            ticketDetail.setSocietyName(obj.optString("MandliName", ""));

            String lastCollectionDate = obj.optString("LastCollectionDate", "");
            String lastSubmitDate = PSDateUtil.getInstance().getFormatedDateFromString(lastCollectionDate, "dd-MM-yyyy HH:mm:ss", "dd-MM-yyyy");
            ticketDetail.setLastMilkSubmitDate(lastSubmitDate);
            String lastCollectionShift = obj.optString("LastCollectionShift", "");
            // A blank shift becomes 0 so parseInt gets a number, and the adapter shows "-" for 0.
            // Non-numeric text still throws, and onSuccess catches it, so the remaining rows of
            // this page are not added.
            if (lastCollectionShift == null || lastCollectionShift.length() == 0) {
                lastCollectionShift = "0";
            }
            ticketDetail.setLastMilkSubmitShiftId(Integer.parseInt(lastCollectionShift));
            ticketDetail.setQtyDiff(obj.optDouble("QtyDiff", 0));
            ticketDetail.setFatDiff(obj.optDouble("FatDiff", 0));
            ticketDetail.setSnfDiff(obj.optDouble("SnfDiff", 0));
            ticketDetails.add(ticketDetail);
        }
        adapter.notifyDataSetChanged();
        // Compares the total count with one page. For example, count 25 with page size 10 turns
        // pulling on, while count 10 turns it off.
        if (pCount > pSize) {
            ticketListView.setPullToNextEnable(true);
        } else {
            ticketListView.setPullToNextEnable(false);
        }
        // An empty result hides the list. INVISIBLE keeps the list's space in the layout.
        if (ticketDetails.size() <= 0) {
            ticketListView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onNext() {
        try {
            pStart += 1;
            if (pStart < getPageCount(pCount)) {
                if (Internet.isNetworkConnected(getActivity())) {
                    getTicketNotificationDetail(1);
                } else {
                    // Without a network no request is sent, so the increment is undone.
                    pStart--;
                    GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
                }
            } else {
                ticketListView.setPullToNextEnable(false);
                GlobalUtils.getInstance().showToast("No More Data Available");
            }
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    @Override
    public void onPrevious() {

    }

    /**
     * The bundle should hold values under the KEY_ constants above.
     */
    public static Frg_Ticket_Notification_Detail getInstanse(Bundle args) {
        Frg_Ticket_Notification_Detail fragment = new Frg_Ticket_Notification_Detail();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The arguments must be read before the adapter is built, because the adapter takes
        // notificationType.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            companyId = bundle.getString(KEY_COMPANY_ID);
            isOld = bundle.getString(KEY_IS_OLD);
            notificationId = bundle.getString(KEY_NOTIFICATION_ID);
            paramNotificationId = bundle.getString(KEY_PARAM_NOTIFICATION_ID);
            notificationType = bundle.getInt(KEY_NOTIFICATION_TYPE, 0);
            societyId = bundle.getInt(KEY_SOCIETY_ID, 0);
        }
        View view = inflater.inflate(R.layout.frg_ticket_notification_detail, container, false);
        ticketListView = (XListView) view.findViewById(R.id.lvNotificationDetail);
        // Next-page pulling stays off until a first-page answer shows more than one page.
        ticketListView.setPullToNextEnable(false);
        ticketListView.setPullToPrevEnable(false);
        ticketListView.setXListViewListener(this);
        // The list must exist before the adapter and the first request, since getCount and the
        // response handler both use it.
        ticketDetails = new ArrayList<>();
        adapter = new TicketNotificationDetailAdapter(getActivity(), notificationType);
        ticketListView.setAdapter(adapter);
        try {
            // The footer is hidden before loading. Exceptions from this call or from building the
            // request are dropped, which leaves the list empty.
            getParent().toggelFooter(false);
            getTicketNotificationDetail(0);
        } catch (Exception e) {
        }
        return view;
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
    public void onMenuChange(int id) {
        // Any menu change leaves this page through onBack.
        super.onMenuChange(id);
        onBack();
    }

    @Override
    public boolean onBack() {
        // Back navigation is handed to the parent's backPage, and true is returned in every case.
        getParent().backPage();
        return true;
    }

    /**
     * Reads the outer ticketDetails directly. The display mode is fixed when the adapter is built.
     */
    class TicketNotificationDetailAdapter extends BaseAdapter {
        LayoutInflater inflater;
        int displayMode;

        public TicketNotificationDetailAdapter(Context context, int displayType) {
            inflater = LayoutInflater.from(context);
            this.displayMode = displayType;
        }

        @Override
        public int getCount() {
            return ticketDetails.size();
        }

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
            NotificationHolder notificationHolder;
            // New rows look up their views once and keep them in a holder stored as the tag.
            // Recycled rows reuse the holder.
            if (convertView == null) {
                notificationHolder = new NotificationHolder();
                convertView = inflater.inflate(R.layout.item_ticket_notification_detail_list, null);
                notificationHolder.farmerContainer = (LinearLayout) convertView.findViewById(R.id.farmerContainer);
                notificationHolder.lastShiftContainer = (LinearLayout) convertView.findViewById(R.id.lastShiftContainer);
                notificationHolder.difrencesContainer = (LinearLayout) convertView.findViewById(R.id.diffrencesContainer);

                notificationHolder.txtDate = (TextView) convertView.findViewById(R.id.tvDateValue);
                notificationHolder.txtFarmerName = (TextView) convertView.findViewById(R.id.tvFarmerName);
                notificationHolder.txtSocietyName = (TextView) convertView.findViewById(R.id.tvSocietyName);
                notificationHolder.txtLastMilkCollectionDate = (TextView) convertView.findViewById(R.id.tvlastDateValue);
                notificationHolder.txtLastMilkCollectionShift = (TextView) convertView.findViewById(R.id.tvlastShiftValue);

                notificationHolder.txtQtyDiffrence = (TextView) convertView.findViewById(R.id.tvQtyDiffValue);
                notificationHolder.txtFATDiffrence = (TextView) convertView.findViewById(R.id.tvFatDiffValue);
                notificationHolder.txtSNFDiffrence = (TextView) convertView.findViewById(R.id.tvSNFDiffValue);

                convertView.setTag(notificationHolder);
            } else {
                notificationHolder = (NotificationHolder) convertView.getTag();
            }
            try {
                TicketDetail detail = ticketDetails.get(position);
                // All three optional sections are reset to GONE on every bind, because setViewData
                // only ever turns sections on. Without this, a recycled row could keep sections
                // from its last use.
                notificationHolder.farmerContainer.setVisibility(View.GONE);
                notificationHolder.lastShiftContainer.setVisibility(View.GONE);
                notificationHolder.difrencesContainer.setVisibility(View.GONE);
                setViewData(notificationHolder, detail);
            } catch (Exception e) {
                GlobalUtils.getInstance().logStackTrace(e);
            }
            return convertView;
        }

        class NotificationHolder {
            private TextView txtDate;
            private RelativeLayout icon;
            private TextView txtTicketNo;
            private TextView txtFarmerName;
            private TextView txtSocietyName;
            private TextView txtLastMilkCollectionDate;
            private TextView txtLastMilkCollectionShift;
            private TextView txtQtyDiffrence;
            private TextView txtFATDiffrence;
            private TextView txtSNFDiffrence;
            private LinearLayout farmerContainer, lastShiftContainer, difrencesContainer;
        }

        /**
         * The date and the society code-name always show. Mode 1 adds the farmer and the last
         * collection, modes 2 and 3 add the farmer and the differences, and mode 4 adds only the
         * differences.
         */
        public void setViewData(NotificationHolder data, TicketDetail detail) {
            data.txtDate.setText(detail.getDate());
            data.txtSocietyName.setText(detail.getSocietyCode() + "-" + detail.getSocietyName());
            if (displayMode == 1) {
                //show farmer related
                data.farmerContainer.setVisibility(View.VISIBLE);
                data.txtFarmerName.setText(detail.getFarmerCode() + "-" + detail.getFarmerName());
                //ShowLastShiftContainer
                data.lastShiftContainer.setVisibility(View.VISIBLE);
                // A shift id of 0, which comes from a blank or missing value, shows "-". A
                // positive id is set on a FilterData, and that object's fromShiftName is shown.
                if (detail.getLastMilkSubmitShiftId() > 0) {
                    FilterData temoFilerData = new FilterData();
                    temoFilerData.setFromShift(detail.getLastMilkSubmitShiftId());
                    data.txtLastMilkCollectionShift.setText(temoFilerData.fromShiftName);
                } else {
                    data.txtLastMilkCollectionShift.setText("-");
                }

                // A null or empty last collection date shows "-" instead of a blank field.
                if (detail.getLastMilkSubmitDate() != null && detail.getLastMilkSubmitDate().length() > 0) {
                    data.txtLastMilkCollectionDate.setText(detail.getLastMilkSubmitDate());
                } else {
                    data.txtLastMilkCollectionDate.setText("-");
                }
            }

            if (displayMode == 2 || displayMode == 3 || displayMode == 4) {
                //show differences; farmer is hidden for type 4
                if (displayMode == 4) {
                    data.farmerContainer.setVisibility(View.GONE);
                } else {
                    data.farmerContainer.setVisibility(View.VISIBLE);
                    data.txtFarmerName.setText(detail.getFarmerCode() + "-" + detail.getFarmerName());
                }
                data.difrencesContainer.setVisibility(View.VISIBLE);
                // Each double is turned into text by string joining. For example, 1.5 shows "1.5"
                // and 0 shows "0.0".
                data.txtQtyDiffrence.setText(detail.getQtyDiff() + "");
                data.txtFATDiffrence.setText(detail.getFatDiff() + "");
                data.txtSNFDiffrence.setText(detail.getSnfDiff() + "");
            }
        }
    }
}
