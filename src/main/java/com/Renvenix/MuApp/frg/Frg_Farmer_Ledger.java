/*
 * Shows a paginated farmer ledger report. A filter dialog collects society, animal, shifts, a date
 * range and a mandatory farmer code, and each OK requests page zero through WebApiHandler. Results
 * come back in onSuccess, onFailed or onError with a mode: 0 for a fresh search, 1 for a next page
 * triggered by pulling the XListView. handleResponce appends rows to farmerLedgers, which
 * DataAdapter renders, and decides whether more pulls are allowed by comparing the rows loaded
 * with the server's total count. The page index pStart is advanced before a next-page request and
 * stepped back when that request fails.
 */
package com.Renvenix.MuApp.frg;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.FarmerLedger;
import com.Renvenix.MuApp.classes.FilterData;
import com.Renvenix.MuApp.classes.FilterDialogConfig;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.InputFilterMinMax;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.utils.PSDateUtil;
import com.Renvenix.MuApp.webapi.New_ResponseParser;
import com.Renvenix.MuApp.webapi.WebApiHandler;
import com.Renvenix.MuApp.widget.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frg_Farmer_Ledger extends BaseFragment implements XListView.OnPullListner {

    XListView ledgerListView;
    DataAdapter ledgerAdapter;
    ArrayList<FarmerLedger> farmerLedgers;
    /**
     * Holds only the last row built by handleResponce.
     */
    FarmerLedger selectedLedger;
    /**
     * Built once in onCreateView and reused by all three filter dialogs.
     */
    FilterDialogConfig filterConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Paging state restarts from zero whenever the view is recreated.
        pStart =0; pCount =0;
        View view = inflater.inflate(R.layout.frg_farmer_ledger, null);
        filterConfig = new FilterDialogConfig();
        filterConfig.society = true;
        filterConfig.animal = true;
        filterConfig.fromShift = true;
        filterConfig.toShift = true;
        filterConfig.toFromDate = true;
        filterConfig.inputField = true;
        // The farmer code must be a number from 0 to 99999 and at most 5 characters long.
        filterConfig.inputFilters = new InputFilter[]{new InputFilterMinMax("0", "99999"), new InputFilter.LengthFilter(5)};
        filterConfig.isInputFieldMadatory = true;
        filterConfig.inputTitle = "Farmer Code";
        filterConfig.inputHint = "Enter farmer code";
        filterConfig.validateFutureDate = true;
        filterConfig.isAnimalAll = true;
        farmerLedgers = new ArrayList<>();
        ledgerAdapter = new DataAdapter(getActivity().getApplicationContext());
        ledgerListView = (XListView) view.findViewById(R.id.listview);
        // Hidden until a response contains rows; only next-page pulls are enabled, never
        // previous-page pulls.
        ledgerListView.setVisibility(View.INVISIBLE);
        ledgerListView.setPullToNextEnable(true);
        ledgerListView.setPullToPrevEnable(false);
        ledgerListView.setXListViewListener(this);
        ledgerListView.setAdapter(ledgerAdapter);

        // The filter dialog opens at once; nothing loads until OK, and Cancel leaves the list
        // empty and hidden.
        showFilterDialog(filterConfig, new onDilaogClick() {

            @Override
            public void onOk(FilterData resultFilterData) {
                try {

                    filterData = resultFilterData;
                    getFarmerLedger(filterData, 0);
                } catch (Exception ex) {
                    GlobalUtils.getInstance().logStackTrace(ex);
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

        filterData = null;
        ledgerListView.setPullToNextEnable(false);
        parent.setHeader(Menus.Farmer_Ledger.getName());
        // Guarded because the adapter and list are created only in onCreateView.
        if(ledgerAdapter!=null && farmerLedgers!=null){
            farmerLedgers.clear();
            ledgerAdapter.notifyDataSetChanged();
        }

        showFilterDialog(filterConfig, new onDilaogClick() {

            @Override
            public void onOk(FilterData resultFilterData) {
                try {

                    filterData = resultFilterData;
                    getFarmerLedger(filterData, 0);
                } catch (Exception ex) {
                    GlobalUtils.getInstance().logStackTrace(ex);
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
        showFilterDialog(filterConfig, new onDilaogClick() {

            @Override
            public void onOk(FilterData resultFilterData) {
                try {

                    filterData = resultFilterData;
                    getFarmerLedger(filterData, 0);
                    // Paging stays off until handleResponce decides again from the new response.
                    ledgerListView.setPullToNextEnable(false);
                } catch (Exception ex) {
                    GlobalUtils.getInstance().logStackTrace(ex);
                }
            }

            @Override
            public void onCancel() {
                // Cancelling keeps the current results and re-applies the list's mEnablePullLoad
                // flag.
                ledgerListView.setPullToNextEnable(ledgerListView.mEnablePullLoad);
            }
        });
    }

    @Override
    public void onSuccess(Object response, int mode) {

        // Responses for any mode other than 0 or 1 are ignored.
        if (mode == 0 || mode == 1) {
            try {
                handleResponce(response, mode);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onFailed(String msg, int errorCode, int mode) {
        // A failed next page is asked again on the next pull.
        if (mode == 1)
            pStart--;
        // SC_DATANOTFOUND means the first page was empty (mode 0) or the previous page was the
        // last (mode 1); either way paging stops. Other failures are shown through the parent.
        if (mode == 0 && errorCode == New_ResponseParser.SC_DATANOTFOUND) { //No Data
            showMsg(msg);
            ledgerListView.setPullToNextEnable(false);
        } else if (mode == 1 && errorCode == New_ResponseParser.SC_DATANOTFOUND) { //No More Data
            GlobalUtils.getInstance().showToast("No more data available");
            ledgerListView.setPullToNextEnable(false);
        } else {
            getParent().showMsg(msg);
        }
    }

    @Override
    public void onError(String msg, int errCode, int mode) {
        // Same rollback as in onFailed, so the next pull retries the page whose request errored.
        if (mode == 1)
            pStart--;
        super.onError(msg, errCode, mode);
    }

    @Override
    public void onNext() {
        try {
            // pStart is advanced only when online, so an offline pull leaves the page index
            // unchanged.
            if (Internet.isNetworkConnected(getActivity())) {
                pStart = pStart + 1;
                getFarmerLedger(filterData, 1);
            } else {
                GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
            }
        } catch (Exception ex) {
            GlobalUtils.getInstance().logStackTrace(ex);
        }
    }

    @Override
    public void onPrevious() {

    }

    /**
     * Mode 0 starts over at page 0 and empties the list before sending; mode 1 keeps the rows and
     * uses the pStart already advanced by onNext. Society fields sit at the top level of reqParam
     * and the filter fields in its nested RequestData. Dates are converted from day-month-year to
     * month-day-year order.
     */
    private void getFarmerLedger(FilterData filterData, int mode) throws JSONException {
        if (mode == 0) {
            pStart = 0;
            farmerLedgers.clear();
            ledgerAdapter.notifyDataSetChanged();
        }
        reqParam = new JSONObject();
        reqParam.put("SocietyId", filterData.societyId);
        reqParam.put("IOS", filterData.isOldSociety);
        requestData = new JSONObject();
        requestData.put("FromShift", filterData.fromShiftId);
        requestData.put("ToShift", filterData.toShiftId);
        requestData.put("FromDate", PSDateUtil.getInstance().getFormatedDateFromString(filterData.fromDate, "dd-MM-yyyy", "MM-dd-yyyy"));
        requestData.put("ToDate", PSDateUtil.getInstance().getFormatedDateFromString(filterData.toDate, "dd-MM-yyyy", "MM-dd-yyyy"));
        requestData.put("itemId", filterData.animalId);
        requestData.put("FarmerCode", filterData.searchText);
        requestData.put("PageSize", pSize);
        requestData.put("PageStart", pStart);
        reqParam.put("RequestData", requestData);
        WebApiHandler.getInstance().GetFarmerLedgerReport(reqParam, mode, this);
    }

    /**
     * Mode 0 clears the list again, so a fresh search never shows rows from an earlier one. pCount
     * is the server's total row count and is 0 when the response lacks it.
     */
    private void handleResponce(Object response, int mode) throws JSONException {
        if(mode==0) {
            farmerLedgers.clear();
            ledgerListView.setPullToNextEnable(false);
        }
        JSONObject resObj = (JSONObject) response;
        JSONArray resArray = resObj.getJSONArray("data");
        pCount = resObj.optInt("count", 0);
        String code = "", name = "";
        for (int i = 0; i < resArray.length(); i++) {
            JSONObject dataObj = resArray.getJSONObject(i);
            // The header takes the code and name from the first row with a non-empty FarmerCode;
            // if every code is empty, both stay empty.
            if(code.isEmpty()) {
                code = dataObj.optString("FarmerCode", "");
                name = dataObj.optString("FarmerName", "");

            }
            selectedLedger = new FarmerLedger(
                    dataObj.optString("Date", ""),
                    dataObj.optString("Shift", ""),
                    dataObj.optString("MilkType", ""),
                    dataObj.optString("Qty", ""),
                    dataObj.optString("Fat", ""),
                    dataObj.optString("Snf", ""),
                    dataObj.optString("Rate", ""),
                    dataObj.optString("Amount", ""));
            farmerLedgers.add(selectedLedger);

        }
        // The header is set only for a fresh search, not for later pages.
        if(mode==0){
            getParent().setHeader(code +" - "+name);
        }

        if (farmerLedgers.size() > 0) {
            ledgerListView.setVisibility(View.VISIBLE);
            ledgerAdapter.notifyDataSetChanged();
            // Example: with pCount 25, the first page returns 10 rows; 10 >= 10 and 10 != 25, so
            // pulling stays on. After a third page returns 5 rows, 5 < 10 turns it off. Any page
            // shorter than 10 rows stops paging.
            if(resArray.length()>=10 && farmerLedgers.size()!=pCount) ledgerListView.setPullToNextEnable(true);
            else ledgerListView.setPullToNextEnable(false);
        } else {
            ledgerListView.setPullToNextEnable(false);
            ledgerListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Caches one row's text views so a recycled row skips findViewById.
     */
    class ViewHolder {

        AppText dateText;
        AppText shiftText;
        AppText milkTypeText;
        AppText fatText;
        AppText snfText;
        AppText qtyText;
        AppText rateText;
        AppText amountText;
    }

    /**
     * Reads farmerLedgers directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    public class DataAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public DataAdapter(Context context) {

            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return farmerLedgers.size();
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
        public View getView(final int position,View convertView, ViewGroup parent) {
            View newView = convertView;
            ViewHolder holder;
            // A new row is inflated and its holder stored as the view's tag; a recycled row reuses
            // the holder from its tag.
            if (convertView == null) {
                holder = new ViewHolder();

                newView = inflater.inflate(R.layout.item_farmer_ledger, null);

                holder.dateText = (AppText) newView.findViewById(R.id.tvItem_Date);
                holder.shiftText = (AppText) newView.findViewById(R.id.tvItem_Shift);
                holder.milkTypeText = (AppText) newView.findViewById(R.id.tvItem_Type);
                holder.fatText = (AppText) newView.findViewById(R.id.tvItem_Fat);
                holder.snfText = (AppText) newView.findViewById(R.id.tvItem_Snf);
                holder.qtyText = (AppText) newView.findViewById(R.id.tvItem_Qty);
                holder.rateText = (AppText) newView.findViewById(R.id.tvItem_Rate);
                holder.amountText = (AppText) newView.findViewById(R.id.tvItem_Amount);

                newView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            FarmerLedger farmerLedger = farmerLedgers.get(position);

            holder.dateText.setText(farmerLedger.date);
            holder.shiftText.setText(farmerLedger.shift);
            holder.milkTypeText.setText(farmerLedger.milkType);
            holder.fatText.setText(farmerLedger.fat);
            holder.snfText.setText(farmerLedger.snf);
            holder.qtyText.setText(farmerLedger.qty);
            holder.rateText.setText(farmerLedger.rate);
            holder.amountText.setText(farmerLedger.amount);

            // Even positions get evenColor and odd positions oddColor; the color is set on every
            // bind because rows are recycled.
            int colorResId = (position % 2 == 0) ? R.color.evenColor : R.color.oddColor;
            int color = GlobalUtils.getInstance().getColorFromResource(getResources(), colorResId);
            newView.setBackgroundColor(color);

            return newView;
        }
    }
}
