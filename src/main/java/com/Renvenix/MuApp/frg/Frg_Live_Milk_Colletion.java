/*
 * Shows a paged table of milk collection entries for the society, date and shift picked in a
 * filter dialog, and keeps it live by polling every five seconds while that date equals the server
 * date. A first-page request (code 0) clears and refills the list, and pull-to-next requests (code
 * 1) append further pages. List, chart and summary requests stop polling first, and every handled
 * success re-arms it, as do most failures. Poll results are merged into the shared collections
 * list by sample number. Unseen entries go on top as new rows, and changed fields get a "#" marker
 * that the adapter turns into a tinted cell.
 */
package com.Renvenix.MuApp.frg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.Renvenix.MuApp.Act_Mpin;
import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.FilterData;
import com.Renvenix.MuApp.classes.FilterDialogConfig;
import com.Renvenix.MuApp.classes.LiveMilkChartData;
import com.Renvenix.MuApp.classes.LiveMilkCollection;
import com.Renvenix.MuApp.classes.LiveMilkSummary;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.utils.PSDateUtil;
import com.Renvenix.MuApp.utils.PSDialogUtils;
import com.Renvenix.MuApp.webapi.New_ResponseParser;
import com.Renvenix.MuApp.webapi.WebApiHandler;
import com.Renvenix.MuApp.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list's pull listener so onNext can load the following page. The inherited base
 * fragment supplies the filter state, the poll handler and runnable, the paging counters and the
 * web callbacks overridden below.
 */
public class Frg_Live_Milk_Colletion extends BaseFragment implements XListView.OnPullListner
{

	AppText sampleText;
	AppText milkTypeText;
	AppText memberText;
	AppText qtyText;
	AppText fatText;
	AppText snfText;
	AppText amountText;
	AppText timeText;
	AppText userText;

	XListView listView;
	LiveMilkCollectionAdapter adapter;
	/**
	 * Rows in display order, shared by the adapter, the poll merge and paging; its size is sent as
	 * PageStart for the next page.
	 */
	ArrayList<LiveMilkCollection> collections;
	/**
	 * Set to each record as a list page is parsed, so it ends as the last record of the most
	 * recent page.
	 */
	LiveMilkCollection currentCollection;
	FilterDialogConfig filterConfig;

	/**
	 * Request code for poll and session-removal calls, whose progress dialog onToggleRequestDialog
	 * always suppresses. List requests use codes 0 (first page) and 1 (next page) instead.
	 */
	protected final int realTimeRequestCode = 301;
	protected final int listRequestCode = 302;
	boolean isRefreshing = false;
	/**
	 * Filled when a graph icon is tapped and read when the chart response arrives, so the dialog
	 * gets the latest tap's details.
	 */
	Map<String, String> graphParams;
	// Prefix marking a field value that changed since it was first loaded
	private final String fildChangeChar = "#";
	private static final int REQ_CHART = 501;
	private static final int REQ_LIVEMILK_SUMMARY = 1546;

	@Override 
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		
		// The same config is passed to every showFilterDialog call in this class.
		filterConfig = new FilterDialogConfig(
				 true,     
				 true,     
				 false,    
				 false,  
				 true  
		);
		
		
		View view = inflater.inflate(R.layout.frg_live_milk_collection, null);
		// Cleared so the first onResume after the view is built loads data instead of opening the
		// PIN screen.
		isMpinRequire = false;
		sampleText = (AppText) view.findViewById(R.id.tvSample);
		milkTypeText = (AppText) view.findViewById(R.id.tvMilkType);
		memberText = (AppText) view.findViewById(R.id.tvMember);
		qtyText = (AppText) view.findViewById(R.id.tvDate);
		fatText = (AppText) view.findViewById(R.id.tvPercentage);
		snfText = (AppText) view.findViewById(R.id.tvSnf);
		amountText = (AppText) view.findViewById(R.id.tvShift);
		timeText = (AppText) view.findViewById(R.id.tvTime);
		userText = (AppText) view.findViewById(R.id.tvUser);
		listView = (XListView) view.findViewById(R.id.listLiveMilkCollection);

		// Paging starts off; handleLiveMilkResponce turns it on only after a full page arrives,
		// and previous-page pulling is never enabled.
		listView.setPullToNextEnable(false);
		listView.setPullToPrevEnable(false);

		listView.setXListViewListener(this);
		collections = new ArrayList<LiveMilkCollection>();
		adapter = new LiveMilkCollectionAdapter(getActivity());
		listView.setAdapter(adapter);
		// Makes setOnResume open the filter dialog when no FilterData argument was passed.
		needsRefresh = true;
		initTimer();
		initText();
		// Read here but used by setOnResume, which first runs from onResume after this.
		param = getArguments();
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		try
		{
			// After the first resume the flag is true, so a later resume opens the PIN screen.
			// openMpin clears the flag, so the resume after that screen closes loads data again.
			if (isMpinRequire)
			{
				openMpin();
			}
			else
			{
				isMpinRequire = true;
				setOnResume();
			}
			
		}
		catch (Exception e)
		{
			GlobalUtils.getInstance().logStackTrace(e);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		try
		{
			// Stops polling and cancels pending web requests while the fragment is hidden.
			toggelTimerRequest(false);
		}
		catch (Exception e)
		{
			GlobalUtils.getInstance().logStackTrace(e);
		}
	}	

	@Override
	public void onMenuChange(int menuId)
	{
		try
		{
			// Polling stops (cancelling the pending requests) before the session removal is sent
			// with no callback. Both are skipped for non-server dates.
			toggelTimerRequest(false);
			removeSession();
			
		}
		catch (Exception e)
		{
			GlobalUtils.getInstance().logStackTrace(e);
		}
	}
	
	private void initTimer()
	{
		// The runnable sends one poll. The next poll is posted only when a response calls
		// toggelTimerRequest(true), not on a fixed repeat.
		objHandler = new Handler();
		objRun = new Runnable()
		{
			@Override
			public void run()
			{
				
				try
				{
					GetRealTimeLiveMilkCollection();
				}
				catch (Exception e)
				{
					GlobalUtils.getInstance().logStackTrace(e);
				}
			}
		};

	}

	/**
	 * Starts or stops polling. Both directions return at once when the filter date is not the
	 * server date, so stopping then cancels no requests either.
	 */
	private void toggelTimerRequest(boolean state)
	{
		if(!isSelectedDateIsServerDate())
			return;
		
		
        // Polling resumes only while this fragment is the parent's current one; otherwise the else
        // branch stops it.
        if (state && getParent().getCurFargment() instanceof Frg_Live_Milk_Colletion)
		{
			// Removing first keeps a single pending poll when several responses re-arm the timer
			// back to back.
			objHandler.removeCallbacks(objRun);
			objHandler.postDelayed(objRun, 5 * 1000);
		}
		else
		{
			// Cancels every request of the shared handler, not only polls.
			WebApiHandler.getInstance().cancelAllRequest();
			objHandler.removeCallbacks(objRun);
		}
	}
	
	@Override
	public void onCompanyChange()
	{
		super.onCompanyChange();
		try
		{
			// clearData stops polling while the previous filter is still set, because the date
			// check reads filterData, which is nulled on the next line.
			clearData();
			
			// With the filter cleared, nothing reloads until the user confirms the dialog;
			// cancelling leaves the list empty.
			filterData = null;
            showFilterDialog(filterConfig, new onDilaogClick()
    		{

    			@Override
    			public void onOk(FilterData filterData)
    			{
    				try
    				{
    					Frg_Live_Milk_Colletion.this.filterData = filterData;
    					GetLiveMilkCollection(0);
    				}
    				catch (Exception e)
    				{
    				     GlobalUtils.getInstance().logStackTrace(e);
    				}
    			}

    			@Override
    			public void onCancel()
    			{
    			}
    		});
			
		}
		catch (Exception e)
		{
			GlobalUtils.getInstance().logStackTrace(e);
		}
	}
	
	private void clearData()
	{
		// Resets the header to the plain menu name; handleLiveMilkResponce later replaces it with
		// date, shift and society.
		parent.setHeader(Menus.LiveMilkCollection.getName());
		collections.clear();
		adapter.notifyDataSetChanged();
		listView.setPullToNextEnable(false);
		// Both paging counters return to zero, so the next first-page request sends
		// LastTransactioNo 0.
		pStart = 0;
		lastTransactionNo = 0;
		toggelTimerRequest(false);
	}

	@Override
	public void onFileterClick()
	{
		super.onFileterClick();

		showFilterDialog(filterConfig, new onDilaogClick()
		{
			@Override
			public void onOk(FilterData filterData)
			{
				try
				{
					Frg_Live_Milk_Colletion.this.filterData = filterData;
					GetLiveMilkCollection(0);
				}
				catch (Exception e)
				{
				    GlobalUtils.getInstance().logStackTrace(e);
				}
			}

			@Override
			public void onCancel()
			{

			}
		});
		
	}
	
	@Override
	public void onSearchClick()
	{
		super.onSearchClick();
		try
		{
			GetLiveMilkCollectionSummary();
		}
		catch (Exception e)
		{
			GlobalUtils.getInstance().logStackTrace(e);
		}
	}
	
	private void initText()
	{
		setLanguageText(sampleText, "Sample");
		setLanguageText(milkTypeText, "C/B");
		setLanguageText(memberText, "Member");
		setLanguageText(qtyText, "Qty.");
		setLanguageText(fatText, "Fat");
		setLanguageText(snfText, "Snf");
		setLanguageText(amountText, "Amount");
		setLanguageText(timeText, "Time");
		setLanguageText(userText, "User");

	}

	@Override
	public void onSuccess(Object response, int requestCode)
	{
		try
		{
			switch (requestCode)
			{
            // Each case re-arms the poll timer, which toggelTimerRequest does only for the server
            // date and while this fragment is current.
            case realTimeRequestCode:
                handleRealTimeLiveMilkResponce(response);
                toggelTimerRequest(true);
                break;
            case 0:
            case 1:
                handleLiveMilkResponce(response);
                toggelTimerRequest(true);
                break;

            case REQ_CHART:
                handleChartResponce(response);
                toggelTimerRequest(true);
                break;

            // The timer is re-armed before parsing, so a summary response without a data array
            // still resumes polling.
            case REQ_LIVEMILK_SUMMARY:
                toggelTimerRequest(true);
                handleLiveMilkSummaryResponce(response);
                break;
			}
		}
		catch (Exception e)
		{
		    GlobalUtils.getInstance().logStackTrace(e);
		}
	}

	@Override
	public void onFailed(String message, int errorCode, int requestCode)
	{
		try
		{
			switch (requestCode)
			{
			case realTimeRequestCode:
				// An internal server error stops polling until another response re-arms it; any
				// other poll failure keeps polling.
				if (errorCode == New_ResponseParser.SC_INTERNALSERVER)
				{
					toggelTimerRequest(false);
				}
				else
				{
					toggelTimerRequest(true);
				}
				break;
            case 0:
                if (errorCode == New_ResponseParser.SC_INTERNALSERVER)
                {
                    toggelTimerRequest(false);
                }
                else
                {
                    toggelTimerRequest(true);
                }
                showMsg(message);
                break;
            case 1:
                // A failed next page keeps polling. A data-not-found answer also turns paging off,
                // so the user cannot keep pulling.
                toggelTimerRequest(true);
                if (errorCode == New_ResponseParser.SC_DATANOTFOUND)
                {
                    listView.setPullToNextEnable(false);
                    GlobalUtils.getInstance().showToast("No More Data available.");
                }

                break;

            case REQ_CHART:
                showMsg("Unable to find chart data.");
                toggelTimerRequest(true);
                break;

            case REQ_LIVEMILK_SUMMARY:
                showMsg("Unable to find milk summary data.");
                toggelTimerRequest(true);
                break;
			}
		}
		catch (Exception e)
		{
		    GlobalUtils.getInstance().logStackTrace(e);
		}
	}

	@Override
	public void onError(String message, int errorCode, int requestCode)
	{

	}
	
	@Override
	public void onToggleRequestDialog(boolean state, int reqestCode)
	{
		
		// Polls run every few seconds, so their progress dialog is always suppressed; other
		// requests pass the requested state on.
		if (reqestCode == realTimeRequestCode)
		{
			super.onToggleRequestDialog(false, reqestCode);
		}
		else
		{
			super.onToggleRequestDialog(state, reqestCode);
		}
	}

	/**
	 * Returns true when the filter's display date equals the server date string. It starts as
	 * true, and any exception, such as filterData being null, leaves it true.
	 */
	private boolean isSelectedDateIsServerDate()
	{
	    boolean isServerDateHaveToCallWebApi = true;
	    
	    try
        {
            String selectedFilterDate = filterData.getDisplayDate();
        
        
            String serverDate = PSDateUtil.getInstance().getServerDateString();
            
            if(!selectedFilterDate.equals(serverDate))
            {
                isServerDateHaveToCallWebApi = false;
            }
        
	    }catch(Exception e)
	    {
	        
	    }
	    
	    return isServerDateHaveToCallWebApi;
		
		
	}
	
    /**
     * Asks the server to drop the live session for the filter's society, date and shift. No
     * callback is passed, so nothing here handles its answer.
     */
    private void removeSession() throws JSONException
	{
	    
        if(!isSelectedDateIsServerDate())
        {
            return;
        }
        
		reqParam = new JSONObject();
		reqParam.put("SocietyId", filterData.societyId);
		reqParam.put("IOS", filterData.isOldSociety);

		requestData = new JSONObject();
		requestData.put("TransactionDate", filterData.getAPIDate());
		requestData.put("Shift", filterData.fromShiftId);
		reqParam.put("RequestData", requestData);

		WebApiHandler.getInstance().RemoveSession(reqParam,realTimeRequestCode, null);
		
	}
	
	private void GetRealTimeLiveMilkCollection() throws JSONException
	{
	    if(!isSelectedDateIsServerDate())
        {
            return;
        }
	    
	    // While any dialog is showing the poll is skipped. With no response to re-arm it, the
	    // timer stays off until another request's response does.
	    if(PSDialogUtils.getInstance().isShowingDialog())
        {
            return;
        }
	    
	    reqParam = new JSONObject();

        reqParam.put("SocietyId", filterData.societyId);
        reqParam.put("IOS", filterData.isOldSociety);

        requestData = new JSONObject();
        requestData.put("TransactionDate", filterData.getAPIDate());
        requestData.put("Shift", filterData.fromShiftId);
        reqParam.put("RequestData", requestData);

        WebApiHandler.getInstance().GetRealTimeMilkCollection(reqParam,realTimeRequestCode, this);
    }
	
	private void GetLiveMilkCollection(int requestCode) throws JSONException
	{
		// Polling stops first; the success and failure handling for codes 0 and 1 restarts it.
		toggelTimerRequest(false);

        // If a dialog is showing, nothing is sent and polling stays stopped.
        if(PSDialogUtils.getInstance().isShowingDialog())
        {
            return;
        }
		
		// Code 0 is a fresh first page, so the list and paging counters are reset; code 1 appends.
		if (requestCode == 0)
		{
			clearData();
		}

		reqParam = new JSONObject();
		reqParam.put("SocietyId", filterData.societyId);
		reqParam.put("IOS", filterData.isOldSociety);

		requestData = new JSONObject();
		requestData.put("TransactionDate", filterData.getAPIDate());
		requestData.put("Shift", filterData.fromShiftId);
		requestData.put("PageSize", pSize);
		// The offset is the number of rows held, not pStart. For example, with a page size of 20,
		// one page plus 2 polled new rows gives PageStart 22.
		requestData.put("PageStart", collections.size());
		// Holds the last row's sample number as set by onNext, or zero after clearData.
		requestData.put("LastTransactioNo", lastTransactionNo);
		reqParam.put("RequestData", requestData);

		WebApiHandler.getInstance().GetLiveMilkCollection(reqParam, requestCode, this);
	}
	
	/**
	 * Requests history for one member and milk type; handleChartResponce receives the result under
	 * REQ_CHART.
	 */
	private void GetLiveMilkCollectionGraphData(int milkType, String farmerCode) throws JSONException
	{
		toggelTimerRequest(false);

		reqParam = new JSONObject();
		reqParam.put("SocietyId", filterData.societyId);
		reqParam.put("IOS", filterData.isOldSociety);

		requestData = new JSONObject();
		requestData.put("Shift", filterData.fromShiftId);
		requestData.put("itemId", milkType);
		requestData.put("TransactionDate", filterData.getAPIDate());
		requestData.put("FarmerCode", farmerCode);
		reqParam.put("RequestData", requestData);

		WebApiHandler.getInstance().GetLiveMilkCollectionGraphData(reqParam, REQ_CHART, this);
	}
	
	private void GetLiveMilkCollectionSummary() throws JSONException
	{
		// A summary is requested only once a filter is chosen and at least one row is loaded.
		// Otherwise a message is shown and polling is left as it was.
		if (filterData != null && !collections.isEmpty())
		{
			toggelTimerRequest(false);

			reqParam = new JSONObject();
			reqParam.put("SocietyId", filterData.societyId);
			reqParam.put("IOS", filterData.isOldSociety);

			requestData = new JSONObject();
			requestData.put("TransactionDate", filterData.getAPIDate());
			requestData.put("Shift", filterData.fromShiftId);
			reqParam.put("RequestData", requestData);
			WebApiHandler.getInstance().GetLiveMilkCollectionSummary(reqParam, REQ_LIVEMILK_SUMMARY, this);
		}
		else
		{
			showMsg("Unable to find live milk summary.");
			return;
		}

	}
	
	/**
	 * Sample number of the last loaded row, sent with the next page request.
	 */
	public int lastTransactionNo = 0;

	private void handleRealTimeLiveMilkResponce(Object response) throws JSONException
	{
		JSONArray array = (JSONArray) response;

		// An empty poll changes nothing and does not refresh the adapter.
		if (array == null || array.length() == 0)
		{
			return;
		}

		FilterData tmpFilterData;

		for (int i = 0; i < array.length(); i++)
		{
			tmpFilterData = null;
			JSONObject obj = array.getJSONObject(i);

			// MilkType arrives as a numeric id mapped through FilterData.setAnimal to a short name
			// and id. If it does not parse, the raw text (or NA) is kept with id 0.
			String milkTypeStr = obj.optString("MilkType", "NA");
			int milkTypeId = 0;
			try
			{
				tmpFilterData = new FilterData();
				tmpFilterData.setAnimal(Integer.parseInt(milkTypeStr));
				milkTypeStr = tmpFilterData.animalShortName;
				milkTypeId = tmpFilterData.animalId;
			}
			catch (Exception e){}
			
			// Built with the real-time flag true; the code below overwrites the flag once the
			// record is matched or found to be new.
			LiveMilkCollection tmp = new LiveMilkCollection(
					obj.optInt("Icon", -1), 
					obj.optString("IconMessage", "NA"), 
					obj.optString("TransactionNo", "NA"),
					milkTypeStr, 
					milkTypeId, 
					obj.optString("FarmerCode", "NA"), 
					obj.optString("FarmerName", "NA"), 
					obj.optString("Litre", "NA"), 
					obj.optString("Fat", "NA"), 
					obj.optString("Snf", "NA"), 
					obj.optString("Amount", "NA"), 
					obj.optString("EntryTime", "NA"), 
					obj.optString("UserCode", "NA"), 
					obj.optString("UserName", "NA"),
					true,
					obj.optInt("InsertUpdateFlag", -1)
					);

			boolean isFound = false;
			for (int j = 0; j < collections.size(); j++)
			{
				LiveMilkCollection liveMilkCollection = collections.get(j);
				// Records match by sample number, and the matched row is replaced in place, so its
				// position is kept.
				if (tmp.getSampleInt() == liveMilkCollection.getSampleInt())
				{
					tmp.setRealTimeRecord(false);
					isFound = true;
					boolean isDifferent = false;

					// Each changed field of the new record gets the marker prefix. Comparison is
					// against the stored row, which may carry a marker from an earlier poll, so a
					// flagged field stays flagged: stored #C against new C differs, and the new
					// value becomes #C again.
					if (!tmp.getMilkType().trim().equals(liveMilkCollection.getMilkType().trim()))
					{
						isDifferent = true;
						tmp.setMilkType(fildChangeChar + tmp.getMilkType());
					}

					if (!tmp.getMembers().trim().equals(liveMilkCollection.getMembers().trim()))
					{
						isDifferent = true;
						tmp.setMembers(fildChangeChar + tmp.getMembers());
					}

					if (!tmp.getQty().trim().equals(liveMilkCollection.getQty().trim()))
					{
						isDifferent = true;
						tmp.setQty(fildChangeChar + tmp.getQty());
					}

					// Fat is compared as a number, so 4.50 and 4.5 count as equal. If either value
					// fails to parse, including one with the marker, no fat change is recorded.
					// Snf is not compared at all.
					try
					{

						if (Float.parseFloat(tmp.getFat().trim()) != Float.parseFloat(liveMilkCollection.getFat().trim()))
						{
							isDifferent = true;
							tmp.setFat(fildChangeChar + tmp.getFat());
						}

					}
					catch (Exception e)
					{
					}

					if (!tmp.getAmount().trim().equals(liveMilkCollection.getAmount().trim()))
					{
						isDifferent = true;
						tmp.setAmount(fildChangeChar + tmp.getAmount());
					}

					if (!tmp.getTime().trim().equals(liveMilkCollection.getTime().trim()))
					{
						isDifferent = true;
						tmp.setTime(fildChangeChar + tmp.getTime());
					}

					if (!tmp.getUserCode().trim().equals(liveMilkCollection.getUserCode().trim()))
					{
						isDifferent = true;
						tmp.setUserCode(fildChangeChar + tmp.getUserCode());
					}

					// True only when no field changed, which makes the adapter show the row with
					// no cell highlight and a background by symbol type.
					tmp.setRealTimeRecord(!isDifferent);
					collections.set(j, tmp);
					break;
				}
			}

			// A sample not in the list is a new entry: it goes to the top and is flagged
			// FLAG_FULL_EDIT so its whole row is tinted.
			if (!isFound)
			{
				tmp.setRealTimeRecord(false);
				tmp.setInsertUpdateFlag(LiveMilkCollection.FLAG_FULL_EDIT);
				collections.add(0, tmp);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	private void handleLiveMilkResponce(Object response) throws JSONException
	{
		// Set on every page from the filter, replacing the plain name set by clearData.
		getParent().setHeader(filterData.getDisplayDate() + " " + filterData.fromShiftName + " | " + filterData.societyName);
		JSONArray array = (JSONArray) response;

		FilterData tmpFilterData;
		for (int i = 0; i < array.length(); i++)
		{
			tmpFilterData = null;
			JSONObject obj = array.getJSONObject(i);

			// Uses the same milk type mapping as the poll handler, but a missing type defaults to
			// 0 before mapping.
			String milkTypeStr = obj.optString("MilkType", "0");
			int milkTypeId = 0;
			try
			{
				tmpFilterData = new FilterData();
				tmpFilterData.setAnimal(Integer.parseInt(milkTypeStr));
				milkTypeStr = tmpFilterData.animalShortName;
				milkTypeId = tmpFilterData.animalId;
				
			}
			catch (Exception e)
			{
				
			}
			
			
			
			LiveMilkCollection tmp = currentCollection = new LiveMilkCollection(
					obj.optInt("Icon", -1), 
					obj.optString("IconMessage", "NA"), 
					obj.optString("TransactionNo", "NA"),
					milkTypeStr,
					milkTypeId, 
					obj.optString("FarmerCode", "NA"), 
					obj.optString("FarmerName", "NA"), 
					obj.optString("Litre", "NA"), 
					obj.optString("Fat", "NA"), 
					obj.optString("Snf", "NA"), 
					obj.optString("Amount", "NA"), 
					obj.optString("EntryTime", "NA"), 
					obj.optString("UserCode", "NA"), 
					obj.optString("UserName", "NA"),
					false,
					obj.optInt("InsertUpdateFlag", -1)
					);
			// Page rows are appended with the real-time flag false, so they get highlights only if
			// a later poll marks their fields.
			collections.add(tmp);
		}

		// A short page means no more data. With a page size of 20, a 12-row answer turns
		// pull-to-next off, while exactly 20 rows keep it on.
		if (array.length() < pSize)
			listView.setPullToNextEnable(false);
		else
			listView.setPullToNextEnable(true);

		adapter.notifyDataSetChanged();
	}
	
	private void handleChartResponce(Object response) throws JSONException
	{
		ArrayList<LiveMilkChartData> chartData;

		JSONArray array = (JSONArray) response;
		chartData = new ArrayList<LiveMilkChartData>();
		for (int i = 0; i < array.length(); i++)
		{
			JSONObject obj = array.getJSONObject(i);
			// Each point holds date, fat, snf and litres, and this endpoint names the litre key
			// Liter. Non-numeric text makes parseFloat throw, which onSuccess logs without showing
			// a dialog.
			LiveMilkChartData data = new LiveMilkChartData(obj.optString("Date", ""), Float.parseFloat(valueOrDefault(obj.optString("Fat", "0.0"), "0.0")), Float.parseFloat(valueOrDefault(obj.optString("Snf", "0.0"), "0.0")), Float.parseFloat(valueOrDefault(obj.optString("Liter", "0.0"),"0.0")));
			chartData.add(data);
		}

		if(chartData.size() == 0)
		{
			showMsg("Unable to find chart data.");
			return;
		}
		// The row's graph click set graphParams before the request, so the dialog shows that
		// member's details.
		showMilkGraphDialog(chartData, graphParams);
		
	}
	
	private void handleLiveMilkSummaryResponce(Object response) throws JSONException
	{

		// Each entry of the data array gives ItemType, FarmerCount, Amount, Litre and Fat as
		// strings. A missing data array throws, and onSuccess catches it.
		JSONObject responce = (JSONObject)response;
		JSONArray data = responce.getJSONArray("data");
		
		ArrayList<LiveMilkSummary> summaries = new ArrayList<LiveMilkSummary>();
		
		for (int j = 0; j < data.length(); j++)
		{
			JSONObject dataObj = data.getJSONObject(j);
			LiveMilkSummary summary = new LiveMilkSummary(dataObj.optString("ItemType", ""), dataObj.optString("FarmerCount", ""), dataObj.optString("Amount", ""), dataObj.optString("Litre", ""), dataObj.optString("Fat", ""));
			summaries.add(summary);
		}
		
		if(summaries.isEmpty())
		{
			showMsg("Unable to find live milk summary.");
			return;
		}

		showLiveMilkSummaryDialog(summaries);
		
	}
	
	/**
	 * A value holding the marker is shown without it on a tinted background. Any other value,
	 * including the empty string, only resets the background to transparent and leaves the text as
	 * set.
	 */
	private void changeFildColor(TextView tv, String value)
	{
		if (value.contains(fildChangeChar))
		{
			tv.setText(value.replace(fildChangeChar, ""));
			tv.setBackgroundColor(Color.parseColor("#FFC7F2F7"));
		}
		else
		{
			tv.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	/**
	 * Removes every marker so a flagged member code can be sent as a plain farmer code.
	 */
	private String changeStr(String str)
	{
		if (str.contains(fildChangeChar))
		{
			str = str.replace(fildChangeChar, "");
		}
		return str;
	}
	
	@Override
	public void onNext()
	{
		try
		{
			if (Internet.isNetworkConnected(getActivity()))
			{
				// The last row's sample number becomes LastTransactioNo. New poll rows go to the
				// top, so the last row stays the final row of the loaded pages. An empty list
				// throws here and is caught below.
				lastTransactionNo = collections.get((collections.size() - 1)).getSampleInt();
				// Counted here, but the request itself uses the row count as PageStart.
				pStart = pStart + 1;
				GetLiveMilkCollection(1);
			}
			else
			{
				GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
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
	
	/**
	 * Opens the PIN screen only if none is open; clearing the flag lets the resume after it load
	 * data.
	 */
	private void openMpin()
	{
		if (!Act_Mpin.isOpen)
		{
			isMpinRequire = false;
			getActivity().startActivity(new Intent(getActivity(), Act_Mpin.class));
		}
	}
	
    /**
     * Static, so it is shared by every instance and outlives a recreated fragment.
     */
    public static boolean isMpinRequire = false;

	private void setOnResume() throws JSONException
	{
		// Arguments carrying a FilterData skip the dialog and load directly, with the header
		// filter menu shown.
		if (param != null && param.containsKey("FilterData"))
		{
			getParent().showHideHeaderFilterMenu(true);
            filterData = (FilterData) param.getSerializable("FilterData");
			GetLiveMilkCollection(0);
        }
		else
		{
			// needsRefresh is set true in onCreateView, so without arguments a resume opens the
			// filter dialog; the else branch reloads with the kept filter.
			if (needsRefresh)
			{
                showFilterDialog(filterConfig, new onDilaogClick()
        		{
        			@Override
        			public void onOk(FilterData filterData)
        			{
        				try
        				{
        					Frg_Live_Milk_Colletion.this.filterData = filterData;
        					GetLiveMilkCollection(0);
        				}
        				catch (Exception e)
        				{
        				}
        			}

        			@Override
        			public void onCancel()
        			{
        			}
        		});
				
			}
            else
			{
				if (filterData != null)
				{
					GetLiveMilkCollection(0);
                }
			}
		}
		
	}
	
	/**
	 * Renders collections by position and reads the outer list directly, so every change must be
	 * followed by notifyDataSetChanged.
	 */
	public class LiveMilkCollectionAdapter extends BaseAdapter
	{
		LayoutInflater inflater;
		Context context;

		public LiveMilkCollectionAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
			this.context = context;

		}

		@Override
		public int getCount()
		{
			return collections.size();
		}

		@Override
		public Object getItem(int s)
		{
			return null;
		}

		@Override
		public long getItemId(int pos)
		{
			return 0;
		}

		/**
		 * Cached in the view's tag so recycled rows skip the view lookups.
		 */
		class LiveMilkCollectionHolder
		{
			AppText sampleText;
			AppText milkTypeText;
			AppText memberText;
			AppText qtyText;
			AppText fatText;
			AppText snfText;
			AppText amountText;
			AppText timeText;
			AppText userText;
			ImageView symbolImage;
			ImageView graphImage;
			TableRow rowLayout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final LiveMilkCollectionHolder holder;
			View view;

			if (convertView == null)
			{
				holder = new LiveMilkCollectionHolder();
				view = inflater.inflate(R.layout.item_live_milk_collection, null);
				holder.symbolImage = (ImageView) view.findViewById(R.id.item_imgSymbol);
				holder.graphImage = (ImageView) view.findViewById(R.id.item_imgSymbolGraph);
				holder.sampleText = (AppText) view.findViewById(R.id.tvItem_Sample);
				holder.milkTypeText = (AppText) view.findViewById(R.id.tvItem_Milk);
				holder.memberText = (AppText) view.findViewById(R.id.tvItem_Member);
				holder.qtyText = (AppText) view.findViewById(R.id.tvItem_Qty);
				holder.fatText = (AppText) view.findViewById(R.id.tvItem_Fat);
				holder.snfText = (AppText) view.findViewById(R.id.tvItem_Snf);
				holder.amountText = (AppText) view.findViewById(R.id.tvItem_Amount);
				holder.timeText = (AppText) view.findViewById(R.id.tvItem_Time);
				holder.userText = (AppText) view.findViewById(R.id.tvItem_User);
				holder.rowLayout = (TableRow) view.findViewById(R.id.row);
				view.setTag(holder);
			}
			else
			{
				view = convertView;
				holder = (LiveMilkCollectionHolder) view.getTag();
			}

			final LiveMilkCollection item = collections.get(position);
			// Recycled views keep old text, listeners and colours, so each field, listener and
			// background is set again for every position.
			holder.symbolImage.setVisibility(View.VISIBLE);
			setTypeIcon(holder.symbolImage, item.getSymboleType());
			holder.sampleText.setText(item.getSample());
			holder.milkTypeText.setText(item.getMilkType());
			holder.memberText.setText(item.getMembers());
			holder.qtyText.setText(item.getQty());
			holder.fatText.setText(item.getFat());
			holder.snfText.setText(item.getSnf());
			holder.amountText.setText(item.getAmount());
			holder.timeText.setText(item.getTime());

			// A user code that is null or the text null falls back to the user name.
			if (item.getUserCode() == null || item.getUserCode().equals("null"))
			{
				holder.userText.setText(item.getUserName());
			}
			else
			{
				holder.userText.setText(item.getUserCode());
			}

			// Listeners capture this position's item, so taps act on the row shown.
			holder.graphImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						graphParams = new HashMap<String, String>();
						// A member code changed by a poll carries the "#" marker, which is dropped here.
						graphParams.put("SCode", changeStr(item.getMembers()));
						graphParams.put("SName", item.getMemberDetail());
						graphParams.put("MTypeId", item.getMilkTypeId() + "");
						
						GetLiveMilkCollectionGraphData(item.getMilkTypeId(), changeStr(item.getMembers()));
					}
					catch (Exception e)
					{
					    GlobalUtils.getInstance().logStackTrace(e);
					}
				}
			});

			holder.symbolImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (item.getSymboleMsg() != null && item.getSymboleMsg().length() > 0)
					{
						GlobalUtils.getInstance().showToast(item.getSymboleMsg());
					}
				}
			});

			holder.memberText.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					GlobalUtils.getInstance().showToast(item.getMemberDetail());
				}
			});

			holder.userText.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					GlobalUtils.getInstance().showToast(item.getUserName());
				}
			});

			ArrayList<String> rootviews = new ArrayList<String>();

			// Alternating even and odd colours are applied first, and the branches below may
			// override them.
			int colorId = position % 2 == 0 ? R.color.evenColor : R.color.oddColor;
			holder.rowLayout.setBackgroundColor(GlobalUtils.getInstance().getColorFromResource(getResources(), colorId));
			// There are three display modes. An unchanged polled row shows no cell highlight and a
			// background by symbol type. A FLAG_FULL_EDIT row, whether new from a poll or flagged
			// by the server, is tinted whole. Any other row tints only the fields carrying the
			// marker.
			if (item.isRealTimeRecord())
			{

				changeFildColor(holder.milkTypeText, "");
				changeFildColor(holder.qtyText, "");
				changeFildColor(holder.fatText, "");
				changeFildColor(holder.snfText, "");
				changeFildColor(holder.amountText, "");
				changeFildColor(holder.memberText, "");
				changeFildColor(holder.timeText, "");
				changeFildColor(holder.userText, "");
				setTypeBackground(holder.rowLayout, item.getSymboleType());
			}
			else if (item.getInsertUpdateFlag() == LiveMilkCollection.FLAG_FULL_EDIT)
			{
				changeFildColor(holder.milkTypeText, "");
				changeFildColor(holder.qtyText, "");
				changeFildColor(holder.fatText, "");
				changeFildColor(holder.snfText, "");
				changeFildColor(holder.amountText, "");
				changeFildColor(holder.memberText, "");
				changeFildColor(holder.timeText, "");
				changeFildColor(holder.userText, "");
				holder.rowLayout.setBackgroundColor(Color.parseColor("#FFC7F2F7"));
			}
			else
			{
				changeFildColor(holder.milkTypeText, item.getMilkType());
				changeFildColor(holder.qtyText, item.getQty());
				changeFildColor(holder.fatText, item.getFat());
				// Snf never carries a marker, so its background is always reset.
				changeFildColor(holder.snfText, "");
				changeFildColor(holder.amountText, item.getAmount());
				changeFildColor(holder.memberText, item.getMembers());
				changeFildColor(holder.timeText, item.getTime());
				changeFildColor(holder.userText, item.getUserCode());
			}

			return view;
		}
	}

}
