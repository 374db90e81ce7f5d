/*
 * Fetches a paged list of offline societies from the web API, shows it in a pull-to-load list, and
 * filters the loaded rows locally by search text. onCreate runs the setup helpers in order and
 * then loadData, which asks for the first page with tag 0. The response comes back through
 * onSuccess to handleResponce, which fills both lists and refreshes the adapter. A pull calls
 * onNext, which asks for the next page with tag 1. The search box rebuilds shownSocieties from
 * allSocieties through the adapter's filter method.
 */
package com.Renvenix.MuApp;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Renvenix.MuApp.classes.MandliInfo;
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

public class Offline_Society_Info extends BaseActivity implements XListView.OnPullListner {

	XListView societyListView;
	OfflineSocietyListAdapter listAdapter;
	EditText searchInput;
	ImageView closeButton;
	LinearLayout searchBar;
	RelativeLayout clearLayout;
	ViewStub headerStub;
	
	
	/**
	 * allSocieties keeps every row loaded so far. shownSocieties is what the adapter draws: it is
	 * rebuilt by filter and appended to on each page response.
	 */
	ArrayList<MandliInfo> allSocieties,shownSocieties;
	
	/**
	 * Set true for a next-page request and false for the first load.
	 */
	public boolean isForNext = false;
	/**
	 * Set once onNext finds no further page. filter reads it so pull-to-next stays off after the
	 * search text is cleared.
	 */
	public boolean isNoMoreData = false;
	
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
	
	
	/**
	 * Must run before any response or text change, since handleResponce and the adapter read these
	 * lists without null checks.
	 */
	private void initVariables() {
		shownSocieties = new ArrayList<MandliInfo>();
		allSocieties = new ArrayList<MandliInfo>();
		pStart = 0;
		pCount= 0;
		
	}
	
	private void initViews() {
		setupToolbar(true);
		setHeaderTitle("Offline Society Info");
		
		societyListView = (XListView) findViewById(R.id.listMandliInfo);
		searchInput = (EditText) findViewById(R.id.edtInputField);
		closeButton = (ImageView) findViewById(R.id.imgDialogClose);
		searchBar= (LinearLayout) findViewById(R.id.search_bar);
		clearLayout = (RelativeLayout) findViewById(R.id.rlClear);
		
		// The stub gets its layout in postInitViews and is only shown when rows exist.
		headerStub = (ViewStub) findViewById(R.id.includeHeader);
	}

	private void postInitViews() {
		headerStub.setLayoutResource(R.layout.header_offline_society);
		// Pulling stays off until a response reports more than ten rows.
		societyListView.setPullToNextEnable(false);
		societyListView.setPullToPrevEnable(false);
		societyListView.setXListViewListener(this);
		
		listAdapter = new OfflineSocietyListAdapter(getApplicationContext());
		societyListView.setAdapter(listAdapter);
		// Hidden until a response arrives; handleResponce makes it visible again.
		societyListView.setVisibility(View.INVISIBLE);
		searchInput.setText("");
		closeButton.setVisibility(View.GONE);
		searchBar.setVisibility(View.GONE);
	}
	
	private void addListeners() {
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0)
				{
					closeButton.setVisibility(View.VISIBLE);	
				}
				else
				{
					closeButton.setVisibility(View.GONE);
				}
				
				// Before any rows are loaded, typing only toggles the close icon and leaves the
				// list as it is.
				if(allSocieties.size() > 0)
				{
					listAdapter.filter(s.toString());	
				}					
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		clearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchInput.setText("");				
			}
		});
	}
	
	private void loadData() {
		try {
			if (Internet.isNetworkConnected(this)) {
				isForNext = false;
				// Tag 0 tells handleResponce to replace the lists rather than append.
				GetOfflineSocietyList(0);
			} else {
				
				GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
			}
		} catch (Exception e) {
			GlobalUtils.getInstance().logStackTrace(e);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_offline_society);
		
		initVariables();
		initViews();
		postInitViews();
		addListeners();
		loadData();
	}
	
	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return super.onSupportNavigateUp();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishing here also ends the screen when onSupportNavigateUp routes through this method.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			onSupportNavigateUp();
			break;
		case R.id.action_search:
			toggelSearch();
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Hiding the bar clears the text, which fires onTextChanged and so filter(""), restoring the
	 * full list before the keyboard is hidden. Opening is refused while no rows are shown.
	 */
	private void toggelSearch()
	{
		if (searchBar.getVisibility() == View.VISIBLE)
        {
			searchBar.setVisibility(View.GONE);
			searchInput.setVisibility(View.GONE);
			searchInput.setText("");
			
			searchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) Offline_Society_Info.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

        }
        else
        {
        	if (shownSocieties.size() == 0) {
				GlobalUtils.getInstance().showToast("No Data to search.");
				return;
			}
        	searchBar.setVisibility(View.VISIBLE);
        	searchInput.setVisibility(View.VISIBLE);
        	searchInput.requestFocus();
        	
        	InputMethodManager inputMethodManager = (InputMethodManager) Offline_Society_Info.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
        }
	}

	@Override
	public void onSuccess(Object data, int tag) {
		try {
			handleResponce(data, tag);
		} catch (Exception e) {
			GlobalUtils.getInstance().logStackTrace(e);
		}
	}
	
	@Override
	public void onFailed(String errorMsg, int code, int tag) {
		// A failed next page is asked again on the next pull.
		if (tag == 1)
			pStart--;
		showMsg(errorMsg);
	}

	@Override
	public void onError(String msg, int errCode, int tag) {
		// As in onFailed, a failed next page undoes the increment from onNext so the same page is
		// asked for again.
		if (tag == 1)
			pStart--;
		super.onError(msg, errCode, tag);
	}
	
	/**
	 * With tag 0 the lists are cleared and refilled; with tag 1 the rows are appended. A missing
	 * "data" array throws JSONException, which onSuccess logs. For example, a count of 8 leaves
	 * pull-to-next off, while a count of 25 turns it on.
	 */
	private void handleResponce(Object data, int tag) throws JSONException{
		societyListView.setVisibility(View.VISIBLE);
		if(tag == 0) {
			shownSocieties.clear();
			allSocieties.clear();
			isNoMoreData = false;
		}
		JSONObject jsonObject = (JSONObject) data;
		// A missing count becomes 0, which disables pulling below.
		pCount = jsonObject.optInt("count",0);
		JSONArray jArray = jsonObject.getJSONArray("data");
		for (int i= 0; i < jArray.length(); i++) {
			MandliInfo info = new MandliInfo(jArray.getJSONObject(i).getString("SocietyId"),
						jArray.getJSONObject(i).getString("SocietyName"),
						jArray.getJSONObject(i).getString("SocietyCode"),
						jArray.getJSONObject(i).getString("ConnectedBeforeDays"));
			shownSocieties.add(info);
			allSocieties.add(info);
		}
		headerStub.setVisibility(shownSocieties.size() > 0 ? View.VISIBLE : View.GONE);
		listAdapter.notifyDataSetChanged();
		if (pCount > 10) {
			societyListView.setPullToNextEnable(true);
		} else {
			societyListView.setPullToNextEnable(false);
		}

		// An empty result hides the list again after it was made visible above.
		if (shownSocieties.size() <= 0)
			societyListView.setVisibility(View.INVISIBLE);
		
	}
	
	/**
	 * The tag is passed through to the response handler, which uses it to choose between replacing
	 * and appending. PageSize and PageStart are wrapped inside RequestData.
	 */
	private void GetOfflineSocietyList(int tag) throws JSONException {
		
		if (tag == 0) {
			societyListView.setVisibility(View.VISIBLE);
		}

		JSONObject mObject = new JSONObject();
		JSONObject reqObj = new JSONObject();
		reqObj.put("PageSize", pSize);
		reqObj.put("PageStart", pStart);
		mObject.put("RequestData", reqObj);
		WebApiHandler.getInstance().GetOfflineSocietyList(mObject, tag, this);
		
	}
	
	@Override
	public void onNext() {
		try {
			// The index is advanced before the check, so the request below uses the new page. It
			// is compared with the page count derived from the total at ten rows per page.
			pStart++;
			if (pStart < getPageCount(pCount, 10)) {
				if (Internet.isNetworkConnected(this)) {
					isForNext = true;
					GetOfflineSocietyList(1);
				} else {
					// With no network the increment is undone, so the next pull retries the same
					// page.
					pStart--;
					GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
				}
			} else {
				// Past the last page, pulling is switched off and isNoMoreData is set.
				societyListView.setPullToNextEnable(false);
				GlobalUtils.getInstance().showToast("No More Data Available");
				isNoMoreData = true;
			}
		} catch (Exception e) {
			GlobalUtils.getInstance().logStackTrace(e);
		}
		
	}

	@Override
	public void onPrevious() {
		
	}
	
	/**
	 * Draws rows straight from the activity's shownSocieties. getItem returns null and getItemId
	 * returns 0, so callers can't look up rows through those methods.
	 */
	public class OfflineSocietyListAdapter extends BaseAdapter {
		LayoutInflater inflater;

		class MandliHolder {
			LinearLayout contentLayout;
			AppText codeText, nameText,daysText;
			/**
			 * Stays -1 until getView binds the holder to a row.
			 */
			int position = -1;
		}

		public OfflineSocietyListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return shownSocieties.size();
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
			final MandliHolder holder;
			// A fresh row is inflated only when no recycled view is given; a recycled view reuses
			// the holder stored in its tag.
			if (convertView == null) {
				holder = new MandliHolder();
				convertView = inflater.inflate(R.layout.item_offline_society,null);

				holder.contentLayout = (LinearLayout) convertView
						.findViewById(R.id.llOfflineSocietyContent);

				holder.codeText = (AppText) convertView.findViewById(R.id.txtOfflineMandliCode);
				holder.nameText = (AppText) convertView.findViewById(R.id.txtOfflineMandliName);
				holder.daysText = (AppText) convertView.findViewById(R.id.txtOfflineMandliConnecteBeforeDays);

				convertView.setTag(holder);

			} else {
				holder = (MandliHolder) convertView.getTag();
			}

			MandliInfo mInfo = shownSocieties.get(position);

			holder.codeText.setText(mInfo.sCode);
			holder.nameText.setText(mInfo.sName);
			holder.daysText.setText(mInfo.connectedBeforeDays);
			

			holder.position = position;

			// Rows alternate colours by position parity, so row 0 gets the even colour and row 1
			// the odd one.
			holder.contentLayout.setBackgroundColor(GlobalUtils.getInstance().getColorFromResource(getResources(),
					position % 2 == 0 ? R.color.evenColor : R.color.oddColor));
			

		
			
			return convertView;
		}

		/**
		 * Applies one visibility to each view given; with no views it does nothing.
		 */
		private void setVisibility(int iVisibility, View... views) {
			for (View view : views) {
				view.setVisibility(iVisibility);
			}
		}
		
		// Shows the societies whose name or code contains the given text
		public void filter(String charText) {
			shownSocieties.clear();
			// Empty text restores every loaded row. Pulling comes back only if the end has not
			// been reached and at least ten rows exist; for example, 20 loaded rows with no end
			// reached turn it on.
			if (charText.length() == 0) {
				shownSocieties.addAll(allSocieties);
				
				if(!isNoMoreData && shownSocieties.size() >= 10) {
					societyListView.setPullToNextEnable(true);
				} else {
					societyListView.setPullToNextEnable(false);
				}
			} else {
				
				// While a query is active, pulling is off, so no new page is appended into a
				// filtered list.
				societyListView.setPullToNextEnable(false);
				for (int index=0;index<allSocieties.size();index++) {
					MandliInfo info = allSocieties.get(index);
					String code=info.sCode;
				    
					// The match is case-insensitive in the default locale and uses the trimmed
					// query. The name is checked first, and the else-if adds a society matching
					// both name and code only once; for example, " ab " matches the code "XAB1".
					if (info.sName.toLowerCase(Locale.getDefault()).contains(charText.trim().toLowerCase(Locale.getDefault()))) {
						shownSocieties.add(info);
                     }else if (code.toLowerCase(Locale.getDefault()).contains(charText.trim().toLowerCase(Locale.getDefault()))) {
						shownSocieties.add(info);
                     }
				}
			}
			
			// The header is hidden when nothing matches.
			headerStub.setVisibility(shownSocieties.size() > 0 ? View.VISIBLE : View.GONE);
			notifyDataSetChanged();
		}

	}


}
