/*
 * Displays one service call as a list of label and value rows. getInstanse takes the call type,
 * the dates and the search text from a Bundle, together with the ServiceCallInfo.
 * onSaveInstanceState stores the four strings, and onCreateView reads them back before setup runs.
 * setCellItemData turns callInfo into CellDate rows, adding resolution rows only for resolved
 * calls, and ServiceCallDetailAdapter draws cellItems.
 */
package com.Renvenix.MuApp.frg;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.ServiceCallInfo;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;

import java.util.ArrayList;

public class Frg_Service_Call_Detail extends BaseFragment {

	/**
	 * Bundle keys shared by getInstanse, onSaveInstanceState, onCreateView and onBack.
	 */
	public static final String PARAM_SERVICE_CALL_TYPE = "PARAM_SERVICE_CALL_TYPE";
	public static final String PARAM_FROMDATE = "PARAM_FROMDATE";
	public static final String PARAM_TODATE = "PARAM_TODATE";
	public static final String PARAM_SEARCH_TEXT = "PARAM_SEARCH_TEXT";

	/**
	 * The four strings and callInfo are taken only when bundle is non-null. With null, only an empty
	 * Bundle is set.
	 */
	public static Frg_Service_Call_Detail getInstanse(Bundle bundle,
			ServiceCallInfo scInfo) {
		Frg_Service_Call_Detail frg = new Frg_Service_Call_Detail();
		if (bundle != null) {
			frg.selectedCallType = bundle.getString(PARAM_SERVICE_CALL_TYPE);
			frg.fromDate = bundle.getString(PARAM_FROMDATE);
			frg.toDate = bundle.getString(PARAM_TODATE);
			frg.searchText = bundle.getString(PARAM_SEARCH_TEXT);
			frg.setArguments(bundle);
			frg.callInfo = scInfo;
		} else
			frg.setArguments(new Bundle());
		return frg;
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(PARAM_TODATE, toDate);
		outState.putString(PARAM_FROMDATE, fromDate);
		outState.putString(PARAM_SEARCH_TEXT, searchText);
		outState.putString(PARAM_SERVICE_CALL_TYPE, selectedCallType);
	}

	public static final String TAG = "Frg_Service_Call_Detail";

	ListView detailList;
	ArrayList<CellDate> cellItems;
	ServiceCallDetailAdapter detailAdapter;
	AppText emptyHeader;

	private String fromDate;
	private String selectedCallType;
	private String toDate;
	/**
	 * Starts as an empty string, but getInstanse or a restored state replaces it with null when
	 * the key is absent from the Bundle.
	 */
	private String searchText = "";

	/**
	 * Set only by getInstanse with a non-null bundle; setCellItemData reads it for every row.
	 */
	private ServiceCallInfo callInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater
				.inflate(R.layout.frg_service_call_detail, null);

		// Saved values take precedence over those set by getInstanse when the fragment is
		// recreated.
		if (savedInstanceState != null) {
			selectedCallType = savedInstanceState
					.getString(PARAM_SERVICE_CALL_TYPE);
			fromDate = savedInstanceState.getString(PARAM_FROMDATE);
			toDate = savedInstanceState.getString(PARAM_TODATE);
			searchText = savedInstanceState.getString(PARAM_SEARCH_TEXT);
		}

		// initVariables must run first, because initViews hands detailAdapter to the list.
		initVariables();
		initViews(rootView);
		postInitViews();
		addListeners();
		loadData();

		return rootView;
	}

	private void setCellItemData() {

		// Fourteen rows are always added, and a resolved call adds three more for 17 in all. A
		// third argument of true marks the longer text fields: address, complaint, remarks,
		// problem and solution.
		cellItems.add(new CellDate("Service Call No ", callInfo.getCallNo()));
		cellItems.add(new CellDate("Priority ", callInfo.getPriority()));
		cellItems.add(new CellDate("Call Date ", callInfo.getCallDate()));
		cellItems.add(new CellDate("Customer Name ", callInfo
				.getCustomerName()));
		cellItems.add(new CellDate("Address ", callInfo.getAddress(), true));
		cellItems.add(new CellDate("Contact Person ", callInfo
				.getContactPerson()));
		cellItems.add(new CellDate("Contact No ", callInfo.getContactNo()));
		cellItems.add(new CellDate("Product ", callInfo.getProduct()));
		cellItems.add(new CellDate("Complaint ", callInfo.getComplain(), true));
		cellItems.add(new CellDate("Remark ", callInfo.getCustomerRemark(),
				true));
		cellItems.add(new CellDate("Assign To ", callInfo.getAssignTo()));
		cellItems.add(new CellDate("Assign (M) ", callInfo
				.getAssigneeConatctNo()));
		cellItems.add(new CellDate("Call Status ", callInfo.getCallStatus()));
		cellItems.add(new CellDate("Problem ", callInfo.getProblem(), true));

		// The constant is the receiver, so a null selectedCallType simply skips these rows.
		if (ServiceCallInfo.CALL_RESOLVED.equals(selectedCallType)) {
			cellItems.add(new CellDate("Defect ", callInfo.getDefect()));
			cellItems.add(new CellDate("Solution ", callInfo.getSolution(),
					true));
			cellItems.add(new CellDate("Remark ", callInfo.getAssigneeRemark(),
					true));
		}

	}

	private void initVariables() {

		// The list and adapter are created only when a parent exists; the footer is hidden for
		// this page.
		if (getParent() != null) {
			getParent().toggelFooter(false);

			cellItems = new ArrayList<Frg_Service_Call_Detail.CellDate>();
			detailAdapter = new ServiceCallDetailAdapter(getActivity());

		}
	}

	private void initViews(View aView) {
		detailList = (ListView) aView.findViewById(R.id.listSCDetailList);
		detailList.setAdapter(detailAdapter);
	}

	private void postInitViews() {
	}

	private void addListeners() {
	}

	private void loadData() {
		setCellItemData();
	}

	private void hideShowHeader() {
		emptyHeader.setVisibility(cellItems.size() > 0 ? View.GONE
				: View.VISIBLE);
	}

	@Override
	public boolean onBack() {

		Bundle arg = new Bundle();
		arg.putString(PARAM_FROMDATE, fromDate);
		arg.putString(PARAM_TODATE, toDate);
		arg.putString(PARAM_SEARCH_TEXT, searchText);
		arg.putString(PARAM_SERVICE_CALL_TYPE, selectedCallType);

		// Returns to the previous page and reports back as handled.
		getParent().backPage();
		return true;
	}

	public class ServiceCallDetailAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public ServiceCallDetailAdapter(Context mContext) {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// One row per CellDate, in the order setCellItemData added them.
			return cellItems.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			SCDHolder holder;
			if (convertView == null) {
				holder = new SCDHolder();
				convertView = inflater.inflate(R.layout.item_sc_detail, null);
				holder.rowLayout = (LinearLayout) convertView
						.findViewById(R.id.llSCContent);
				holder.fieldNameView = (AppText) convertView
						.findViewById(R.id.txtSCFieldName);
				holder.fieldValueView = (AppText) convertView
						.findViewById(R.id.txtSCFieldValue);
				convertView.setTag(holder);
			} else {
				holder = (SCDHolder) convertView.getTag();
			}

			CellDate ls = cellItems.get(position);
			holder.fieldNameView.setText(ls.getFiledName());

			holder.fieldValueView.setText(ls.filedValue);

			// Rows alternate colour by position: even positions use evenColor and odd positions
			// use oddColor.
			holder.rowLayout.setBackgroundColor(GlobalUtils.getInstance()
					.getColorFromResource(
							getResources(),
							position % 2 == 0 ? R.color.evenColor
									: R.color.oddColor));

			return convertView;
		}

		class SCDHolder {
			LinearLayout rowLayout;
			AppText fieldNameView;
			AppText fieldValueView;

		}

	}

	/**
	 * A label and value pair for one row, plus a hasDetail flag that is set for the longer text
	 * fields.
	 */
	class CellDate {

		/**
		 * The two-argument form leaves hasDetail false.
		 */
		public CellDate(String fieldName, String value) {
			setFiledName(fieldName);
			setFiledValue(value);
			setHasDetail(false);
		}

		public CellDate(String fieldName, String value, boolean hasDetail) {
			setFiledName(fieldName);
			setFiledValue(value);
			setHasDetail(hasDetail);
		}

		private String filedName;
		private String filedValue;
		private boolean hasDetail;

		public String getFiledName() {
			return filedName;
		}

		public void setFiledName(String filedName) {
			this.filedName = filedName;
		}

		public String getFiledValue() {
			return filedValue;
		}

		public void setFiledValue(String filedValue) {
			this.filedValue = filedValue;
		}

		public boolean isHasDetail() {
			return hasDetail;
		}

		public void setHasDetail(boolean hasDetail) {
			this.hasDetail = hasDetail;
		}

	}
}
