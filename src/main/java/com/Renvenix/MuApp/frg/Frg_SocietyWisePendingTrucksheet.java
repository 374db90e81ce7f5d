/*
 * Shows a paged list of societies with pending truck sheets for a chosen society and date range. A
 * filter dialog appears on creation, on company change and on the filter button. Confirming it
 * stores the FilterData on the fragment and calls getPendingTrucksheets with type 0. Pulling the
 * list for more calls onNext, which raises pStart and sends type 1. Responses come back through
 * onSuccess or onFailed keyed by that type, and handleResponce adds rows to the shared trucksheets
 * list that the inner adapter reads directly. Pull-to-next is switched off for a fresh load and
 * turned back on only when a page brings at least ten rows.
 */
package com.Renvenix.MuApp.frg;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.FilterData;
import com.Renvenix.MuApp.classes.FilterDialogConfig;
import com.Renvenix.MuApp.classes.LiveMilkChartData;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.classes.SocietyWisePendingTrucksheet;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.utils.PSDateUtil;
import com.Renvenix.MuApp.webapi.New_ResponseParser;
import com.Renvenix.MuApp.webapi.WebApiHandler;
import com.Renvenix.MuApp.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frg_SocietyWisePendingTrucksheet extends BaseFragment implements XListView.OnPullListner {
    /**
     * Reads trucksheets straight from the fragment, so every change to that list needs a
     * notifyDataSetChanged call before the list view redraws.
     */
    SoceityWisePendingTrucksheetSaleAdapter adapter;
    /**
     * Rows in the order the server sends them. A type 0 load clears it and a type 1 load appends
     * to it. The societyId of its last element is sent as the cursor for the next page.
     */
    ArrayList<SocietyWisePendingTrucksheet>trucksheets;
    /**
     * Holds the row most recently parsed; each row of every response overwrites it.
     */
    SocietyWisePendingTrucksheet currentTrucksheet;
    /**
     * Handed to showMilkGraphDialog together with the parsed chart points.
     */
    Map<String, String> chartParams;

    /**
     * Sent as LastSendSocietyId. It is 0 for a first page and the last loaded row's societyId for
     * every later page.
     */
    private int lastSendSocietyId=0;
    /**
     * Request type that onFailed checks for chart lookups; it differs from 0 and 1, the two list
     * page types.
     */
    private static final int REQ_CHART=501;

    XListView listView;
    AppText srNoText;
    AppText societyNameText;
    AppText talukaText;
    AppText dateText;
    AppText shiftText;
    FilterDialogConfig filterConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets the paging counters inherited from BaseFragment before any request is sent.
        pStart=0;
        pCount=0;
        View view=inflater.inflate(R.layout.frg_society_wise_pending_trucksheet,null);
        filterConfig=new FilterDialogConfig();
        // The filter dialog offers a society picker and a from/to date range.
        filterConfig.society=true;
        filterConfig.toFromDate=true;
        srNoText=(AppText)view.findViewById(R.id.tvSrNo);
        societyNameText=(AppText)view.findViewById(R.id.tvSocietyName);
        talukaText=(AppText)view.findViewById(R.id.tvTaluka);
        dateText=(AppText)view.findViewById(R.id.tvDate);
        shiftText=(AppText)view.findViewById(R.id.tvShift);

        trucksheets=new ArrayList<>();
        // The application context is used only to build the row inflater.
        adapter=new SoceityWisePendingTrucksheetSaleAdapter(getActivity().getApplicationContext());

        listView=(XListView) view.findViewById(R.id.listview);
        // Stays hidden until a response yields at least one row.
        listView.setVisibility(View.INVISIBLE);
        listView.setPullToNextEnable(true);
        // Paging only goes forward; onPrevious does nothing.
        listView.setPullToPrevEnable(false);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        initText();

        // Nothing loads until the user confirms this dialog. The choice is stored on the fragment
        // because later pages and the header in handleResponce read filterData from there.
        showFilterDataDialog(true, filterConfig, new BaseFragment.onDilaogClick() {
            @Override
            public void onOk(FilterData filterData) {
                try{
                    Frg_SocietyWisePendingTrucksheet.this.filterData=filterData;
                    getPendingTrucksheets(Frg_SocietyWisePendingTrucksheet.this.filterData,0);
                }catch (Exception e){
                    GlobalUtils.getInstance().logStackTrace(e);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        return view;
    }

    @Override
    public void onCompanyChange() {
        super.onCompanyChange();
        // Dropping the filter and the rows means nothing from the previous company stays on screen
        // while the dialog is open.
        filterData=null;
        // Paging stays off until the new filter's first page comes back, so onNext cannot page
        // with a null filter.
        listView.setPullToNextEnable(false);
        // Shows the menu title for now; handleResponce replaces it with the date range once data
        // arrives.
        parent.setHeader(Menus.SocietyWisePendingTrucksheet.getName());
        if(adapter!=null&&trucksheets!=null){
            trucksheets.clear();
            adapter.notifyDataSetChanged();
        }
        showFilterDataDialog(true, filterConfig, new BaseFragment.onDilaogClick() {
            @Override
            public void onOk(FilterData filterData) {
                try{
                    Frg_SocietyWisePendingTrucksheet.this.filterData=filterData;
                    getPendingTrucksheets(Frg_SocietyWisePendingTrucksheet.this.filterData,0);
                }catch (Exception e){
                    GlobalUtils.getInstance().logStackTrace(e);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onFileterClick() {
        super.onFileterClick();
        showFilterDataDialog(true, filterConfig, new BaseFragment.onDilaogClick() {
            @Override
            public void onOk(FilterData filterData) {
                try{
                    Frg_SocietyWisePendingTrucksheet.this.filterData=filterData;
                    getPendingTrucksheets(Frg_SocietyWisePendingTrucksheet.this.filterData,0);
                    // Turned off right after sending, so the old results cannot be paged.
                    // handleResponce turns it back on from the size of the new first page.
                    listView.setPullToNextEnable(false);
                }catch (Exception e){
                    GlobalUtils.getInstance().logStackTrace(e);
                }
            }

            @Override
            public void onCancel() {
                // On cancel, the list's own pull-load flag is applied again, so paging for the
                // results already shown stays as it was.
                listView.setPullToNextEnable(listView.mEnablePullLoad);
            }
        });
    }

    private void initText(){
        srNoText.setText("Sr.No");
        societyNameText.setText("Society");
        talukaText.setText("Taluka");
        dateText.setText("Date");
        shiftText.setText("Shift");
    }

    @Override
    public void onSuccess(Object response, int requestType) {
        // Only the list page types 0 and 1 are handled here; responses of any other type are
        // ignored.
        switch (requestType){
            case 0:
            case 1:
                try{
                    handleResponce(response,requestType);
                }catch (Exception e){e.printStackTrace();}
                break;
        }
    }

    @Override
    public void onFailed(String message, int status, int requestType) {
        // A failed next page is asked again on the next pull.
        if(requestType==1)
            pStart--;
        // An empty first page shows the server message and stops paging. An empty later page only
        // shows a toast that the end has been reached.
        if(requestType==0&&status==New_ResponseParser.SC_DATANOTFOUND){
            showMsg(message);
            listView.setPullToNextEnable(false);
        }else if(requestType==1&&status==New_ResponseParser.SC_DATANOTFOUND){
            GlobalUtils.getInstance().showToast("No more data available");
            listView.setPullToNextEnable(false);
        }else if(requestType==REQ_CHART){
            showMsg("Unable to find chart data.");
        }
        else {
            // Every other failure goes to the parent's message display.
            getParent().showMsg(message);
        }
    }

    @Override
    public void onError(String msg, int errCode, int requestType) {
        // Rolls back the page number the same way onFailed does, so a failed page after a network
        // error is asked for again.
        if (requestType == 1)
            pStart--;
        super.onError(msg, errCode, requestType);
    }

    // type 0 reloads from the first page, type 1 requests the next page
    private void getPendingTrucksheets(FilterData filterData, int type)throws JSONException{
        if(type==0){
            pStart=0;
            // Rows are cleared before sending, so old results vanish while the first page is
            // loading.
            trucksheets.clear();
            lastSendSocietyId=0;
            adapter.notifyDataSetChanged();
        }else {
            // The next-page cursor comes from the last loaded row, so this path needs at least one
            // row in the list.
            lastSendSocietyId=trucksheets.get(trucksheets.size()-1).societyId;
        }
        reqParam=new JSONObject();
        // SocietyId and IOS go at the top level; the cursor, dates and paging go in the nested
        // RequestData object.
        reqParam.put("SocietyId",filterData.societyId);
        reqParam.put("IOS",filterData.isOldSociety);
        requestData=new JSONObject();
        requestData.put("LastSendSocietyId",lastSendSocietyId);
        // The dialog gives dates day first and the request sends them month first; PSDateUtil
        // rewrites each date from one pattern to the other.
        requestData.put("FromDate",PSDateUtil.getInstance().getFormatedDateFromString(filterData.fromDate,"dd-MM-yyyy","MM-dd-yyyy"));
        requestData.put("ToDate",PSDateUtil.getInstance().getFormatedDateFromString(filterData.toDate,"dd-MM-yyyy","MM-dd-yyyy"));
        requestData.put("PageSize",pSize);
        requestData.put("PageStart",pStart);
        reqParam.put("RequestData",requestData);
        // The type is passed as the request type, so the callbacks can tell a reload from a next
        // page.
        WebApiHandler.getInstance().GetTruckSheetPendingReport(reqParam,type,this);
    }

    private void handleResponce(Object response,int type) throws JSONException{
        // After every successful page the header shows the chosen range as "from to to".
        getParent().setHeader(filterData.fromDate+" to "+filterData.toDate);
        if(type==0)
        {
            // Clearing again when the first page arrives makes it replace whatever the list holds
            // instead of adding to it.
            trucksheets.clear();
            listView.setPullToNextEnable(false);
        }
        JSONArray data=(JSONArray)response;
        for(int i=0;i<data.length();i++)
        {
            JSONObject jsonObject=data.getJSONObject(i);
            // Missing fields fall back to 0 or an empty string, so a partial row still shows up.
            currentTrucksheet = new SocietyWisePendingTrucksheet(jsonObject.optInt("SocietyId",0),jsonObject.optString("SocietyCode",""),
                    jsonObject.optString("SocietyName",""),jsonObject.optString("Taluka",""),jsonObject.optString("PendingDate",""),
                    jsonObject.optString("PendingShift",""),jsonObject.optInt("IOS",0));
            trucksheets.add(currentTrucksheet);
        }
        if(trucksheets.size()>0){
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            // A page under ten rows counts as the last one. For example, 7 rows turn pulling off,
            // while 10 rows leave it on for another page.
            if(data.length()<10)
                listView.setPullToNextEnable(false);
            else listView.setPullToNextEnable(true);
        }else{
            // An empty result with no earlier rows hides the list completely.
            listView.setPullToNextEnable(false);
            listView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds chart points from the Date, Fat, Snf and Liter fields, passing each number through
     * valueOrDefault with "0.0" before parsing it. An empty result shows a message instead of
     * opening the graph dialog.
     */
    private void handleChartResponce(Object response) throws JSONException{
        JSONArray data=(JSONArray)response;
        ArrayList<LiveMilkChartData> chartList=new ArrayList<>();
        for(int i=0;i<data.length();i++)
        {
            JSONObject jsonObject=data.getJSONObject(i);
            chartList.add(new LiveMilkChartData(jsonObject.optString("Date",""),
                    Float.parseFloat(valueOrDefault(jsonObject.optString("Fat","0.0"),"0.0")),
                    Float.parseFloat(valueOrDefault(jsonObject.optString("Snf","0.0"),"0.0")),
                    Float.parseFloat(valueOrDefault(jsonObject.optString("Liter","0.0"),"0.0"))));
        }
        if(chartList.size()==0){
            showMsg("Unable to find chart data.");
            return;
        }
        showMilkGraphDialog(chartList,this.chartParams);
    }

    @Override
    public void onNext() {
        try{
            if(Internet.isNetworkConnected(getActivity())){
                // The page is raised before sending; onFailed and onError lower it again for type
                // 1.
                pStart++;
                getPendingTrucksheets(filterData,1);
            }else GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
        }catch (Exception e){
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    @Override
    public void onPrevious() {

    }

    /**
     * Renders trucksheets rows. getCount and getView read the fragment's list directly.
     */
    public class SoceityWisePendingTrucksheetSaleAdapter extends BaseAdapter{
        LayoutInflater inflater;

        public SoceityWisePendingTrucksheetSaleAdapter(Context context) {
            this.inflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return trucksheets.size();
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
            ViewHolder holder;
            // A new row inflates its layout and caches its text views in a ViewHolder tag.
            // Recycled rows reuse that tag.
            if(convertView==null){
                holder=new ViewHolder();
                convertView=inflater.inflate(R.layout.item_society_wise_pending_trucksheet,null);
                holder.srNoText=(AppText)convertView.findViewById(R.id.tvSrNo);
                holder.societyNameText=(AppText)convertView.findViewById(R.id.tvSocietyName);
                holder.talukaText=(AppText)convertView.findViewById(R.id.tvTaluka);
                holder.dateText=(AppText)convertView.findViewById(R.id.tvDate);
                holder.shiftText=(AppText)convertView.findViewById(R.id.tvShift);
                convertView.setTag(holder);
            }else {
                holder=(ViewHolder) convertView.getTag();
            }
            SocietyWisePendingTrucksheet trucksheet=trucksheets.get(position);
            // Serial numbers are position plus one, so numbering carries on across pages: the row
            // at position 10 shows 11.
            holder.srNoText.setText(""+(position+1));
            // Shows the society code and name joined by a hyphen.
            holder.societyNameText.setText(trucksheet.societyCode+"-"+trucksheet.societyName);
            holder.talukaText.setText(trucksheet.taluka);
            holder.dateText.setText(trucksheet.date);
            holder.shiftText.setText(trucksheet.shift);

            // Even positions use evenColor and odd positions oddColor, giving alternating stripes.
            convertView.setBackgroundColor(GlobalUtils.getInstance().getColorFromResource(getResources(),position%2==0? R.color.evenColor:R.color.oddColor));
            return convertView;
        }
    }

    /**
     * Caches the five text views of one row, so recycled rows skip findViewById.
     */
    class ViewHolder{
        AppText srNoText;
        AppText societyNameText;
        AppText talukaText;
        AppText dateText;
        AppText shiftText;
    }
}
