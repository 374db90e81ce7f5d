/*
 * Shows totals of unregistered farmers by status and a paged, pull-to-load list of them, filtered
 * by status and optionally by society. On create and on resume the totals are requested with
 * request code 0, and their handler then asks for the first page with REQ_GetUnRegisterFarmerList;
 * pulling for more asks for later pages with code 1. onSuccess routes each reply by that code: the
 * list handler replaces the rows for a first page and appends them for a later one. The inner
 * adapter draws straight from the shared listFarmer list. Paging state lives in the inherited
 * pStart and pCount fields, which the failure callbacks step back when a later page fails.
 */
package com.Renvenix.MuApp.frg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.UnregisteredFarmerDetailsActivity;
import com.Renvenix.MuApp.classes.CompanyData;
import com.Renvenix.MuApp.classes.Constant;
import com.Renvenix.MuApp.classes.FilterData;
import com.Renvenix.MuApp.classes.FilterDialogConfig;
import com.Renvenix.MuApp.classes.unregisteredFarmers.DataItem;
import com.Renvenix.MuApp.listener.onCommonListener;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.utils.PreferenceHelper;
import com.Renvenix.MuApp.webapi.New_ResponseParser;
import com.Renvenix.MuApp.webapi.WebApiHandler;
import com.Renvenix.MuApp.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the listener passed to each WebApiHandler call, so replies come back through
 * onSuccess, onFailed or onError carrying the request code that was sent.
 */
public class Frg_UnregisteredFarmers extends BaseFragment  implements XListView.OnPullListner{

    @BindView(R.id.lvUnRegisterFarmers) com.Renvenix.MuApp.widget.XListView listView;
    @BindView(R.id.tv_lable_approved)
    TextView tv_label_approved;
    @BindView(R.id.tv_lable_rejected)
    TextView tv_label_rejected;
    @BindView(R.id.tv_lable_pending)
    TextView tv_label_pending;
    @BindView(R.id.tv_approved)
    TextView tv_approved;
    @BindView(R.id.tv_pending)
    TextView tv_pending;
    @BindView(R.id.tv_rejected)
    TextView tv_rejected;
    @BindView(R.id.tvSociety)
    TextView tvSociety;

    UnregisteredFarmerListAdapter listAdapter;
    /**
     * Backing rows for the adapter. It is cleared before each first-page load and appended to for
     * later pages, and it is null until initVariables runs in onCreateView.
     */
    private List<DataItem> listFarmer;
    /**
     * Set once onNext finds no further page, and reset whenever a first page is requested.
     */
    public boolean isNoMoreData = false;
    int lastPageIndex = 0;

    /**
     * Request code for a fresh first-page load. The totals request uses 0 and a later page uses 1,
     * and onSuccess and the failure callbacks branch on these three values.
     */
    private static final int REQ_GetUnRegisterFarmerList = 5001;

    FilterDialogConfig filterConfig;
    /**
     * Status value sent as MUStatus on every list request and saved to preferences. It starts at 0
     * and is replaced by the filter dialog's farmerType.
     */
    int farmerStatusFilter = 0;
    CompanyData society;
    /**
     * When true, the chosen society's id is sent as SocietyId, otherwise 0 is sent. Only the
     * society dialog sets it, and nothing here clears it again.
     */
    boolean societyFilterEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_unregister_farmers, null);
        ButterKnife.bind(this, view);

        try {
            initVariables();
            initViews(view);
            // Asking for the totals first starts the chain that then loads the first page of rows.
            if (Internet.isNetworkConnected(getActivity())) {
                GetUnRegisterFarmerCount(0);
            } else {
                GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
            }
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }

        return view;
    }

    private void initVariables() {
        // Paging restarts at the first page with no known total.
        pStart = 0;
        pCount = 0;
        listFarmer = new ArrayList<>();

    }

    private void initViews(View view) {
        // The adapter reads listFarmer directly, so any change to that list must be followed by
        // notifyDataSetChanged.
        listAdapter = new UnregisteredFarmerListAdapter(getActivity().getApplicationContext());
        // The list stays hidden until the totals request makes it visible or rows arrive.
        listView.setVisibility(View.INVISIBLE);
        listView.setPullToNextEnable(true);
        listView.setPullToPrevEnable(false);
        listView.setXListViewListener(this);
        listView.setAdapter(listAdapter);

        filterConfig = new FilterDialogConfig(true,false,false,false,false,true,false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataItem data = listAdapter.getItemData(position);
                // getItemData returns null for a position past the end of the list, and such a
                // click is ignored.
                if(data!=null){
                    Intent intent = new Intent(getParent(), UnregisteredFarmerDetailsActivity.class);
                    intent.putExtra("KEY_UNREGISTER_FARMER_ID",data.getUnRegisterFarmerDetailId());
                    intent.putExtra("KEY_UNREGISTER_FARMER_NAME",data.getUnRegisterFarmerName());
                    intent.putExtra("KEY_UNREGISTER_FARMER_MU_STATUS",data.getMUStatus());

                    // The detail screen gets the row's id, name and MU status under these three
                    // keys and is started through the parent activity.
                    getParent().openDetailActivity(intent);
                }
            }
        });

        tvSociety.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    showSocietySearchDialog(false, tvSociety,null, new com.Renvenix.MuApp.listener.onCommonListener() {
                        @Override
                        public void onSuccess(Object data, int requestCode) {
                            // The chosen society stays in force for every later list request, and
                            // the rows are reloaded from the first page.
                            society = (CompanyData) data;
                            societyFilterEnabled = true;
                            loadData();
                        }
                        @Override
                        public void onFailed(Object message, int requestCode) {

                        }
                    });
                }catch (Exception ex){
                    GlobalUtils.getInstance().logStackTrace(ex);
                    handleException(ex);
                }
            }
        });
    }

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
     * Reloads the first page under the current status and society filters without refreshing the
     * totals. It drops any stored filter data and turns pulling off until a page with enough rows
     * arrives. When offline, only a toast is shown and the current rows remain.
     */
    private void loadData() {
        try {
            filterData=null;
            listView.setPullToNextEnable(false);

            if (Internet.isNetworkConnected(getActivity())) {
                if (listAdapter != null && listFarmer != null) {
                    listFarmer.clear();
                    listAdapter.notifyDataSetChanged();
                }
                GetUnRegisterFarmerList(REQ_GetUnRegisterFarmerList);
            } else {
                GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
            }
        } catch (Exception ex) {
            GlobalUtils.getInstance().logStackTrace(ex);
        }
    }

    /**
     * Requests the per-status totals with an empty JSON body. Only code 0 reaches the totals
     * handler in onSuccess, so callers pass 0.
     */
    private void GetUnRegisterFarmerCount(int requestCode) {
        try {
            if (requestCode == 0) {
                // Code 0 makes the list visible even before any rows arrive.
                listView.setVisibility(View.VISIBLE);
            }
            JSONObject data = new JSONObject();
            WebApiHandler.getInstance().GetUnRegisterFarmerCount(data, requestCode, this);
        } catch (Exception ex) {
            GlobalUtils.getInstance().logStackTrace(ex);
        }
    }

    /**
     * Fills the three total labels, showing 0 for any missing key, and then requests the first
     * page. The list load depends on this reply: a null or failed totals response leaves the rows
     * unrequested.
     */
    private void handleUnRegisterFarmerCount(Object response, int requestCode) {

        if (response != null) {
            try {
                JSONObject jResult = (JSONObject) response;

                int PendingCount = jResult.optInt("PendingCount", 0);
                int APPROVEDCount = jResult.optInt("ApprovedCount", 0);
                int RejectCount = jResult.optInt("RejectCount", 0);

                tv_approved.setText(APPROVEDCount+"");
                tv_rejected.setText(RejectCount+"");
                tv_pending.setText(PendingCount+"");

                GetUnRegisterFarmerList(REQ_GetUnRegisterFarmerList);

            } catch (Exception e) {
                GlobalUtils.getInstance().logStackTrace(e);
                GlobalUtils.getInstance().log(" Error=", e.toString() + "");
            }
        }
    }

    /**
     * Builds the list request body from the filters and the current page. A first-page request
     * resets pStart and pCount to 0 and turns pulling off before sending, so PageIndex is 0. A
     * later-page request (code 1) sends the pStart that onNext has already advanced, so after two
     * successful pulls PageIndex is 2.
     */
    private void GetUnRegisterFarmerList(int requestCode) {
        try {
            if (requestCode == REQ_GetUnRegisterFarmerList) {
                pStart = 0;
                pCount = 0;
                listView.setPullToNextEnable(false);
                isNoMoreData = false;
            }

            // The status filter is saved before every request, whichever page is asked for.
            PreferenceHelper.putInt("PREF_UNREGISTER_FARMER_STATUS_FILTER",farmerStatusFilter);
            JSONObject jsonObject = new JSONObject();
            if(societyFilterEnabled){
                jsonObject.put("SocietyId", society.id);
            }else{
                jsonObject.put("SocietyId", 0);
            }
            jsonObject.put("MUStatus", farmerStatusFilter);
            jsonObject.put("PageIndex", pStart);
            // pSize comes from the base fragment and is not changed here.
            jsonObject.put("PageSize", pSize);

            WebApiHandler.getInstance().GetUnRegisterFarmerList(jsonObject, requestCode, this);
        } catch (Exception ex) {
            GlobalUtils.getInstance().logStackTrace(ex);
        }
    }

    /**
     * Turns the list reply into DataItem rows. For a first page the rows are cleared before
     * parsing, even when the response is null, and for a later page they are appended. pCount is
     * taken from "count" when present; it drives both pull enabling here and the page limit in
     * onNext.
     */
    private void handleUnRegisterFarmerList(Object response, int requestCode) {
        try {

            if (requestCode == REQ_GetUnRegisterFarmerList) {
                listFarmer.clear();
                listAdapter.notifyDataSetChanged();
            }

            if (response != null) {
                JSONObject jResult = (JSONObject) response;
                if (jResult.has("count")) {
                    pCount = jResult.getInt("count");
                }
                // A missing "Data" key throws and is only logged. An empty array leaves the
                // visibility untouched.
                JSONArray jsonArray = jResult.getJSONArray("Data");

                if(jsonArray!=null && jsonArray.length()>0){

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        DataItem item = new DataItem();
                        // Keys missing from a row default to an empty name, or to 0 for the id and
                        // both statuses.
                        item.setUnRegisterFarmerName(object.optString("UnRegisterFarmerName", ""));
                        item.setUnRegisterFarmerDetailId(object.optInt("unRegisterFarmerDetailId", 0));
                        item.setVDCSStatus(object.optInt("VDCSStatus", 0));
                        item.setMUStatus(object.optInt("MUStatus", 0));
                        listFarmer.add(item);
                    }

                    // Pulling is turned on only when the server reports more than 10 rows in
                    // total. With a count of 25 it is enabled, and with a count of 8 it stays off.
                    if (pCount > 10) {
                        listView.setPullToNextEnable(true);
                    }

                    if (listFarmer.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        listAdapter.notifyDataSetChanged();
                    }else{
                        listView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception ex) {
            GlobalUtils.getInstance().logStackTrace(ex);
            GlobalUtils.getInstance().log(" Error=", ex.toString() + "");
        }
    }

    @Override
    public void onNext() {
        try {
            pStart = pStart + 1; // increase Page Position
            int totalPage = getPageCount(pCount);
            if (pStart < totalPage) {
                if (Internet.isNetworkConnected(getActivity())) {
                    GetUnRegisterFarmerList(1);
                } else {
                    pStart--;
                    GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
                }
            } else {
                listView.setPullToNextEnable(false);
                GlobalUtils.getInstance().showToast("No More Data Available");
                isNoMoreData = true;
            }
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    @Override
    public void onPrevious() {

    }

    @Override
    public void onSuccess(Object response, int requestCode) {

        // Code 0 is the totals reply. REQ_GetUnRegisterFarmerList and 1 are first and later list
        // pages; they share one handler, which tells them apart by the code. Any other code is
        // ignored.
        switch (requestCode) {
            case 0:
                try {
                    handleUnRegisterFarmerCount(response, requestCode);
                } catch (Exception e) {
                    GlobalUtils.getInstance().logStackTrace(e);
                }
                break;

            case REQ_GetUnRegisterFarmerList:
            case 1:
                try {
                    handleUnRegisterFarmerList(response, requestCode);
                } catch (Exception e) {
                    GlobalUtils.getInstance().logStackTrace(e);
                }
                break;

        }
    }

    @Override
    public void onFailed(String message, int errorCode, int requestCode) {
        // A failed next page is asked again on the next pull.
        if (requestCode == 1)
            pStart--;

        // "No data" for the totals or for a first page turns pulling off. The totals case shows a
        // message through this fragment and the first-page case shows a toast. Every other
        // failure, including a later page, is shown through the parent activity.
        if (requestCode == 0 && errorCode == New_ResponseParser.SC_DATANOTFOUND) {
            showMsg(message);
            listView.setPullToNextEnable(false);
        } else if ((requestCode == REQ_GetUnRegisterFarmerList && errorCode == New_ResponseParser.SC_DATANOTFOUND) ) {
            GlobalUtils.getInstance().showToast("No more data available");
            listView.setPullToNextEnable(false);
        } else {
            getParent().showMsg(message);
        }
    }

    @Override
    public void onError(String msg, int errCode, int requestCode) {
        // As in onFailed, the page index is stepped back so a failed later page is asked for
        // again.
        if (requestCode == 1)
            pStart--;
        super.onError(msg, errCode, requestCode);
    }

    @Override
    public void onFileterClick() {
        super.onFileterClick();

        // OK clears the rows, keeps the returned filter data and uses its farmerType as the new
        // status filter, then reloads the first page without refreshing the totals. Cancel
        // reapplies the list's current pull setting.
        showUnregisteredFarmerFilter(filterConfig,new onDilaogClick() {
            @Override
            public void onOk(FilterData data) {
                try {
                    listFarmer.clear();
                    listAdapter.notifyDataSetChanged();
                    filterData = data;
                    farmerStatusFilter = filterData.farmerType;

                    GetUnRegisterFarmerList(REQ_GetUnRegisterFarmerList);

                } catch (Exception e) {
                    GlobalUtils.getInstance().logStackTrace(e);
                }
            }

            @Override
            public void onCancel() {
                listView.setPullToNextEnable(listView.mEnablePullLoad);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Internet.isNetworkConnected(getActivity())) {
            GetUnRegisterFarmerCount(0);
        } else {
            GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
        }
    }


    /**
     * Draws rows from the fragment's listFarmer, so its count always matches that list. getItem
     * returns null and getItemId returns 0, so clicks use getItemData instead.
     */
    public class UnregisteredFarmerListAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public UnregisteredFarmerListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listFarmer.size();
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
            MandliHolder mandliHolder = null;
            // Row views are recycled. A new row inflates the layout and keeps its three text views
            // in a holder on the tag, and a reused row reads them back.
            if (convertView == null) {
                mandliHolder = new MandliHolder();

                convertView = inflater.inflate(R.layout.item_unregisteredfarmers, null);
                mandliHolder.nameView = (AppText)convertView.findViewById(R.id.tvUnRegFarmerName);
                mandliHolder.vdcsStatusView = (AppText)convertView.findViewById(R.id.tvVDCSStatus);
                mandliHolder.muStatusView = (AppText)convertView.findViewById(R.id.tvMUStatus);

                convertView.setTag(mandliHolder);
            } else {
                mandliHolder = (MandliHolder) convertView.getTag();
            }

            DataItem data = listFarmer.get(position);

            if(data!=null){
                // A name that fails Constant.validateString is shown as empty text.
                mandliHolder.nameView.setText(Constant.validateString(data.getUnRegisterFarmerName()) ? data.getUnRegisterFarmerName() + "" : "");

                // Both status fields use 1 for pending, 2 for approved and 3 for rejected. Other
                // values show no text.
                switch (data.getVDCSStatus()) {
                    case 1:
                        mandliHolder.vdcsStatusView.setText("PENDING");
                        break;

                    case 2:
                        mandliHolder.vdcsStatusView.setText("APPROVED");
                        break;

                    case 3:
                        mandliHolder.vdcsStatusView.setText("REJECTED");
                        break;

                    default:
                        mandliHolder.vdcsStatusView.setText("");
                }

                switch (data.getMUStatus()) {
                    case 1:
                        mandliHolder.muStatusView.setText("PENDING");
                        break;

                    case 2:
                        mandliHolder.muStatusView.setText("APPROVED");
                        break;

                    case 3:
                        mandliHolder.muStatusView.setText("REJECTED");
                        break;

                    default:
                        mandliHolder.muStatusView.setText("");
                }
            }
            // Positions 0, 2 and 4 get the even color and 1, 3 and 5 the odd one. The color is set
            // on every call because a recycled row still carries its previous color.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(getResources().getColor(R.color.evenColor));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.oddColor));
            }
            return convertView;
        }

        private void setVisibility(int visibility, View... views) {
            for (View v : views) {
                v.setVisibility(visibility);
            }
        }

        class MandliHolder {

            AppText nameView;
            AppText vdcsStatusView;
            AppText muStatusView;
        }

        /**
         * Returns null for any position at or past the list size; for example, position 3 of a
         * 3-row list gives null.
         */
        public DataItem getItemData(int position) {
            if(position<listFarmer.size())
                return listFarmer.get(position);
            else
                return null;
        }
    }
}
