/*
 * Shows a paged list of offline societies fetched from the web API, with an in-memory search over
 * the rows already loaded. onCreateView runs setup in a fixed order and then asks for page 0.
 * Responses come back through onSuccess, onFailed and onError: What 0 replaces the lists, and What
 * 1 appends a later page pulled in through onNext. allSocieties keeps every loaded row and
 * filteredSocieties holds what the adapter shows, so each load writes both and filter rebuilds the
 * second from the first. pStart is the page index sent as PageStart, and pCount is the total the
 * server reports.
 */
package com.Renvenix.MuApp.frg;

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

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.MandliInfo;
import com.Renvenix.MuApp.classes.Menus;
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

public class Frg_Offline_Society_Info extends BaseFragment implements
		XListView.OnPullListner {

	public static final int STYLE_NORMAL = 0x01;
	public static final int STYLE_SELECTED = 0x02;

	/**
	 * Rows the adapter shows: either a copy of allSocieties or the subset that matches the search
	 * text.
	 */
	ArrayList<MandliInfo> filteredSocieties;

	OfflineSocietyListAdapter societyAdapter;
	/**
	 * Every society loaded so far across pages; filter always starts from this list.
	 */
	ArrayList<MandliInfo> allSocieties;

	XListView societyList;
	ViewStub headerStub;

	EditText searchInput;

	ImageView closeButton;
	LinearLayout searchBar;
	RelativeLayout clearButton;

	/**
	 * An arguments Bundle is always set, an empty one when bundle is null, so getArguments() is
	 * non-null for instances made here.
	 */
	public static Frg_Offline_Society_Info getInstanse(Bundle bundle) {
		Frg_Offline_Society_Info frg = new Frg_Offline_Society_Info();
		if (bundle != null) {
			frg.setArguments(bundle);
		} else
			frg.setArguments(new Bundle());
		return frg;
	};

	/**
	 * Set to true when a next page is requested and to false for a page 0 load.
	 */
	public boolean isForNext = false;
	/**
	 * Set when onNext finds no further page and cleared when page 0 arrives; filter reads it to
	 * decide whether pull-to-next may return when the search is cleared.
	 */
	public boolean isNoMoreData = false;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup aContainer,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frg_society_info, null);
		// Lists must exist before postInitViews builds the adapter, and views must be found before
		// listeners are added and the first request is sent.
		initVariables();
		initViews(rootView);
		postInitViews();
		addListeners();
		loadData();
		return rootView;
	}

	private void initVariables() {
		filteredSocieties = new ArrayList<MandliInfo>();
		allSocieties = new ArrayList<MandliInfo>();
		pStart = 0;
		pCount = 0;
	}

	private void initViews(View aView) {
		societyList = (XListView) aView.findViewById(R.id.listMandliInfo);
		searchInput = (EditText) aView.findViewById(R.id.edtInputField);
		closeButton = (ImageView) aView.findViewById(R.id.imgDialogClose);
		searchBar = (LinearLayout) aView.findViewById(R.id.search_bar);
		clearButton = (RelativeLayout) aView.findViewById(R.id.rlClear);
		headerStub = (ViewStub) aView.findViewById(R.id.includeHeader);
	}

	private void postInitViews() {
		// Only the layout is chosen here; the stub inflates the first time setVisibility(VISIBLE)
		// is called on it, which happens once rows exist.
		headerStub.setLayoutResource(R.layout.header_offline_society);
		societyList.setPullToNextEnable(false);
		societyList.setPullToPrevEnable(false);
		societyList.setXListViewListener(this);
		societyAdapter = new OfflineSocietyListAdapter(getActivity()
				.getApplicationContext());
		societyList.setAdapter(societyAdapter);
		// The list stays hidden until page 0 is requested or a response arrives.
		societyList.setVisibility(View.INVISIBLE);

		searchInput.setText("");
		closeButton.setVisibility(View.GONE);
		searchBar.setVisibility(View.GONE);
	}

	private void addListeners() {

		searchInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The close icon shows only while there is text.
				if (s.length() > 0) {
					closeButton.setVisibility(View.VISIBLE);
				} else {
					closeButton.setVisibility(View.GONE);
				}
				// With nothing loaded there is nothing to filter, so typing before the first
				// response leaves the list as it is.
				if (allSocieties.size() > 0) {
					societyAdapter.filter(s.toString());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchInput.setText("");
			}
		});

	}

	private void loadData() {

		try {

			// Without a network connection no request is sent and the list stays empty.
			if (Internet.isNetworkConnected(getActivity())) {
				isForNext = false;
				GetOfflineSocietyList(0);
			} else {
				GlobalUtils.getInstance().showToast(
						getString(R.string.error_internet));
			}

		} catch (Exception aex) {
			GlobalUtils.getInstance().logStackTrace(aex);
		}

	}

	@Override
	public void onSearchClick() {
		super.onSearchClick();
		toggelSearch();
	}

	@Override
	public void onCompanyChange() {
		super.onCompanyChange();
		try {

			isForNext = false;

			filteredSocieties.clear();
			allSocieties.clear();
			headerStub.setVisibility(filteredSocieties.size() > 0 ? View.VISIBLE
					: View.GONE);

			societyAdapter.notifyDataSetChanged();

			societyList.setPullToNextEnable(false);
			pStart = 0;

			// The bar is made visible so that toggelSearch takes its hide branch, which clears the
			// search text and hides the keyboard.
			searchBar.setVisibility(View.VISIBLE);

			toggelSearch();
			GetOfflineSocietyList(0);
		} catch (Exception ex) {
			GlobalUtils.getInstance().logStackTrace(ex);
		}
	}

	private void toggelSearch() {
		if (searchBar.getVisibility() == View.VISIBLE) {
			searchBar.setVisibility(View.GONE);
			searchInput.setVisibility(View.GONE);
			searchInput.setText("");
			searchInput.requestFocus();
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		} else {
			// Search is not opened while no rows are shown.
			if(filteredSocieties.size() == 0) {
				GlobalUtils.getInstance().showToast("No Data to search.");
				return;
			}
			searchBar.setVisibility(View.VISIBLE);
			searchInput.setVisibility(View.VISIBLE);
			searchInput.requestFocus();
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	public void onSuccess(Object response, int What) {
		try {
			handleResponce(response, What);
		} catch (Exception ex) {
			GlobalUtils.getInstance().logStackTrace(ex);
		}
	}

	@Override
	public void onFailed(String errorMessage, int errorCode, int What) {
		// A failed next page is asked again on the next pull.
		if (What == 1)
			pStart--;
		showMsg(errorMessage);
	}

	@Override
	public void onError(String msg, int errCode, int What) {
		// As in onFailed, this undoes the page step taken in onNext so the same page can be asked
		// for again.
		if (What == 1)
			pStart--;
		super.onError(msg, errCode, What);
	}

	private void handleResponce(Object response, int What) throws JSONException {
		societyList.setVisibility(View.VISIBLE);
		// Page 0 replaces what was loaded; any other What appends to it.
		if (What == 0) {
			filteredSocieties.clear();
			allSocieties.clear();
			isNoMoreData = false;
		}

		JSONObject jObject = (JSONObject) response;
		// A missing count is taken as 0, which leaves pull-to-next off.
		pCount = jObject.optInt("count", 0);
		JSONArray arr = jObject.getJSONArray("data");

		for (int i = 0; i < arr.length(); i++) {

			// A row missing any of these four keys throws JSONException, which onSuccess logs.
			// Rows parsed before it stay in both lists, but the header and adapter refresh below
			// are skipped.
			MandliInfo amb = new MandliInfo(arr.getJSONObject(i).getString(
					"SocietyId"), arr.getJSONObject(i).getString("SocietyName"),
					arr.getJSONObject(i).getString("SocietyCode"), arr
							.getJSONObject(i).getString("ConnectedBeforeDays"));

			filteredSocieties.add(amb);
			allSocieties.add(amb);
		}

		headerStub.setVisibility(filteredSocieties.size() > 0 ? View.VISIBLE
				: View.GONE);
		societyAdapter.notifyDataSetChanged();

		// A total above 10 means a further page may exist. For example, a count of 25 turns
		// pull-to-next on, while 8 turns it off.
		if (pCount > 10) {
			societyList.setPullToNextEnable(true);
		} else {
			societyList.setPullToNextEnable(false);
		}
		if (filteredSocieties.size() <= 0) {
			societyList.setVisibility(View.INVISIBLE);
		}
	}

	private void GetOfflineSocietyList(int WHAT) throws JSONException {
		// Only page 0 reveals the list here; later pages keep the current view.
		if (WHAT == 0) {
			societyList.setVisibility(View.VISIBLE);
		}
		reqParam = new JSONObject();
		requestData = new JSONObject();

		requestData.put("PageSize", pSize);
		requestData.put("PageStart", pStart);

		reqParam.put("RequestData", requestData);

		WebApiHandler.getInstance().GetOfflineSocietyList(reqParam, WHAT,
				this);
	}

	@Override
	public void onPrevious() {
	}

	@Override
	public void onNext() {
		try {
			// pStart is advanced before the check so the request asks for the next page; the
			// no-network branch and the failure callbacks step it back.
			pStart++;
			if (pStart < getPageCount(pCount)) {
				if (Internet.isNetworkConnected(getActivity())) {
					isForNext = true;
					GetOfflineSocietyList(1);
				} else {
					pStart--;
					GlobalUtils.getInstance().showToast(
							getString(R.string.error_internet));
				}
			} else {
				societyList.setPullToNextEnable(false);
				GlobalUtils.getInstance().showToast("No More Data Available");
				isNoMoreData = true;
			}
		} catch (Exception ex) {
			GlobalUtils.getInstance().logStackTrace(ex);
		}
	}

	@Override
	public boolean onBack() {
		// Back always opens the Dashboard menu and reports the press as handled.
		getParent().menuClick(
				getParent().getMenuPosition(Menus.Dashboard, 0));
		return true;
	}

	public class OfflineSocietyListAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public OfflineSocietyListAdapter(Context mContext) {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Counts filteredSocieties, so the list shows only what the current search matched.
			return filteredSocieties.size();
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

			MandliHolder holder;
			if (convertView == null) {
				holder = new MandliHolder();
				convertView = inflater.inflate(R.layout.item_offline_society,
						null);
				holder.rowLayout = (LinearLayout) convertView
						.findViewById(R.id.llOfflineSocietyContent);
				holder.codeView = (AppText) convertView
						.findViewById(R.id.txtOfflineMandliCode);
				holder.nameView = (AppText) convertView
						.findViewById(R.id.txtOfflineMandliName);
				holder.connectedDaysView = (AppText) convertView
						.findViewById(R.id.txtOfflineMandliConnecteBeforeDays);
				convertView.setTag(holder);
			} else {
				holder = (MandliHolder) convertView.getTag();
			}

			MandliInfo society = filteredSocieties.get(position);
			holder.codeView.setText(society.sCode);
			holder.nameView.setText(society.sName);
			holder.connectedDaysView.setText(society.connectedBeforeDays);
			holder.position = position;
			// Rows alternate colour by position: 0, 2 and 4 use evenColor, and 1 and 3 use
			// oddColor.
			holder.rowLayout.setBackgroundColor(GlobalUtils.getInstance()
					.getColorFromResource(
							getResources(),
							position % 2 == 0 ? R.color.evenColor
									: R.color.oddColor));
			return convertView;
		}

		private void setVisibility(int Visibility, View... views) {
			for (View v : views) {
				v.setVisibility(Visibility);
			}
		}

		/**
		 * Rebuilds filteredSocieties from allSocieties for the given text, updates the header and
		 * refreshes the list.
		 */
		public void filter(String charText) {
			filteredSocieties.clear();
			if (charText.length() == 0) {
				filteredSocieties.addAll(allSocieties);

				// With the search cleared, paging returns only if more data may exist and at least
				// 10 rows are loaded. For example, 10 rows with isNoMoreData false turn it on.
				if (!isNoMoreData && filteredSocieties.size() >= 10) {
					societyList.setPullToNextEnable(true);
				} else {
					societyList.setPullToNextEnable(false);
				}
			} else {
				// Paging stays off while a search is active, so no new page is pulled in while
				// results are filtered.
				societyList.setPullToNextEnable(false);
				for (int i = 0; i < allSocieties.size(); i++) {
					MandliInfo society = allSocieties.get(i);

					String mCode = society.sCode;
					// The query is trimmed and both sides are lowercased with the default locale,
					// so " ab" matches a name containing "AB". The name is checked first, and the
					// else-if keeps a row that matches both name and code from being added twice.
					if (society.sName.toLowerCase(Locale.getDefault())
							.contains(charText.trim().toLowerCase(Locale.getDefault()))) {
						filteredSocieties.add(society);
					} else if (mCode.toLowerCase(Locale.getDefault()).contains(
							charText.trim().toLowerCase(Locale.getDefault()))) {
						filteredSocieties.add(society);
					} 
				}
			}

			headerStub.setVisibility(filteredSocieties.size() > 0 ? View.VISIBLE
					: View.GONE);
			notifyDataSetChanged();
		}

		class MandliHolder {
			LinearLayout rowLayout;
			AppText codeView;
			AppText nameView;
			AppText connectedDaysView;
			/**
			 * Stays -1 until getView binds the holder to a row.
			 */
			int position = -1;
		}

	}

}
