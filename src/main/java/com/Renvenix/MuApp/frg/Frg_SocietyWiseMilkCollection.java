/*
 * Shows a paged list of live milk collection per society for the date and shift picked in a filter
 * dialog, plus a chart of fat, SNF and litres for one milk type of a society. A filter OK sends
 * request code 0, which starts the list afresh; each pull to the next page raises pStart and sends
 * code 1, which appends; a graph icon sends REQ_CHART. onSuccess, onFailed and onError route on
 * that code, and handleResponce uses the size of each page to decide whether more pulls are
 * allowed. The adapter reads the shared societies list, and the icon click handlers leave
 * chartParams for handleChartResponce to hand to the graph dialog.
 */
package com.Renvenix.MuApp.frg;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.FilterData;
import com.Renvenix.MuApp.classes.FilterDialogConfig;
import com.Renvenix.MuApp.classes.LiveMilkChartData;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.classes.SoceityWiseMilkCollection;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.webapi.New_ResponseParser;
import com.Renvenix.MuApp.webapi.WebApiHandler;
import com.Renvenix.MuApp.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frg_SocietyWiseMilkCollection extends BaseFragment implements XListView.OnPullListner {
	/**
	 * Request code for chart calls, kept apart from 0 (first page) and 1 (next page) so onSuccess
	 * and onFailed can tell the three kinds of response apart.
	 */
	private final static int REQ_CHART = 501;

	XListView listView;
	SoceityWiseMilkCollectionAdapter adapter;
	ArrayList<SoceityWiseMilkCollection> societies;
	/**
	 * Sent as LastSendSocietyId; it stays 0 for a first page and becomes the society id of the
	 * last loaded row for a next page.
	 */
	private int lastSendSocietyId = 0;
	AppText societyNameText, startTimeText, endTimeText, srNoText, talukaText, dateText, percentageText, shiftText;
	SoceityWiseMilkCollection lastCollection;
	FilterDialogConfig filterConfig;
	/**
	 * Written by a graph icon click and read later by handleChartResponce, so a second click
	 * before the chart arrives replaces the labels shown with the first chart.
	 */
	Map<String, String> chartParams;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inherited paging counters are reset so a recreated view starts again at page 0.
		pStart = 0;
		pCount = 0;
		filterConfig = new FilterDialogConfig(true, true, true, true, true);
		View rootView = inflater.inflate(R.layout.frg_society_wise_milk_collection, null);
		societyNameText = (AppText) rootView.findViewById(R.id.tvSocietyName);
		startTimeText = (AppText) rootView.findViewById(R.id.tvStartTime);
		endTimeText = (AppText) rootView.findViewById(R.id.tvEndTime);
		srNoText = (AppText) rootView.findViewById(R.id.tvSrNo);
		talukaText = (AppText) rootView.findViewById(R.id.tvTaluka);
		dateText = (AppText) rootView.findViewById(R.id.tvDate);
		percentageText = (AppText) rootView.findViewById(R.id.tvPercentage);
		shiftText = (AppText) rootView.findViewById(R.id.tvShift);
		societies = new ArrayList<SoceityWiseMilkCollection>();
		adapter = new SoceityWiseMilkCollectionAdapter(getActivity().getApplicationContext());
		listView = (XListView) rootView.findViewById(R.id.listview);
		// The list stays hidden until handleResponce has at least one row to show.
		listView.setVisibility(View.INVISIBLE);
		listView.setPullToNextEnable(true);
		listView.setPullToPrevEnable(false);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);

		initText();
		// Nothing is loaded until the user confirms the filter; cancelling leaves the list empty
		// and hidden.
		showFilterDataDialog(true, filterConfig, new onDilaogClick() {

			@Override
			public void onOk(FilterData filterData) {

				try {
					Frg_SocietyWiseMilkCollection.this.filterData = filterData;
					getSocietyWiseMilkCollection(Frg_SocietyWiseMilkCollection.this.filterData, 0);

				} catch (Exception e) {
					GlobalUtils.getInstance().logStackTrace(e);
				}

			}

			@Override
			public void onCancel() {

			}
		});

		return rootView;
	}

	/**
	 * Switching company drops the old filter and rows, stops paging and asks for a new filter,
	 * since the loaded rows belong to the previous company.
	 */
	@Override
	public void onCompanyChange() {

		super.onCompanyChange();
		filterData = null;
		listView.setPullToNextEnable(false);
		parent.setHeader(Menus.SocietyWiseMilkCollection.getName());
		if (adapter != null && societies != null) {
			societies.clear();
			adapter.notifyDataSetChanged();
		}

		showFilterDataDialog(true, filterConfig, new onDilaogClick() {

			@Override
			public void onOk(FilterData filterData) {

				try {
					Frg_SocietyWiseMilkCollection.this.filterData = filterData;
					getSocietyWiseMilkCollection(Frg_SocietyWiseMilkCollection.this.filterData, 0);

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
		showFilterDataDialog(true, filterConfig, new onDilaogClick() {

			@Override
			public void onOk(FilterData filterData) {

				try {
					Frg_SocietyWiseMilkCollection.this.filterData = filterData;
					getSocietyWiseMilkCollection(Frg_SocietyWiseMilkCollection.this.filterData, 0);
					// Paging stays off after a new filter until handleResponce sees a full page.
					listView.setPullToNextEnable(false);

				} catch (Exception e) {
					GlobalUtils.getInstance().logStackTrace(e);
				}

			}

			@Override
			public void onCancel() {
				// On cancel the list's own mEnablePullLoad value is applied again, so paging is
				// left as it was before the dialog opened.
				listView.setPullToNextEnable(listView.mEnablePullLoad);

			}
		});
	}

	/**
	 * Sets the column headings above the list; the captions do not follow the view ids, for
	 * example tvSrNo shows "Type" and tvDate shows "Qty".
	 */
	private void initText() {

		societyNameText.setText("Society");
		startTimeText.setText("ST");
		endTimeText.setText("ET");
		srNoText.setText("Type");
		talukaText.setText("Farmer");
		dateText.setText("Qty");
		percentageText.setText("Fat");
		shiftText.setText("Amount");
	}

	/**
	 * Builds the request as an outer object with the society and its IOS flag, and a nested
	 * RequestData with paging, shift, item and date. Code 0 clears the rows and the last id first;
	 * code 1 needs at least one loaded row, since it reads the last row's society id.
	 */
	private void getSocietyWiseMilkCollection(FilterData filterData, int requestCode) throws JSONException {

		if (requestCode == 0) {
			pStart = 0;
			societies.clear();
			lastSendSocietyId = 0;
			adapter.notifyDataSetChanged();
		} else {
			lastSendSocietyId = societies.get(societies.size() - 1).societyId;
		}
		reqParam = new JSONObject();
		reqParam.put("SocietyId", filterData.societyId);
		reqParam.put("IOS", filterData.isOldSociety);
		requestData = new JSONObject();
		requestData.put("LastSendSocietyId", lastSendSocietyId);
		requestData.put("Shift", filterData.fromShiftId);
		requestData.put("itemId", filterData.animalId);
		requestData.put("TransactionDate", filterData.getAPIDate());
		// pSize is inherited; pStart has already been raised by onNext for code 1.
		requestData.put("PageSize", pSize);
		requestData.put("PageStart", pStart);
		reqParam.put("RequestData", requestData);
		WebApiHandler.getInstance().GetSocietyWiseLiveMilkCollection(reqParam, requestCode, this);
	}

	/**
	 * Reuses the shift and date of the current filterData but takes the society, its IOS flag and
	 * the milk type from the tapped row, so filterData must be set before any row can be tapped.
	 */
	private void getSocietyWiseMilkCollectionChart(int mType, int societyId, int isOldSociety) throws JSONException {

		reqParam = new JSONObject();
		reqParam.put("SocietyId", societyId);
		reqParam.put("IOS", isOldSociety);
		requestData = new JSONObject();
		requestData.put("Shift", filterData.fromShiftId);
		requestData.put("itemId", mType);
		requestData.put("TransactionDate", filterData.getAPIDate());
		reqParam.put("RequestData", requestData);
		WebApiHandler.getInstance().GetSocietyWiseLiveMilkCollectionChart(reqParam, REQ_CHART, this);
	}

	/**
	 * Any exception while parsing a response is caught here and only printed, so a bad response
	 * leaves the list as it was.
	 */
	@Override
	public void onSuccess(Object response, int requestCode) {

		try {
			switch (requestCode) {
				case 0:
				case 1:
					handleResponce(response, requestCode);
					break;
				case REQ_CHART:
					handleChartResponce(response);
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onFailed(String errorMsg, int errorCode, int requestCode) {
		// A failed next page is asked again on the next pull.
		if (requestCode == 1)
			pStart--;

		// No data on a first load shows the server message; no data on a next page means the end
		// was reached, so both turn paging off.
		if (requestCode == 0 && errorCode == New_ResponseParser.SC_DATANOTFOUND) {
			showMsg(errorMsg);
			listView.setPullToNextEnable(false);
		} else if (requestCode == 1 && errorCode == New_ResponseParser.SC_DATANOTFOUND) {
			GlobalUtils.getInstance().showToast("No more data available");
			listView.setPullToNextEnable(false);
		} else if (requestCode == REQ_CHART) {
			showMsg("Unable to find chart data.");
		} else {

			getParent().showMsg(errorMsg);
		}
	}

	@Override
	public void onError(String msg, int errCode, int requestCode) {
		// A next page that ends in an error also gives its page number back before the base
		// handling runs.
		if (requestCode == 1)
			pStart--;
		super.onError(msg, errCode, requestCode);
	}

	/**
	 * Sets the header to the filter's display date and shift name, then appends the parsed rows.
	 * For code 0 the rows are cleared again and paging turned off, so only a full page turns it
	 * back on.
	 */
	private void handleResponce(Object object, int requestCode) throws JSONException {

		getParent().setHeader(filterData.getDisplayDate() + " " + filterData.fromShiftName);
		if (requestCode == 0) {
			societies.clear();
			listView.setPullToNextEnable(false);
		}

		JSONArray array = (JSONArray) object;

		for (int i = 0; i < array.length(); i++) {

			JSONObject json = array.getJSONObject(i);
			// Farmer counts default to the string "0", which is the value the showHide methods
			// test to hide a cow, buffalo or mix row; the other texts default to empty.
			SoceityWiseMilkCollection societyWiseMilkCollection = new SoceityWiseMilkCollection(
					json.optInt("SocietyId", 0),
					json.optString("SocietyName", ""),
					json.optString("StartTime", ""),
					json.optString("EndTime", ""),
					json.optString("CowFarmerCount", "0"),
					json.optString("CowLiter", ""),
					json.optString("CowAvgFat", ""),
					json.optString("CowAmount", ""),
					json.optString("BuffFamerCount", "0"),
					json.optString("BuffLiter", ""),
					json.optString("BuffAvgFat", ""),
					json.optString("BuffAmount", ""),
					json.optString("MixFarmerCount", "0"),
					json.optString("MixLiter", ""),
					json.optString("MixAvgFat", ""),
					json.optString("MixAmount", ""),
					json.optInt("IOS", 0));
			lastCollection = societyWiseMilkCollection;
			societies.add(societyWiseMilkCollection);
		}

		if (societies.size() > 0) {

			listView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			// The page size is tested against the fixed number 10, not pSize: 10 rows returned
			// keeps pulling on, 7 rows turns it off.
			if (array.length() < 10) {
				listView.setPullToNextEnable(false);
			} else {
				listView.setPullToNextEnable(true);
			}
		} else {
			// An empty result, which can only happen here for a first page with no rows, hides the
			// list again.
			listView.setPullToNextEnable(false);
			listView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Each element gives a date label and three floats; Fat, Snf and Liter are each passed through
	 * valueOrDefault with a "0.0" fallback before Float.parseFloat.
	 */
	private void handleChartResponce(Object object) throws JSONException {

		JSONArray array = (JSONArray) object;
		ArrayList<LiveMilkChartData> data = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			data.add(new LiveMilkChartData(json.optString("Date", ""), Float.parseFloat(valueOrDefault(json.optString("Fat", "0.0"), "0.0")), Float.parseFloat(valueOrDefault(
					json.optString("Snf", "0.0"), "0.0")), Float.parseFloat(valueOrDefault(json.optString("Liter", "0.0"), "0.0"))));
		}
		// An empty chart array shows a message instead of opening an empty graph dialog.
		if (data.size() == 0) {
			showMsg("Unable to find chart data.");
			return;
		}
		showMilkGraphDialog(data, chartParams);
	}

	/**
	 * Pull-to-next handler: the page number is raised before the request, and onFailed or onError
	 * lower it again for code 1.
	 */
	@Override
	public void onNext() {

		try {
			if (Internet.isNetworkConnected(getActivity())) {
				pStart += 1;
				getSocietyWiseMilkCollection(filterData, 1);
			} else {
				// Offline pulls send nothing and leave pStart unchanged.
				GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
			}
		} catch (Exception e) {
			GlobalUtils.getInstance().logStackTrace(e);
		}
	}

	@Override
	public void onPrevious() {

	}

	/**
	 * Renders each society as a header line and up to three sub-rows for cow, buffalo and mix,
	 * reading straight from the fragment's societies list.
	 */
	public class SoceityWiseMilkCollectionAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public SoceityWiseMilkCollectionAdapter(Context ctx) {
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {

			return societies.size();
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
		public View getView(final int position, View view, ViewGroup parent) {
			SWMCHolder holder;
			// Row views are reused; the holder is built once per inflated view and kept in its tag
			// so later binds skip the findViewById calls.
			if (view == null) {
				holder = new SWMCHolder();
				view = inflater.inflate(R.layout.item_society_wise_milk_collection, null);
				holder.line1Layout = (RelativeLayout) view.findViewById(R.id.line);
				holder.line2Layout = (RelativeLayout) view.findViewById(R.id.line2);
				holder.cowRowLayout = (LinearLayout) view.findViewById(R.id.lvRow1);
				holder.buffRowLayout = (LinearLayout) view.findViewById(R.id.lvRow2);
				holder.mixRowLayout = (LinearLayout) view.findViewById(R.id.lvRow3);
				holder.cowGraphLayout = (RelativeLayout) view.findViewById(R.id.rlGraphCow);
				holder.buffGraphLayout = (RelativeLayout) view.findViewById(R.id.rlGraphBuff);
				holder.mixGraphLayout = (RelativeLayout) view.findViewById(R.id.rlGraph_Row3);

				holder.cowGraphSymbol = (ImageView) view.findViewById(R.id.item_imgSymbolGraphCow);
				holder.buffGraphSymbol = (ImageView) view.findViewById(R.id.item_imgSymbolGraphBuff);
				holder.mixGraphSymbol = (ImageView) view.findViewById(R.id.item_imgSymbolGraph_Row3);

				holder.societyText = (AppText) view.findViewById(R.id.tvItem_Society);
				holder.startTimeText = (AppText) view.findViewById(R.id.tvItem_StartTime);
				holder.endTimeText = (AppText) view.findViewById(R.id.tvItem_EndTime);
				holder.cowCountLabel = (AppText) view.findViewById(R.id.tvItem_CowCB);
				holder.cowFarmerText = (AppText) view.findViewById(R.id.tvItem_CowFarmer);
				holder.cowQtyText = (AppText) view.findViewById(R.id.tvItem_CowQty);
				holder.cowFatText = (AppText) view.findViewById(R.id.tvItem_CowFat);
				holder.cowAmountText = (AppText) view.findViewById(R.id.tvItem_CowAmount);
				holder.buffCountLabel = (AppText) view.findViewById(R.id.tvItem_BuffCB);
				holder.buffFarmerText = (AppText) view.findViewById(R.id.tvItem_BuffFarmer);
				holder.buffQtyText = (AppText) view.findViewById(R.id.tvItem_BuffQty);
				holder.buffFatText = (AppText) view.findViewById(R.id.tvItem_BuffFat);
				holder.buffAmountText = (AppText) view.findViewById(R.id.tvItem_BuffAmount);
				holder.mixCountLabel = (AppText) view.findViewById(R.id.tvItem_CB_Row3);
				holder.mixFarmerText = (AppText) view.findViewById(R.id.tvItem_Farmer__Row3);
				holder.mixQtyText = (AppText) view.findViewById(R.id.tvItem_Qty_Row3);
				holder.mixFatText = (AppText) view.findViewById(R.id.tvItem_Fat_Row3);
				holder.mixAmountText = (AppText) view.findViewById(R.id.tvItem_Amount_Row3);
				holder.itemRow = (TableRow) view.findViewById(R.id.item_row);
				view.setTag(holder);
			} else
				holder = (SWMCHolder) view.getTag();

			final SoceityWiseMilkCollection collection = societies.get(position);

			holder.societyText.setText(collection.societyName);
			holder.startTimeText.setText(collection.startTime);
			holder.endTimeText.setText(collection.endTime);
			// All sub-rows, graph icons and separator lines are hidden first because a reused view
			// may still show those of another society; the showHide methods then turn on only what
			// this row needs.
			holder.line1Layout.setVisibility(View.GONE);
			holder.line2Layout.setVisibility(View.GONE);

			holder.cowRowLayout.setVisibility(View.GONE);
			holder.buffRowLayout.setVisibility(View.GONE);
			holder.mixRowLayout.setVisibility(View.GONE);
			holder.cowGraphLayout.setVisibility(View.GONE);
			holder.buffGraphLayout.setVisibility(View.GONE);
			holder.mixGraphLayout.setVisibility(View.GONE);

			showHideCowRow(holder, collection);
			showHideBuffRow(holder, collection);
			// The mix row is shown only when the selected company has isDPU set, even if the row
			// has mix farmers.
			if (GlobalUtils.getInstance().getSelectedCompany().isDPU)
				showHideMixRow(holder, collection);

			// Even and odd positions get alternating backgrounds; position 0 uses evenColor.
			if (position % 2 == 0) {
				holder.itemRow.setBackgroundColor(GlobalUtils.getInstance().getColorFromResource(getResources(), R.color.evenColor));
			} else {
				holder.itemRow.setBackgroundColor(GlobalUtils.getInstance().getColorFromResource(getResources(), R.color.oddColor));
			}

			return view;
		}

	}

	/**
	 * Holds the views of one list item so a reused view can be bound without looking them up
	 * again.
	 */
	class SWMCHolder {

		LinearLayout cowRowLayout, buffRowLayout, mixRowLayout;
		RelativeLayout cowGraphLayout, buffGraphLayout, mixGraphLayout, line1Layout, line2Layout;
		ImageView cowGraphSymbol, buffGraphSymbol, mixGraphSymbol;
		AppText societyText, startTimeText, endTimeText, cowCountLabel, cowFarmerText, cowQtyText, cowFatText, cowAmountText, buffCountLabel, buffFarmerText, buffQtyText, buffFatText,
				buffAmountText, mixCountLabel, mixFarmerText, mixQtyText, mixFatText, mixAmountText;
		TableRow itemRow;
	}

	/**
	 * Shows the cow sub-row only when its farmer count is not the string "0"; an empty count still
	 * counts as present.
	 */
	public void showHideCowRow(SWMCHolder holder, final SoceityWiseMilkCollection collection) {

		if (!collection.cowFarmer.equals("0")) {

			holder.cowRowLayout.setVisibility(View.VISIBLE);
			holder.cowCountLabel.setText("C");
			holder.cowFarmerText.setText(collection.cowFarmer);
			holder.cowQtyText.setText(collection.cowQty);
			holder.cowFatText.setText(collection.cowFat);
			holder.cowAmountText.setText(collection.cowAmount);
			holder.cowGraphLayout.setVisibility(View.VISIBLE);
			// The icon tag carries the milk type read back on click: 2 for cow here, 1 for buffalo
			// and 3 for mix in the other two methods.
			holder.cowGraphSymbol.setTag(2);

			holder.cowGraphSymbol.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {

						chartParams = new HashMap<>();
						// A name such as "105-Rampur" becomes SCode "105" and SName "Rampur"; only
						// the first two dash-separated parts are used, so anything after a second
						// dash is dropped. A name without a dash gives an empty SCode.
						if (collection.societyName.contains("-")) {
							String[] info = collection.societyName.split("-");
							chartParams.put("SCode", info[0]);
							chartParams.put("SName", info[1]);
						}	else {
							chartParams.put("SCode", "");
							chartParams.put("SName", collection.societyName);
						}
						// Tag 2 and 3 map to MTypeId "2" and "3", and any other tag falls to "1";
						// the same number goes to the chart request as itemId.
						int mType = (int) holder.cowGraphSymbol.getTag();
						if (mType == 2) {
							chartParams.put("MTypeId", "2");
						} else if (mType == 3) {
							chartParams.put("MTypeId", "3");
						} else {
							chartParams.put("MTypeId", "1");
						}
						getSocietyWiseMilkCollectionChart(mType, collection.societyId, collection.isOld);
					} catch (Exception e) {
						GlobalUtils.getInstance().logStackTrace(e);
					}

				}
			});

		} else {
			holder.cowRowLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as the cow row for buffalo, with tag 1 and label "B".
	 */
	public void showHideBuffRow(SWMCHolder holder, final SoceityWiseMilkCollection collection) {

		if (!collection.buffFarmer.equals("0")) {
			holder.buffRowLayout.setVisibility(View.VISIBLE);
			holder.buffCountLabel.setText("B");
			holder.buffFarmerText.setText(collection.buffFarmer);
			holder.buffQtyText.setText(collection.buffQty);
			holder.buffFatText.setText(collection.buffFat);
			holder.buffAmountText.setText(collection.buffAmount);
			holder.buffGraphLayout.setVisibility(View.VISIBLE);
			holder.buffGraphSymbol.setTag(1);
			// The separator between the cow and buffalo sub-rows is shown only when both are
			// shown.
			if (!collection.cowFarmer.equals("0")) {
				holder.line1Layout.setVisibility(View.VISIBLE);
			} else {
				holder.line1Layout.setVisibility(View.GONE);
			}
			holder.buffGraphSymbol.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {

						chartParams = new HashMap<>();
						if (collection.societyName.contains("-")) {
							String[] info = collection.societyName.split("-");
							chartParams.put("SCode", info[0]);
							chartParams.put("SName", info[1]);
						}	else {
							chartParams.put("SCode", "");
							chartParams.put("SName", collection.societyName);
						}
						int mType = (int) holder.buffGraphSymbol.getTag();
						if (mType == 2) {
							chartParams.put("MTypeId", "2");
						} else if (mType == 3) {
							chartParams.put("MTypeId", "3");
						} else {
							chartParams.put("MTypeId", "1");
						}
						getSocietyWiseMilkCollectionChart(mType, collection.societyId, collection.isOld);
					} catch (Exception e) {
						GlobalUtils.getInstance().logStackTrace(e);
					}

				}
			});
		} else {
			holder.buffRowLayout.setVisibility(View.GONE);
			holder.line1Layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as the cow row for mix, with tag 3 and label "M"; it is only called for isDPU
	 * companies.
	 */
	public void showHideMixRow(SWMCHolder holder, final SoceityWiseMilkCollection collection) {

		if (!collection.mixFarmer.equals("0")) {
			holder.mixRowLayout.setVisibility(View.VISIBLE);
			holder.mixCountLabel.setText("M");
			holder.mixFarmerText.setText(collection.mixFarmer);
			holder.mixQtyText.setText(collection.mixQty);
			holder.mixFatText.setText(collection.mixFat);
			holder.mixAmountText.setText(collection.mixAmount);
			holder.mixGraphLayout.setVisibility(View.VISIBLE);
			holder.mixGraphSymbol.setTag(3);
			// The second separator is shown above the mix sub-row only when a cow or buffalo
			// sub-row is also present.
			if (collection.cowFarmer.equals("0") && collection.buffFarmer.equals("0")) {
				holder.line2Layout.setVisibility(View.GONE);
			} else {
				holder.line2Layout.setVisibility(View.VISIBLE);
			}

			holder.mixGraphSymbol.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {

						chartParams = new HashMap<>();
						if (collection.societyName.contains("-")) {
							String[] info = collection.societyName.split("-");
							chartParams.put("SCode", info[0]);
							chartParams.put("SName", info[1]);
						}	else {
							chartParams.put("SCode", "");
							chartParams.put("SName", collection.societyName);
						}
						int mType = (int) holder.mixGraphSymbol.getTag();
						if (mType == 2) {
							chartParams.put("MTypeId", "2");
						} else if (mType == 3) {
							chartParams.put("MTypeId", "3");
						} else {
							chartParams.put("MTypeId", "1");
						}
						getSocietyWiseMilkCollectionChart(mType, collection.societyId, collection.isOld);
					} catch (Exception e) {
						GlobalUtils.getInstance().logStackTrace(e);
					}

				}
			});
		} else {
			holder.mixRowLayout.setVisibility(View.GONE);
			holder.line2Layout.setVisibility(View.GONE);
		}
	}
}
