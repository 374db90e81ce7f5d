/*
 * Lists service calls of one call type for a date range and search text, fetched from the CRM ten
 * rows per page, with the priority filter applied by the server. A fresh load in getCRMCallList
 * clears both lists, resets paging and bumps loadCount, which is sent as the request code so that
 * onSuccess can drop replies to older loads. onNext asks for later pages while pStart stays below
 * totalPage. handleJson appends the parsed rows and sets pull-to-next, and ServiceCallAdapter
 * draws displayedCalls. Priority buttons and the filter dialog lead back to a fresh load, and item
 * taps open the detail page.
 */
package com.Renvenix.MuApp.frg;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.Renvenix.MuApp.BaseActivity;
import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.FilterData;
import com.Renvenix.MuApp.classes.FilterDialogConfig;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.classes.ServiceCallInfo;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.utils.PSDateUtil;
import com.Renvenix.MuApp.webapi.WebApiHandler;
import com.Renvenix.MuApp.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frg_Service_Calls_List extends BaseFragment  implements View.OnClickListener, XListView.OnPullListner {

	/**
	 * These bundle keys are shared by the factory, the saved state and the detail page bundle, and
	 * Frg_Service_Calls fills them too.
	 */
	public static final String PARAM_FROMDATE = "PARAM_FROMDATE",
			PARAM_TODATE = "PARAM_TODATE",
			PARAM_SEARCH_TEXT = "PARAM_SEARCH_TEXT",
			PARAM_SERVICE_CALL_TYPE = "PARAM_SERVICE_CALL_TYPE";
	private String fromDate, toDate, selectedCallType;
	public boolean isNoMoreData;
	/**
	 * Both lists receive every parsed row, but the adapter and item taps read only displayedCalls.
	 */
	ArrayList<ServiceCallInfo> displayedCalls, allCalls;
	XListView callListView;
	LinearLayout searchContainer;

	ServiceCallAdapter adapter;
	private String selectedPriority;
	View filterIndicator;
	AppText noCallsText;
	FilterDialogConfig filterConfig;
	/**
	 * These values are sent as the priority request field; the empty priorityAll asks for every
	 * priority.
	 */
	final String priorityHigh="High";
	final String priorityMedium="Medium";
	final String priorityUrgent="Urgent";
	final String priorityNormal="Normal";
	final String priorityAll = "";
	
	private String searchText = "";
	/**
	 * Holds the page count from the latest reply; a fresh load sets it to 1 before sending.
	 */
	private int totalPage = 0;
	/**
	 * Counts the fresh loads. Each request carries the count as its request code, so a reply to
	 * an earlier selection is told apart.
	 */
	private int loadCount = 0;
	
	/**
	 * The fields are set straight from the bundle so that the first onCreateView has them without
	 * reading the arguments.
	 */
	public static Frg_Service_Calls_List getInstanse(Bundle b) {
		Frg_Service_Calls_List f = new Frg_Service_Calls_List();
		if (b != null) {
			f.selectedCallType = b.getString(PARAM_SERVICE_CALL_TYPE);
			f.fromDate = b.getString(PARAM_FROMDATE);
			f.toDate = b.getString(PARAM_TODATE);
			f.searchText = b.getString(PARAM_SEARCH_TEXT);
			f.setArguments(b);
		} else {
			f.setArguments(new Bundle());
		}
		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
		// A fragment rebuilt by the system starts with these fields empty, so they are stored here
		// and read back in onCreateView.
		outstate.putString(PARAM_FROMDATE, fromDate);
		outstate.putString(PARAM_TODATE, toDate);
		outstate.putString(PARAM_SEARCH_TEXT, searchText);
		outstate.putString(PARAM_SERVICE_CALL_TYPE, selectedCallType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frg_service_calls_list, null);
		// The saved values replace those from getInstanse only after a rebuild, when
		// savedInstanceState is not null.
		if (savedInstanceState != null) {
			selectedCallType = savedInstanceState
					.getString(PARAM_SERVICE_CALL_TYPE);
			fromDate = savedInstanceState.getString(PARAM_FROMDATE);
			toDate = savedInstanceState.getString(PARAM_TODATE);
			searchText = savedInstanceState.getString(PARAM_SEARCH_TEXT);
		}

		filterConfig=new FilterDialogConfig(true, true, true);
		filterConfig.inputTitle="Search";
		filterConfig.inputHint="Search by CallNo,Soci. Code,Assi.,Ta.,Village";
		
		initVariables();
		initViews(v);
		postInitViews();
		addListeners();
		// The first load asks for all priorities, and fileterListByPriority later compares its
		// argument with this value.
		selectedPriority=priorityAll;
		loadData(selectedPriority);

		return v;
	}

	private void initVariables() {
		// The lists and adapter are created only while a parent activity is attached, and the
		// footer is hidden for this page.
		if (getParent() != null) {
			getParent().toggelFooter(false);
			displayedCalls = new ArrayList<ServiceCallInfo>();
			allCalls = new ArrayList<ServiceCallInfo>();
			adapter = new ServiceCallAdapter(getActivity());
		}
	}

	private void initViews(View v) {
		callListView = (XListView) v.findViewById(R.id.listSCList);
		searchContainer = (LinearLayout) v.findViewById(R.id.searchContainer);
		noCallsText = (AppText) v.findViewById(R.id.txtSCNF);
		callListView.setXListViewListener(this);
		callListView.setAdapter(adapter);
		// Paging stays off until a reply reports more than one page.
		callListView.setPullToNextEnable(false);
		filterIndicator=v.findViewById(R.id.filterIndicatior);
		
		v.findViewById(R.id.btnAll).setOnClickListener(this);
		v.findViewById(R.id.btnHigh).setOnClickListener(this);
		v.findViewById(R.id.btnUrgent).setOnClickListener(this);
		v.findViewById(R.id.btnMedium).setOnClickListener(this);
		v.findViewById(R.id.btnNormal).setOnClickListener(this);
	}

	private void postInitViews() {
	}

	private void addListeners() {

		callListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The tapped row is taken from displayedCalls by position, and the current header
				// becomes the detail page title.
				openList(selectedCallType, getParent().getHeader(),
						displayedCalls.get(pos));
			}

		});
	}

	private void loadData(String priority) {
		// Exceptions while building the request are dropped, and the list stays empty.
		try {
			getCRMCallList(0,priority);
		} catch (Exception e) {
		}
	}

	private void hideShowHeader() {
		noCallsText.setVisibility(displayedCalls.size() > 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onSearchClick() {
		toggleSearch();
	}
	
	private void toggleSearch() {
		// The search panel and filter indicator toggle only while rows are shown.
		if (displayedCalls == null || displayedCalls.size() == 0) {
			return;
		}
		if (searchContainer.getVisibility() == View.VISIBLE) {
			searchContainer.setVisibility(View.GONE);
			filterIndicator.setVisibility(View.GONE);
		} else {
			searchContainer.setVisibility(View.VISIBLE);
			filterIndicator.setVisibility(View.VISIBLE);
		}
	}
	
	private void fileterListByPriority(String priority) {	
		// Choosing the priority that is already active returns at once, so repeated taps on one
		// button send no request.
		if(selectedPriority.equalsIgnoreCase(priority))
			return;
		
		displayedCalls.clear();		
		callListView.setPullToNextEnable(false);
		
		selectedPriority=priority;
		adapter.notifyDataSetChanged();
		// The server does the filtering: loadData starts a fresh load with the new priority, and
		// the loadCount increment makes any late reply for the old priority ignored. For example,
		// with the list on All and loadCount 1, tapping High makes loadCount 2, and a reply tagged
		// 1 is dropped.
		loadData(selectedPriority);
	}
	
	@Override
	public void onFileterClick() {
		super.onFileterClick();
		showFilterDataDialog(true,filterConfig,new onDilaogClick() {
			
			@Override
			public void onOk(FilterData filterData) {
			
				Frg_Service_Calls_List.super.filterData=filterData;

				allCalls.clear();
				displayedCalls.clear();
				adapter.notifyDataSetChanged();
				// Dialog dates arrive as dd-MM-yyyy and are turned into the dd-MMM-yyyy form the
				// request uses. The search text is replaced too, while the current priority is
				// kept.
				fromDate = String.valueOf(PSDateUtil
						.getInstance()
						.getFormatedDateFromString(
								Frg_Service_Calls_List.super.filterData.fromDate,
								"dd-MM-yyyy",
								"dd-MMM-yyyy"));
				toDate = String.valueOf(PSDateUtil
						.getInstance()
						.getFormatedDateFromString(
								Frg_Service_Calls_List.super.filterData.toDate,
								"dd-MM-yyyy",
								"dd-MMM-yyyy"));
				
				searchText = Frg_Service_Calls_List.super.filterData.searchText;
				
				try {
					getCRMCallList(0,selectedPriority);
				} catch (Exception e) {
					GlobalUtils.getInstance().logStackTrace(e);
				}
				
			}
			
			@Override
			public void onCancel() {
				// Cancel leaves the data alone and restores pull-to-next from the list's own flag.
				callListView.setPullToNextEnable(callListView.mEnablePullLoad);
				
			}
		});
		
	}
	@Override
	public void onPrevious() {
	}

	@Override
	public void onNext() {
		// pStart counts pages from 0. With totalPage 3, pulls ask for pages 1 and 2; the third
		// pull makes pStart 3, which is not below 3, so paging turns off.
		pStart++;
		if (pStart < totalPage) {
			if (Internet.isNetworkConnected(getActivity())) {
				try {
					getCRMCallList(1, selectedPriority);
				} catch (Exception e) {
				}
			} else {
				// Without a network the increment is undone, so the same page is asked for next
				// time.
				pStart--;
				GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
			}
		} else {
			callListView.setPullToNextEnable(false);
			GlobalUtils.getInstance().showToast("No More Data Available");
			isNoMoreData = true;
		}

	}

	@Override
	public void onSuccess(Object result, int reqCode) {
		// A reply to a load made before the latest reset is dropped.
		if (reqCode != loadCount)
			return;
		// Any exception while parsing is logged, and rows appended before it stay in both lists.
		try {
			handleJson(result);
		} catch (Exception e) {
			GlobalUtils.getInstance().logStackTrace(e);
		}

	}

	@Override
	public void onFailed(String msg, int errorCode, int reqCode) {
		// A failed next page is asked again on the next pull.
		if (reqCode == loadCount && pStart > 0)
			pStart--;
		// The message is shown for every failure, whether it belongs to the current load or an
		// older one.
		showMsg(msg);
	}

	@Override
	public void onError(String msg, int errCode, int reqCode) {
		// This rolls back pStart the same way as onFailed, and a fresh load keeps pStart at 0.
		if (reqCode == loadCount && pStart > 0)
			pStart--;
		super.onError(msg, errCode, reqCode);
	}

	@SuppressWarnings("static-access")
	private void getCRMCallList(int type,String priority) throws JSONException {
		// Type 0 is a fresh load, while type 1 keeps the lists and paging and asks for page
		// pStart.
		if (type == 0) {
			loadCount++;
			pStart = 0;
			totalPage=1;
			displayedCalls.clear();
			allCalls.clear();
			callListView.setPullToNextEnable(false);
			isNoMoreData = false;
		}
		reqParam = new JSONObject();
		reqParam.put("ApiKey", "YOUR_CRM_API_KEY");
		reqParam.put("DeviceId", GlobalUtils.getInstance().getDeviceId());
		reqParam.put("MobileNo", GlobalUtils.getInstance().getUserMobileNo());
		reqParam.put("UnionId", GlobalUtils.getInstance().getSelectedCompany().CRMUnionId);
		reqParam.put("FromDate", fromDate);
		reqParam.put("ToDate", toDate);
		reqParam.put("CallType", selectedCallType);
		// The numbers are sent as strings, and each page holds 10 rows.
		reqParam.put("TotalPages", "" + totalPage);
		reqParam.put("PageNumber", "" + pStart);
		reqParam.put("PageOffset", "10");
		reqParam.put("SearchKeyword", searchText);
		reqParam.put("priority", priority);
		
		// Using loadCount as the request code ties the reply to this load. Next-page requests
		// reuse the current value, so they are dropped too once a newer fresh load starts.
		WebApiHandler.getInstance().GetCRMCallDetail(reqParam, loadCount, this);
	}

	private void handleJson(Object result) throws JSONException {
		if (result != null) {
			JSONObject cmd = (JSONObject) result;
			JSONArray dataArray = cmd.getJSONArray("result");
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject data = dataArray.getJSONObject(i);
				ServiceCallInfo serviceCall = new ServiceCallInfo();

				// A missing field shows as " N/A ", and a missing priority shows as Normal.
				serviceCall.setCallNo(data.optString("ID", " N/A "));

				serviceCall.setCallDate(data.optString("Date", " N/A "));
				// A date with a dd-MM-yyyy HH:mm:ss time part is cut to dd-MM-yyyy. A value that
				// does not parse, such as " N/A ", is kept as received.
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"dd-MM-yyyy HH:mm:ss");
					serviceCall.setCallDate((new SimpleDateFormat("dd-MM-yyyy"))
							.format(sdf.parse(serviceCall.getCallDate())));
				} catch (Exception e) {
				}

				serviceCall.setVillageName(data.optString("VillageName",
						" N/A "));

				serviceCall.setTalukaName(data.optString("Taluka", " N/A "));

				serviceCall.setCustomerName(data.optString("CustomerName",
						" N/A "));

				serviceCall.setAddress(data.optString("Address", " N/A "));

				serviceCall.setContactPerson(data.optString("ContactPerson",
						" N/A "));

				serviceCall.setContactNo(data.optString("ContactNo", " N/A "));

				serviceCall.setProduct(data.optString("Product", " N/A "));

				serviceCall.setComplain(data.optString("Complaint", " N/A "));

				serviceCall.setCustomerRemark(data.optString("Remarks",
						" N/A "));

				serviceCall.setAssignTo(data.optString("AssignTo",
						" N/A "));

				serviceCall.setAssigneeConatctNo(data.optString("EmpMobileNo",
						" N/A "));

				serviceCall.setCallStatus(data.optString("CallStatus", " N/A "));

				/** For Assignee Details service call Action for assignee **/
				serviceCall.setProblem(data.optString("Problem", " N/A "));
				serviceCall.setDefect(data.optString("Defect", " N/A "));
				serviceCall.setSolution(data.optString("Solution", " N/A "));
				serviceCall.setAssigneeRemark(data.optString("ProblemRemarks",
						" N/A "));

				// The counts arrive as strings. A non-numeric value throws NumberFormatException,
				// which ends the loop and reaches the catch in onSuccess.
				serviceCall.setProblemCount(Integer.parseInt(data.optString(
						"ProblemCount", "0")));
				serviceCall.setDefectCount(Integer.parseInt(data.optString(
						"DefectCount", "0")));
				serviceCall.setSolutionCount(Integer.parseInt(data.optString(
						"SolutionCount", "0")));
				/** For Assignee Details service call Action for assignee **/

				serviceCall.setPriority(data.optString("Priority", "Normal"));

				// Each row's TotalPages overwrites totalPage, so the last row's value is kept,
				// with 1 used when the field is absent.
				totalPage = Integer.parseInt(data.optString("TotalPages", "1"));
				
				Log.i("@CRM", "TotalPage:"+totalPage);
				allCalls.add(serviceCall);
				displayedCalls.add(serviceCall);
			}

			fileterListByPriority(selectedPriority);

			// More than one page turns on pull-to-next; otherwise the list is marked as complete.
			if (totalPage > 1) {
				callListView.setPullToNextEnable(true);
			} else {
				callListView.setPullToNextEnable(false);
				isNoMoreData = true;
			}

			adapter.notifyDataSetChanged();
		}
		// This runs even for a null result, so the empty text always matches the current list.
		hideShowHeader();
	}

	public class ServiceCallAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public ServiceCallAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return displayedCalls.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			// Rows are drawn from displayedCalls. Because getItem and getItemId give no data,
			// callers read the list directly.
			ServiceCallInfo data = displayedCalls.get(pos);
			SCBHolder holder;
			// A recycled view gets its holder back from the tag, which skips the view lookups.
			if (view == null) {
				holder = new SCBHolder();
				view = inflater.inflate(R.layout.item_sc, null);
				holder.contentLayout = (LinearLayout) view
						.findViewById(R.id.llSCContent);
				holder.dateText = (AppText) view.findViewById(R.id.txtSCDate);
				holder.villageText = (AppText) view
						.findViewById(R.id.txtSCVilageName);
				holder.callNoText = (AppText) view
						.findViewById(R.id.txtSCCallNo);
				holder.assigneeText = (AppText) view
						.findViewById(R.id.txtSCAssigneeName);
				view.setTag(holder);
			} else {
				holder = (SCBHolder) view.getTag();
			}

			holder.dateText.setText("Taluka : " + data.getTalukaName());
			holder.callNoText.setText(data.getCallNo());
			holder.villageText.setText(data.getCustomerName());
			holder.assigneeText.setText("Assignee : "+data.getAssignTo());
			
			// The priority picks the call number badge: High is red, Urgent yellow, Medium blue,
			// and anything else gets the normal drawable.
			if(data.getPriority().equalsIgnoreCase("High")){
				holder.callNoText.setBackground(getActivity().getResources().getDrawable(R.drawable.crm_call_red));
			}else if(data.getPriority().equalsIgnoreCase("Urgent")){
				holder.callNoText.setBackground(getActivity().getResources().getDrawable(R.drawable.crm_call_yellow));
			}else if(data.getPriority().equalsIgnoreCase("Medium")){
				holder.callNoText.setBackground(getActivity().getResources().getDrawable(R.drawable.crm_call_blue));
			}else{
				holder.callNoText.setBackground(getActivity().getResources().getDrawable(R.drawable.crm_call_normal));
			}

			// Even and odd positions alternate between two background colours.
			holder.contentLayout.setBackgroundColor(GlobalUtils.getInstance()
					.getColorFromResource(getResources(), (pos % 2 == 0 ? R.color.evenColor : R.color.oddColor)));

			return view;
		}

		/**
		 * Empties the displayed rows and shows the empty text, leaving allCalls as it is.
		 */
		public void filter(String c) {
			displayedCalls.clear();
			hideShowHeader();
			notifyDataSetChanged();
		}

		class SCBHolder {
			AppText dateText;
			AppText callNoText;
			AppText villageText;
			AppText assigneeText;
			LinearLayout contentLayout;
		}
	}

	/**
	 * The detail page gets the current dates, search text and call type along with the selected
	 * call, and opens without a header menu.
	 */
	private void openList(String callType, String title, ServiceCallInfo info) {
		Bundle b = new Bundle();
		b.putString(Frg_Service_Calls_List.PARAM_FROMDATE, fromDate);
		b.putString(Frg_Service_Calls_List.PARAM_TODATE, toDate);
		b.putString(Frg_Service_Calls_List.PARAM_SEARCH_TEXT, searchText);
		b.putString(Frg_Service_Calls_List.PARAM_SERVICE_CALL_TYPE, callType);
		getParent().openPage(
				Frg_Service_Call_Detail.getInstanse(b, info),
				title, BaseActivity.ORIENTATION_PORTRAIT, BaseActivity.HEADER_MENU_NONE, true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	
	@Override
	public void onClick(View v) {
		// Each button sets the indicator to match its badge and asks for that priority; All sends
		// the empty string.
		switch (v.getId()) {
			case R.id.btnHigh:
				filterIndicator.setBackground(ContextCompat.getDrawable(getParent(),R.drawable.crm_call_red));
				fileterListByPriority("High");
				break;
			case R.id.btnMedium:
				filterIndicator.setBackground(ContextCompat.getDrawable(getParent(), R.drawable.crm_call_blue));
				fileterListByPriority("Medium");
				break;
			case R.id.btnUrgent:
				filterIndicator.setBackground(ContextCompat.getDrawable(getParent(), R.drawable.crm_call_yellow));
				fileterListByPriority("Urgent");
				break;
			case R.id.btnNormal:
				filterIndicator.setBackground(ContextCompat.getDrawable(getParent(), R.drawable.crm_call_normal));
				fileterListByPriority("Normal");
				break;
			case R.id.btnAll:
				filterIndicator.setBackgroundColor(ContextCompat.getColor(getParent(), R.color.dbDarkTextColor));
				fileterListByPriority("");
				break;
		}

	}
		
	@Override
	public boolean onBack() {
		// Back opens the ServiceCalls menu entry through the parent and then returns true.
		getParent().menuClick(getParent().getMenuPosition(Menus.ServiceCalls, 0));
		return true;
	}

}
