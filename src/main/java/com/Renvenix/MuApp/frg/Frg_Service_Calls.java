/*
 * Shows pending, resolved and total service call counts for the selected company, from the date
 * PSDateUtil gives as the financial-year start up to the server date. Tapping a count opens the
 * matching call list. onCreateView sets the dates and the six views, shows zeros, and sends one
 * CRM request. handleJson stores the three counts from the reply and redraws them through
 * setCallsCount. onCompanyChange zeroes the counts and repeats the request.
 */
package com.Renvenix.MuApp.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Renvenix.MuApp.BaseActivity;
import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.PSDateUtil;
import com.Renvenix.MuApp.webapi.WebApiHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frg_Service_Calls extends BaseFragment implements View.OnClickListener {
	/**
	 * Slots go in pairs of count and label: 0 and 1 pending, 2 and 3 resolved, 4 and 5 total. Even
	 * slots get numbers from setCallsCount; odd slots get fixed labels.
	 */
	private AppText[] txtServiceCalls;
	private int totalCount = 0, pendingCallCount = 0, resolvedCallCount = 0;
	private String fromDate, toDate;

	public static Frg_Service_Calls getInstanse(Bundle bundle) {
		Frg_Service_Calls f = new Frg_Service_Calls();
		f.setArguments(bundle == null ? new Bundle() : bundle);
		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frg_service_calls, null);
		// initVariables must run first, because it allocates the array that initViews fills and
		// sets the dates that loadData sends.
		initVariables();
		initViews(v);
		postInitViews();
		addListeners();
		loadData();
		return v;
	}

	private void initVariables() {
		txtServiceCalls = new AppText[6];
		totalCount = 0;
		pendingCallCount = 0;
		resolvedCallCount = 0;
		dateUtil = PSDateUtil.getInstance();
		fromDate = dateUtil.convertDateToString(dateUtil.getFINYearStartDate(),
				"dd-MMM-yyyy");
		toDate = dateUtil
				.convertDateToString(dateUtil.getServerDate(), "dd-MMM-yyyy");
	}

	private void initViews(View v) {
		txtServiceCalls[0] = (AppText) v.findViewById(R.id.txtServicePendingCallsCount);
		txtServiceCalls[1] = (AppText) v.findViewById(R.id.txtServicePendingCalls);
		txtServiceCalls[2] = (AppText) v.findViewById(R.id.txtServiceResolvedCallsCount);
		txtServiceCalls[3] = (AppText) v.findViewById(R.id.txtServiceResolvedCalls);
		txtServiceCalls[4] = (AppText) v.findViewById(R.id.txtServiceTotalCallsCount);
		txtServiceCalls[5] = (AppText) v.findViewById(R.id.txtServiceTotalCalls);
	}

	private void postInitViews() {
		// The counts are still zero here, so the screen shows 0 until the reply arrives.
		setCallsCount();
		txtServiceCalls[1].setText(getString(R.string.sc_pending_call));
		txtServiceCalls[3].setText(getString(R.string.sc_resolved_call));
		txtServiceCalls[5].setText(getString(R.string.sc_total_call));
	}

	private void addListeners() {
		// All six views share this listener, but onClick acts only on the pending and resolved
		// ids, so taps on the total pair do nothing.
		for (int i = 0; i < 6; i++) {
			txtServiceCalls[i].setOnClickListener(this);
		}
	}

	private void loadData() {
		// An exception while building the request is dropped, and the zeros stay on screen.
		try {
			getCallsInfo();
		} catch (Exception e) {
		}
	}

	private String getDefaultCall(int val) {
		return "" + val;
	}

	private void setCallsCount() {
		txtServiceCalls[0].setText("" + getDefaultCall(pendingCallCount));
		txtServiceCalls[2].setText("" + getDefaultCall(resolvedCallCount));
		txtServiceCalls[4].setText("" + getDefaultCall(totalCount));
	}

	@Override
	public void onCompanyChange() {
		super.onCompanyChange();
		// Zeroing before the reload keeps the previous company's counts off screen while the new
		// request is pending.
		pendingCallCount = totalCount = resolvedCallCount = 0;
		setCallsCount();
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txtServicePendingCalls:
			case R.id.txtServicePendingCallsCount:
				openList("PENDING", getString(R.string.sc_pending_call));
				break;

			case R.id.txtServiceResolvedCalls:
			case R.id.txtServiceResolvedCallsCount:
				// The resolved list opens only when at least one resolved call was counted, while
				// the pending list opens even at zero.
				if (resolvedCallCount > 0) {
					openList("RESOLVED", getString(R.string.sc_resolved_call));

				}
				break;
		}
	}

	private void openList(String callType, String title) {
		Bundle b = new Bundle();
		b.putString(Frg_Service_Calls_List.PARAM_FROMDATE, fromDate);
		b.putString(Frg_Service_Calls_List.PARAM_TODATE, toDate);
		// The list page starts with no search text and sends callType, PENDING or RESOLVED, as its
		// CallType field.
		b.putString(Frg_Service_Calls_List.PARAM_SEARCH_TEXT, "");
		b.putString(Frg_Service_Calls_List.PARAM_SERVICE_CALL_TYPE, callType);
		getParent().openPage(Frg_Service_Calls_List.getInstanse(b), title, BaseActivity.ORIENTATION_PORTRAIT, BaseActivity.HEADER_MENU_FILTER, true);
	}

	@Override
	public void onSuccess(Object result, int reqCode) {
		try {
			handleJson(result);
		} catch (Exception e) {
			GlobalUtils.getInstance().logStackTrace(e);
		}
	}

	@Override
	public void onFailed(String msg, int errorCode, int reqCode) {
		showMsg(msg);
	}

	@SuppressWarnings("static-access")
	private void getCallsInfo() throws JSONException {

		// The request goes out only when the society list has an entry; otherwise a message is
		// shown and the counts are left as they are.
		if (GlobalUtils.getInstance().getSocietyList() != null
				&& !GlobalUtils.getInstance().getSocietyList().isEmpty()) {
			reqParam = new JSONObject();
			reqParam.put("ApiKey", "YOUR_CRM_API_KEY");
			reqParam.put("DeviceId", GlobalUtils.getInstance().getDeviceId());
			reqParam.put("MobileNo", GlobalUtils.getInstance().getUserMobileNo());
			reqParam.put("UnionId", GlobalUtils.getInstance().getSelectedCompany().CRMUnionId);
			reqParam.put("FromDate", fromDate);
			reqParam.put("ToDate", toDate);
			WebApiHandler.getInstance().GetCRMCallInfo(reqParam, 0, this);
		} else {
			showEmptySocietyMsg();
		}
	}

	private void handleJson(Object result) throws JSONException {

		if (result != null) {
			JSONObject cmd = (JSONObject) result;
			// Only the first element of the result array is read. A missing or empty array throws
			// JSONException, which onSuccess logs, and absent count keys read as 0.
			JSONArray jArray = cmd.getJSONArray("result");
			JSONObject jObjout = jArray.getJSONObject(0);

			totalCount = jObjout.optInt("TotalCalls", 0);
			pendingCallCount = jObjout.optInt("PendingCalls", 0);
			resolvedCallCount = jObjout.optInt("ResolvedCalls", 0);
			setCallsCount();
		}
	}

}
