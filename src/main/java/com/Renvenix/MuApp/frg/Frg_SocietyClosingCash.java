/*
 * Shows a paged, searchable list of societies' closing cash balances, loaded from a web API once
 * the user confirms a filter dialog. The dialog's OK calls getSocietyClosingCash with request code
 * 0, which resets paging. Pulling for more calls onNext, which advances pStart and requests code
 * 1. Each response goes through handleResponce into both allStocks and filteredStocks. The adapter
 * renders filteredStocks, the search box rebuilds it from allStocks, and tapping a row opens a
 * balance detail screen for that society.
 */
package com.Renvenix.MuApp.frg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.Renvenix.MuApp.Act_SocietyClosingBalance;
import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.FilterData;
import com.Renvenix.MuApp.classes.FilterDialogConfig;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.classes.SoceityClosingCashStock;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.utils.PSDateUtil;
import com.Renvenix.MuApp.webapi.WebApiHandler;
import com.Renvenix.MuApp.widget.XListView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frg_SocietyClosingCash extends BaseFragment implements XListView.OnPullListner
{
	XListView listView;
	AppText codeLabel, nameLabel, cashBalLabel;
	SCCAdapter adapter;
	/**
	 * Set true by onNext once no pages remain and reset by each fresh load; filter reads it to
	 * decide whether clearing the search may re-enable paging.
	 */
	public boolean isNoMoreData = false;
    
	/**
	 * allStocks keeps every row loaded so far across pages; filteredStocks holds the same objects,
	 * narrowed to the search matches while search text is present.
	 */
	ArrayList<SoceityClosingCashStock> allStocks,filteredStocks;
	FilterDialogConfig filterConfig;
	
	EditText searchInput;
	RelativeLayout clearButton;
	LinearLayout searchBar;
	ImageView closeButton;
	
	@Override
	public void onSuccess(Object res, int requestCode) 
	{
		try
		{
			handleResponce(res, requestCode);
		}
		catch (Exception e)
		{
			GlobalUtils.getInstance().logStackTrace(e);
		}
	}

	@Override
	public void onFailed(String res, int errorCode, int requestCode) 
	{
		// A failed next page is asked again on the next pull.
		if (requestCode == 1)
			pStart--;
		try
		{
			showMsg(res);
		}
		catch (Exception e)
		{
			GlobalUtils.getInstance().logStackTrace(e);
		}
	}

	@Override
	public void onError(String msg, int errCode, int requestCode) {
		// Same page rollback as onFailed, then the base error handling.
		if (requestCode == 1)
			pStart--;
		super.onError(msg, errCode, requestCode);
	}
	
	/**
	 * SocietyId goes at the top level and the filter values plus paging go inside RequestData;
	 * PageStart carries pStart, which onNext moves by one per page.
	 */
	private void getSocietyClosingCash(FilterData data, int requestCode) throws JSONException
	{
		// 0 = fresh load (reset paging), 1 = next page
		if(requestCode == 0)
		{
			pStart = 0;
			pCount = 0;
			// Paging stays off until a response reports more than 10 rows in total.
			listView.setPullToNextEnable(false);
			isNoMoreData = false;
		}
		
		reqParam = new JSONObject();
		reqParam.put("SocietyId", data.societyId);
		requestData = new JSONObject();
		requestData.put("OperatorType", data.operatorString);
		requestData.put("Amount", data.amount);
		requestData.put("TransactionDate", data.getAPIDate());
		requestData.put("PageStart", pStart);
		requestData.put("PageSize", pSize);
		reqParam.put("RequestData", requestData);

		WebApiHandler.getInstance().GetClosingCash(reqParam,requestCode, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		pStart = 0;
		pCount = 0;

		filteredStocks = new ArrayList<SoceityClosingCashStock>();
		allStocks = new ArrayList<SoceityClosingCashStock>();
		filterConfig = new FilterDialogConfig(false, true, false, true, true, true);

		View view = inflater.inflate(R.layout.frg_society_closing_cash, null);

		searchInput = (EditText) view.findViewById(R.id.edtInputField);
		closeButton = (ImageView) view.findViewById(R.id.imgDialogClose);
		searchBar = (LinearLayout) view.findViewById(R.id.search_bar);
		clearButton = (RelativeLayout) view.findViewById(R.id.rlClear);
		searchInput.setText("");
		closeButton.setVisibility(View.GONE);

		searchInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The close icon is visible only while the box holds text.
				if(s.length()>0)
					closeButton.setVisibility(View.VISIBLE);
				else
					closeButton.setVisibility(View.GONE);
				// With nothing loaded there is nothing to filter, and skipping the call also
				// leaves the pull-to-next setting untouched.
				if (allStocks.size() > 0)
					adapter.filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				searchInput.setText("");
			}
		});
		// The search bar stays hidden until the user opens it through onSearchClick.
		searchBar.setVisibility(View.GONE);

		codeLabel = (AppText) view.findViewById(R.id.tvSCode);
		nameLabel = (AppText) view.findViewById(R.id.tvSName);
		cashBalLabel = (AppText) view.findViewById(R.id.tvShift);

		adapter = new SCCAdapter(getActivity().getApplicationContext());

		listView = (XListView) view.findViewById(R.id.listSocietyClosingStock);
		// The list stays invisible until a response with at least one row arrives.
		listView.setVisibility(View.INVISIBLE);
		listView.setPullToNextEnable(true);
		listView.setPullToPrevEnable(false);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);

		initText();
		
		// Nothing is requested until the user confirms this dialog; cancelling leaves the screen
		// empty.
		showFilterDataDialog(true, filterConfig, new onDilaogClick() {
			@Override
			public void onOk(FilterData filterData)
			{
				try 
				{
					Frg_SocietyClosingCash.this.filterData = filterData;
					getSocietyClosingCash(filterData, 0);
				}
				catch (Exception e) 
				{
					GlobalUtils.getInstance().logStackTrace(e);
				}
			}
			
			@Override
			public void onCancel() {
			}
		});
		return view;
	}
	
	@Override
	public void onCompanyChange()
	{
		super.onCompanyChange();
		// Making the bar visible first forces toggelSearch down its closing branch, which hides
		// the bar, clears the text and dismisses the keyboard.
		searchBar.setVisibility(View.VISIBLE);
		toggelSearch();
		// The previous filter is dropped, so a later load needs a new dialog confirmation.
		filterData = null;
		listView.setPullToNextEnable(false);
		parent.setHeader(Menus.SocietyClosingCash.getName());
		
		// Only the displayed rows are cleared here; allStocks is emptied by the next fresh
		// response.
		if(adapter != null && filteredStocks != null)
		{
			filteredStocks.clear();
			adapter.notifyDataSetChanged();
		}
		
		showFilterDataDialog(true, filterConfig, new onDilaogClick() 
		{
			@Override
			public void onOk(FilterData filterData) 
			{
				try 
				{
					Frg_SocietyClosingCash.this.filterData = filterData;
					getSocietyClosingCash(filterData, 0);
				}
				catch (Exception e) 
				{
					GlobalUtils.getInstance().logStackTrace(e);
				}
			}
			@Override
			public void onCancel() {}
		});
	}
	
	@Override
	public void onFileterClick()
	{
		super.onFileterClick();
		showFilterDataDialog(true, filterConfig, new onDilaogClick() {
			
			@Override
			public void onOk(FilterData filterData)
			{
				try
				{
					filteredStocks.clear();
					allStocks.clear();
					adapter.notifyDataSetChanged();
					
					// Same forced close of the search bar as in onCompanyChange.
					searchBar.setVisibility(View.VISIBLE);
					toggelSearch();
					Frg_SocietyClosingCash.this.filterData = filterData;
					getSocietyClosingCash(filterData, 0);
				}
				catch(Exception e)
				{
					GlobalUtils.getInstance().logStackTrace(e);
				}
			}

			@Override
			public void onCancel() {
				// Cancelling restores the pull-to-next state held in the list view's
				// mEnablePullLoad flag, keeping the current results pageable.
				listView.setPullToNextEnable(listView.mEnablePullLoad);
			}
		});
	}
	
	@Override
	public void onSearchClick()
	{
		super.onSearchClick();
		// With rows loaded the search bar is toggled; otherwise the base onReady handling runs.
		if(filteredStocks.size()>0)
			toggelSearch();
		else
			onReady();
	}
	
	private void toggelSearch()
    {
    	// Clearing the text here fires the TextWatcher, which (when rows are loaded) calls
    	// filter("") and shows every loaded row again.
    	if(searchBar.getVisibility() == View.VISIBLE)
    	{
    		searchBar.setVisibility(View.GONE);
    		searchInput.setVisibility(View.GONE);
			searchInput.setText("");
    		searchInput.requestFocus();
    		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    	}
    	else
    	{
			// The bar cannot be opened over an empty list.
			if(filteredStocks.size() == 0)
				return;
    		searchBar.setVisibility(View.VISIBLE);
			searchInput.setVisibility(View.VISIBLE);
    		searchInput.requestFocus();
    		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    	}
    }
	
	private void initText()
	{
		setLanguageText(codeLabel, "Code");
		setLanguageText(nameLabel, "Society Name");
		setLanguageText(cashBalLabel, "Cash Bal.");
	}

	private void handleResponce(Object res, int requestCode) throws JSONException
	{
		JSONArray array;

		// A fresh load replaces the rows; a next-page response is appended after them.
		if(requestCode == 0)
		{
			filteredStocks.clear();
			allStocks.clear();
		}

		JSONObject jObj = (JSONObject) res;
		array = jObj.getJSONArray("data");
		// count is the server's total row count, not this page's size, and defaults to 0 when
		// absent.
		pCount = jObj.optInt("count",0);

		for (int i = 0; i < array.length(); i++)
		{
			JSONObject obj = array.getJSONObject(i);

			String date = obj.optString("transactiondate", "");
			// Converts the month-first date from the server into the day-first form shown in each
			// row.
			date = PSDateUtil.getInstance().getFormatedDateFromString(date, "MM-dd-yyyy", "dd-MM-yyyy");

			 SoceityClosingCashStock stock = new SoceityClosingCashStock(
					 obj.optString("SocietyCode"), obj.optString("SocietyName"),
					 obj.optString("ClosingAmount"), date,
					 obj.optString("SocietyId", ""), obj.optInt("IOS",-1));

			filteredStocks.add(stock);
			allStocks.add(stock);
		}
		
		// For example, a count of 25 turns paging on, while a count of 10 leaves it as it was.
		if(pCount>10)
			listView.setPullToNextEnable(true);
		
		if (filteredStocks.size() > 0)
		{
			listView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
		else
			listView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onNext()
	{
		try
		{
			// pStart is advanced before the check; for example, after the first page it becomes 1,
			// and page 1 is requested only if it is below getPageCount(pCount).
			pStart++;
			if (pStart < getPageCount(pCount))
			{
				if (Internet.isNetworkConnected(getActivity()))
					getSocietyClosingCash(filterData, 1);
				else
				{
					// Offline, the increment is undone so the same page is tried on the next pull.
					pStart--;
					GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
				}
			}
			else
			{
				listView.setPullToNextEnable(false);
				GlobalUtils.getInstance().showToast("No More Data Available");
				isNoMoreData = true;
			}
		}
		catch (Exception e)
		{
			GlobalUtils.getInstance().logStackTrace(e);
		}
	}

	@Override
	public void onPrevious()
	{

	}

	public class SCCAdapter extends BaseAdapter
	{
		LayoutInflater inflater;
		
		public SCCAdapter(Context context)
		{
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			// Only the current search result is counted, so row positions index filteredStocks.
			return filteredStocks.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View v, ViewGroup vp)
		{
			final SCCHolder holder;
			
			// Recycled rows reuse their cached holder instead of looking up the views again.
			if (v == null)
			{
				holder = new SCCHolder();
				v = inflater.inflate(R.layout.item_society_closing_cash, null);
				holder.nameText  = (AppText) v.findViewById(R.id.tvItem_SName);
				holder.codeText = (AppText) v.findViewById(R.id.tvItem_SCode);
				holder.amountText = (AppText) v.findViewById(R.id.tvItem_Amount);
				holder.dateText = (AppText) v.findViewById(R.id.tvItem_date);
				holder.row = (TableRow) v.findViewById(R.id.item_row);
				holder.arrowImage = (ImageView) v.findViewById(R.id.imgDetailArrow);
				v.setTag(holder);
			}
			else
			{
			holder = (SCCHolder) v.getTag();
			}
			
			final SoceityClosingCashStock stock = filteredStocks.get(position);
			
			holder.codeText.setText(stock.code);
			holder.nameText.setText(stock.name);
			holder.amountText.setText(stock.amount);
			
			// The date line is hidden both for a null value and for the literal text "null".
			if(stock.rojmelDate!=null && !stock.rojmelDate.equals("null"))
			{
				holder.dateText.setVisibility(View.VISIBLE);
				holder.dateText.setText("Last Updated On: "+ stock.rojmelDate);
			}
			else
			{
				holder.dateText.setVisibility(View.GONE);
			}
			
			holder.arrowImage.setVisibility(View.VISIBLE);

			// Even and odd positions alternate colours, and the date strip matches its row.
			holder.row.setBackgroundColor(GlobalUtils.getInstance().getColorFromResource(
					getResources(), (position % 2 == 0) ? R.color.evenColor
							: R.color.oddColor));
			
			holder.dateText.setBackgroundColor(GlobalUtils.getInstance().getColorFromResource(
					getResources(), (position % 2 == 0) ? R.color.evenColor
							: R.color.oddColor));
			
			// The listener is rebound on every bind, so a recycled row opens the stock now shown
			// at its position.
			v.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Bundle b = new Bundle();
					
					b.putInt("IsOldSociety", stock.isOld);
					b.putString("SocietyId", stock.id);
					b.putString("SocietyCode", stock.code);
					b.putString("SocietyName", stock.name);
					// Tells the detail screen which list opened it.
					b.putString("SCBFrom", "SCBFromClosingCash");
					
					Intent intent = new Intent(getParent(), Act_SocietyClosingBalance.class);
					intent.putExtras(b);
					getParent().openDetailActivity(intent);
				}
			});
			return v;
		}

		/**
		 * An empty query restores all loaded rows and re-enables paging only while more pages may
		 * remain and at least 10 rows are shown. Any other query turns paging off and keeps the
		 * stocks whose name or code contains the trimmed query, ignoring case. For example, " 12"
		 * keeps a stock with code "A123". The else-if adds a stock that matches on both name and
		 * code only once.
		 */
		public void filter(String charText) 
		{
			filteredStocks.clear();
			if (charText.length() == 0)
			{
				filteredStocks.addAll(allStocks);
				if(!isNoMoreData && filteredStocks.size() >= 10)
					listView.setPullToNextEnable(true);
				else
					listView.setPullToNextEnable(false);
			}
			else
			{
				listView.setPullToNextEnable(false);
				for (int i = 0; i < allStocks.size(); i++)
				{
					SoceityClosingCashStock stock = allStocks.get(i);
					String code = stock.code;
					if (stock.name.toLowerCase(Locale.getDefault()).contains(charText.trim().toLowerCase(Locale.getDefault())))
					{
						filteredStocks.add(stock);
					}
					else if(code.toLowerCase(Locale.getDefault()).contains(charText.trim().toLowerCase(Locale.getDefault())))
					{
						filteredStocks.add(stock);
					}
				}
			}
			notifyDataSetChanged();
		}

		class SCCHolder
		{
			TableRow row;
			AppText nameText, codeText, amountText, dateText;
			ImageView arrowImage;
		}
	}
}
