/*
 * Shows a society's closing stock as a paged list of item code, name and quantity, fetched from
 * the web API for the society, operator, quantity and date picked in a filter dialog. Each
 * confirmed filter starts a fresh load (tag 0) that resets paging, while pulling the list's bottom
 * asks for the next page (tag 1) until the page count from the server's total is reached. Loaded
 * rows gather in one master list, and a search box narrows a second list that the adapter shows,
 * so searching runs on the device without new requests. Failed next-page requests step the page
 * index back so the same page is asked for again.
 */
package com.Renvenix.MuApp.frg;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.FilterData;
import com.Renvenix.MuApp.classes.FilterDialogConfig;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.classes.SoceityClosingCashStock;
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

public class Frg_SocietyClosingStock extends BaseFragment
        implements XListView.OnPullListner {


    XListView listView;
    EditText searchEdit;
    LinearLayout searchBar;
    RelativeLayout clearButton;
    ImageView closeImage;

    AppText codeText;
    AppText nameText;
    AppText stockText;

    SCCAdapter adapter;

    /**
     * The list the adapter renders; it holds either every loaded row or the search matches, and
     * shares its row objects with allStocks.
     */
    ArrayList<SoceityClosingCashStock> filteredStocks;
    /**
     * Every row loaded across all pages for the current filter, kept whole so that clearing the
     * search can restore the full list.
     */
    ArrayList<SoceityClosingCashStock> allStocks;
    FilterDialogConfig filterConfig;

    /**
     * Set once onNext finds no further page, cleared by each fresh load, and read by the adapter's
     * filter so that clearing a search does not turn paging back on.
     */
    public boolean isNoMoreData=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        pStart=0;
        pCount=0;
        filteredStocks=new ArrayList<>();
        allStocks=new ArrayList<>();
        filterConfig=new FilterDialogConfig(false, true, false, true, true,true);

        View fragmentView = inflater.inflate(R.layout.frg_society_closing_stock, null);
        searchEdit=(EditText)fragmentView.findViewById(R.id.edtInputField);
        closeImage=(ImageView)fragmentView.findViewById(R.id.imgDialogClose);
        searchBar=(LinearLayout)fragmentView.findViewById(R.id.search_bar);
        clearButton=(RelativeLayout)fragmentView.findViewById(R.id.rlClear);

        // This runs before the watcher is attached below, so it never reaches adapter.filter while
        // adapter is still unassigned.
        searchEdit.setText("");
        closeImage.setVisibility(View.GONE);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    closeImage.setVisibility(View.VISIBLE);
                } else {
                    closeImage.setVisibility(View.GONE);
                }
                // With nothing loaded there is nothing to narrow, so typing only toggles the clear
                // icon.
                if(allStocks.size()>0)
                {
                    adapter.filter(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        searchBar.setVisibility(View.GONE);

        codeText=(AppText)fragmentView.findViewById(R.id.tvICode);
        nameText=(AppText)fragmentView.findViewById(R.id.tvIName);
        stockText=(AppText)fragmentView.findViewById(R.id.tvShift);

        adapter = new SCCAdapter(getActivity().getApplicationContext());
        listView = (XListView) fragmentView.findViewById(R.id.listSocietyClosingStock);
        listView.setVisibility(View.INVISIBLE);
        listView.setPullToNextEnable(true);
        listView.setPullToPrevEnable(false);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);

        initText();

        // Nothing is fetched until the user confirms a filter; the result then arrives through
        // onSuccess with tag 0.
        showFilterDataDialog(false, filterConfig, new onDilaogClick() {
            @Override
            public void onOk(FilterData fData) {
                try {
                    filterData = fData;
                    getSocietyClosingStock(filterData, 0);
                } catch (Exception e) {
                    GlobalUtils.getInstance().logStackTrace(e);
                }
            }

            @Override
            public void onCancel() {
            }
        });

        return fragmentView;
    }

    @Override
    public void onCompanyChange() {
        super.onCompanyChange();

        // Forcing the bar visible makes toggelSearch take its hide branch, which empties the
        // search text and closes the keyboard.
        searchBar.setVisibility(View.VISIBLE);
        toggelSearch();
        // Dropping the old filter means nothing can be paged for the previous company until a new
        // filter is confirmed.
        filterData=null;
        listView.setPullToNextEnable(false);
        parent.setHeader(Menus.SocietyClosingStock.getName());

        if(adapter!=null&&filteredStocks!=null)
        {
            filteredStocks.clear();
            adapter.notifyDataSetChanged();
        }

        showFilterDataDialog(false, filterConfig, new onDilaogClick() {
            @Override
            public void onOk(FilterData fData) {
                try {
                    filterData = fData;
                    getSocietyClosingStock(filterData, 0);
                } catch (Exception e) {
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
        showFilterDataDialog(false, filterConfig, new onDilaogClick() {
            @Override
            public void onOk(FilterData fData) {
                try {
                    // Both lists are emptied before the new request so rows from the previous
                    // filter never mix with the new ones.
                    filteredStocks.clear();
                    allStocks.clear();
                    adapter.notifyDataSetChanged();
                    searchBar.setVisibility(View.VISIBLE);
                    toggelSearch();
                    filterData = fData;
                    getSocietyClosingStock(filterData, 0);
                } catch (Exception e) {
                    GlobalUtils.getInstance().logStackTrace(e);
                }
            }

            @Override
            public void onCancel() {
                // On cancel the list's own mEnablePullLoad flag is applied again, so paging stays
                // as it was before the dialog opened.
                listView.setPullToNextEnable(listView.mEnablePullLoad);
            }
        });
    }

    @Override
    public void onSearchClick() {
        super.onSearchClick();
        // The search bar is offered only when rows are on screen; otherwise control goes to
        // onReady instead.
        if(filteredStocks.size()>0){
            toggelSearch();
        }else{
            onReady();
        }
    }

    private void toggelSearch(){
        if(searchBar.getVisibility()==View.VISIBLE){

            searchBar.setVisibility(View.GONE);
            searchEdit.setVisibility(View.GONE);
            // Emptying the text fires the watcher, which calls filter("") and brings back the full
            // list before the bar goes away.
            searchEdit.setText("");
            searchEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

        }else{
            // With no rows shown there is nothing to search, so the bar stays hidden.
            if(filteredStocks.size()==0){
                return;
            }
            searchBar.setVisibility(View.VISIBLE);
            searchEdit.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imgr.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void initText() {
        codeText.setText("Code");
        nameText.setText("Item Name");
        stockText.setText("Stock");
    }

    @Override
    public void onSuccess(Object response, int tag) {
        try{
            // Parsing errors, such as a response without a "data" array, are caught here and only
            // logged, leaving the list as it was.
            handleResponce(response, tag);
        }catch (Exception e){
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    @Override
    public void onFailed(String strMsg, int errorCode, int tag) {
        // Tag 0 is a fresh load and tag 1 is a next-page load. Only fresh-load failures are shown
        // to the user; a failed next page is asked again on the next pull.
        if(tag==0){
            getParent().showMsg(strMsg);
        }
        if(tag==1)
            pStart--;
    }

    @Override
    public void onError(String msg, int errCode, int tag) {
        // Like onFailed, a next-page error undoes the increment made in onNext so a later pull
        // asks for the same page.
        if (tag == 1)
            pStart--;
        super.onError(msg, errCode, tag);
    }

    private void getSocietyClosingStock(FilterData fData, int tag) throws JSONException {

        // A fresh load starts from page 0 and keeps pull-to-next off until handleResponce learns
        // the total count.
        if(tag==0){
            pStart=0;pCount=0;listView.setPullToNextEnable(false);isNoMoreData=false;
        }

        // Society fields sit at the top level, and the filter and paging values go in the nested
        // RequestData object.
        reqParam=new JSONObject();
        reqParam.put("SocietyId",fData.societyId);
        reqParam.put("IOS", fData.isOldSociety);
        requestData=new JSONObject();
        requestData.put("OperatorType",fData.operatorString);
        requestData.put("Quantity", fData.amount);
        requestData.put("TransactionDate", fData.getAPIDate());
        // PageStart is the page index from onNext, not a row offset; pSize comes from the base
        // fragment.
        requestData.put("PageStart",pStart);
        requestData.put("PageSize", pSize);
        reqParam.put("RequestData",requestData);

        // The tag is passed through so the callbacks can tell a fresh load from a next page.
        WebApiHandler.getInstance().GetClosingStock(reqParam, tag, this);
    }

    private void handleResponce(Object response, int tag) throws JSONException {

        getParent().setHeader(filterData.getDisplayDate());
        // Only a fresh load replaces the data; a next page (tag 1) appends its rows to the ones
        // already there.
        if(tag==0){
            filteredStocks.clear();
            allStocks.clear();
        }

        JSONObject jsonObject=(JSONObject)response;
        // count is the server's total number of matching rows, not the size of this page, and
        // onNext turns it into a page limit.
        pCount=jsonObject.optInt("count",0);
        JSONArray dataArray=jsonObject.getJSONArray("data");

        for(int i=0;i<dataArray.length();i++){
            JSONObject dataObject=dataArray.getJSONObject(i);

            // optString gives an empty string for a missing field, so a row with no Quantity shows
            // blank instead of failing.
            SoceityClosingCashStock sd=new SoceityClosingCashStock(
                    dataObject.optString("ItemCode"),
                    dataObject.optString("ItemName"),
                    dataObject.optString("Quantity"),
                    "",
                    "",0);

            filteredStocks.add(sd);
            allStocks.add(sd);
        }

        // Paging is switched on only when the total exceeds 10 rows, e.g. count 25 enables it
        // while count 8 leaves it off; this branch never switches it off.
        if(pCount>10){
            listView.setPullToNextEnable(true);
        }

        if(filteredStocks.size()>0){
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }else{
            listView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onNext() {
        try{
            pStart++;
            // getPageCount turns the total into a page limit; once pStart reaches it, the list is
            // marked as exhausted.
            if (pStart < getPageCount(pCount)) {
                if (Internet.isNetworkConnected(getActivity())) {
                    getSocietyClosingStock(filterData, 1);
                } else {
                    // Undoing the increment keeps pStart on the last page actually loaded, so the
                    // next pull tries the same page again.
                    pStart--;
                    GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
                }
            } else {
                listView.setPullToNextEnable(false);
                GlobalUtils.getInstance().showToast("No More Data Available");
                isNoMoreData=true;
            }
        }catch (Exception e){
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    @Override
    public void onPrevious() {
    }

    public class SCCAdapter extends BaseAdapter{

        LayoutInflater inflater;

        public SCCAdapter(Context context){
            inflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return filteredStocks.size();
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

            SCCHolder holder;
            View view;

            // Recycled rows reuse the views cached in their holder, so inflate and findViewById
            // run only for new rows.
            if(convertView==null){
                holder=new SCCHolder();
                view=inflater.inflate(R.layout.item_society_closing_cash, null);
                holder.nameText=(AppText)view.findViewById(R.id.tvItem_SName);
                holder.codeText=(AppText)view.findViewById(R.id.tvItem_SCode);
                holder.amountText=(AppText)view.findViewById(R.id.tvItem_Amount);
                holder.itemRow=(TableRow)view.findViewById(R.id.item_row);

                view.setTag(holder);

            }else{
                view=convertView;
                holder=(SCCHolder)view.getTag();
            }

            SoceityClosingCashStock sd=filteredStocks.get(position);
            holder.codeText.setText(sd.code);
            holder.nameText.setText(sd.name);
            holder.amountText.setText(sd.amount);

            // Rows alternate colors by position, so row 0 uses evenColor and row 1 uses oddColor,
            // also after filtering changes positions.
            holder.itemRow.setBackgroundColor(GlobalUtils.getInstance()
                    .getColorFromResource(getResources(), position % 2 == 0 ? R.color.evenColor : R.color.oddColor));

            return view;
        }

        public void filter(String text) {
            // filteredStocks is rebuilt from allStocks on every call, so each keystroke filters
            // the full set and not the last result.
            filteredStocks.clear();
            if (text.length() == 0) {
                filteredStocks.addAll(allStocks);
                // With fewer than 10 rows, e.g. 7, or once the last page has been loaded, paging
                // stays off after the search is cleared.
                if(isNoMoreData||filteredStocks.size()<10) listView.setPullToNextEnable(false); else listView.setPullToNextEnable(true);
            }else{
                // Paging is off while a search is active, since new pages would not be filtered.
                listView.setPullToNextEnable(false);
                for (int i=0;i<allStocks.size();i++) {
                    SoceityClosingCashStock sd = allStocks.get(i);
                    String code=sd.code;
                    // Matching is case-insensitive in the default locale and checks the name
                    // first; else-if adds a row once even when both name and code match, e.g. "ri"
                    // finds "Rice". The query is trimmed, so " " acts as an empty string and
                    // matches every row while paging stays off.
                    if (sd.name.toLowerCase(Locale.getDefault()).contains(text.trim().toLowerCase(Locale.getDefault()))) {
                        filteredStocks.add(sd);
                    }else if (code.toLowerCase(Locale.getDefault()).contains(text.trim().toLowerCase(Locale.getDefault()))) {
                        filteredStocks.add(sd);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Holds the four row views found at inflation, stored as the row's tag for reuse by
         * getView.
         */
        class SCCHolder{
            AppText codeText;
            AppText nameText;
            AppText amountText;
            TableRow itemRow;
        }
    }
}
