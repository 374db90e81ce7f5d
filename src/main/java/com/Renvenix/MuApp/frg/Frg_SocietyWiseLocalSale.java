/*
 * Shows a paged list of per-society local sales, where each society can have a cow, a buffalo and
 * a mix row, and can request chart data for one society. On creation, on company change and on
 * filter click, a filter dialog opens; its OK calls getSocietyWiseLocalSale with pullType 0. That
 * method resets paging and posts the request, passing the pull type as the request id. Replies
 * come back through onSuccess, onFailed or onError keyed by that id. Ids 0 and 1 fill saleList,
 * which the inner adapter reads directly, and REQ_CHART goes to handleChartResponce. Pulling the
 * list calls onNext, which advances pStart before requesting; any failure steps it back.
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
import android.widget.TableRow;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.FilterData;
import com.Renvenix.MuApp.classes.FilterDialogConfig;
import com.Renvenix.MuApp.classes.LiveMilkChartData;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.classes.SocietyWiseLocalSale;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.webapi.New_ResponseParser;
import com.Renvenix.MuApp.webapi.WebApiHandler;
import com.Renvenix.MuApp.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frg_SocietyWiseLocalSale extends BaseFragment implements
		XListView.OnPullListner {
	
	/**
	 * Request id for the chart call, kept apart from 0 (first page) and 1 (next page) so the
	 * callbacks can route replies by id.
	 */
	private static final int REQ_CHART = 501;
	
	SocietyWiseLocalSale lastSale;
	/**
	 * Sent as LastSendSocietyId so the server continues after this society; 0 means a fresh first
	 * page.
	 */
	private int lastSendSocietyId = 0;
	XListView listView;

	AppText societyNameText, startTimeText, endTimeText, srNoText, talukaText,
			dateText, percentageText, shiftText;

	/**
	 * Shared with the adapter: handleResponce appends to it and getView reads it by position.
	 */
	ArrayList<SocietyWiseLocalSale> saleList;
	SoceityWiseLocalSaleAdapter adapter;
	
	Map<String, String> chartParams;

	FilterDialogConfig filterConfig;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Paging counters from BaseFragment are reset each time the view is built.
		pStart = 0;
		pCount = 0;
		filterConfig = new FilterDialogConfig(true, true, true, true, true);

		View view = inflater.inflate(R.layout.frg_society_wise_local_sale,
				null);
		
		societyNameText = (AppText) view.findViewById(R.id.tvSocietyName);
		startTimeText = (AppText) view.findViewById(R.id.tvStartTime);
		endTimeText = (AppText) view.findViewById(R.id.tvEndTime);
		srNoText = (AppText) view.findViewById(R.id.tvSrNo);
		talukaText = (AppText) view.findViewById(R.id.tvTaluka);
		dateText = (AppText) view.findViewById(R.id.tvDate);
		percentageText = (AppText) view.findViewById(R.id.tvPercentage);
		shiftText = (AppText) view.findViewById(R.id.tvShift);

		saleList = new ArrayList<>();
		adapter = new SoceityWiseLocalSaleAdapter(
				getActivity().getApplicationContext());

		listView = (XListView) view.findViewById(R.id.listview);

		// Stays hidden until handleResponce has at least one row to show.
		listView.setVisibility(View.INVISIBLE);
		// Only forward paging is used; onPrevious is empty.
		listView.setPullToNextEnable(true);
		listView.setPullToPrevEnable(false);
		listView.setXListViewListener(this);

		listView.setAdapter(adapter);
		
		initText();

		// Nothing loads until the user confirms; onCancel leaves the list empty.
		showFilterDataDialog(true, filterConfig, new onDilaogClick() {
			
			@Override
			public void onOk(FilterData data) {
				try {
					filterData = data;
					getSocietyWiseLocalSale(filterData, 0);
				} catch (Exception e) {
					GlobalUtils.getInstance().logStackTrace(e);
				}
			}
			
			@Override
			public void onCancel() {
			}
		});

		return view;
	}

	/**
	 * The header reuses the column views with sale labels; the "Type" column holds C, B or M in
	 * each item row.
	 */
	private void initText() {
		
		societyNameText.setText("Society");
		srNoText.setText("Type");
		talukaText.setText("Customer");
		dateText.setText("Qty");
		percentageText.setText("( % )");
		shiftText.setText("Amount");
	}

	
	/**
	 * Exceptions from parsing are printed and not rethrown, so a bad reply leaves whatever rows
	 * were already added.
	 */
	@Override
	public void onSuccess(Object responce, int id) {
		// 0: first page, 1: next page
		switch (id) {
		case 0:
		case 1:
			try {
				handleResponce(responce, id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case REQ_CHART:
		try {
			handleChartResponce(responce);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	}

	@Override
	public void onFailed(String errorMsg, int errorCode, int id) {
		// A failed next page is asked again on the next pull.
		if (id == 1)
			pStart--;
		// A data-not-found reply on the first page shows a message, and on a later page shows a
		// toast; both turn paging off because the list end is reached. Other errors go to the
		// parent, except chart failures.
		if (id == 0 && errorCode == New_ResponseParser.SC_DATANOTFOUND) {
			showMsg(errorMsg);
			listView.setPullToNextEnable(false);
		} else if (id == 1 && errorCode == New_ResponseParser.SC_DATANOTFOUND) {
			GlobalUtils.getInstance().showToast("No more data available");
			listView.setPullToNextEnable(false);
		}else if(id == REQ_CHART){
			showMsg("Unable to find chart data.");
		} else {
			getParent().showMsg(errorMsg);
		}
	}

	@Override
	public void onError(String msg, int errCode, int id) {
		// Same rollback as onFailed, so a failed next page is asked again on the next pull.
		if (id == 1)
			pStart--;
		super.onError(msg, errCode, id);
	}

	/**
	 * pullType 0 starts at page 0 with no last society and clears the list on screen at once.
	 * pullType 1 takes the societyId of the last loaded row, so saleList must be non-empty then.
	 * The caller must already have advanced pStart.
	 */
	private void getSocietyWiseLocalSale(FilterData filterData, int pullType)
			throws JSONException {
		
		if (pullType == 0) {
			pStart = 0;
			 lastSendSocietyId = 0;
			saleList.clear();
			adapter.notifyDataSetChanged();
		} else {
			lastSendSocietyId = saleList.get(saleList.size() - 1).societyId;
		}

		reqParam = new JSONObject();
		reqParam = new JSONObject();
		// The society and IOS go in the outer object, while paging and filter values go in the
		// nested RequestData.
		reqParam.put("SocietyId", filterData.societyId);
		reqParam.put("IOS", filterData.isOldSociety);

		requestData = new JSONObject();
		requestData.put("LastSendSocietyId", lastSendSocietyId);
		requestData.put("Shift", filterData.fromShiftId);
		requestData.put("itemId", filterData.animalId);
		requestData.put("TransactionDate", filterData.getAPIDate());
		requestData.put("PageSize", pSize);
		requestData.put("PageStart", pStart);
	
		reqParam.put("RequestData", requestData);

		// pullType doubles as the request id, so the reply reaches onSuccess or onFailed as 0 or
		// 1.
		WebApiHandler.getInstance().GetLocalSalesData(reqParam, pullType, this);
		
	}
	
	/**
	 * Builds a chart request for one society and item, using the current filter's shift and date,
	 * so filterData must be set. The reply arrives under REQ_CHART.
	 */
	private void getSocietyWiseMilkCollectionChart(int itemId ,int societyId, int ios) throws JSONException {
		
		reqParam = new JSONObject();
		reqParam.put("SocietyId", societyId);
		reqParam.put("IOS", ios);

		requestData = new JSONObject();
		requestData.put("Shift", filterData.fromShiftId);
		requestData.put("itemId", itemId);
		requestData.put("TransactionDate", filterData.getAPIDate());

		reqParam.put("RequestData", requestData);
		
		WebApiHandler.getInstance().GetSocietyWiseLiveMilkCollectionChart(reqParam,REQ_CHART, this);
		
	}

	private void handleResponce(Object responce, int pullType)
			throws JSONException {

		// The header is rewritten on every reply from the filter's display date and shift name.
		getParent().setHeader(
				filterData.getDisplayDate() + " " + filterData.fromShiftName);

		// The list was already cleared at request time; paging stays off until the page size below
		// is checked.
		if (pullType == 0) {
			saleList.clear();
			listView.setPullToNextEnable(false);
		}

		SocietyWiseLocalSale sale;
		JSONObject jobj;
		JSONArray ary = (JSONArray) responce;
		for (int i = 0; i < ary.length(); i++) {

			jobj = ary.getJSONObject(i);

			// A missing farmer count defaults to "0", which hides that row in the adapter; other
			// missing text fields become empty.
			sale = new SocietyWiseLocalSale(jobj.optInt("SocietyId", 0),
					jobj.optString("SocietyName", ""),
					jobj.optString("CowFarmerCount", "0"),
					jobj.optString("CowLocalSalesQty", ""),
					jobj.optString("CowAmount", ""),
					jobj.optString("CowLocalSalePercentage", ""),
					jobj.optString("BuffFamerCount", "0"),
					jobj.optString("BuffLocalSalesQty", ""),
					jobj.optString("BuffAmount", ""),
					jobj.optString("BuffLocalSalePercentage", ""),
					jobj.optString("MixFarmerCount", "0"),
					jobj.optString("MixLocalSalesQty", ""),
					jobj.optString("MixAmount", ""),
					jobj.optString("MixLocalSalePercentage", ""),
					jobj.optInt("IOS", 0));

			lastSale = sale;
			saleList.add(sale);
		}

		if (saleList.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();

			// A page with fewer than 10 rows is treated as the last one. For example, 7 rows turn
			// paging off and 10 rows allow another pull.
			if (ary.length() < 10) {
				listView.setPullToNextEnable(false);
			} else {
				listView.setPullToNextEnable(true);
			}
		} else {
			// Reached only when the whole list is empty, so the list is hidden again.
			listView.setPullToNextEnable(false);
			listView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Each array element becomes a chart point; Fat, Snf and Liter go through valueOrDefault with
	 * "0.0" before Float.parseFloat. An empty array shows a message instead of the dialog.
	 */
	private void handleChartResponce(Object responce)
			throws JSONException {

		JSONObject jobj;
		JSONArray ary = (JSONArray) responce;
		
		ArrayList<LiveMilkChartData> chartData = new ArrayList<LiveMilkChartData>();
		
		for (int i = 0; i < ary.length(); i++) {

			jobj = ary.getJSONObject(i);

			chartData.add(new LiveMilkChartData(
					jobj.optString("Date", ""),
					Float.parseFloat(valueOrDefault(jobj.optString("Fat", "0.0"),"0.0")),
					Float.parseFloat(valueOrDefault(jobj.optString("Snf", "0.0"),"0.0")),
					Float.parseFloat(valueOrDefault(jobj.optString("Liter", "0.0"),"0.0"))));
			
		}
		
		if(chartData.size() == 0){
			showMsg("Unable to find chart data.");
		}else{
			showMilkGraphDialog(chartData, chartParams);
		}
	}

	/**
	 * getItem returns null and getItemId returns 0, so rows can only be reached through saleList
	 * itself.
	 */
	public class SoceityWiseLocalSaleAdapter extends BaseAdapter {

		LayoutInflater inflater ;

		public SoceityWiseLocalSaleAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return saleList.size();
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
		public View getView(int position, View convertView, ViewGroup parent)
				{
			SWMCHolder holder;
			View view = null;

			// Inflates and looks up the views once, then caches them in the tag; a recycled view
			// reuses its holder.
			if (convertView == null) {

				holder = new SWMCHolder();
				view = inflater.inflate(R.layout.item_society_wise_local_sale, null);

				holder.line1Layout = (RelativeLayout) view.findViewById(R.id.line);
				holder.line2Layout = (RelativeLayout) view.findViewById(R.id.line2);

				holder.cowRowLayout = (LinearLayout) view.findViewById(R.id.lvRow1);
				holder.buffRowLayout = (LinearLayout) view.findViewById(R.id.lvRow2);
				holder.mixRowLayout = (LinearLayout) view.findViewById(R.id.lvRow3);

				holder.societyText = (AppText) view.findViewById(R.id.tvItem_Society);
				holder.cowCBText = (AppText) view.findViewById(R.id.tvItem_CowCB);
				holder.cowFarmerText = (AppText) view.findViewById(R.id.tvItem_CowFarmer);
				holder.cowQtyText = (AppText) view.findViewById(R.id.tvItem_CowQty);
				holder.cowFatText = (AppText) view.findViewById(R.id.tvItem_CowFat);
				holder.cowAmountText = (AppText) view.findViewById(R.id.tvItem_CowAmount);

				holder.buffCBText = (AppText) view.findViewById(R.id.tvItem_BuffCB);
				holder.buffFarmerText = (AppText) view.findViewById(R.id.tvItem_BuffFarmer);
				holder.buffQtyText = (AppText) view.findViewById(R.id.tvItem_BuffQty);
				holder.buffFatText = (AppText) view.findViewById(R.id.tvItem_BuffFat);
				holder.buffAmountText = (AppText) view.findViewById(R.id.tvItem_BuffAmount);

				holder.mixCBText = (AppText) view.findViewById(R.id.tvItem_CB_Row3);
				holder.mixFarmerText = (AppText) view.findViewById(R.id.tvItem_Farmer__Row3);
				holder.mixQtyText = (AppText) view.findViewById(R.id.tvItem_Qty_Row3);
				holder.mixFatText = (AppText) view.findViewById(R.id.tvItem_Fat_Row3);
				holder.mixAmountText = (AppText) view.findViewById(R.id.tvItem_Amount_Row3);

				holder.itemRow = (TableRow) view.findViewById(R.id.item_row);

				view.setTag(holder);

			} else {

				view = convertView;
				holder = (SWMCHolder) view.getTag();
			}

			SocietyWiseLocalSale sale = saleList.get(position);

			holder.societyText.setText(sale.societyName);

			// A recycled view may carry the previous row's visibility, so every optional row and
			// separator is hidden first. The helpers then show only what applies.
			holder.line1Layout.setVisibility(View.GONE);
			holder.line2Layout.setVisibility(View.GONE);
			holder.cowRowLayout.setVisibility(View.GONE);
			holder.buffRowLayout.setVisibility(View.GONE);
			holder.mixRowLayout.setVisibility(View.GONE);

			showHideCowRow(holder, sale);
			showHideBuffRow(holder, sale);
			
			// The mix row appears only for a company flagged isDPU; otherwise it stays GONE from
			// the reset above.
			if(GlobalUtils.getInstance().getSelectedCompany().isDPU){
				showHideMixRow(holder, sale);	
			}

			// Alternating background: position 0 gets evenColor, position 1 gets oddColor, and so
			// on.
			holder.itemRow.setBackgroundColor(GlobalUtils
					.getInstance()
					.getColorFromResource(
							getResources(),
							(position % 2 == 0 ? R.color.evenColor
									: R.color.oddColor)));

			return view;
		}
	}

	/**
	 * The row shows whenever the farmer count text is anything other than exactly "0", because the
	 * comparison is on the string and not the number.
	 */
	public void showHideCowRow(SWMCHolder holder, SocietyWiseLocalSale sale) {

		if (!sale.cowFarmer.equals("0")) {

			holder.cowRowLayout.setVisibility(View.VISIBLE);
			holder.cowCBText.setText("C");
			holder.cowFarmerText.setText(sale.cowFarmer);
			holder.cowQtyText.setText(sale.cowQty);
			holder.cowFatText.setText(sale.cowPercentage);
			holder.cowAmountText.setText(sale.cowAmount);

		} else {

			holder.cowRowLayout.setVisibility(View.GONE);
		}

	}

	public void showHideBuffRow(SWMCHolder holder, SocietyWiseLocalSale sale) {
		if (!sale.buffFarmer.equals("0")) {

			holder.buffRowLayout.setVisibility(View.VISIBLE);
			holder.buffCBText.setText("B");
			holder.buffFarmerText.setText(sale.buffFarmer);
			holder.buffQtyText.setText(sale.buffQty);
			holder.buffFatText.setText(sale.buffPercentage);
			holder.buffAmountText.setText(sale.buffAmount);

			// Separator line1 sits between the cow and buffalo rows, so it shows only when both
			// rows are present.
			if (!sale.cowFarmer.equals("0")) {
				holder.line1Layout.setVisibility(View.VISIBLE);
			} else {
				holder.line1Layout.setVisibility(View.GONE);
			}

		} else {

			holder.buffRowLayout.setVisibility(View.GONE);
			holder.line1Layout.setVisibility(View.GONE);
		}
	}

	public void showHideMixRow(SWMCHolder holder, SocietyWiseLocalSale sale) {

		if (!sale.mixFarmer.equals("0")) {

			holder.mixRowLayout.setVisibility(View.VISIBLE);
			holder.mixCBText.setText("M");
			holder.mixFarmerText.setText(sale.mixFarmer);
			holder.mixQtyText.setText(sale.mixQty);
			holder.mixFatText.setText(sale.mixPercentage);
			holder.mixAmountText.setText(sale.mixAmount);

			// Separator line2 shows above the mix row when at least one of the cow or buffalo rows
			// is present. For example, buffalo only with mix still shows it.
			if (sale.cowFarmer.equals("0") && sale.buffFarmer.equals("0")) {
				holder.line2Layout.setVisibility(View.GONE);
			} else {
				holder.line2Layout.setVisibility(View.VISIBLE);
			}

		} else {

			holder.mixRowLayout.setVisibility(View.GONE);
			holder.line2Layout.setVisibility(View.GONE);

		}

	}

	/**
	 * Cached child views of one list item, stored in the item view's tag.
	 */
	class SWMCHolder {

		LinearLayout cowRowLayout, buffRowLayout, mixRowLayout;

		RelativeLayout line1Layout, line2Layout;

		AppText societyText, cowCBText, cowFarmerText, cowQtyText,
				cowFatText, cowAmountText, buffCBText, buffFarmerText,
				buffQtyText, buffFatText, buffAmountText, mixCBText,
				mixFarmerText, mixQtyText, mixFatText, mixAmountText;

		TableRow itemRow;
	}

	@Override
	public void onCompanyChange() {
		super.onCompanyChange();
		
		// Switching company drops the old filter and rows, turns paging off and resets the header
		// to the menu name, then asks for a new filter.
		filterData = null;
		listView.setPullToNextEnable(false);

		parent.setHeader(Menus.SocietyWiseLocalSale.getName());

		if (adapter != null && saleList != null) {
			saleList.clear();
			adapter.notifyDataSetChanged();
		}
		
		showFilterDataDialog(true, filterConfig, new onDilaogClick() {
			
			@Override
			public void onOk(FilterData data) {
				try {
					filterData = data;
					getSocietyWiseLocalSale(filterData, 0);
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
		// OK reloads from page 0 and keeps paging off until the reply sets it. Cancel reapplies
		// the list's own mEnablePullLoad flag.
		showFilterDataDialog(true, filterConfig, new onDilaogClick() {
			
			@Override
			public void onOk(FilterData data) {
				try {
					filterData = data;
					getSocietyWiseLocalSale(filterData, 0);
					listView.setPullToNextEnable(false);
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
	public void onNext() {

		try {
			if (Internet.isNetworkConnected(getActivity())) {
				// pStart is advanced before the request so it carries the new page number;
				// onFailed and onError step it back. When offline, nothing is sent and pStart is
				// unchanged.
				pStart++;
				getSocietyWiseLocalSale(filterData, 1);
			} else {
				GlobalUtils.getInstance().showToast(
						getString(R.string.error_internet));
			}
		} catch (Exception e) {
			GlobalUtils.getInstance().logStackTrace(e);
		}
	}

	@Override
	public void onPrevious() {

	}
}
