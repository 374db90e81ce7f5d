/*
 * Shows, for one society, date and shift, a paged list of farmers' milk collection entries, with
 * old and new quantity, fat, rate and amount side by side. The filter comes from the fragment
 * arguments or from the filter dialog. getSocietyWiseEditMilkCollection then posts it to
 * WebApiHandler with apiFlag 0 for a fresh first page or 1 for a following page. The callbacks
 * pass responses to handleResponce, which clears collections on flag 0, appends the parsed rows
 * and refreshes the adapter. onNext and the failure callbacks move the shared pStart page index,
 * and the inner adapter draws collections as striped table rows.
 */
package com.Renvenix.MuApp.frg;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableRow;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.FilterData;
import com.Renvenix.MuApp.classes.FilterDialogConfig;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.classes.SocietyWiseEditMilkCollection;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.webapi.WebApiHandler;
import com.Renvenix.MuApp.widget.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frg_SocietyWiseEditMilkCollection extends BaseFragment implements XListView.OnPullListner {
	/**
	 * Shared by handleResponce and the adapter, which reads it directly, so every change must be
	 * followed by adapter.notifyDataSetChanged().
	 */
	ArrayList<SocietyWiseEditMilkCollection> collections;

	XListView listView;
	SoceityWiseEditMilkCollectionAdapter adapter;
	/**
	 * Holds the last row parsed from the most recent response.
	 */
	SocietyWiseEditMilkCollection lastItem;
	FilterDialogConfig filterConfig;

	/**
	 * Fixed column headers above the list; initText fills them.
	 */
	AppText sabhasadNameText, qtyOldText, qtyNewText, fatOldText, fatNewText,
			rateOldText, rateNewText, amountOldText, amountNewText,
	 quantityText, fatText, rateText, amountText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.frg_society_wise_edit_milk_collection, null);
		try {
			filterConfig = new FilterDialogConfig(true, true, false, true, true);
			// ----- Initializing Views
			listView = (XListView) view
					.findViewById(R.id.listSocietyWiseEditMilkCollection);
			listView.setPullToNextEnable(true);
			listView.setPullToPrevEnable(false);
			listView.setXListViewListener(this);
			// Stays hidden until a response leaves at least one row in collections.
			listView.setVisibility(View.INVISIBLE);

			sabhasadNameText=(AppText)view.findViewById(R.id.tvSabhasadName);
			
			qtyOldText=(AppText)view.findViewById(R.id.tvQtyOld);
			qtyNewText=(AppText)view.findViewById(R.id.tvQtyNew);
			
			fatOldText=(AppText)view.findViewById(R.id.tvFatOld);
			fatNewText=(AppText)view.findViewById(R.id.tvFatNew);
			
			rateOldText=(AppText)view.findViewById(R.id.tvRateOld);
			rateNewText=(AppText)view.findViewById(R.id.tvRateNew);
			
			amountOldText=(AppText)view.findViewById(R.id.tvAmountOld);
			amountNewText=(AppText)view.findViewById(R.id.tvAmountNew);
			
			quantityText=(AppText)view.findViewById(R.id.tvQuantityText);
			fatText=(AppText)view.findViewById(R.id.tvFatText);
			rateText=(AppText)view.findViewById(R.id.tvRateText);
			amountText=(AppText)view.findViewById(R.id.tvAmountText);

			collections = new ArrayList<>();
			listView.setPullToNextEnable(true);
			listView.setPullToPrevEnable(false);
			adapter = new SoceityWiseEditMilkCollectionAdapter(
					getActivity().getApplicationContext());
			listView = (XListView) view
					.findViewById(R.id.listSocietyWiseEditMilkCollection);
			listView.setAdapter(adapter);
			initText();
			listView.setPullToNextEnable(true);
			param = getArguments();
			// A serialized FilterData in the arguments loads page 0 at once. Otherwise nothing
			// loads until the dialog is confirmed, and cancelling leaves the list empty and
			// hidden.
			if (param != null && param.containsKey("FilterData")) {

				getParent().showHideHeaderFilterMenu(true);
				filterData = (FilterData) param
						.getSerializable("FilterData");
				getSocietyWiseEditMilkCollection(filterData, 0);
			} else {
				showFilterDialog(filterConfig,
						new BaseFragment.onDilaogClick() {

							@Override
							public void onOk(FilterData object) {
								try {

									filterData = object;

									getSocietyWiseEditMilkCollection(
											filterData, 0);
								} catch (Exception e) {
								}

							}

							@Override
							public void onCancel() {

							}
						});
			}
		} catch (Exception e) {
			GlobalUtils.getInstance().logStackTrace(e);
		}
		return view;
	}

	@Override
	public void onCompanyChange() {
		super.onCompanyChange();
		// Dropping the filter and the rows means no data from the previous company stays on screen
		// while the dialog asks for a new filter.
		listView.setPullToNextEnable(false);
		filterData = null;
		parent.setHeader(Menus.SocietywiseEditWiseMilkCollection.getName());
		if (adapter != null) {
			if (collections != null) {
				collections.clear();
				adapter.notifyDataSetChanged();
			}
		}
		showFilterDialog(filterConfig, new BaseFragment.onDilaogClick() {

			@Override
			public void onOk(FilterData object) {
				try {

					filterData = object;

					getSocietyWiseEditMilkCollection(filterData, 0);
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

		showFilterDialog(filterConfig, new BaseFragment.onDilaogClick() {

			@Override
			public void onOk(FilterData object) {
				try {
					filterData = object;
					// The first-page request below turns this off again at once, and
					// handleResponce then decides from the returned count.
					listView.setPullToNextEnable(true);
					getSocietyWiseEditMilkCollection(filterData, 0);
				} catch (Exception e) {
					GlobalUtils.getInstance().logStackTrace(e);
				}

			}

			@Override
			public void onCancel() {
				// keep the list's current pull-to-load state
				listView.setPullToNextEnable(listView.mEnablePullLoad);

			}
		});
	}

	/**
	 * Every one of the four numeric columns gets an Old and a New sub-header, matching the paired
	 * cells in each item row.
	 */
	private void initText(){
		sabhasadNameText.setText("Sabhasad Name");
		
		qtyOldText.setText("Old");
		qtyNewText.setText("New");
		
		fatOldText.setText("Old");
		fatNewText.setText("New");
		
		rateOldText.setText("Old");
		rateNewText.setText("New");
		
		amountOldText.setText("Old");
		amountNewText.setText("New");
		
		quantityText.setText("Quantity");
		fatText.setText("Fat");
		rateText.setText("Rate");
		amountText.setText("Amount");
	}
	@Override
	public void onSuccess(Object responseData, int apiFlag) {
		try {
			handleResponce(responseData, apiFlag);
		} catch (Exception e) {
			GlobalUtils.getInstance().logStackTrace(e);
		}
	}

	@Override
	public void onFailed(String message, int errorCode, int apiFlag) {
		// A failed next page is asked again on the next pull.
		if (apiFlag == 1)
			pStart--;
		showMsg(message);
	}

	@Override
	public void onError(String msg, int errCode, int apiFlag) {
		// Undoes onNext's increment the same way as onFailed, then lets the base class report the
		// error.
		if (apiFlag == 1)
			pStart--;
		super.onError(msg, errCode, apiFlag);
	}

	private void handleResponce(Object response, int apiFlag) {
		try {

			// filterData must already be set when a response arrives. A null throws here, before
			// the clear below, so the list stays as it was.
			getParent().setHeader(
					filterData.getDisplayDate() + " " + filterData.fromShiftShortName
							+ " | " + filterData.societyName);

			// Only a first-page response replaces the rows; flag 1 appends to them.
			if (apiFlag == 0) {
				collections.clear();
			}
				JSONObject rootJsonObject = (JSONObject) response;
				// Kept in pCount for onNext's page check; a missing count gives 0.
				pCount = rootJsonObject.optInt("count",0);
				// getJSONArray throws when "data" is absent; the catch below then skips the
				// adapter refresh.
				JSONArray jArr = rootJsonObject.getJSONArray("data");
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject jObj = jArr.getJSONObject(i);
					// optString without a default gives an empty string for a missing field. A
					// missing ItemId passes -1 to getAnimalNameFromId.
					SocietyWiseEditMilkCollection item = new SocietyWiseEditMilkCollection(
							jObj.optString("FarmerName", ""),getAnimalNameFromId(jObj.optInt("ItemId", -1),true),jObj.optString("OldQty"),
							jObj.optString("Qty"),jObj.optString("OldFat"),jObj.optString("Fat"),
							jObj.optString("OldRate"),jObj.optString("Rate"),jObj.optString("OldAmount"),
							jObj.optString("Amount") );
					lastItem = item;
					collections.add(item);
				}

				adapter.notifyDataSetChanged();
				if (collections.size() > 0) {
					listView.setVisibility(View.VISIBLE);
				} else
					listView.setVisibility(View.INVISIBLE);
				// Pull-to-next is turned on only when count exceeds 10. Otherwise it keeps the
				// state the request left: off after a first page, unchanged after a next page.
				if (pCount > 10) {
					listView.setPullToNextEnable(true);
				}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getSocietyWiseEditMilkCollection(FilterData filterData,
			int apiFlag) throws JSONException {
		// A fresh search restarts paging at page 0. Pull-to-next stays off until handleResponce
		// has seen the new count.
		if (apiFlag == 0) {
			pStart = 0;
			pCount = 0;
			listView.setPullToNextEnable(false);
		}
		reqParam = new JSONObject();
		reqParam.put("SocietyId", filterData.societyId);
		reqParam.put("IOS", filterData.isOldSociety);

		requestData = new JSONObject();
		requestData.put("TransactionDate", filterData.getAPIDate());
		requestData.put("Shift", filterData.fromShiftId);
		requestData.put("PageSize", pSize);
		requestData.put("PageStart", pStart);

		reqParam.put("RequestData", requestData);
		// apiFlag is passed through so the callbacks know whether to clear or append, and whether
		// to undo pStart on failure.
		WebApiHandler.getInstance().GetSocietyWiseMilkEdit(reqParam, apiFlag,
				this);
	}

	@Override
	public void onNext() {
		try {
			// pStart is advanced before the check. If getPageCount(pCount) returns 3, pulls from
			// pages 0 and 1 request pages 1 and 2. The next pull makes pStart 3, fails the check
			// and disables pull-to-next, leaving pStart there until a first-page request resets
			// it.
			pStart++;
			if (pStart < getPageCount(pCount)) {
				if (Internet.isNetworkConnected(getActivity())) {
					getSocietyWiseEditMilkCollection(filterData, 1);
				} else {
					// Without a connection no request is sent, so the increment is rolled back to
					// let the same page be tried on the next pull.
					pStart--;
					GlobalUtils.getInstance().showToast(
							getString(R.string.error_internet));
				}
			} else {
				listView.setPullToNextEnable(false);
				GlobalUtils.getInstance().showToast("No More Data Available");
			}

		} catch (Exception e) {
			GlobalUtils.getInstance().logStackTrace(e);
		}
	}

	@Override
	public void onPrevious() {

	}

	public class SoceityWiseEditMilkCollectionAdapter extends BaseAdapter {
		LayoutInflater inflater;

		class SWEMCHolder {
			AppText sabhasadNameText, qtyOldText, qtyNewText, fatOldText, fatNewText,
					rateOldText, rateNewText, amountOldText, amountNewText;
			TableRow itemRow;
		}

		public SoceityWiseEditMilkCollectionAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return collections.size();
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
			SWEMCHolder holder;
			// Views are inflated and looked up only for a new row. Recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				holder = new SWEMCHolder();
				convertView = inflater.inflate(R.layout.item_society_wise_edit_milk_collection,
						null);

				holder.sabhasadNameText = (AppText) convertView.findViewById(R.id.tvItem_SabhasadName);
				holder.qtyOldText = (AppText) convertView.findViewById(R.id.tvItem_QtyOld);
				holder.qtyNewText  = (AppText) convertView.findViewById(R.id.tvItem_QtyNew);
				holder.fatOldText = (AppText) convertView.findViewById(R.id.tvItem_FatOld);
				holder.fatNewText = (AppText) convertView.findViewById(R.id.tvItem_FatNew);
				holder.rateOldText = (AppText) convertView.findViewById(R.id.tvItem_RateOld);
				holder.rateNewText = (AppText) convertView.findViewById(R.id.tvItem_RateNew);
				holder.amountOldText = (AppText) convertView.findViewById(R.id.tvItem_AmountOld);
				holder.amountNewText = (AppText) convertView.findViewById(R.id.tvItem_AmountNew);
				holder.itemRow = (TableRow) convertView.findViewById(R.id.item_row);

				convertView.setTag(holder);
			} else {
				holder = (SWEMCHolder) convertView.getTag();
			}
			SocietyWiseEditMilkCollection item = collections.get(position);
			try {
				holder.sabhasadNameText.setText(item.sabhasadName);
				holder.qtyOldText.setText(item.qtyOld);
				holder.qtyNewText.setText(item.qtyNew);
				holder.fatOldText.setText(item.fatOld);
				holder.fatNewText.setText(item.fatNew);
				holder.rateOldText.setText(item.rateOld);
				holder.rateNewText.setText(item.rateNew);
				holder.amountOldText.setText(item.amountOld);
				holder.amountNewText.setText(item.amountNew);

				int bgColor;
				// Rows alternate by position: 0 and 2 get evenColor, 1 and 3 get oddColor.
				// Recycled views are recoloured each time.
				if (position % 2 == 0)
					bgColor = R.color.evenColor;
				else
					bgColor = R.color.oddColor;
				holder.itemRow
						.setBackgroundColor(GlobalUtils.getInstance()
								.getColorFromResource(getResources(), bgColor));

			} catch (Exception e) {
				// A failure while binding one row is logged with its position and the row is still
				// returned, so the rest of the list keeps drawing.
				e.printStackTrace();
				Log.i("EX", "Pos:" + position + ": " + e.getMessage());
			}
			return convertView;
		}
	}
}
