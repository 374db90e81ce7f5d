/*
 * Lists a society's daily closing cash balances and lets the user filter them by date or amount
 * text. onCreate reads the society id, code, name and old-society flag from the intent extras,
 * sets up the list and search views, then posts a request through WebApiHandler with this activity
 * as the callback. onSuccess parses the returned JSON array into SocietyClosingBalance rows and
 * adds each one to both balances, which the adapter shows, and allBalances, which holds the full
 * set. filter rebuilds balances from allBalances on every search text change. The list stays
 * invisible until at least one row arrives.
 */
package com.Renvenix.MuApp;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Renvenix.MuApp.classes.SocietyClosingBalance;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.PSDateUtil;
import com.Renvenix.MuApp.webapi.WebApiHandler;
import com.Renvenix.MuApp.widget.XListView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_SocietyClosingBalance extends  BaseActivity{

	SocietyClosingBalanceListAdapter adapter;
	XListView listSCB;
	EditText edtSearch;
	ImageView imgSCBDialogClose;
	RelativeLayout rlSCBClear;
	LinearLayout rlSearch;
	ViewStub includeHeader;
	AppText txtSCBNF;

	/**
	 * Rows currently shown by the adapter; filter rebuilds it.
	 */
	ArrayList<SocietyClosingBalance> balances;
	/**
	 * Full unfiltered set that filter copies from.
	 */
	ArrayList<SocietyClosingBalance> allBalances;


	private String societyId;
	private String societyCode;
	private String societyName;

	/**
	 * Sent to the server as "IOS"; 0 when the extra is absent.
	 */
	private int isOldSociety=0;

	public static final String SCB_FROM = "SCBFrom";
	/**
	 * Static and not final, so it is overwritten on every launch that has extras.
	 */
	public static String FROM_SCB;
	public static final String SCB_FROM_SOCIETY_INFO = "SCBFromSocietyInfo";
	public static final String SCB_FROM_SOCIETY_OFFLINE = "SCBFromSocietyOffline";
	public static final String SCB_FROM_CLOSING_CASH = "SCBFromClosingCash";

	public static final String SOCIETY_ID = "SocietyId";
	public static final String SOCIETY_CODE = "SocietyCode";
	public static final String SOCIETY_NAME = "SocietyName";
	public static final String FARMER_NAME = "FarmerName";
	public static final String FARMER_CODE = "FarmerCode";
	public static final String IS_OLD_SOCIETY = "IsOldSociety";


	private void  initVariables(Bundle extras){

		balances = new ArrayList<>();
		allBalances = new ArrayList<>();
		// Without extras the society fields keep their defaults: null strings and 0.
		if (extras != null) {
			FROM_SCB = extras.getString(SCB_FROM, "");
			isOldSociety=extras.getInt(IS_OLD_SOCIETY, 0);
			societyId=extras.getString(SOCIETY_ID, "");
			societyCode=extras.getString(SOCIETY_CODE, "");
			societyName=extras.getString(SOCIETY_NAME, "");

		}
	}

	private void initViews(){
		listSCB = (XListView) findViewById(R.id.listSCB);
		edtSearch = (EditText) findViewById(R.id.edtSCBSocietyName);
		imgSCBDialogClose = (ImageView) findViewById(R.id.imgSCBDialogClose);
		rlSearch = (LinearLayout) findViewById(R.id.rlSearch);
		rlSCBClear = (RelativeLayout) findViewById(R.id.rlSCBClear);
		includeHeader=(ViewStub)findViewById(R.id.includeHeader);
		txtSCBNF=(AppText)findViewById(R.id.txtSCBNF);
	}
	private void hideShowHeader() {

		if (balances.size() > 0) {
			txtSCBNF.setVisibility(View.GONE);
		} else {
			txtSCBNF.setVisibility(View.VISIBLE);
		}

	}

	private void postInitViews(){

		// The ViewStub inflates header_scb when made visible.
		includeHeader.setLayoutResource(R.layout.header_scb);
		includeHeader.setVisibility(View.VISIBLE);

		// filter turns paging back on only for an empty search with ten or more rows.
		listSCB.setPullToNextEnable(false);
		adapter = new SocietyClosingBalanceListAdapter(getApplicationContext());
		listSCB.setAdapter(adapter);
		// Made visible in handleResponce once data arrives.
		listSCB.setVisibility(View.INVISIBLE);


		edtSearch.setText("");
		edtSearch.setHint("Type displayDate or balance");
		imgSCBDialogClose.setVisibility(View.GONE);
		// The search bar starts hidden; toggelSearch shows it.
		rlSearch.setVisibility(View.GONE);
	}


	private void addListeners(){

		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s.length() > 0) {
					imgSCBDialogClose.setVisibility(View.VISIBLE);
				} else {
					imgSCBDialogClose.setVisibility(View.GONE);
				}

				// Skips filtering until the response has filled allBalances.
				if(allBalances.size()>0){

					adapter.filter(s.toString());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		rlSCBClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtSearch.setText("");
			}
		});
	}


	private void loadData(){
		try{
			getClosingCashReportForChart();
		}catch (Exception e){
			GlobalUtils.getInstance().logStackTrace(e);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frg_society_closing_balance);
		setupToolbar(true);
		Bundle extras = getIntent().getExtras();
		initVariables(extras);
		// Built after initVariables, since the code and name come from the extras.
		setHeaderTitle(societyCode+"-"+societyName);


		initViews();
		postInitViews();
		addListeners();
		// Last, because the response handler uses the adapter and list created above.
		loadData();
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		// onBackPressed already finishes this activity.
		return super.onSupportNavigateUp();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void toggelSearch() {

		// A visible bar is closed, cleared and the keyboard hidden; otherwise it is opened with
		// the keyboard shown.
		if (rlSearch.getVisibility() == View.VISIBLE) {
			rlSearch.setVisibility(View.GONE);
			edtSearch.setVisibility(View.GONE);
			edtSearch.setText("");
			edtSearch.requestFocus();

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
		} else {

			// Refuses to open search when no rows are shown.
			if (balances.size() == 0) {
				GlobalUtils.getInstance().showToast("No Data to search.");
				return;
			}
			rlSearch.setVisibility(View.VISIBLE);
			edtSearch.setVisibility(View.VISIBLE);
			edtSearch.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT);

		}
	}


	public class SocietyClosingBalanceListAdapter extends BaseAdapter {

		LayoutInflater inflater;
		public SocietyClosingBalanceListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return balances.size();
		}

		@Override
		public Object getItem(int paramInt) {
			// getView reads balances directly, so the item and id are not used here.
			return null;
		}

		@Override
		public long getItemId(int paramInt) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SCBHolder holder;
			if (convertView == null) {
				holder = new SCBHolder();
				convertView = inflater.inflate(R.layout.item_scb, null);
				holder.contentLayout = (LinearLayout) convertView
						.findViewById(R.id.llSCBContent);
				holder.dateText = (AppText) convertView
						.findViewById(R.id.txtSCBDate);
				holder.balanceText = (AppText) convertView
						.findViewById(R.id.txtSCBBalance);
				// Placeholder text, replaced below on every bind.
				holder.dateText.setText("Date : ");
				holder.balanceText.setText("Balance :");
				convertView.setTag(holder);
			} else {
				holder = (SCBHolder) convertView.getTag();
			}

			holder.dateText.setText(
					balances.get(position).getDate());
			holder.balanceText.setText(
					balances.get(position).getAmount());

			// Even rows use evenColor and odd rows oddColor.
			holder.contentLayout.setBackgroundColor(GlobalUtils
					.getInstance().getColorFromResource(getResources(),

							(position % 2 == 0) ? R.color.evenColor
									: R.color.oddColor));

			return convertView;
		}


		/**
		 * Rebuilds balances from allBalances and refreshes the list. Example: a search of " 50 "
		 * is trimmed and lower-cased to "50" and keeps a row whose amount is "1500"; the date text
		 * is matched the same way.
		 */
		public void filter(String searchKey) {
			balances.clear();
			int i = 0;
			if (searchKey.length() == 0) {

				balances.addAll(allBalances);

				// Paging is enabled only for the full list with at least ten rows.
				if(balances.size()>=10){

					listSCB.setPullToNextEnable(true);
				}else{
					listSCB.setPullToNextEnable(false);
				}
			} else {
				listSCB.setPullToNextEnable(false);
				while (i < allBalances.size()) {
					if (allBalances
							.get(i)
							.getDate()
							.toLowerCase(Locale.getDefault())
							.contains(
									searchKey.trim().toLowerCase(
											Locale.getDefault()))
							|| allBalances
							.get(i)
							.getAmount()
							.toLowerCase(Locale.getDefault())
							.contains(
									searchKey.trim().toLowerCase(
											Locale.getDefault()))) {

						balances.add(allBalances.get(i));
					}
					i++;
				}
			}
			// Shows txtSCBNF when no row matches.
			hideShowHeader();
			notifyDataSetChanged();
		}


		class SCBHolder {
			AppText dateText;
			AppText balanceText;
			LinearLayout contentLayout;
		}

	}

	@Override
	public void onSuccess(Object result, int requstCode) {
		try {

			// A parse failure is printed and dropped; rows already added stay.
			handleResponce(result);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailed(String errorMsg, int errorCode, int requestCode) {
		showMsg(errorMsg);
	}

	private void getClosingCashReportForChart() throws JSONException {
		JSONObject jPostData = new JSONObject();
		jPostData.put("SocietyId", societyId);
		jPostData.put("IOS", isOldSociety);
		JSONObject requestDataObject = new JSONObject();
		// Sends the server date in MM-dd-yyyy form.
		requestDataObject.put("TransactionDate", PSDateUtil.getInstance()
				.convertDateToString(PSDateUtil.getInstance().getServerDate(),
						"MM-dd-yyyy"));

		jPostData.put("RequestData",requestDataObject);

		// Request code 0; the reply arrives in onSuccess or onFailed.
		WebApiHandler.getInstance().GetClosingCashChart(jPostData, 0, this);
	}




	private void handleResponce(Object result) throws JSONException {
		SocietyClosingBalance balance;
		// The result is cast straight to a JSONArray.
		JSONArray data = (JSONArray) result;
		for (int i = 0; i < data.length(); i++) {

			// Converts MM-dd-yyyy to dd-MM-yyyy; a missing date is passed as "".
			String strDate = PSDateUtil.getInstance().getFormatedDateFromString(
					data.getJSONObject(i).optString("TransactionDate", ""),
					"MM-dd-yyyy", "dd-MM-yyyy");

			balance = new SocietyClosingBalance(
					strDate,
					data.getJSONObject(i).optString("Amount", "")
			);
			// The same object goes into both lists.
			balances.add(balance);
			allBalances.add(balance);
		}

		// An empty response leaves the list invisible.
		if (balances.size() > 0) {
			listSCB.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}



}
