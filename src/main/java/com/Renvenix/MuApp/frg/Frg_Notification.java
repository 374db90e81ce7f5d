/*
 * Shows the signed-in user's notifications as a paged pull-to-load list and opens a detail page
 * when a row is tapped. getNotificationList sends a page request with the shared paging fields
 * pStart and pSize, and the answer comes back through onSuccess, onFailed or onError tagged with
 * the same actionType: 0 reloads from scratch and 1 appends the next page. handleNotificationList
 * rebuilds or extends the notifications list that the adapter reads directly. Opening the page, or
 * receiving the refresh broadcast registered between onResume and onPause, clears status-bar
 * notifications, updates the launcher badge and reloads page 0.
 */
package com.Renvenix.MuApp.frg;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renvenix.MuApp.BaseActivity;
import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.Constant;
import com.Renvenix.MuApp.classes.MUNotification;
import com.Renvenix.MuApp.classes.NotificationDetail;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.Badges;
import com.Renvenix.MuApp.utils.BadgesNotSupportedException;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.utils.PreferenceHelper;
import com.Renvenix.MuApp.webapi.WebApiHandler;
import com.Renvenix.MuApp.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frg_Notification extends BaseFragment implements XListView.OnPullListner {

    public static final String TAG = Frg_Notification.class
            .getSimpleName();
    AppText messageView;
    XListView listView;
    List<MUNotification> notifications;
    List<NotificationDetail> details;
    NotificationAdapter adapter;
    private MyBroadcastReceiver myBroadcastReceiver;

    @Override
    public void onSuccess(Object message, int actionType) {
        super.onSuccess(message, actionType);
        // Only list requests are handled here; a parse failure inside the handler is swallowed, so
        // the list keeps whatever state it had reached.
        if (actionType == 0 || actionType == 1) {
            try {
                handleNotificationList(message, actionType);
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void onFailed(String message, int errorCode, int actionType) {
        super.onFailed(message, errorCode, actionType);
        // Only action type 0 hides the list and shows the message. Other action types leave the loaded rows on
        // screen; a failed next page is asked again on the next pull.
        if (actionType == 0) {
            listView.setVisibility(View.INVISIBLE);
            showMsg(message);
        }
        if (actionType == 1)
            pStart--;
    }

    @Override
    public void onError(String msg, int errCode, int actionType) {
        // Undoes the pStart increment made in onNext before the base class handles the error, so
        // the same page is asked for again on the next pull.
        if (actionType == 1)
            pStart--;
        super.onError(msg, errCode, actionType);
    }

    /**
     * Requests one page of the notification list.
     *
     * @throws JSONException
     */
    private void getNotificationList(int actionType) throws JSONException {
        // Both objects are rebuilt on every call so no keys from an earlier request carry over;
        // the body is {"RequestData":{"PageSize":pSize,"PageStart":pStart}}.
        reqParam = new JSONObject();
        requestData = new JSONObject();


        requestData.put("PageSize", pSize);
        requestData.put("PageStart", pStart);

        reqParam.put("RequestData", requestData);
        // The actionType is passed along so the callbacks can tell a full reload from a next-page
        // request.
        WebApiHandler.getInstance().GetAllNotification(reqParam, actionType,
                this);
    }

    /**
     * Function To Handle Notification List
     *
     * @throws JSONException
     */
    private void handleNotificationList(Object message, int actionType)
            throws JSONException {
        // A reload empties the list first, so page 0 replaces the rows instead of being added
        // after them.
        if (actionType == 0) {
            notifications.clear();
            adapter.notifyDataSetChanged();
        }

        JSONObject resObj = (JSONObject) message;
        // pCount is the server's total item count and is used later by onNext to decide whether
        // another page exists.
        pCount = resObj.optInt("count", 0);
        // getJSONArray throws when the key is missing; onSuccess swallows that, so a reload with
        // no "Notificationlist" leaves an empty list.
        JSONArray resData = resObj.getJSONArray("Notificationlist");
        for (int i = 0; i < resData.length(); i++) {
            JSONObject obj = resData.getJSONObject(i);
            MUNotification notification = new MUNotification(
                    obj.optInt("NotificationId", 0),
                    obj.optString("Message", ""),
                    obj.optString("Param", ""),
                    obj.optBoolean("IsRead", false)
            );
            notifications.add(notification);
        }
        adapter.notifyDataSetChanged();

        // Further pulls are allowed only when the total is larger than one page, e.g. pSize 10 and
        // count 25 enables them, count 10 does not.
        if (pCount > pSize)
            listView.setPullToNextEnable(true);
        else
            listView.setPullToNextEnable(false);

        // An empty result hides the list; rows show it again.
        if (notifications.size() <= 0) {
            listView.setVisibility(View.INVISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNext() {
        try {
            // pStart is advanced before the check; every path that does not send the request, or
            // whose request fails, moves it back so it always names the last page actually loaded.
            this.pStart = this.pStart + 1;
            if (this.pStart < getPageCount(this.pCount)) {
                if (Internet.isNetworkConnected(getActivity()))
                    getNotificationList(1);
                else {
                    this.pStart = this.pStart - 1;
                    GlobalUtils.getInstance().showToast(
                            getString(R.string.error_internet));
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


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Resetting the stored count to 0 first means updateBadge below clears the launcher badge.
        PreferenceHelper.putInt("NotiId", 0);
        Constant.NOTI_MESSAGE = "";
        View v = inflater.inflate(R.layout.frg_notification, container, false);
        // The shared NotificationManager is created lazily on first use, and every status-bar
        // notification from the app is dismissed because the user is now looking at the list.
        if (Constant.notificationmanager != null) {
            Constant.notificationmanager.cancelAll();
        } else {
            Constant.notificationmanager = (NotificationManager) getActivity()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Constant.notificationmanager.cancelAll();
        }
        updateBadge(PreferenceHelper.getInt("NotiId", 0));

        messageView = (AppText) v.findViewById(R.id.textViewMessage);
        messageView.setVisibility(View.INVISIBLE);

        listView = (com.Renvenix.MuApp.widget.XListView) v.findViewById(R.id.listViewNotification);
        listView.setPullToNextEnable(false);
        listView.setPullToPrevEnable(false);
        listView.setXListViewListener(this);

        // The adapter holds this same list object, so later additions show after
        // notifyDataSetChanged without handing it a new list.
        notifications = new ArrayList<MUNotification>();
        details = new ArrayList<NotificationDetail>();
        adapter = new NotificationAdapter(notifications);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Only an unread row resets the parent's counters 4 and 2 and swaps its icon;
                    // setting the model flag keeps the read icon when the row is redrawn.
                    if (!notifications.get(position).isRead()) {
                        getParent().setNotificationCounter(4, 0);
                        getParent().setNotificationCounter(2, 0);
                        ImageView imageView = (ImageView) view.findViewById(R.id.notiIcon);
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_read_noti));
                        notifications.get(position).setRead(true);
                    }
                    // Numeric ids are passed as strings via + "" because the detail page reads
                    // them with getString.
                    Bundle bundle = new Bundle();
                    bundle.putString(Frg_Notification_Detail.KEY_COMPANY_ID,
                            notifications.get(position).getCompanyId());
                    bundle.putString(Frg_Notification_Detail.KEY_IS_OLD, notifications
                            .get(position).getIsOld() + "");
                    bundle.putInt(Frg_Notification_Detail.KEY_SOCIETY_ID, notifications.get(position).getSocietyId());
                    bundle.putString(Frg_Notification_Detail.KEY_NOTIFICATION_ID, notifications
                            .get(position).getNotificationId() + "");
                    bundle.putString(Frg_Notification_Detail.KEY_PARAM_NOTIFICATION_ID,
                            notifications.get(position).getParamNotificationId() + "");

                    bundle.putInt(Frg_Notification_Detail.KEY_NOTIFICATION_TYPE, notifications.get(position).getNotificationType());
                    // Type 0 opens the general detail page; every other type opens the ticket
                    // detail page with the same bundle.
                    if (notifications.get(position).getNotificationType() == 0)
                        getParent().openPage(Frg_Notification_Detail
                                        .getInstanse(bundle), "Notification Detail", BaseActivity.ORIENTATION_PORTRAIT,
                                BaseActivity.HEADER_MENU_NONE, true);
                    else
                        getParent().openPage(Frg_Ticket_Notification_Detail.getInstanse(bundle), "Notification Detail", BaseActivity.ORIENTATION_PORTRAIT, BaseActivity.HEADER_MENU_NONE, true);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // First page request with actionType 0; failures while building it are ignored and the
            // page stays empty.
            getNotificationList(0);
        } catch (Exception e) {
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is made on each resume and unregistered in onPause, so it is only
        // registered while this page is in the foreground.
        myBroadcastReceiver = new MyBroadcastReceiver();
        // create intent filter that will be used to filter the broadcasts
        // which should be received
        IntentFilter intentFilter = new IntentFilter(
                "com.Renvenix.MuApp.ACTION_NOTI_REFRESH_NOTIFICATION_LIST");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // register receiver
        getActivity().registerReceiver(myBroadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregister receiver
        getActivity().unregisterReceiver(myBroadcastReceiver);
    }

    private void updateBadge(int totalNotiCount) {
        try {
            // Launchers without badge support throw here; the error is only logged and the page
            // carries on.
            Badges.setBadge(getActivity(), totalNotiCount);
        } catch (BadgesNotSupportedException badgesNotSupportedException) {
            Log.d("Badge Error=", badgesNotSupportedException.getMessage());
        }
    }

    /**
     * Adapter over the fragment's notification list, showing message, relative time and a read or
     * unread icon.
     */
    public class NotificationAdapter extends BaseAdapter {
        private List<MUNotification> list;

        public NotificationAdapter(List<MUNotification> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; the icon follows isRead so it reflects clicks
            // already handled.
            View rowView = inflater.inflate(R.layout.item_notification, viewGroup, false);

            TextView msg = (TextView) rowView.findViewById(R.id.textViewMessage);
            TextView dateTime = (TextView) rowView.findViewById(R.id.textViewDateTime);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.notiIcon);
            final MUNotification notification = list.get(position);

            msg.setText(notification.getMessage());
            dateTime.setText(toTimeAgo(notification.getDateInterval()));

            if (notification.isRead())
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_read_noti));
            else
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_unread_noti));

            //Return view
            return rowView;
        }


    }

    /**
     * Turns a "dd-MM-yyyy HH:mm:ss" time stamp into a relative text such as
     * "5 Mins Ago"; older than 30 days or unparsable input is returned as is.
     */
    String toTimeAgo(String dateTimeStamp) {
        long seconds = 0, minutes = 0, hour = 0, day = 0;
        long Month = 0, Year = 0;

        if (dateTimeStamp != null
                && dateTimeStamp.length() != 0 && dateTimeStamp.contains(":")) {

            // The " IST" suffix is removed so the rest matches the pattern; parsing uses the
            // device's default time zone.
            String trimmedStamp = dateTimeStamp.replace(" IST", "");
            SimpleDateFormat simpleFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

            try {
                Date ServerDate = simpleFormat.parse(trimmedStamp);
                long curTime = new java.util.Date().getTime();
                // Worked example: a stamp 90 minutes old gives diff 5,400,000 ms, so day 0, hour
                // 1, and the result is "1 Hours Ago".
                long diff = curTime - ServerDate.getTime();
                seconds = diff / 1000;
                minutes = diff / (60 * 1000);
                hour = diff / (60 * 60 * 1000);
                day = diff / (24 * 60 * 60 * 1000);
                Month = diff / 889032704L;
                Year = diff / 1802354688L;
            } catch (Exception e) {
            }
            // Checks run from largest unit down; a stamp in the future gives negative counts,
            // fails every range and returns the stamp unchanged.
            if (day > 30) {
                return dateTimeStamp;
            } else if (day >= 1 && day <= 30) {
                return "" + (int) day + " Days Ago";
            } else if (hour >= 1 && hour <= 23) {
                return "" + (int) hour + " Hours Ago";
            } else if (minutes >= 1 && minutes <= 59) {
                return "" + (int) minutes + " Mins Ago";
            } else if (seconds >= 0 && seconds <= 59) {
                return "" + (int) seconds + " Secs Ago";
            } else {
                return dateTimeStamp;
            }
        } else {
            return dateTimeStamp;
        }


    }

    /**
     * Handles the list-refresh broadcast: clears status-bar notifications, updates the badge from
     * the stored count and reloads the first page, replacing the rows.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Constant.NOTI_MESSAGE = "";
            if (Constant.notificationmanager != null) {
                Constant.notificationmanager.cancelAll();
            } else {
                Constant.notificationmanager = (NotificationManager) getActivity()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Constant.notificationmanager.cancelAll();
            }
            updateBadge(PreferenceHelper.getInt("NotiId", 0));


            try {
                // Paging restarts at page 0 because actionType 0 clears the current rows.
                pStart = 0;
                getNotificationList(0);
            } catch (Exception e) {
            }

        }

    }

}
