/*
 * Shows the societies linked to one notification as a paged pull-to-load list. Frg_Notification
 * builds it through getInstanse with a Bundle keyed by the KEY_ constants; onCreateView reads
 * those values and sends the first request, and answers reach handleNotificationDetail through
 * onSuccess, with actionType 0 for a reload and 1 for the next page. The shared paging fields
 * pStart, pSize and pCount follow the same rules as the notification list. Back presses and menu
 * changes both return to the previous page.
 */
package com.Renvenix.MuApp.frg;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableRow;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.NotificationDetail;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.webapi.WebApiHandler;
import com.Renvenix.MuApp.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frg_Notification_Detail extends BaseFragment implements XListView.OnPullListner {

    private String companyId, isOld, notificationId, paramNotificationId;
    public static final String TAG = Frg_Dashboard.class
            .getSimpleName();
    /**
     * These keys are also used by Frg_Notification when it fills the Bundle, so both sides must
     * keep the same strings.
     */
    public static final String KEY_COMPANY_ID = "COMAPNYID";

    public static final String KEY_NOTIFICATION_ID = "NotificationId";
    public static final String KEY_PARAM_NOTIFICATION_ID = "KEY_PARAM_NOTIFICATION_ID";

    public static final String KEY_IS_OLD = "ISOLD";
    public static final String KEY_NOTIFICATION_TYPE = "KEY_NOTIFICATION_TYPE";
    public static final String KEY_SOCIETY_ID = "KEY_SOCIETY_ID";

    XListView listView;
    List<NotificationDetail> details;
    NotificationDetailAdapter adapter;
    private int notificationType, societyId;

    @Override
    public void onSuccess(Object message, int actionType) {
        super.onSuccess(message, actionType);
        if (actionType == 0 || actionType == 1) {
            try {
                handleNotificationDetail(message, actionType);
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void onFailed(String message, int errorCode, int actionType) {
        super.onFailed(message, errorCode, actionType);
        // Action type 0 shows the message and stops further pulls. Rows already loaded stay visible; a
        // failed next page is asked again on the next pull.
        if (actionType == 0) {
            showMsg(message);
            listView.setPullToNextEnable(false);
        }
        if (actionType == 1)
            pStart--;
    }

    @Override
    public void onError(String msg, int errCode, int actionType) {
        // Moves pStart back to the last loaded page before the base class handles the error,
        // matching the increment in onNext.
        if (actionType == 1)
            pStart--;
        super.onError(msg, errCode, actionType);
    }

    /**
     * Requests one page of the notification detail list.
     *
     * @throws JSONException
     */
    private void getNotificationDetail(int actionType) throws JSONException {
        reqParam = new JSONObject();

        // CompanyId and IOC go at the top level of the request; the notification ids, type and
        // paging go inside RequestData.
        reqParam.put("CompanyId", companyId);
        reqParam.put("IOC", isOld);

        requestData = new JSONObject();
        requestData.put("NotificationId", notificationId);
        requestData.put("OldNotificationId", paramNotificationId);

        requestData.put("NotificationType", notificationType);

        requestData.put("PageSize", pSize);
        requestData.put("PageStart", pStart);

        reqParam.put("RequestData", requestData);
        WebApiHandler.getInstance().GetNotificationDetail(reqParam, actionType,
                this);
    }

    /**
     * Function To Handle Notification Detail List
     *
     * @throws JSONException
     */
    private void handleNotificationDetail(Object message, int actionType)
            throws JSONException {
        // A reload clears the rows so the first page replaces them; a next page is appended.
        if (actionType == 0) {
            details.clear();
        }

        JSONObject resObj = (JSONObject) message;
        pCount = resObj.optInt("count", 0);
        // Rows come from "SocietyList"; if it is missing the JSONException is swallowed by
        // onSuccess and no rows are added.
        JSONArray resData = resObj.getJSONArray("SocietyList");
        for (int i = 0; i < resData.length(); i++) {
            JSONObject obj = resData.getJSONObject(i);
            NotificationDetail notiDetail = new NotificationDetail(
                    obj.optString("SocietyCode", "0"),
                    obj.optString("Societyname", ""));
            details.add(notiDetail);
        }
        adapter.notifyDataSetChanged();

        // Further pulls are possible only when the total exceeds one page, e.g. count 12 with
        // pSize 10 enables them.
        if (pCount > pSize)
            listView.setPullToNextEnable(true);
        else
            listView.setPullToNextEnable(false);

        if (details.size() <= 0) {
            listView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onNext() {
        try {
            // Advanced before the check and moved back whenever no request is sent, so pStart
            // names the last page loaded.
            this.pStart = this.pStart + 1;
            if (this.pStart < getPageCount(this.pCount)) {
                if (Internet.isNetworkConnected(getActivity()))
                    getNotificationDetail(1);
                else {
                    this.pStart = this.pStart - 1;
                    GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
                }
            } else {
                listView.setPullToNextEnable(false);
                GlobalUtils.getInstance().showToast(
                        "No More Data Available");
            }
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    @Override
    public void onPrevious() {
    }

    /**
     * Attaching the bundle with setArguments keeps the ids available when the fragment is
     * recreated by the framework.
     */
    public static Frg_Notification_Detail getInstanse(Bundle bundle) {
        Frg_Notification_Detail detail = new Frg_Notification_Detail();
        detail.setArguments(bundle);
        return detail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            companyId = bundle.getString(KEY_COMPANY_ID);
            isOld = bundle.getString(KEY_IS_OLD);
            notificationId = bundle.getString(KEY_NOTIFICATION_ID);
            paramNotificationId = bundle.getString(KEY_PARAM_NOTIFICATION_ID);

            // Missing ints default to 0, so a bundle without a type is sent as type 0.
            notificationType = bundle.getInt(KEY_NOTIFICATION_TYPE, 0);
            societyId = bundle.getInt(KEY_SOCIETY_ID, 0);
        }

        View v = inflater.inflate(R.layout.frg_notification_detail, container, false);
        listView = (com.Renvenix.MuApp.widget.XListView) v.findViewById(R.id.lvNotificationDetail);
        listView.setPullToNextEnable(false);
        listView.setPullToPrevEnable(false);
        listView.setXListViewListener(this);
        details = new ArrayList<NotificationDetail>();
        adapter = new NotificationDetailAdapter(getActivity());
        listView.setAdapter(adapter);

        try {
            // Both calls share one try block, so if toggelFooter throws the first request is never
            // sent.
            getParent().toggelFooter(false);
            getNotificationDetail(0);
        } catch (Exception e) {
        }

        return v;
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
    public void onMenuChange(int menuID) {
        super.onMenuChange(menuID);
        // Any menu change leaves this page by going back instead of switching menus here.
        onBack();
    }

    @Override
    public boolean onBack() {
        // Returns true after asking the parent to move back one page.
        getParent().backPage();
        return true;
    }

    /**
     * Adapter reading the fragment's details list directly, so notifyDataSetChanged is enough
     * after rows change.
     */
    class NotificationDetailAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public NotificationDetailAdapter(Context con) {
            inflater = LayoutInflater.from(con);
        }

        @Override
        public int getCount() {
            return details.size();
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
        public View getView(int position, View view, ViewGroup parent) {
            NotificationHolder holder;

            // Rows are inflated once and reused; the holder kept in the view's tag saves repeated
            // findViewById lookups.
            if (view == null) {
                holder = new NotificationHolder();
                view = inflater.inflate(R.layout.item_notification_detail,
                        null);

                holder.nameView = (AppText) view
                        .findViewById(R.id.tvItem_SName);
                holder.codeView = (AppText) view
                        .findViewById(R.id.tvItem_SCode);

                holder.rowView = (TableRow) view.findViewById(R.id.item_row);

                view.setTag(holder);
            } else
                holder = (NotificationHolder) view.getTag();

            NotificationDetail notificationDetail = details.get(position);
            holder.codeView.setText(notificationDetail.societyCode);
            holder.nameView.setText(notificationDetail.societyName);

            // Rows alternate colours by position: 0, 2, 4 use evenColor and 1, 3, 5 use oddColor.
            holder.rowView.setBackgroundColor(GlobalUtils.getInstance()
                    .getColorFromResource(getResources(), (position % 2 == 0) ? R.color.evenColor
                            : R.color.oddColor));

            return view;
        }

        /**
         * Caches the two text views and the row of one list item for reuse by getView.
         */
        class NotificationHolder {
            AppText nameView, codeView;
            TableRow rowView;
        }
    }
}
