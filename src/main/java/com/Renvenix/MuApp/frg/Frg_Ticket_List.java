/*
 * Shows tickets in a paged, pull-to-load list with two tabs, a local search bar and a refresh
 * driven by broadcasts. Every load goes through getTicketList, which builds a paged request and
 * passes a request type to WebApiHandler. The reply comes back to onSuccess, onFailed or onError,
 * where type 0 replaces the list and type 1 adds the next page. The fragment's ticketList collects
 * every loaded ticket and is copied into TicketListAdapter, which keeps a full list and a filtered
 * list so search can narrow the rows without a new request. onResume reloads the first page and
 * registers the receiver, and onPause unregisters it.
 */
package com.Renvenix.MuApp.frg;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.Renvenix.MuApp.BaseActivity;
import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.Constant;
import com.Renvenix.MuApp.classes.NotificationDetail;
import com.Renvenix.MuApp.classes.Ticket;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.Badges;
import com.Renvenix.MuApp.utils.BadgesNotSupportedException;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.utils.PSDateUtil;
import com.Renvenix.MuApp.utils.PreferenceHelper;
import com.Renvenix.MuApp.webapi.New_ResponseParser;
import com.Renvenix.MuApp.webapi.WebApiHandler;
import com.Renvenix.MuApp.widget.XListView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the XListView pull listener: onNext asks for the next page, and onPrevious does
 * nothing because pull-to-previous is turned off in onCreateView.
 */
public class Frg_Ticket_List extends BaseFragment implements
        XListView.OnPullListner {

    public static final String TAG = Frg_Ticket_List.class.getSimpleName();

    XListView ticketListView;

    TicketListAdapter ticketAdapter;
    TabLayout tabLayout;
    /**
     * Every ticket loaded so far for the selected tab, across all pages. The adapter gets copies
     * of it through refereshList.
     */
    List<Ticket> ticketList;
    List<NotificationDetail> notificationList;
    ImageView closeIcon;
    AppText messageText;
    EditText searchInput;
    RelativeLayout clearContainer;
    LinearLayout searchBar;
    /**
     * These values are sent as TicketCollectionType. Tab position 0 maps to TAB_MYTICKET and any
     * other position maps to TAB_ALL.
     */
    public final int TAB_ALL = 1, TAB_MYTICKET = 2;
    private int selectedTab;
    /**
     * Set once onNext finds no further page and cleared by each first-page load. filter reads it
     * to decide whether clearing the search may turn paging back on.
     */
    public boolean isNoMoreData = false;
    /**
     * Set by each getTicketList call. When true, a failed first-page load leaves the current rows
     * and shows no toast.
     */
    public boolean isFromBrodcast = false;
    /**
     * A new instance is created on each onResume and unregistered in onPause.
     */
    private MyBroadcastReceiver myBroadcastReceiver;

    private void initTempData() {
        ticketList.clear();
        ticketAdapter.notifyDataSetChanged();
        for (int i = 0; i < 5; i++) {
            Ticket ticket = new Ticket();
            ticket.setId(i);
            ticket.setTicketNo("TC100" + i);
            ticket.setFarmerName("Farmer - 00" + i);
            ticket.setSocietyName("Society - 00" + i);
            ticket.setStatus(1);
            ticket.setType(i);
            ticket.setRead(true);
            ticket.setDescription("TYPE_MISSING_THREE_SHIFT");
            ticketList.add(ticket);
        }
        ticketAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(Object obj, int requestType) {
        super.onSuccess(obj, requestType);
        // Request type 0 is a first-page load and type 1 is a next-page load, and handleTicketList
        // parses both. An exception thrown while parsing stops in this catch.
        switch (requestType) {
            case 0:
            case 1:
                try {
                    handleTicketList(obj, requestType);
                } catch (final Exception e) {

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailed(String errormessage, int errorCode, int requestType) {
        super.onFailed(errormessage, errorCode, requestType);
        switch (requestType) {
            case 0:
                // A reload started by the broadcast receiver fails silently and keeps the rows. A
                // reload started by the user empties the list, hides the search bar and the list
                // view, and shows a toast.
                if (!isFromBrodcast) {
                    clearList();
                    closeSearch();
                    ticketListView.setVisibility(View.GONE);
                    // An internal server error gets a fixed message about the selected company
                    // instead of the server's own text.
                    if (errorCode == New_ResponseParser.SC_INTERNALSERVER) {
                        GlobalUtils.getInstance().showToast("Unable to find tickets for " +
                                "selected company.");
                    } else {
                        GlobalUtils.getInstance().showToast(errormessage);
                    }
                }
                break;
            // A failed page request leaves the tickets already loaded on screen and is asked
            // again on the next pull.
            case 1:
                pStart--;
                break;

        }
    }

    @Override
    public void onError(String msg, int errCode, int requestType) {
        // This undoes the pStart increment made by onNext before the request went out, just as
        // onFailed does, so the same page is asked for again. It runs before the base handler.
        if (requestType == 1)
            pStart--;
        super.onError(msg, errCode, requestType);
    }

    /**
     * Empties the fragment list and then passes that empty list to the adapter, which clears both
     * its full and filtered copies.
     */
    private void clearList() {
        try {
            ticketList.clear();
            ticketAdapter.refereshList(ticketList);
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    /**
     * Passes false for the broadcast flag, so every load started by the user resets
     * isFromBrodcast.
     */
    private void getTicketList(int requestType, int tckCollectionType) throws JSONException {
        getTicketList(requestType, tckCollectionType, false);
    }

    /**
     * Builds a body of the form {"TicketCollectionType": tab, "RequestData": {"PageSize": pSize,
     * "PageStart": pStart}}. The requestType is handed back through the callbacks, and they use it
     * to choose between replacing and appending.
     */
    private void getTicketList(int requestType, int tckCollectionType, boolean isBrodcast) throws JSONException {
        isFromBrodcast = isBrodcast;
        // A first-page load always starts from page index 0. A type 1 request uses the pStart that
        // onNext has already moved forward.
        if (requestType == 0)
            pStart = 0;
        reqParam = new JSONObject();
        reqParam.put("TicketCollectionType", tckCollectionType);
        requestData = new JSONObject();
        requestData.put("PageSize", pSize);
        requestData.put("PageStart", pStart);
        reqParam.put("RequestData", requestData);
        WebApiHandler.getInstance().GetAllTickets(reqParam, requestType, this);
    }

    private void handleTicketList(Object obj, int requestType) throws JSONException {
        // A first-page reply replaces all rows and allows paging again. A page reply adds its
        // tickets to the ones already loaded.
        if (requestType == 0) {
            clearList();
            isNoMoreData = false;
        }
        JSONObject jsonObject = (JSONObject) obj;
        // Stores the total ticket count from the server in pCount. onNext compares pStart against
        // getPageCount(pCount).
        pCount = jsonObject.optInt("count", 0);
        // getJSONArray throws if "data" is missing, so the list is left unchanged for that reply.
        JSONArray tickets = jsonObject.getJSONArray("data");
        JSONObject ticketObj;
        for (int i = 0; i < tickets.length(); i++) {
            ticketObj = tickets.getJSONObject(i);
            Ticket ticket = new Ticket();
            // Missing keys fall back to 0, an empty string or false. The society code and name
            // come from the MandliCode and MandliName keys.
            ticket.setId(ticketObj.optInt("NotificationTicketId", 0));
            ticket.setType(ticketObj.optInt("NotificationType", 0));
            ticket.setTicketNo(ticketObj.optString("TicketNumber", ""));
            ticket.setStatus(ticketObj.optInt("TicketStatus", 0));
            ticket.setRead(ticketObj.optBoolean("IsRead", false));
            ticket.setDescription(ticketObj.optString("TicketMessage", ""));
            ticket.setDate(ticketObj.optString("TicketDate", ""));
            ticket.setFarmerCode(ticketObj.optString("FarmerCode", ""));
            ticket.setFarmerName(ticketObj.optString("FarmerName", ""));
            ticket.setSocietyCode(ticketObj.optString("MandliCode", ""));
            ticket.setSocietyName(ticketObj.optString("MandliName", ""));
            ticketList.add(ticket);
        }
        // Passing the whole list also drops any active search filter, so every loaded row is shown
        // again.
        ticketAdapter.refereshList(ticketList);
        // Paging is offered only when the total is larger than one page. For example, with pSize
        // 10, a count of 25 turns pull-to-next on and a count of 10 turns it off.
        if (pCount > pSize)
            ticketListView.setPullToNextEnable(true);
        else
            ticketListView.setPullToNextEnable(false);
        // When nothing has loaded, the list view is made invisible and a "No Tickets." message
        // takes its place.
        if (ticketList.size() <= 0) {
            ticketListView.setVisibility(View.INVISIBLE);
            messageText.setVisibility(View.VISIBLE);
            messageText.setText("No Tickets.");
        } else {
            ticketListView.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNext() {
        try {
            // pStart is moved forward before the request so that getTicketList sends the next page
            // index. Each failure path moves it back.
            pStart++;
            if (pStart < getPageCount(pCount)) {
                if (Internet.isNetworkConnected(getActivity()))
                    getTicketList(1, selectedTab);
                else {
                    // With no network nothing is sent, so the increment is undone and the same
                    // page can be tried on the next pull.
                    pStart--;
                    GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
                }
            } else {
                // Past the last page, pulling is turned off and isNoMoreData is set. This keeps
                // filter from turning paging back on when the search is cleared.
                ticketListView.setPullToNextEnable(false);
                GlobalUtils.getInstance().showToast("No More Data Available");
                isNoMoreData = true;
            }

        } catch (final Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    /**
     * Reacts to the ACTION_NOTI_REFRESH_TICKET_LIST broadcast registered in onResume.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only the My Tickets tab is refreshed by a broadcast. On the All tab the
                // broadcast is ignored.
                if (selectedTab != TAB_MYTICKET) {
                    return;
                }
                Constant.NOTI_MESSAGE = "";
                // The NotificationManager is fetched once and cached in Constant, which
                // onCreateView shares, and every shown notification is cancelled.
                if (Constant.notificationmanager != null) {
                    Constant.notificationmanager.cancelAll();
                } else {
                    Constant.notificationmanager = (NotificationManager)
                            getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    Constant.notificationmanager.cancelAll();
                }
                updateBadge(PreferenceHelper.getInt("NotiId", 0));
                // Reloads the first page with the broadcast flag set, so a failure keeps the
                // current rows without a toast.
                getTicketList(0, selectedTab, true);
            } catch (Exception e) {

            }
        }

    }

    /**
     * Launchers that do not support badges throw BadgesNotSupportedException, and that is only
     * logged.
     */
    private void updateBadge(int count) {
        try {
            Badges.setBadge(getActivity(), count);
        } catch (BadgesNotSupportedException badgesNotSupportedException) {
            Log.d("Badge Error=", badgesNotSupportedException.getMessage());
        }
    }

    @Override
    public void onPrevious() {

    }

    @Override
    public void onCompanyChange() {
        // After the base class handles the company change, the first page of the current tab is
        // loaded again.
        super.onCompanyChange();
        try {
            getTicketList(0, selectedTab);
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Stores 0 under "NotiId" before it is read back for updateBadge, so opening this screen
        // sets the badge to 0.
        PreferenceHelper.putInt("NotiId", 0);
        Constant.NOTI_MESSAGE = "";
        View view = inflater.inflate(R.layout.frg_ticket_list, container, false);
        if (Constant.notificationmanager != null) {
            Constant.notificationmanager.cancelAll();
        } else {
            Constant.notificationmanager = (NotificationManager)
                    getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            Constant.notificationmanager.cancelAll();
        }
        updateBadge(PreferenceHelper.getInt("NotiId", 0));
        messageText = (AppText) view.findViewById(R.id.textViewMessage);
        messageText.setVisibility(View.INVISIBLE);

        ticketListView = (XListView) view.findViewById(R.id.lvTicket);
        ticketListView.setPullToNextEnable(false);
        ticketListView.setPullToPrevEnable(false);
        ticketListView.setXListViewListener(this);
        // The lists are created before the adapter. The adapter copies ticketList's contents, so
        // later additions reach the screen only through refereshList.
        ticketList = new ArrayList<>();
        notificationList = new ArrayList<>();
        ticketAdapter = new TicketListAdapter(getParent().getApplicationContext(), ticketList);
        ticketListView.setAdapter(ticketAdapter);
        ticketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                try {
                    // The position is read through the adapter, whose getItem uses the filtered
                    // list, so it matches the row shown even while a search is active.
                    Ticket ticket = (Ticket) ticketAdapter.getItem(position);
                    closeSearch();
                    // Only an unread ticket resets counters 4 and 2 and is marked read locally, so
                    // opening it again does not reset them again.
                    if (!ticket.isRead()) {
                        getParent().setNotificationCounter(4, 0);
                        getParent().setNotificationCounter(2, 0);
                        ticket.setRead(true);
                    }

                    Bundle bundle = new Bundle();
                    // The detail page gets the ticket id and type through the bundle keys
                    // KEY_TICKET_ID and KEY_TICKET_TYPE.
                    bundle.putInt("KEY_TICKET_ID", ticket.getId());
                    bundle.putInt("KEY_TICKET_TYPE", ticket.getType());
                    getParent().openPage(Frg_Ticket_Detail.getInstanse(bundle),
                            "Ticket Detail", BaseActivity.ORIENTATION_PORTRAIT, BaseActivity.HEADER_MENU_NONE, true);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        setTab(view);
        setSearch(view);
        return view;
    }

    private void setTab(View rootView) {
        // Starts on My Tickets to match tab position 0. The first load comes from onResume, not
        // from a tab event.
        selectedTab = TAB_MYTICKET;
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    // Switching tabs closes the search first, so the new tab's rows are not
                    // filtered by the old query, and then loads the new tab's first page.
                    closeSearch();
                    if (tab.getPosition() == 0) {
                        selectedTab = TAB_MYTICKET;
                    } else {
                        selectedTab = TAB_ALL;
                    }
                    getTicketList(0, selectedTab);
                } catch (Exception e) {
                    GlobalUtils.getInstance().logStackTrace(e);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setSearch(View rootView) {
        searchInput = rootView.findViewById(R.id.edtInputField);
        closeIcon = rootView.findViewById(R.id.imgDialogClose);
        searchBar = rootView.findViewById(R.id.search_bar);
        clearContainer = rootView.findViewById(R.id.rlClear);
        searchInput.setHint("Type ticket no,society code,name or farmer code,name");
        searchInput.setHint("Type ticket no,society code,name or farmer code,name");
        searchInput.setText("");
        closeIcon.setVisibility(View.GONE);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The clear icon is shown only while the field holds text.
                    if (s.length() > 0) {
                        closeIcon.setVisibility(View.VISIBLE);
                    } else {
                        closeIcon.setVisibility(View.GONE);
                    }
                    // With no tickets loaded there is nothing to filter, so typing does nothing to
                    // the list.
                    if (ticketList.size() > 0) {
                        ticketAdapter.filter(s.toString());
                    }
                } catch (Exception e) {
                    GlobalUtils.getInstance().logStackTrace(e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which makes filter
                // restore every loaded row.
                searchInput.setText("");
            }
        });
        // The search bar starts hidden, and onSearchClick opens it.
        searchBar.setVisibility(View.GONE);
    }

    private void closeSearch() {
        // Forcing the bar visible makes toggelSearch take its hide branch, so closeSearch always
        // ends with the bar hidden and the text empty, whatever state it was in before.
        searchBar.setVisibility(View.VISIBLE);
        searchInput.setText("");
        toggelSearch();
    }

    @Override
    public void onSearchClick() {
        super.onSearchClick();
        toggelSearch();
    }

    private void toggelSearch() {
        // The hide branch clears the text, which restores the full list through the watcher, and
        // closes the soft keyboard.
        if (searchBar.getVisibility() == View.VISIBLE) {
            searchBar.setVisibility(View.GONE);
            searchInput.setVisibility(View.GONE);
            searchInput.setText("");
            searchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        } else {
            // The bar will not open when no tickets are loaded, and a toast is shown instead.
            if (ticketList.size() == 0) {
                GlobalUtils.getInstance().showToast("No Data to search.");
            } else {
                searchBar.setVisibility(View.VISIBLE);
                searchInput.setVisibility(View.VISIBLE);
                searchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloads the first page each time the fragment resumes, so returning from the detail
            // page shows current read states.
            getTicketList(0, selectedTab);
            myBroadcastReceiver = new MyBroadcastReceiver();

            IntentFilter intentFilter = new IntentFilter("com.Renvenix.MuApp" + ".ACTION_NOTI_REFRESH_TICKET_LIST");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // This registration is paired with the unregister call in onPause, so the receiver
            // only handles broadcasts while the fragment is resumed.
            getActivity().registerReceiver(myBroadcastReceiver, intentFilter);
        } catch (final Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * Keeps two lists: list holds every ticket pushed by refereshList, and listSearch holds the
     * rows currently shown. All row access goes through listSearch.
     */
    public class TicketListAdapter extends BaseAdapter {

        private List<Ticket> list;
        private List<Ticket> listSearch;
        private Context mContext;
        private LayoutInflater inflater;

        /**
         * Copies the given tickets into both lists instead of keeping the caller's list.
         */
        public TicketListAdapter(Context context, List<Ticket> data) {
            this.mContext = context;
            list = new ArrayList<Ticket>();
            list.addAll(data);
            listSearch = new ArrayList<Ticket>();
            listSearch.addAll(data);
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // Counts only the filtered rows, so the list view shows just the search matches.
            return listSearch.size();
        }

        @Override
        public Object getItem(int position) {
            return listSearch.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position in the filtered list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TicketHolder holder;
            View view = convertView;
            // A new row inflates its layout once and stores its views in a TicketHolder tag, and a
            // recycled row reuses that holder.
            if (view == null) {
                holder = new TicketHolder();
                view = inflater.inflate(R.layout.item_ticket_list, parent, false);
                holder.ticketNoView = (TextView) view.findViewById(R.id.tvTicketNo);
                holder.timeView = (TextView) view.findViewById(R.id.tvTicketTime);
                holder.descriptionView = (TextView) view.findViewById(R.id.tvDescriptionMessage);
                holder.farmerNameView = (TextView) view.findViewById(R.id.tvFarmerName);
                holder.societyNameView = (TextView) view.findViewById(R.id.tvSocietyName);
                holder.farmerContainer = (LinearLayout) view.findViewById(R.id.farmerContainer);
                holder.ticketIconView = (RelativeLayout) view.findViewById(R.id.ticketIcon);
                view.setTag(holder);
            } else {
                holder = (TicketHolder) view.getTag();
            }
            Ticket td = listSearch.get(position);
            holder.ticketNoView.setText(td.getTicketNo());
            holder.descriptionView.setText(td.getDescription());
            String date = td.getDate();
            holder.timeView.setText(PSDateUtil.getInstance().getTimeDiffrence(date));
            holder.farmerNameView.setText(td.getFarmerCode() + "-" + td.getFarmerName());
            holder.societyNameView.setText(td.getSocietyCode() + "-" + td.getSocietyName());
            // Reset to visible on every bind because a recycled row may have hidden it for a type
            // 4 ticket.
            holder.farmerContainer.setVisibility(View.VISIBLE);
            // Type 1, type 4, and types 2 and 3 each set their own icon background, and type 4
            // also hides the farmer line. No other type sets the icon.
            if (td.getType() == 1) {
                holder.ticketIconView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.tk_missing));
            } else if (td.getType() == 4) {
                holder.farmerContainer.setVisibility(View.GONE);
                holder.ticketIconView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.tk_soci_last_seven_days));
            } else if (td.getType() == 2 || td.getType() == 3) {
                holder.ticketIconView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.tk_last_seven_days));
            }
            return view;
        }

        /**
         * A null list is ignored. Otherwise both copies are replaced, which also drops any filter.
         */
        private void refereshList(List<Ticket> notiList) {
            if (notiList != null) {
                list.clear();
                listSearch.clear();
                list.addAll(notiList);
                listSearch.addAll(notiList);
                notifyDataSetChanged();
            }
        }

        public void filter(String charText) {
            listSearch.clear();
            // An empty query shows all rows again. Paging comes back only if more pages remain and
            // at least 10 rows are loaded; for example, 9 rows keep it off.
            if (charText.length() == 0) {
                listSearch.addAll(list);
                if (isNoMoreData || listSearch.size() < 10) {
                    ticketListView.setPullToNextEnable(false);
                } else {
                    ticketListView.setPullToNextEnable(true);
                }
            } else {
                // While a query is active, pull-to-next stays off so that new pages are not mixed
                // into filtered results.
                ticketListView.setPullToNextEnable(false);
                for (int i = 0; i < list.size(); i++) {
                    Ticket user = list.get(i);
                    String farmerCode = user.getFarmerCode();
                    String farmerName = user.getFarmerName();
                    String societyCode = user.getSocietyCode();
                    String societyName = user.getSocietyName();
                    // The trimmed query is compared in lowercase against the ticket number,
                    // society code, farmer code, society name and farmer name, in that order. The
                    // else-if chain adds each ticket at most once. For example, " ab " matches a
                    // ticket numbered "TAB12".
                    if (user.getTicketNo().toLowerCase(Locale.getDefault()).contains(charText.trim().toLowerCase(Locale.getDefault()))) {
                        listSearch.add(user);
                    } else if (societyCode.toLowerCase(Locale.getDefault()).contains(charText.trim().toLowerCase(Locale.getDefault()))) {
                        listSearch.add(user);
                    } else if (farmerCode.toLowerCase(Locale.getDefault()).contains(charText.trim().toLowerCase(Locale.getDefault()))) {
                        listSearch.add(user);
                    } else if (societyName.toLowerCase(Locale.getDefault()).contains(charText.trim().toLowerCase(Locale.getDefault()))) {
                        listSearch.add(user);
                    }
                    else if (farmerName.toLowerCase(Locale.getDefault()).contains(charText.trim().toLowerCase(Locale.getDefault()))) {
                        listSearch.add(user);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * View holder for a ticket row.
         */
        class TicketHolder {
            TextView ticketNoView;
            TextView timeView;
            TextView farmerNameView;
            TextView societyNameView;
            TextView descriptionView;
            RelativeLayout ticketIconView;
            LinearLayout farmerContainer;
            int cachedPosition = -1;
        }

    }
}
