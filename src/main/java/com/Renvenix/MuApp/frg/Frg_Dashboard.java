/*
 * Drives a dashboard screen with society counts, milk quantity and fat per animal type for one
 * shift, a gender pie chart, a pager of society edits and a bar chart of procurement trends. On
 * resume it either opens the MPIN screen or calls getDashboardData, which sends request code 0.
 * onSuccess then passes the JSON to handleResponce, which builds a MilkSummery holding a morning
 * and an evening Shift, and setShiftData fills the views from one of them. After the dashboard
 * response, a REQ_CHART request follows; its reply goes through handleChartJson to showLineChart.
 * The axis choice (xDataType, yDataType), the shown shift (isMorning) and the pagerEdits list read
 * by the pager adapter are state shared between these steps.
 */
package com.Renvenix.MuApp.frg;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.Renvenix.MuApp.Act_Farmer_Summary;
import com.Renvenix.MuApp.Act_Main;
import com.Renvenix.MuApp.Act_Mpin;
import com.Renvenix.MuApp.BaseActivity;
import com.Renvenix.MuApp.Offline_Society_Info;
import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.AnimalInfo;
import com.Renvenix.MuApp.classes.Constant;
import com.Renvenix.MuApp.classes.Farmers;
import com.Renvenix.MuApp.classes.FilterData;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.classes.MilkSummery;
import com.Renvenix.MuApp.classes.MilkTrends;
import com.Renvenix.MuApp.classes.Shift;
import com.Renvenix.MuApp.classes.SocietyWiseEdits;
import com.Renvenix.MuApp.service.LocationService;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.utils.PSDateUtil;
import com.Renvenix.MuApp.utils.PSDialogUtils;
import com.Renvenix.MuApp.webapi.WebApiHandler;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.Legend.LegendPosition;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web API callbacks arrive through onSuccess and onFailed, told apart by request code, and every
 * tappable view is routed to the single onClick handler.
 */
public class Frg_Dashboard extends BaseFragment implements OnClickListener {
	
	/**
	 * Request code for chart replies; the dashboard request uses 0, so both callbacks branch on
	 * these two values.
	 */
	public static final int REQ_CHART = 101;
	/**
	 * Holds both shifts from the last dashboard reply, so switching shift redraws from memory
	 * without a new request.
	 */
	private MilkSummery milkSummery;
	/**
	 * Series parsed from ChartLineX and ChartLineY. They are cleared and refilled on each chart
	 * reply and emptied by clearLineChart. The X series is drawn yellow and the Y series blue.
	 */
	ArrayList<MilkTrends> lineXData;
	ArrayList<MilkTrends> lineYData;
	Farmers morningFarmers,eveningFarmers;
	AnimalInfo morningCow,morningBuff,morningMix,eveningCow,eveningBuff,eveningMix;
	
	/**
	 * Shift now on screen. setShiftData sets it, and it becomes the shift id extra (1 morning, 2
	 * evening) for the detail screens.
	 */
	public boolean isMorning;
	public boolean isRefreshing;
	boolean loaded=false;
	AppText memberText,societyLabel,procurementTrendLabel,popupAmountText,popupQtyText,popupDailyText,popupMonthlyText;
	AppText yLabelText;
	AppText maleLabel,femaleLabel,maleCountText,femaleCountText,offlineSocietyCountText;
	AppText cowLtrLabel,buffaloLtrLabel,mixLtrLabel;
	AppText cowFatText,cowQtyText,buffaloFatText,buffaloQtyText,mixFatText,mixQtyText;
	FrameLayout graphFrame;
	TableRow animalInfoRow,graphRow;
	RelativeLayout popupTopLayout,popupBottomLayout,filterTopLayout,filterBottomLayout;
	RelativeLayout popupContainerLayout,editPrevLayout,editNextLayout;
	AppText societyCountText;
	
	/**
	 * Offline society count from the last reply; a tap on the offline label opens the list only
	 * when this is above zero.
	 */
	int offlineCount=0;
	PieChart pieChart;
	BarChart barChart;
	ViewPager editsPager;
	/**
	 * pagerEdits is the list MyPagerAdapter reads directly; setShiftData refills it from the
	 * morning or evening list.
	 */
	ArrayList<SocietyWiseEdits> morningEdits,eveningEdits,pagerEdits;
	MyPagerAdapter pagerAdapter;
	LinearLayout mixDataLayout;
	/**
	 * Static, so the value outlives this fragment instance. It is false on the first resume after
	 * the view is created (data loads) and true on later resumes (MPIN screen opens).
	 */
	public static boolean isMpinRequire;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reset here so that the first onResume after the view is created loads data instead of
		// asking for the MPIN.
		View v=inflater.inflate(R.layout.dashboard, null);
		isRefreshing=false;
		isMpinRequire=false;
		offlineCount=0;
		lineYData=new ArrayList<MilkTrends>();
		lineXData=new ArrayList<MilkTrends>();
		mixDataLayout=(LinearLayout) v.findViewById(R.id.lvMixData);
		graphRow=(TableRow) v.findViewById(R.id.trGraph);
		graphFrame=(FrameLayout) v.findViewById(R.id.flGraph);
		animalInfoRow=(TableRow) v.findViewById(R.id.trAnimalInfo);
		
		cowFatText=(AppText) v.findViewById(R.id.tvDB_CowFat);
		cowQtyText=(AppText) v.findViewById(R.id.tvDB_CowLtr);
		cowLtrLabel=(AppText) v.findViewById(R.id.tvDB_CowLtrText);
		buffaloFatText=(AppText) v.findViewById(R.id.tvDB_BuffaloFat);
		buffaloQtyText=(AppText) v.findViewById(R.id.tvDB_BuffaloLtr);
		buffaloLtrLabel=(AppText) v.findViewById(R.id.tvDB_BuffaloLtrText);
		mixFatText=(AppText) v.findViewById(R.id.tvDB_MixFat);
		mixQtyText=(AppText) v.findViewById(R.id.tvDB_MixLtr);
		mixLtrLabel=(AppText) v.findViewById(R.id.tvDB_MixLtrText);
		pieChart=(PieChart) v.findViewById(R.id.piChart);
		barChart=(BarChart) v.findViewById(R.id.lineChart);
		editsPager=(ViewPager) v.findViewById(R.id.pagerEdits);
		popupTopLayout=(RelativeLayout) v.findViewById(R.id.popupTop);
		popupBottomLayout=(RelativeLayout) v.findViewById(R.id.popupBottom);
		popupContainerLayout=(RelativeLayout) v.findViewById(R.id.popupContainer);
		filterTopLayout=(RelativeLayout) v.findViewById(R.id.filterTop);
		filterBottomLayout=(RelativeLayout) v.findViewById(R.id.filterBottom);
		editPrevLayout=(RelativeLayout) v.findViewById(R.id.rlEditPrev);
		editNextLayout=(RelativeLayout) v.findViewById(R.id.rlEditNext);
		yLabelText=(AppText) v.findViewById(R.id.tvDB_YLabel);
		popupAmountText=(AppText) v.findViewById(R.id.tvpupAmount);
		popupQtyText=(AppText) v.findViewById(R.id.tvpupQty);
		popupDailyText=(AppText) v.findViewById(R.id.tvpupDaily);
		popupMonthlyText=(AppText) v.findViewById(R.id.tvpupMonthly);
		memberText=(AppText) v.findViewById(R.id.tvDB_MemberText);
		// Underline marks the member label as a link; tapping it opens the gender-wise farmer
		// summary.
		memberText.setPaintFlags(memberText.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
		
		societyLabel=(AppText) v.findViewById(R.id.tvDB_SocietyText);
		procurementTrendLabel=(AppText) v.findViewById(R.id.tvDB_MPT);
		societyCountText=(AppText) v.findViewById(R.id.tvDB_SocietyCount);
		offlineSocietyCountText=(AppText) v.findViewById(R.id.tvDB_OfflineSocietyCount);
		maleLabel=(AppText) v.findViewById(R.id.tvDB_MaleText);
		femaleLabel=(AppText) v.findViewById(R.id.tvDB_FemaleText);
		maleCountText=(AppText) v.findViewById(R.id.tvDB_MaleTextCount);
		femaleCountText=(AppText) v.findViewById(R.id.tvDB_FemaleTextCount);
		pagerEdits=new ArrayList<SocietyWiseEdits>();
		
		// The adapter reads pagerEdits in getCount, so the list must be created before the adapter
		// is attached.
		pagerAdapter=new MyPagerAdapter(getActivity().getApplicationContext());
		editsPager.setAdapter(pagerAdapter);
		initText();
		
		initClick();
		showHideMixData();
		// Replaces the header filter icon with a shift-change icon; its tap arrives in
		// onFileterClick, which flips the shift.
		getParent().setHeaderMenuIcon(R.id.action_filter, R.drawable.ic_change_shift);
		return v;
	}
	/**
	 * The Mix column is shown only for the selected company's isDPU flag. The row weight sum
	 * matches the number of visible columns (3 or 2) so the columns fill the row. Any exception
	 * leaves the visibility as the layout set it.
	 */
	private void showHideMixData() {
		try {
			// DPU companies show the Mix column on the dashboard; others do not.
			if(GlobalUtils.getInstance().getSelectedCompany().isDPU) {
				mixDataLayout.setVisibility(View.VISIBLE);
				animalInfoRow.setWeightSum(3);
			}else {
				mixDataLayout.setVisibility(View.GONE);
				animalInfoRow.setWeightSum(2);
			}
		}catch (Exception e) {
		}
	}
	/**
	 * Compares class names against every running service; Integer.MAX_VALUE asks the system for
	 * the full list rather than a capped one.
	 */
	public boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) parent.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(GlobalUtils.getInstance().canGetLocation())
		{
			Intent serviceIntent = new Intent(parent,  LocationService.class);
			parent.startService(serviceIntent);
		}else
		{
			GlobalUtils.getInstance().showSettingsAlert(parent);
		}
		
		try{
			
			GlobalUtils.getInstance().log("@PIN", "Before :"+isMpinRequire);
			// PIN gating, traced: after a fresh view the flag is false, so data loads and the flag
			// becomes true. The next resume sees true and calls openMpin, which clears the flag
			// before starting the MPIN screen. The resume after returning from that screen
			// therefore loads data again.
			if(isMpinRequire)
			{	
				openMpin();
			}
			else
			{
				isMpinRequire=true;
				setOnResume();
			}
			GlobalUtils.getInstance().log("@PIN", "After :"+isMpinRequire);
		}
		catch (Exception e) {
			GlobalUtils.getInstance().logStackTrace(e);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onCompanyChange() {
		super.onCompanyChange();
		try{
			initChartXY();
			toggelFilterPopup(POPUP_HIDE_BOTH);
			showHideMixData();
			getDashboardData();
		}catch (Exception e) {
			GlobalUtils.getInstance().logStackTrace(e);
		}
	}
	@Override
	public void onFileterClick() {
		super.onFileterClick();
		toggelFilterPopup(POPUP_HIDE_BOTH);
		PSDialogUtils.getInstance().showProgressDialog(getContext(), "Shift changing..");
		Runnable runnable=new Runnable() {
			
			@Override
			public void run() {
				PSDialogUtils.getInstance().hideProgressDialog();
				Frg_Dashboard.this.setShiftData(milkSummery, !isMorning);
			}
		};
		new Handler().postDelayed(runnable,1000);
	}
	
	/**
	 * Labels go through setLanguageText so they follow the app language setting.
	 */
	private void initText()
	{
		setLanguageText(memberText, "Members");
		setLanguageText(societyLabel, "Society");
		setLanguageText(procurementTrendLabel, "Milk Procurement Trend");
		setLanguageText(popupAmountText, "Amount");
		setLanguageText(popupQtyText, "Qty");
		setLanguageText(popupDailyText, "Daily");
		setLanguageText(popupMonthlyText, "Monthly");
		setLanguageText(buffaloLtrLabel, "Ltr");
		setLanguageText(cowLtrLabel, "Ltr");
	}
	
	/**
	 * Popup modes: 1 opens the top popup, 2 the bottom one, and 3 (or any other value) hides both.
	 */
	public static final int POPUP_HIDE_BOTH=3,POPUP_TOP=1,POPUP_BOTTOM=2;
	private void initClick()
	{
		offlineSocietyCountText.setOnClickListener(this);
		filterTopLayout.setOnClickListener(this);
		filterBottomLayout.setOnClickListener(this);
		editNextLayout.setOnClickListener(this);
		editPrevLayout.setOnClickListener(this);
		popupContainerLayout.setOnClickListener(this);
		popupAmountText.setOnClickListener(this);
		popupQtyText.setOnClickListener(this);
		popupDailyText.setOnClickListener(this);
		popupMonthlyText.setOnClickListener(this);
		memberText.setOnClickListener(this);
	}
	
	/**
	 * Current chart axes. initChartXY resets them, and the popup choices change one of them while
	 * keeping the other.
	 */
	int xDataType,yDataType;
	private void initChartXY()
	{
		xDataType=Constant.X_Daily;
		yDataType=Constant.Y_Qty;
	}
	/**
	 * Stacks the label vertically, one character per line. For example, Y_Qty gives "Q\nt\ny\n".
	 * Any yType other than Y_Amount or Y_Qty gives an empty string and blanks the label.
	 */
	private void setLabel(int yType)
	{
		String label="";
		String value = "";
		if(yType==Constant.Y_Amount)
		{
			value="Amount";
		}else if(yType==Constant.Y_Qty)
		{
			value="Qty";
		}
		for(int i=0;i<value.length();i++)
		{
			label=label+value.charAt(i)+"\n";
		}
		yLabelText.setText(label);
	}
	/**
	 * Navigation wraps around. With 3 pages, forward from index 2 goes to 0 and back from index 0
	 * goes to 2. Both moves are animated.
	 */
	private void changeEdits(boolean isForward)
	{
		if(isForward)
		{
			if(editsPager.getCurrentItem()==pagerEdits.size()-1)
			{
				editsPager.setCurrentItem(0, true);
			}
			else
			{
				editsPager.setCurrentItem(editsPager.getCurrentItem()+1, true);
			}
		}else
		{
			if(editsPager.getCurrentItem()==0)
			{
				editsPager.setCurrentItem(pagerEdits.size()-1,true);
			}
			else
			{
				editsPager.setCurrentItem(editsPager.getCurrentItem()-1, true);
			}
		}
	}
	
	/**
	 * Only one of the top and bottom popups can be open. Tapping the same filter again closes it
	 * together with the container, and a tap on the container closes both.
	 */
	private void toggelFilterPopup(int showPopup)
	{
		switch (showPopup) {
		case POPUP_TOP:
			popupBottomLayout.setVisibility(View.GONE);
			if(popupTopLayout.getVisibility()==View.VISIBLE)
			{
				popupTopLayout.setVisibility(View.GONE);
				popupContainerLayout.setVisibility(View.GONE);
			}
			else
			{
				popupContainerLayout.setVisibility(View.VISIBLE);
				popupTopLayout.setVisibility(View.VISIBLE);
			}
			break;
		case POPUP_BOTTOM:
			popupTopLayout.setVisibility(View.GONE);
			if(popupBottomLayout.getVisibility()==View.VISIBLE)
			{
				popupBottomLayout.setVisibility(View.GONE);
				popupContainerLayout.setVisibility(View.GONE);
			}
			else
			{
				popupContainerLayout.setVisibility(View.VISIBLE);
				popupBottomLayout.setVisibility(View.VISIBLE);
			}
			break;
		default:
			popupBottomLayout.setVisibility(View.GONE);
			popupTopLayout.setVisibility(View.GONE);
			popupContainerLayout.setVisibility(View.GONE);
			break;
		}
		
	}
	/**
	 * The pie shows percentages with a small hole, fixed rotation and no slice labels. The male
	 * and female figures are written to separate labels by addData.
	 */
	private void showPIChart(Farmers farmers)
	{
		pieChart.setUsePercentValues(true);
		pieChart.setDescription("");
		pieChart.setDescriptionColor(Color.parseColor(getString(R.color.headerColor)));
		pieChart.setDrawHoleEnabled(true);
		pieChart.setHoleRadius(7f);
		pieChart.setTransparentCircleRadius(10f);
		pieChart.setRotationAngle(0);
		pieChart.setRotationEnabled(false);
		pieChart.setDrawCenterText(false);
		pieChart.setDrawSliceText(false);
		Legend l = pieChart.getLegend();
		l.setPosition(LegendPosition.BELOW_CHART_CENTER);
		l.setTextColor(Color.parseColor(getString(R.color.dbDarkTextColor)));
		l.setXEntrySpace(7f);
		l.setYEntrySpace(5f);
		addData(farmers);
	}
	/**
	 * Draws two bar series sharing one label axis. farmerId and centerId are accepted but do not
	 * affect the drawing. The y-axis label is set from the field yDataType, not from a parameter.
	 */
	private void showLineChart(int xdataType,int farmerId, int centerId,ArrayList<MilkTrends> yData,ArrayList<MilkTrends> xData,
			String animalALabel, String animalBLabel)
	{
		setLabel(yDataType);
		barChart.setDrawGridBackground(true);
		barChart.setDescription("");
		barChart.setDrawBorders(false);
		barChart.getAxisLeft().setDrawAxisLine(true);
		barChart.getAxisLeft().setDrawGridLines(true);
		barChart.getAxisRight().setDrawAxisLine(false);
		barChart.getAxisRight().setDrawGridLines(false);
		barChart.getXAxis().setDrawAxisLine(true);
		barChart.getXAxis().setDrawGridLines(false);
		Legend l = barChart.getLegend();
		l.setPosition(LegendPosition.RIGHT_OF_CHART_CENTER);
		l.setTextColor(Color.parseColor(getString(R.color.dbDarkTextColor)));
		l.setXEntrySpace(7f);
		l.setYEntrySpace(5f);
		XAxis xAxis = barChart.getXAxis();
		xAxis.setPosition(XAxisPosition.BOTTOM);
		xAxis.setTextColor(Color.parseColor(getString(R.color.dbDarkTextColor)));
		YAxis yAxis = barChart.getAxisLeft();
		yAxis.setValueFormatter(new YAxisValueFormatter() {
			
			@Override
			public String getFormattedValue(float value, YAxis yAxis) {
				// Left-axis values always show two decimals; for example, 1234.5 is shown as
				// 1234.50.
				DecimalFormat mFormat = new DecimalFormat("0.00");
				mFormat.setMaximumFractionDigits(2);
				return mFormat.format(value);
			}
		});
		yAxis.setTextColor(Color.parseColor(getString(R.color.dbDarkTextColor)));
        barChart.getAxisRight().setEnabled(false);
		barChart.setBackgroundColor(Color.parseColor(getString(R.color.dbBoxColor)));
		barChart.setScaleEnabled(true);
		barChart.setPinchZoom(false);
		ArrayList<String> months = new ArrayList<String>();
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> bEntryA = new ArrayList<BarEntry>(),bEntryB = new ArrayList<BarEntry>();
	        
		// 2 = monthly, 1 = daily
		if(xdataType==Constant.X_Monthly)
		{
			months.add("Jan");
			months.add("Feb");
			months.add("Mar");
			months.add("Apr");
			months.add("May");
			months.add("Jun");
			months.add("Jul");
			months.add("Aug");
			months.add("Sep");
			months.add("Oct");
			months.add("Nov");
			months.add("Dec");
			for (int i = 0; i < yData.size(); i++) {
				try {
					String month=months.get(Integer.parseInt(""+yData.get(i).xData)-1);
					if(!(xVals.contains(month)))
					{
						xVals.add(month);
					}
				} catch (Exception e) {
				}
			}
			for (int i = 0; i < xData.size(); i++) {
				try {
					String month=months.get(Integer.parseInt(""+xData.get(i).xData)-1);
					if(!(xVals.contains(month)))
					{
						xVals.add(month);
					}
				} catch (Exception e) {
				}
			}
			
			bEntryA.clear();
			bEntryB.clear();
			for (int i = 0; i < yData.size(); i++) {
				MilkTrends mt=yData.get(i);
				String month=months.get(Integer.parseInt(""+mt.xData)-1);
				if(xVals.contains(month))
				{
					bEntryA.add(new BarEntry(mt.yData,xVals.indexOf(month)));
				}
			}
			for (int i = 0; i < xData.size(); i++) {
				MilkTrends mt=xData.get(i);
				String month=months.get(Integer.parseInt(""+mt.xData)-1);
				if(xVals.contains(month))
				{
					bEntryB.add(new BarEntry(mt.yData,xVals.indexOf(month)));
				}
			}
		}else if(xdataType==Constant.X_Daily)
		{
			// Daily mode starts from the server's calendar and date, not the device clock.
			Calendar c=PSDateUtil.getInstance().getServerCalender();
			c.setTime(PSDateUtil.getInstance().getServerDate());
			barChart.animateY(1000); 
			int day=c.get(Calendar.DAY_OF_MONTH);
			xVals.clear();
			// last 25 days, counted backwards from the server date
			for (int i = 1; i <=25; i++) {
				xVals.add(day+"");
				bEntryA.add(new BarEntry(0,i-1));
				bEntryB.add(new BarEntry(0,i-1));
				if(day==1)
				{
					int m=c.get(Calendar.MONTH);
					if(m==0)
					{
						m=11;
					}else
					{
						m=m-1;
					}
					c.set(Calendar.MONTH, m);
					day=c.getActualMaximum(Calendar.DAY_OF_MONTH);
				}
				else
				{
					day=day-1;
				}
			}
			// Reversal puts the oldest day first. Slots were created in index order 0 to 24 and
			// only their values are filled below, so the reversed labels and the entries stay
			// aligned.
			Collections.reverse(xVals);
			for (int i = 0; i < yData.size(); i++) {
				MilkTrends mt=yData.get(i);
				// Server points are matched to slots by the day number as text. Days outside the
				// 25-day window get index -1 and are dropped. Within 25 days no day number
				// repeats, so indexOf is unambiguous.
				int index=xVals.indexOf(mt.xData+"");
				if(index>=0)
				{
					BarEntry entry=bEntryA.get(index);
					entry.setVal(mt.yData);
					entry.setXIndex(index);
				}
				
			}
			for (int i = 0; i < xData.size(); i++) {
				MilkTrends mt=xData.get(i);
				int index=xVals.indexOf(mt.xData+"");
				if(index>=0)
				{
					BarEntry entry=bEntryB.get(index);
					entry.setVal(mt.yData);
					entry.setXIndex(index);
				}
			}
		}
		// set1 carries the X series under animalBLabel and set2 the Y series under animalALabel.
		// handleChartJson passes LegendLineY as A and LegendLineX as B.
		BarDataSet set1=new BarDataSet(bEntryB, animalBLabel);
		set1.setColor(Color.parseColor(getString(R.color.graph_yellow)));
		
		BarDataSet set2=new BarDataSet(bEntryA, animalALabel);
		set2.setColor(Color.parseColor(getString(R.color.graph_blue)));
		
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		
		// An empty series is left out, so neither its bars nor its legend entry appear.
		if(xData.size()!=0)
			dataSets.add(set1);
		
		if(yData.size()!=0)
			dataSets.add(set2);
		
		BarData data = new BarData(xVals, dataSets);
		// Colour int 0 is fully transparent, which hides the value text above each bar.
		data.setValueTextColor(0);
		
		// With both series empty, the chart gets null data and its no-data state, and the y-axis
		// label is blanked by setLabel(0).
		if(xData.size()<=0 && yData.size()<=0)
		{
			data=null;
			barChart.clear();
			setLabel(0);
		}

		Legend l1 = barChart.getLegend();
		l1.setPosition(LegendPosition.BELOW_CHART_CENTER);
		l1.setTextColor(Color.parseColor(getString(R.color.dbDarkTextColor)));
		l1.setXEntrySpace(7f);
		l1.setYEntrySpace(5f);
		barChart.animateY(1000);
		barChart.setHighlightPerDragEnabled(false);
		barChart.setHighlightPerTapEnabled(false);
		barChart.setData(data);
		barChart.invalidate();
	}
	private Float formatYData(String YData) {
		try {
			return Float.parseFloat("38506974.86");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	private void addData(Farmers farmers) 
    {
	  String[] xVals = {"M","F"};
	  try
	  {
      ArrayList<Entry> yVals = new ArrayList<Entry>();
      yVals.add(new Entry(Float.parseFloat(farmers.malePercentage+""), 0));
      yVals.add(new Entry(Float.parseFloat(farmers.femalePercentage+""), 1));
      PieDataSet dataSet;
      if (farmers != null) 
      {
          dataSet = new PieDataSet(yVals, "");
      }else
      {
      	pieChart.setData(null);
      	pieChart.clear();
          dataSet = new PieDataSet(null, "");
      }
      dataSet.setSliceSpace(3f);
      dataSet.setSelectionShift(5f);
      ArrayList<Integer> colors = new ArrayList<Integer>();
      colors.add(Color.parseColor(getString(R.color.graph_yellow)));
      colors.add(Color.parseColor(getString(R.color.graph_blue)));
      
      dataSet.setColors(colors);
      PieData data = new PieData(xVals, dataSet);
      // Slice values are hidden by a transparent text colour; the percentages appear in the male
      // and female labels instead.
      data.setValueTextColor(0);
      pieChart.setData(data);
      pieChart.setHighlightPerTapEnabled(false);
      pieChart.setNoDataText("No Data Found");
      pieChart.invalidate();
	  maleLabel.setText(farmers.malePercentage+"%");
	  maleCountText.setText(farmers.maleCount+"");
	  femaleLabel.setText(farmers.femalePercentage+"%");
	  femaleCountText.setText(farmers.femaleCount+"");
	}
  	catch(Exception e)
  	{
  		pieChart.setData(null);
      	pieChart.clear();
      	pieChart.invalidate();
      	maleLabel.setText("0%");
      	femaleLabel.setText("0%");
      	maleCountText.setText("0");
    	femaleCountText.setText("0");
  	} 
  }
	private void showOffileSociety()
	{
		Intent intent=new Intent(getParent(),Offline_Society_Info.class);
		// Shift id 1 stands for morning and 2 for evening, matching the Shift values in the
		// dashboard JSON.
		intent.putExtra("shiftId", isMorning?1:2);
		getParent().openDetailActivity(intent);
	}
	private void showGenderWiseFarmer()
	{
		// The counts are read back from the labels that addData wrote, so all-zero labels mean no
		// farmer data for this shift. The check on zero counts runs before the network check.
		int maleCount=toInt(maleCountText.getText().toString());
		int femaleCount=toInt(femaleCountText.getText().toString());
		if(maleCount==0 && femaleCount==0)
		{
			showMsg("Farmer detail not available.");
		}
		else if(!Internet.isNetworkConnected(getActivity())) 
		{
			showMsg("No internet connection.");
		}
		else
		{
			Intent intent=new Intent(getParent(),Act_Farmer_Summary.class);
			intent.putExtra(Act_Farmer_Summary.KEY_SHIFT_ID, isMorning?1:2);
			getParent().openDetailActivity(intent);
		}
	}
	@Override
	public void onClick(View v) {
		try{
			
			switch (v.getId()) {
			
			case R.id.tvDB_MemberText:
				showGenderWiseFarmer();
				break;

			case R.id.tvDB_OfflineSocietyCount:
				if(offlineCount<=0)
				{
					GlobalUtils.getInstance().showToast(getString(R.string.msg_offline_society_not_found));
				}
				else
				{
					showOffileSociety();
				}
				break;
				
			case R.id.rlEditPrev:
				changeEdits(false);
				break;
			case R.id.rlEditNext:
				changeEdits(true);
				break;
			case R.id.filterBottom:
				toggelFilterPopup(POPUP_BOTTOM);
				break;
			case R.id.filterTop:
				toggelFilterPopup(POPUP_TOP);
				break;
			case R.id.popupContainer:
				toggelFilterPopup(POPUP_HIDE_BOTH);
				break;
			case R.id.tvpupAmount:
				toggelFilterPopup(POPUP_HIDE_BOTH);
				yDataType=Constant.Y_Amount;
				GetChartData(xDataType, Constant.Y_Amount);
				break;
			case R.id.tvpupQty:
				toggelFilterPopup(POPUP_HIDE_BOTH);
				yDataType=Constant.Y_Qty;
				GetChartData(xDataType, Constant.Y_Qty);
				break;
			case R.id.tvpupDaily:
				toggelFilterPopup(POPUP_HIDE_BOTH);
				xDataType=Constant.X_Daily;
				GetChartData(Constant.X_Daily, yDataType);
				break;
			case R.id.tvpupMonthly:
				toggelFilterPopup(POPUP_HIDE_BOTH);
				xDataType=Constant.X_Monthly;
				GetChartData(Constant.X_Monthly, yDataType);
				break;

			default:
				break;
			}
		}catch (Exception e) 
		{
			
		}
	}
	
	@Override
	public void onSuccess(Object result, int requestCode) {
		try {
			switch (requestCode) {
			// The chart request is chained after the dashboard reply, with axes reset to daily and
			// quantity. A dashboard load therefore always redraws the default chart.
			case 0:
				handleResponce(result);
				initChartXY();
				GetChartData(xDataType, yDataType);
				break;
	
			case REQ_CHART:
				// A chart reply that fails to parse clears the chart rather than leaving part of a
				// series on screen.
				if(!handleChartJson(result))
				{
					clearLineChart();
				}
				break;
			}
		} catch (Exception e) {
			GlobalUtils.getInstance().logStackTrace(e);
		}
	}
	@Override
	public void onFailed(String msg, int responseCode, int requestCode) {
		// A dashboard failure shows the message; a chart failure just empties the chart.
		switch (requestCode) {
		case 0:
			showMsg(msg);
			break;
		case REQ_CHART:
			clearLineChart();
			break;
		}
	}
	
	private void getDashboardData()throws JSONException
	{
		// Clearing first keeps the previous company's or shift's figures off screen while the
		// request is pending. With no societies, nothing is sent and the empty-society message is
		// shown.
		clearDashboardData();
		if(GlobalUtils.getInstance().getSocietyList()!=null && GlobalUtils.getInstance().getSocietyList().size()!=0)
		{
			WebApiHandler.getInstance().GetDashboardData(0,this);
			return;
		}
		showEmptySocietyMsg();
	}
	
	//Get data for Chart Dashboard 
	private void GetChartData(int xDataType,int yDataType)throws JSONException
	{
		// Stores the axes so the reply is drawn in the same mode. The request body has the shape
		// {"RequestData":{"Xdata":x,"Ydata":y}}.
		this.xDataType=xDataType;
		this.yDataType=yDataType;
		reqParam=new JSONObject();
		requestData=new JSONObject();
		requestData.put("Xdata", xDataType);
		requestData.put("Ydata", yDataType);
		reqParam.put("RequestData", requestData);
		WebApiHandler.getInstance().GetChartdata(reqParam,REQ_CHART,this);
	}
	
	private void clearLineChart()
	{
		lineYData.clear();
		lineXData.clear();
		// Redrawing with two empty lists takes the no-data branch of showLineChart.
		showLineChart(xDataType, 0, 0, lineYData, lineXData, "", "");
	}
	
	private boolean handleChartJson(Object result)
	{
		try{
				
				// Both lists are cleared first; a parse failure partway through can leave them
				// partly filled, and the false return makes the caller clear them.
				lineYData.clear();
				lineXData.clear();
				JSONObject dashboardChartJson=((JSONObject) result).getJSONObject("chartSummary");
				if(hasKey(dashboardChartJson, "ChartLineY"))
				{
					JSONArray array=dashboardChartJson.getJSONArray("ChartLineY");
					for (int i = 0; i < array.length(); i++) {
						JSONObject json=array.getJSONObject(i);
						int xData=Integer.parseInt(json.getString("XData"));
						String yDataStr=json.getString("YData");
						// Keeps only the integer part, so "1234.56" becomes "1234.00" and then
						// 1234.0; values with no dot are parsed as they are.
						if(yDataStr.contains("."))
						{
							yDataStr=yDataStr.split("\\.")[0]+".00";
						}
						float data=Float.parseFloat(yDataStr);
						lineYData.add(new MilkTrends(xData, data));
					}
				}
				
				if(hasKey(dashboardChartJson, "ChartLineX"))
				{
					JSONArray array=dashboardChartJson.getJSONArray("ChartLineX");
					for (int i = 0; i < array.length(); i++) {
						JSONObject json=array.getJSONObject(i);
						int xData=Integer.parseInt(json.getString("XData"));
						String yDataStr=json.getString("YData");
						if(yDataStr.contains("."))
						{
							yDataStr=yDataStr.split("\\.")[0]+".00";
						}
						float data=Float.parseFloat(yDataStr);
						lineXData.add(new MilkTrends(xData, data));
					}
				}
				
				// Missing legend keys give empty legend labels rather than failing the whole
				// parse.
				String lineYLabel = hasKey(dashboardChartJson, "LegendLineY")?dashboardChartJson.getString("LegendLineY"):"";
				String lineXLabel = hasKey(dashboardChartJson, "LegendLineX")?dashboardChartJson.getString("LegendLineX"):"";
				showLineChart(xDataType, 0, 0, lineYData, lineXData, lineYLabel, lineXLabel);
				return true;
		}catch (Exception e) {
			return false;
		}
	}
	
	private void handleResponce(Object result)throws JSONException
	{
		// Reset so that a shift missing from this reply's Farmers array shows zeros rather than
		// the previous reply's figures.
		morningFarmers=null;
		eveningFarmers=null;
		JSONObject json=(JSONObject) result;
		// The server date is stored only when present and non-empty; the daily chart later counts
		// back from it.
		if(hasKey(json, "ServerDate") && json.optString("ServerDate", "").length() != 0)
		{
			GlobalUtils.getInstance().setServerDate(json.optString("ServerDate",""));
		}
		if(hasKey(json, "SocietyCount"))
		{
			societyCountText.setText(""+json.optInt("SocietyCount",0));
		}else
		{
			societyCountText.setText("0");
		}
		if(hasKey(json, "OfflineSocietyCount"))
		{
			offlineCount=json.getInt("OfflineSocietyCount");
			offlineSocietyCountText.setText(Html.fromHtml("( <u>Offline - "+offlineCount+"</u> )"));
		}
		else
		{
			offlineCount=0;
			offlineSocietyCountText.setText("( Offline - "+offlineCount+" )");
		}
		if(hasKey(json, "SocietyEdits")){
		//SocietyEdits{ID, Name , Count , Shift ,EditDate ,IOS}
			JSONArray array=json.getJSONArray("SocietyEdits");
			
			morningEdits=new ArrayList<SocietyWiseEdits>();
			eveningEdits=new ArrayList<SocietyWiseEdits>();
			
			// Edits whose Shift is exactly 1 go to morning; any other value, including a missing
			// one (read as -1), goes to evening.
			for (int i = 0; i < array.length(); i++) {
				JSONObject jObj=array.getJSONObject(i);
				if(jObj.optInt("Shift", -1)==1)
				{
					morningEdits.add(new SocietyWiseEdits(jObj.getInt("SocietyId")+"", 
							jObj.getString("SocietyName"), jObj.getInt("EditCount"), jObj.optInt("Shift", -1),
							jObj.getString("EditDate"), jObj.optInt("IOS", -1)));
				}
				else 
				{
					eveningEdits.add(new SocietyWiseEdits(jObj.getInt("SocietyId")+"", 
							jObj.getString("SocietyName"), jObj.getInt("EditCount"), jObj.optInt("Shift", -1),
							jObj.getString("EditDate"), jObj.optInt("IOS", -1)));
				}
			}
			
		}
		if(hasKey(json, "Farmers")){
			//Farmers[{ShiftId ,FFCount ,MFCount }]
			JSONArray array=json.getJSONArray("Farmers");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jObj=array.getJSONObject(i);
				
				int fFcount=jObj.optInt("FFCount",0);
				int mFCount=jObj.optInt("MFCount",0);
				// Entries with both counts zero are skipped, leaving that shift's Farmers null so
				// its pie chart shows zeros.
				if(fFcount==0 && mFCount==0){}
				else {
					if(jObj.optInt("ShiftId", -1)==1)
					{
						morningFarmers=new Farmers(jObj.getString("ShiftId"), jObj.getInt("MFCount"),
								jObj.getInt("FFCount"));
					}
					else if(jObj.optInt("ShiftId", -1)==2)
					{
						eveningFarmers=new Farmers(jObj.getString("ShiftId"), jObj.getInt("MFCount"),
								jObj.getInt("FFCount"));
					}
				}
			}
		}
		if(hasKey(json, "MilkSummary"))
		{
			JSONObject item=null;
			int itemId;
			int shiftId;
			//MilkSummary[{ItemId ,Shift ,Litre ,Fat }]
			JSONArray milkCollectionArray=json.getJSONArray("MilkSummary");
			
			// All six slots are cleared before the loop; an ItemId or Shift value outside the
			// mapped ones leaves its slot null, and setShiftData then shows 0 for it.
			morningCow=null;
			eveningCow=null;
			morningBuff=null;
			eveningBuff=null;
			morningMix=null;
			eveningMix=null;
			
			for (int i = 0; i < milkCollectionArray.length(); i++) 
			{
				item=milkCollectionArray.getJSONObject(i);
				itemId=item.optInt("ItemId", -1);
				shiftId=item.optInt("Shift", -1);
				AnimalInfo info=new AnimalInfo(item.getString("Litre"), item.getString("Fat"));
				
				// item 1 = buffalo, 2 = cow, 3 = mix; shift 1 = morning, 2 = evening
				if(shiftId==1)
				{
					if(itemId==1)
					{
						morningBuff=info;
					}
					else if(itemId==2)
					{
						morningCow=info;
					}
					else if(itemId==3)
					{
						morningMix=info;
					}
				} else if(shiftId==2){
					if(itemId==1)
					{
						eveningBuff=info;
					}
					else if(itemId==2)
					{
						eveningCow=info;
					}
					else if(itemId==3)
					{
						eveningMix=info;
					}
				}
			}//end of milk data
		}
		
		String mDate = hasKey(json, "MDate")?json.getString("MDate"):"";
		String eDate = hasKey(json, "EDate")?json.getString("EDate"):"";
		// Morning is shown by default. Only when both dates are present and equal, meaning both
		// shifts fall on the same day, is evening shown.
		isMorning=true;
		if(mDate.length()>0 && eDate.length()>0)
		{
			if(mDate.equals(eDate))
			{
				isMorning=false;
			}
		}
		Shift morningShift=new Shift(mDate,"Morning", morningCow, morningBuff, morningMix, morningFarmers, morningEdits);
		Shift eveningShift=new Shift(eDate,"Evening", eveningCow, eveningBuff, eveningMix, eveningFarmers, eveningEdits);
		// The constructor takes the evening shift first and the morning shift second.
		milkSummery = new MilkSummery(eveningShift,morningShift);
		setShiftData(milkSummery, isMorning);
	}
	
	private void clearDashboardData()
	{
		try{
			// A summary with two null shifts drives setShiftData through its fallbacks: the header
			// shows the menu name and every figure and chart shows zero.
			milkSummery = new MilkSummery(null,null);
			setShiftData(milkSummery, true);
			offlineCount=0;
			offlineSocietyCountText.setText("( Offline - "+offlineCount+" )");
			societyCountText.setText("0");
			clearLineChart();
		}catch (Exception e) {
		}
	}
	
	private void setShiftData(MilkSummery milkSummery,boolean isMorning)
	{
		try{
			
			Shift shift=null;
			        if(isMorning)
			        {
			        	shift=milkSummery.getMorningShift();
			        }else
			        {
			        	shift=milkSummery.getEveningShift();
			        }
			        this.isMorning=isMorning;
			        try
			        {
			        	if(shift==null)
			        	{
			        		getParent().setHeader(Menus.Dashboard.getName());
			        	}else if(shift.date!=null && shift.date.length()>0)
			        	{
			        		getParent().setHeader(""+PSDateUtil.getInstance().getFormatedDateFromString(shift.date, "MM-dd-yyyy", "dd-MM-yyyy") + " " + shift.getShiftName());
			        	}else
			        	{
			        		getParent().setHeader(""+shift.getShiftName());
			        	}
			        }catch (Exception e) {
			        	getParent().setHeader(Menus.Dashboard.getName());
			        	e.printStackTrace();
					}
			  try{
					pagerEdits.clear();
					pagerEdits.addAll(shift.edits);
					// A "No Data" entry with edits -1 and the no-data flag set gives one page with
					// a blank count and no click action.
					if(pagerEdits.size()==0)pagerEdits.add(new SocietyWiseEdits("No Data", -1, true));
					// Setting the adapter again rebuilds every page. MyPagerAdapter keeps the
					// default item position, so a data-change notice alone would not redraw pages
					// already created.
					editsPager.setAdapter(pagerAdapter);
			  	}catch (Exception e) {
					pagerEdits.clear();
					pagerEdits.add(new SocietyWiseEdits("No Data", -1, true));
					editsPager.setAdapter(pagerAdapter);
				}
			  try{
				  	AnimalInfo cow=shift.cow;
				   	setLanguageText(cowFatText, "Fat");
				    cowFatText.setText(cow.fat+" % Fat");
				    cowQtyText.setText(cow.qty);
			   }catch (Exception e) {
			    	cowFatText.setText("0.0 % Fat");
			        cowQtyText.setText("0");
				}
			  try{
				  	AnimalInfo buff=shift.buff;
					buffaloFatText.setText(buff.fat+" % Fat");
				   	buffaloQtyText.setText(buff.qty);
				}catch (Exception e) {
					buffaloFatText.setText("0.0 % Fat");
					buffaloQtyText.setText("0");
				}
			  
			  try{
					AnimalInfo mix=shift.mix;
					mixFatText.setText(mix.fat+" % Fat");
					mixQtyText.setText(mix.qty);
				}catch (Exception e) {
					mixFatText.setText("0.0 % Fat");
					mixQtyText.setText("0");
				}
			  
			  try{
			    	showPIChart(shift.farmers);
			  }catch (Exception e) {
				  showPIChart(null);
			  }
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Does nothing while the MPIN screen reports itself open. The flag is cleared before launching
	 * so the resume after that screen loads data.
	 */
	private void openMpin()
	{
		if(!Act_Mpin.isOpen)
		{
			isMpinRequire=false;
			getActivity().startActivity(new Intent(getActivity(), Act_Mpin.class));
		}
	}
	private void setOnResume()throws JSONException
	{
		initChartXY();
		isMorning=true;
		if(!isRefreshing)
		{
			isRefreshing=true;
		}
		if(Act_Main.isRefresh && !getParent().isDialogOPen() && !PSDialogUtils.getInstance().isShowingDialog())
		{
			getDashboardData();
		}
		Act_Main.isRefresh=true;
	}
	
	/**
	 * Builds each page from pagerEdits at the time it is created. Each page's view is returned as
	 * its key object, which isViewFromObject compares against.
	 */
	private class MyPagerAdapter extends PagerAdapter
	{
		Context context;
		LayoutInflater inflater;
		
		public MyPagerAdapter(Context context) {
			this.context=context;
			inflater=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return pagerEdits.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) 
		{
			View v=inflater.inflate(R.layout.item_dashboard_pager, null);
			AppText countText=(AppText) v.findViewById(R.id.tvItem_EditCount);
			AppText name=(AppText) v.findViewById(R.id.tvItem_EditText);
			
			// A negative count marks the placeholder page and leaves the count text blank.
			if(pagerEdits.get(position).edits>=0)
				countText.setText(pagerEdits.get(position).edits+"");
			else
				countText.setText("");
			name.setText(pagerEdits.get(position).societyName);
			container.addView(v);
			// Only real edits are clickable. A tap builds FilterData for that society, using its
			// shift id in all four shift slots and converting the edit date to dd-MM-yyyy. It then
			// opens the edit-wise milk collection page in landscape.
			if(!pagerEdits.get(position).isNodata)
			{
				v.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle bundle=new Bundle();
						SocietyWiseEdits edit=pagerEdits.get(position);
						filterData=new FilterData(edit.societyId,edit.societyName,edit.isOld,0,edit.shiftId,edit.shiftId,
								edit.shiftId, edit.shiftId, 0, 0, "0", 0, "A", PSDateUtil.getInstance().getFormatedDateFromString(edit.date,"MM-dd-yyyy","dd-MM-yyyy")
								, "", "", "");
						bundle.putSerializable("FilterData", filterData);
						Frg_SocietyWiseEditMilkCollection scwEditWise=new Frg_SocietyWiseEditMilkCollection();
						scwEditWise.setArguments(bundle);
						getParent().setMenuSelected(Menus.SocietywiseEditWiseMilkCollection.getId());
						getParent().openPage(scwEditWise, Menus.SocietywiseEditWiseMilkCollection.getName(), BaseActivity.ORIENTATION_LANDSCAPE, BaseActivity.HEADER_MENU_FILTER);
					}
				});
			}
			return v;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view added by instantiateItem; the cast requires the item layout's
			// root view to be a RelativeLayout.
			container.removeView((RelativeLayout)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			return view == object;
		}

	}
}
