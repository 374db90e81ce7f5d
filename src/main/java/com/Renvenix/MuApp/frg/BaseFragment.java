/*
 * Shared Fragment superclass that stores toolbar settings and paging counters, implements the
 * web-call callback with defaults, and builds the app's dialogs. The filter dialogs collect
 * society, shift, animal, operator and amount, dates and free text, validate them, and pass a
 * FilterData to an onDilaogClick listener. The society picker filters its list as the user types
 * and writes the chosen society into selectedSociety, which the filter dialog then reads. The
 * filter, society, graph and summary dialogs are kept in fields, refuse to open again while one is
 * showing, and are dismissed in onDestroy. Subclasses override the empty hooks, and setParent must
 * supply the Act_Main before onRedirected, onError or showMsg use it.
 */
package com.Renvenix.MuApp.frg;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.Renvenix.MuApp.Act_Main;
import com.Renvenix.MuApp.BaseActivity;
import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.adapters.LiveMilkSummaryAdapter;
import com.Renvenix.MuApp.classes.CompanyData;
import com.Renvenix.MuApp.classes.Constant;
import com.Renvenix.MuApp.classes.FilterData;
import com.Renvenix.MuApp.classes.FilterDialogConfig;
import com.Renvenix.MuApp.classes.LiveMilkChartData;
import com.Renvenix.MuApp.classes.LiveMilkSummary;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.classes.SpinnerItem;
import com.Renvenix.MuApp.listener.onAlertCallbackListener;
import com.Renvenix.MuApp.listener.onCommonListener;
import com.Renvenix.MuApp.listener.onWebApiCallBack;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GPSTracker;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.utils.PSDateUtil;
import com.Renvenix.MuApp.utils.PSDialogUtils;
import com.Renvenix.MuApp.utils.PreferenceHelper;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class BaseFragment extends Fragment implements onWebApiCallBack {

    /**
     * Toolbar settings kept for callers through the getters and setters below; nothing in this
     * class reads them itself.
     */
    private String headerTitle;
    private int rightCorNnerIcon;
    private int rightCorner2ICon;
    private boolean isNeedFilterMenu;
    private boolean isNeedSearchMenu;
    private boolean isNeedRefreshMenu;
    private boolean needCompanyChangeFooter;

    /**
     * String constants shared with subclasses; none of them is read anywhere in this class.
     */
    public static final String API_IOS = "IOS";
    public static final String API_SocietyId = "SocietyId";
    public static final String API_FarmerCode = "FarmerCode";
    public static final String API_FromDate = "FromDate";
    public static final String API_ToDate = "ToDate";
    public static final String API_TransactionDate = "TransactionDate";
    public static final String API_PageSize = "PageSize";
    public static final String API_PageStart = "PageStart";
    public static final String API_RequestData = "RequestData";
    public static final String API_itemId = "itemId";
    public static final String API_FromShift = "FromShift";
    public static final String API_ToShift = "ToShift";
    public static final String API_Shift = "Shift";
    public static final String API_count = "count";
    public static final String API_LastSendSocietyId = "LastSendSocietyId";


    public Handler objHandler;
    public Runnable objRun;
    /**
     * Dialog references are held so a second open can be refused while one is showing and so
     * onDestroy can dismiss them; updateDialog is dismissed only by the Update*Listener click
     * handlers.
     */
    public Dialog liveMilkSummarydialog;
    public Dialog updateDialog;
    /**
     * baseCofig holds the config of the last filter dialog opened and is read by validateDate.
     * filterData, when a caller has set it, pre-fills the data filter dialog and supplies the end
     * date for the milk graph.
     */
    public FilterDialogConfig baseCofig;
    public FilterData filterData;


    /**
     * parent is assigned only through setParent, and getParent() returns it as is, so it stays
     * null until a caller sets it.
     */
    public Act_Main parent;
    public JSONObject requestData;
    public JSONObject reqParam;
    public Bundle param;
    public GPSTracker gpsTracker;

    protected final int typeDefault = 1;
    protected final int typeEdit = 2;
    protected final int typeNone = 0;
    protected final int typeAlert = 1;
    /**
     * Paging state: onCreateView resets pStart and pCount to 0, and pSize is the divisor in
     * getPageCount, so it must stay non-zero.
     */
    public int pStart = 0;
    public int pCount = 0;
    public int pSize = 10;

    /**
     * needsRefresh is raised in onCreateView and showUnregisteredFarmerFilter and cleared when the
     * data filter or the graph dialog opens; nothing in this class reads it.
     */
    boolean needsRefresh = false;
    /**
     * dateFormate is built from the separator and comes out as dd-MMM-yyyy. validateDate formats
     * dates through it to drop the time of day, and the single-date check on Go tests the text for
     * this separator.
     */
    public String dateSeparator = "-";
    public String dateFormate = "dd" + dateSeparator + "MMM" + dateSeparator + "yyyy";

    public Dialog graphDialog;
    public DatePickerDialog datePickerDialog;
    public PSDateUtil dateUtil;
    /**
     * Replaced by the filter dialog's setup and by each pick in the society search dialog; its id,
     * name and isOld go into the FilterData built when Go is tapped.
     */
    CompanyData selectedSociety = null;
    /**
     * Position of the operator spinner, updated on each selection and read again when Go is
     * tapped.
     */
    int operatorIndex;
    public Dialog societySearchdialog;
    Context appContext;
    boolean isReady = true;
    boolean isRequestPending = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Each new view resets paging and marks the fragment ready. getActivity() must be non-null
        // here because its application context is captured.
        pStart = 0;
        pCount = 0;
        appContext = getActivity().getApplicationContext();

        dateUtil = PSDateUtil.getInstance();
        needsRefresh = true;
        isReady = true;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each tracked dialog that is still showing is dismissed and every reference is cleared,
        // so the destroyed fragment keeps no dialog window. Any exception here is swallowed so
        // teardown always reaches its end.
        try {
            if (societySearchdialog != null && societySearchdialog.isShowing())
                societySearchdialog.dismiss();

            if (datePickerDialog != null && datePickerDialog.isShowing()) {
                datePickerDialog.dismiss();
            }

            if (filterdialog != null && filterdialog.isShowing()) {
                filterdialog.dismiss();
            }

            if (graphDialog != null && graphDialog.isShowing()) {
                graphDialog.dismiss();
            }

            if (liveMilkSummarydialog != null && liveMilkSummarydialog.isShowing()) {
                liveMilkSummarydialog.dismiss();
            }

            liveMilkSummarydialog = null;
            filterdialog = null;
            graphDialog = null;
            datePickerDialog = null;
            societySearchdialog = null;
        } catch (Exception e) {

        }
    }

    /* Right Conner Icon */
    public int getRightCornerIcon() {
        return rightCorNnerIcon;
    }

    public void setRightCornerIcon(int rightCorNnerIcon) {
        this.rightCorNnerIcon = rightCorNnerIcon;
    }

    /* Right Conner 2 ICon */
    public int getRightCorner2ICon() {
        return rightCorner2ICon;
    }

    public void setRightCorner2ICon(int rightCorner2ICon) {
        this.rightCorner2ICon = rightCorner2ICon;
    }

    /* Filter action */
    public boolean isNeedFilterMenu() {
        return isNeedFilterMenu;
    }

    public void setNeedFilterMenu(boolean needFilterMenu) {
        this.isNeedFilterMenu = needFilterMenu;
    }

    /* Search action */
    public boolean isNeedSearchMenu() {
        return isNeedSearchMenu;
    }

    public void setNeedSearchMenu(boolean needSearchMenu) {
        this.isNeedSearchMenu = needSearchMenu;
    }

    /* Refresh action */
    public boolean isNeedRefreshMenu() {
        return isNeedRefreshMenu;
    }

    public void setNeedRefreshMenu(boolean needRefreshMenu) {
        this.isNeedRefreshMenu = needRefreshMenu;
    }

    public boolean isNeedCompanyChangeFooter() {
        return needCompanyChangeFooter;
    }

    public void setNeedCompanyChangeFooter(boolean needCompanyChangeFooter) {
        this.needCompanyChangeFooter = needCompanyChangeFooter;
    }

    /* Page Header Title */
    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String title) {
        this.headerTitle = title;
    }

    /**
     * Returns def for null or empty input, so ("", "-") gives "-"; a string of only spaces is
     * returned unchanged.
     */
    protected String valueOrDefault(String str, String def) {
        return (str == null || str.length() == 0) ? def : str;
    }

    /**
     * Ceiling division by pSize: 25 items with pSize 10 gives 2 full pages plus one for the
     * remaining 5, so 3; 0 items gives 0.
     */
    protected int getPageCount(int size) {
        int pc = size / pSize;
        if (size % pSize != 0)
            pc++;
        return pc;
    }

    /**
     * The tag text is set as given; no lookup or translation happens here.
     */
    public void setLanguageText(AppText textView, String OTT_Tag) {
        textView.setText(OTT_Tag);
    }

    /**
     * Maps each Constant.SYM_* type to its marker drawable; any other type hides the image view
     * with GONE.
     */
    protected void setTypeIcon(ImageView imgType, int type) {
        Log.i("ICon", "Type:" + type);
        switch (type) {
            case Constant.SYM_NEW:
                imgType.setImageResource(R.drawable.lm_default);
                break;

            case Constant.SYM_ALERT:
                imgType.setImageResource(R.drawable.lm_alert);
                break;

            case Constant.SYM_WARNIG:
                imgType.setImageResource(R.drawable.lm_warm);
                break;

            case Constant.SYM_CRITICAL:
                imgType.setImageResource(R.drawable.lm_critical);
                break;

            case Constant.SYM_EDIT:
                imgType.setImageResource(R.drawable.lm_editable);
                break;

            default:
                imgType.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only the warning, critical and alert types get a background colour; every other type leaves
     * the current background untouched.
     */
    protected void setTypeBackground(View view, int type) {
        switch (type) {
            case Constant.SYM_WARNIG:
                view.setBackgroundColor(getActivity().getResources().getColor(R.color.realTimeWarnColor));
                break;
            case Constant.SYM_CRITICAL:
                view.setBackgroundColor(getActivity().getResources().getColor(R.color.realTimeCriticalColor));
                break;
            case Constant.SYM_ALERT:
                view.setBackgroundColor(getActivity().getResources().getColor(R.color.realTimeEditColor));
                break;
            default:

                break;
        }
    }


    /**
     * Dialog width is 70% of screen width on landscape pages and 95% otherwise. On a screen 1080 px
     * wide, a landscape page gives 1080 * 70 / 100 = 756 px. Multiplying before dividing keeps
     * integer precision.
     */
    public void setDialogWidth(Dialog dialog) {
        int perc = 70;
        try {
            // If getParent() is null the exception is caught here and the 70 percent width stays
            // in use.
            if (getParent().pageOrientation != BaseActivity.ORIENTATION_LANDSCAPE)
                perc = 95;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            dialog.getWindow().setLayout((getResources().getDisplayMetrics().widthPixels * perc) / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status-only filter: the saved status is restored as the checked radio button, and Go saves
     * the new choice under the same preference key before returning it in a FilterData.
     */
    protected void showUnregisteredFarmerFilter(FilterDialogConfig dialogConfig, final onDilaogClick listener) {
        // A second call while this dialog is showing is ignored, so repeated taps cannot stack
        // dialogs.
        if (filterdialog != null && filterdialog.isShowing()) {
            return;
        }

        needsRefresh = true;

        this.baseCofig = dialogConfig;

        filterdialog = new Dialog(getActivity());
        filterdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterdialog.setContentView(R.layout.dialog_farmer_filter);
        filterdialog.setCancelable(true);

        setDialogWidth(filterdialog);

        final RadioButton rb_all, rb_approved, rb_rejected, rb_pending;
        RelativeLayout rlFilter, rlClose;

        rlFilter = (RelativeLayout) filterdialog.findViewById(R.id.rlDialogGo);
        rlClose = (RelativeLayout) filterdialog.findViewById(R.id.rlClose);

        rb_all = (RadioButton) filterdialog.findViewById(R.id.rb_all);
        rb_approved = (RadioButton) filterdialog.findViewById(R.id.rb_approved);
        rb_rejected = (RadioButton) filterdialog.findViewById(R.id.rb_rejected);
        rb_pending = (RadioButton) filterdialog.findViewById(R.id.rb_pending);

        // The stored int defaults to 0; a value that matches none of the four status constants
        // leaves every radio button unchecked.
        int prefInt = PreferenceHelper.getInt("PREF_UNREGISTER_FARMER_STATUS_FILTER", 0);

        switch (prefInt) {
            case Constant.ALL_STATUS:
                rb_all.setChecked(true);
                break;

            case Constant.PENDING_STATUS:
                rb_pending.setChecked(true);
                break;

            case Constant.APPROVED_STATUS:
                rb_approved.setChecked(true);
                break;

            case Constant.REJECTED_STATUS:
                rb_rejected.setChecked(true);
                break;
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.rlDialogGo: {
                        // ALL_STATUS is used when the All button is checked and also when no
                        // button is checked at all.
                        int filterStatus = Constant.ALL_STATUS;
                        if (!rb_all.isChecked()) {
                            if (rb_approved.isChecked()) //Approved
                                filterStatus = Constant.APPROVED_STATUS;
                            else if (rb_pending.isChecked()) //Pending
                                filterStatus = Constant.PENDING_STATUS;
                            else if (rb_rejected.isChecked()) //Reject
                                filterStatus = Constant.REJECTED_STATUS;
                        }

                        PreferenceHelper.putInt("PREF_UNREGISTER_FARMER_STATUS_FILTER", filterStatus);


                        FilterData filterData = new FilterData(filterStatus);

                        // On both Go and Close the dialog is dismissed before the listener is
                        // told.
                        filterdialog.dismiss();
                        listener.onOk(filterData);
                        break;
                    }
                    case R.id.rlClose:
                        filterdialog.dismiss();
                        listener.onCancel();
                        break;

                }

            }
        };

        rlFilter.setOnClickListener(clickListener);
        rlClose.setOnClickListener(clickListener);
        filterdialog.show();

    }

    //first level
    protected void showFilterDialog(FilterDialogConfig dialogConfig, final onDilaogClick listener) {
        // Opens the data filter with isSocietyEmpty false, which the society picker receives as
        // its flag for adding an All entry, so no All entry appears.
        showFilterDataDialog(false, dialogConfig, listener);
    }

    /**
     * Listener for both filter dialogs: onOk receives the validated selection, and onCancel fires
     * only from the close button, not from back or an outside tap.
     */
    public interface onDilaogClick {
        public void onCancel();

        public void onOk(FilterData filterData);
    }

    /**
     * Shared by both filter dialogs, so the guard in each one keeps either from opening while the
     * other is showing.
     */
    public Dialog filterdialog;

    //second level
    protected void showFilterDataDialog(final boolean isSocietyEmpty, FilterDialogConfig dialogConfig, final onDilaogClick listener) {

        // Builds the configurable filter dialog: rows are shown per FilterDialogConfig flag,
        // spinners are filled, earlier values are restored, and Go validates before returning a
        // FilterData. A call while the dialog is already showing is ignored.
        if (filterdialog != null && filterdialog.isShowing()) {
            return;
        }

        // With no societies the dialog is never built and a message is shown instead.
        if (GlobalUtils.getInstance().getSocietyList() == null || GlobalUtils.getInstance().getSocietyList().isEmpty()) {
            showEmptySocietyMsg();
            return;
        }

        dateUtil = PSDateUtil.getInstance();

        needsRefresh = false;

        this.baseCofig = dialogConfig;
        filterdialog = new Dialog(getActivity());

        filterdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterdialog.setContentView(R.layout.dialog_filter_data);
        filterdialog.setCancelable(true);

        setDialogWidth(filterdialog);

        final RelativeLayout rlFilter, rlClose;
        final AppText tvDate, tvToDate, tvFromDate;

        tvDate = (AppText) filterdialog.findViewById(R.id.tvDialogDate);
        tvToDate = (AppText) filterdialog.findViewById(R.id.tvDialogToDate);
        tvFromDate = (AppText) filterdialog.findViewById(R.id.tvDialogFromDate);

        rlFilter = (RelativeLayout) filterdialog.findViewById(R.id.rlDialogGo);
        rlClose = (RelativeLayout) filterdialog.findViewById(R.id.rlClose);

        final LinearLayout lvFromShiftClick = (LinearLayout) filterdialog.findViewById(R.id.lvFromShiftClick);
        final LinearLayout lvToShiftClick = (LinearLayout) filterdialog.findViewById(R.id.lvToShiftClick);
        final LinearLayout lvAnimalClick = (LinearLayout) filterdialog.findViewById(R.id.lvAnimalClick);

        final LinearLayout lvDateClick = (LinearLayout) filterdialog.findViewById(R.id.lvDateClick);
        final LinearLayout lvFromDateClick = (LinearLayout) filterdialog.findViewById(R.id.lvFromDateClick);
        final LinearLayout lvToDateClick = (LinearLayout) filterdialog.findViewById(R.id.lvToDateClick);

        final LinearLayout lvSearchText = (LinearLayout) filterdialog.findViewById(R.id.lvSearchText);
        final LinearLayout lvSocityName = (LinearLayout) filterdialog.findViewById(R.id.lvSocityName);
        final LinearLayout lvStockCash = (LinearLayout) filterdialog.findViewById(R.id.lvStockCash);

        final RelativeLayout rlOperator = (RelativeLayout) filterdialog.findViewById(R.id.rlOperator);

        final EditText edtAmount = (EditText) filterdialog.findViewById(R.id.edtAmount);
        final TextView titleFromShift = (TextView) filterdialog.findViewById(R.id.titleFromShift);


        final TextView txtInputFieldTitle = (TextView) filterdialog.findViewById(R.id.txtInputFieldTitle);
        final EditText edtInputField = (EditText) filterdialog.findViewById(R.id.edtInputField);

        // Every optional row starts hidden; only rows whose config flag is set are made visible
        // again below.
        lvFromShiftClick.setVisibility(View.GONE);
        lvToShiftClick.setVisibility(View.GONE);
        lvAnimalClick.setVisibility(View.GONE);
        lvSocityName.setVisibility(View.GONE);
        lvStockCash.setVisibility(View.GONE);

        lvDateClick.setVisibility(View.GONE);
        lvToDateClick.setVisibility(View.GONE);
        lvFromDateClick.setVisibility(View.GONE);

        lvSearchText.setVisibility(View.GONE);

        if (dialogConfig.society) {
            lvSocityName.setVisibility(View.VISIBLE);
        }

        if (dialogConfig.fromShift) {
            lvFromShiftClick.setVisibility(View.VISIBLE);
        }

        // With both shift rows shown, the first row is relabelled From Shift so the pair reads as
        // a range.
        if (dialogConfig.toShift) {
            titleFromShift.setText("From Shift");
            lvToShiftClick.setVisibility(View.VISIBLE);
        }

        if (dialogConfig.animal) {
            lvAnimalClick.setVisibility(View.VISIBLE);
        }

        if (dialogConfig.stockCash) {

            // The closing-cash menu labels the row Cash; any other menu labels it Stock and
            // changes the amount hint to Quantity, which the missing-amount toast then repeats in
            // lower case.
            if (getParent() != null && getParent().selectedMenuId == Menus.SocietyClosingCash.getId()) {
                AppText tvStockCash = (AppText) filterdialog.findViewById(R.id.tvStockCash);
                tvStockCash.setText("Cash");
            } else {
                AppText tvStockCash = (AppText) filterdialog.findViewById(R.id.tvStockCash);
                tvStockCash.setText("Stock");

                edtAmount.setHint("Quantity");
            }
            lvStockCash.setVisibility(View.VISIBLE);
        }

        if (dialogConfig.date) {
            lvDateClick.setVisibility(View.VISIBLE);
        }

        if (dialogConfig.toFromDate) {

            lvToDateClick.setVisibility(View.VISIBLE);
            lvFromDateClick.setVisibility(View.VISIBLE);
        }

        if (dialogConfig.inputField) {
            lvSearchText.setVisibility(View.VISIBLE);
            txtInputFieldTitle.setText(dialogConfig.inputTitle);
            edtInputField.setHint(dialogConfig.inputHint);
            // Supplying inputFilters also switches the input box to a numeric keyboard.
            if (dialogConfig.inputFilters != null) {
                edtInputField.setInputType(InputType.TYPE_CLASS_NUMBER);
                edtInputField.setFilters(dialogConfig.inputFilters);
            }
        }

        final Spinner spFromShift, spToShift, spAnimal, spOperator;
        final TextView spSocityName;

        spFromShift = (Spinner) filterdialog.findViewById(R.id.spFromShift);
        spToShift = (Spinner) filterdialog.findViewById(R.id.spToShift);
        spAnimal = (Spinner) filterdialog.findViewById(R.id.spAnimal);
        spOperator = (Spinner) filterdialog.findViewById(R.id.spOperator);

        spSocityName = (TextView) filterdialog.findViewById(R.id.spSocietyName);

        List<SpinnerItem> types = new ArrayList<SpinnerItem>();
        List<SpinnerItem> animals = new ArrayList<SpinnerItem>();
        List<SpinnerItem> operators = new ArrayList<SpinnerItem>();

        spSocityName.setText("Select society");

        // An All entry goes first with code 0. The first argument is the list size at insertion,
        // so it equals the entry's position: with All present, Morning sits at position 1, without
        // it at position 0, while its code stays 1 either way.
        if (dialogConfig.isAllForFillterParameter) {
            types.add(new SpinnerItem(types.size(), "All", 0));
            animals.add(new SpinnerItem(animals.size(), "All", 0));
            operators.add(new SpinnerItem(operators.size(), "All", 0));
        } else {
            if (dialogConfig.isShiftAll)
                types.add(new SpinnerItem(types.size(), "All", 0));
            if (dialogConfig.isAnimalAll)
                animals.add(new SpinnerItem(animals.size(), "All", 0));
            if (dialogConfig.isOperatorAll)
                operators.add(new SpinnerItem(operators.size(), "All", 0));
        }


        types.add(new SpinnerItem(types.size(), "Morning", 1));
        types.add(new SpinnerItem(types.size(), "Evening", 2));

        // Animal codes are Cow 2, Buffalo 1 and Mix 3, the same numbers that getAnimalNameFromId
        // and the graph's MTypeId check turn back into names; Mix is offered only when isDPU is
        // set on the selected company.
        animals.add(new SpinnerItem(animals.size(), "Cow", 2));
        animals.add(new SpinnerItem(animals.size(), "Buffalo", 1));

        if (GlobalUtils.getInstance().getSelectedCompany().isDPU) {
            animals.add(new SpinnerItem(animals.size(), "Mix", 3));
        }

        // Operator codes 0 to 4 follow list order and come after the optional All entry.
        operators.add(new SpinnerItem(operators.size(), ">", 0));
        operators.add(new SpinnerItem(operators.size(), ">=", 1));
        operators.add(new SpinnerItem(operators.size(), "<", 2));
        operators.add(new SpinnerItem(operators.size(), "<=", 3));
        operators.add(new SpinnerItem(operators.size(), "=", 4));


        ArrayList<String> items = new ArrayList<String>();
        List<CompanyData> societyList = GlobalUtils.getInstance().getSocietyList();


        if (societyList != null) {
            for (int i = 0; i < societyList.size(); i++)
                items.add(societyList.get(i).name);

            MySpinnerAdapter spinnertypeArrayAdapter;
            spinnertypeArrayAdapter = new MySpinnerAdapter(getActivity(), R.layout.item_sppiner, items, societyList);
            spinnertypeArrayAdapter.setDropDownViewResource(R.layout.item_sppiner);

        }


        // Both shift spinners get their own adapter over the same types list, so they always offer
        // identical choices.
        ArrayAdapter<SpinnerItem> fromShiftAdapter = new ArrayAdapter<SpinnerItem>(getActivity(), R.layout.item_sppiner, types);
        fromShiftAdapter.setDropDownViewResource(R.layout.item_sppiner);

        ArrayAdapter<SpinnerItem> toShiftAdapter = new ArrayAdapter<SpinnerItem>(getActivity(), R.layout.item_sppiner, types);
        toShiftAdapter.setDropDownViewResource(R.layout.item_sppiner);

        ArrayAdapter<SpinnerItem> animalAdapter = new ArrayAdapter<SpinnerItem>(getActivity(), R.layout.item_sppiner, animals);
        animalAdapter.setDropDownViewResource(R.layout.item_sppiner);

        ArrayAdapter<SpinnerItem> operatorAdapter = new ArrayAdapter<SpinnerItem>(getActivity(), R.layout.item_sppiner, operators);
        operatorAdapter.setDropDownViewResource(R.layout.item_sppiner);


        spFromShift.setAdapter(fromShiftAdapter);
        spToShift.setAdapter(toShiftAdapter);
        spAnimal.setAdapter(animalAdapter);

        spOperator.setAdapter(operatorAdapter);
        // Position 0 disables and clears the amount box and any other position enables it; the Go
        // check likewise asks for an amount only when the position is not 0.
        spOperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                operatorIndex = i;
                if (i == 0) {
                    edtAmount.setEnabled(false);
                    edtAmount.setText("");
                    edtAmount.setBackgroundColor(Color.parseColor("#f8f8f6"));
                } else {
                    edtAmount.setEnabled(true);
                    edtAmount.setBackgroundColor(Color.WHITE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    // Tapping the whole row opens the matching spinner's drop-down.
                    case R.id.lvFromShiftClick: {
                        spFromShift.performClick();
                        break;
                    }
                    case R.id.lvAnimalClick: {
                        spAnimal.performClick();
                        break;
                    }
                    case R.id.rlOperator: {
                        spOperator.performClick();
                        break;
                    }
                    case R.id.rlDialogGo: {
                        // Both the code and the position of each choice go into FilterData; the
                        // positions let a reopened dialog restore the same selections through
                        // setSelection.
                        int fromShiftId = ((SpinnerItem) spFromShift.getSelectedItem()).getBindId();
                        int fromShiftIndex = ((SpinnerItem) spFromShift.getSelectedItem()).getItemId();
                        int toShiftId = ((SpinnerItem) spToShift.getSelectedItem()).getBindId();
                        int toShiftIndex = ((SpinnerItem) spToShift.getSelectedItem()).getItemId();
                        int animalId = ((SpinnerItem) spAnimal.getSelectedItem()).getBindId();
                        int animalIndex = ((SpinnerItem) spAnimal.getSelectedItem()).getItemId();

                        operatorIndex = spOperator.getSelectedItemPosition();
                        String amount = edtAmount.getText().toString();

                        String date = tvDate.getText().toString();
                        String todate = tvToDate.getText().toString();
                        String fromdate = tvFromDate.getText().toString();

                        String spSociName = spSocityName.getText().toString();
                        String searchText = edtInputField.getText().toString();

                        // Checks run in order, and the first one that fails shows a toast and
                        // breaks out, leaving the dialog open with its entries intact.
                        if(dialogConfig.society){
                            if (spSociName.equals("Select Society")) {

                                GlobalUtils.getInstance().showToast("Please select the society.");
                                break;
                            }
                        }
                        // A mandatory input field must hold something other than whitespace.
                        if (dialogConfig.inputField && dialogConfig.isInputFieldMadatory) {
                            if (TextUtils.isEmpty(edtInputField.getText().toString().trim())) {

                                GlobalUtils.getInstance().showToast("Please enter " + dialogConfig.inputTitle);
                                break;
                            }
                        }

                        if (dialogConfig.stockCash) {
                            if (operatorIndex != 0 && amount.length() == 0) {
                                GlobalUtils.getInstance().showToast("Please enter " + edtAmount.getHint().toString().toLowerCase());
                                break;

                            }
                        }

                        // validateToFromDate also fails while either box still shows its
                        // placeholder, so this one message covers unset dates too.
                        if (dialogConfig.toFromDate) {
                            if (!validateToFromDate(fromdate, todate)) {
                                GlobalUtils.getInstance().showToast("fromdate should be less than todate");
                                break;

                            }

                        }

                        if (dialogConfig.date) {
                            // A box still holding its placeholder text has no separator and is
                            // rejected.
                            if (!date.contains(dateSeparator)) {
                                GlobalUtils.getInstance().showToast("Please set the displayDate.");
                                break;
                            }
                        }

                        // Validation has passed, so the dialog closes here; if the network is down
                        // only a toast follows and onOk is not called.
                        filterdialog.dismiss();

                        if (Internet.isNetworkConnected(getActivity())) {
                            // An empty amount is sent as "0".
                            if (amount.length() == 0)
                                amount = "0";


                            // The society fields come from selectedSociety, which the setup below
                            // assigns on both its normal and its exception path.
                            FilterData filterData = new FilterData(selectedSociety.id, selectedSociety.name, selectedSociety.isOld, 0,
                                    fromShiftId, fromShiftIndex, toShiftId, toShiftIndex, animalId, animalIndex, amount, spOperator.getSelectedItemPosition(), spOperator.getSelectedItem().toString(), date, fromdate, todate, searchText);
                            listener.onOk(filterData);
                            break;

                        } else {
                            GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
                        }
                        break;

                    }
                    case R.id.rlClose:
                        filterdialog.dismiss();
                        listener.onCancel();
                        break;

                    // Each date row opens the picker bound to its own text box.
                    case R.id.lvDateClick: {
                        showDateDialog(tvDate, lvDateClick);
                        break;
                    }
                    case R.id.lvToDateClick: {
                        showDateDialog(tvToDate, lvToDateClick);
                        break;
                    }
                    case R.id.lvFromDateClick: {
                        showDateDialog(tvFromDate, lvFromDateClick);
                        break;
                    }
                    case R.id.lvSocityName: {
                        if (GlobalUtils.getInstance().getSocietyList() == null && GlobalUtils.getInstance().getSocietyList().size() <= 0) {
                            GlobalUtils.getInstance().showToast("Society not available.");
                            return;

                        }
                        // If the society picker cannot be opened, the filter dialog itself is
                        // closed as well.
                        try {
                            showSocietySearchDialog(isSocietyEmpty, spSocityName, lvSocityName);

                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                filterdialog.dismiss();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        break;
                    }

                }
            }
        };

        rlFilter.setOnClickListener(clickListener);
        rlClose.setOnClickListener(clickListener);
        lvFromShiftClick.setOnClickListener(clickListener);
        lvAnimalClick.setOnClickListener(clickListener);
        lvDateClick.setOnClickListener(clickListener);
        lvToDateClick.setOnClickListener(clickListener);
        lvFromDateClick.setOnClickListener(clickListener);
        lvSocityName.setOnClickListener(clickListener);
        rlOperator.setOnClickListener(clickListener);


        try {

            // Earlier values are restored when the filterData field is set; otherwise the defaults
            // below apply.
            if (filterData != null) {
                selectedSociety = new CompanyData(filterData.isOldSociety, filterData.societyId, filterData.societyName, false);

                spSocityName.setText(filterData.societyName);
                spFromShift.setSelection(filterData.fromShiftIndex);
                spToShift.setSelection(filterData.toShiftIndex);
                spAnimal.setSelection(filterData.animalIndex);
                spOperator.setSelection(filterData.operatorIndex);

                edtAmount.setText(filterData.amount);
                edtInputField.setText(filterData.searchText);

                tvDate.setText("" + filterData.getDisplayDate());
                tvFromDate.setText("" + filterData.fromDate);
                tvToDate.setText("" + filterData.toDate);

            } else {
                // Defaults: a blank society with id 0, the first entry of each spinner, the server
                // date for a single date, and for a range the financial-year start up to the
                // server date, all written as dd-MM-yyyy.
                selectedSociety = new CompanyData(0, "", "", false);
                spSocityName.setText("Select Society");
                spFromShift.setSelection(0);
                spToShift.setSelection(0);
                spAnimal.setSelection(0);
                spOperator.setSelection(0);
                edtAmount.setText("");

                if (dialogConfig.date) {
                    setDateToTextView(tvDate, dateUtil.convertDateToString(dateUtil.getServerDate(), "dd-MM-yyyy"), "Set Date");

                }
                if (dialogConfig.toFromDate) {
                    setDateToTextView(tvFromDate, dateUtil.convertDateToString(dateUtil.getFINYearStartDate(), "dd-MM-yyyy"), "Set From Date");
                    setDateToTextView(tvToDate, dateUtil.convertDateToString(dateUtil.getServerDate(), "dd-MM-yyyy"), "Set To Date");
                }

            }

            filterdialog.show();

        } catch (Exception e) {
            // If restoring throws, the date boxes, society label and spinners are reset to their
            // defaults instead.
            e.printStackTrace();

            try {
                if (dialogConfig.date) {
                    setDateToTextView(tvDate, dateUtil.convertDateToString(dateUtil.getServerDate(), "dd-MM-yyyy"), "Set Date");

                }
                if (dialogConfig.toFromDate) {
                    setDateToTextView(tvFromDate, dateUtil.convertDateToString(dateUtil.getFINYearStartDate(), "dd-MM-yyyy"), "Set From Date");
                    setDateToTextView(tvToDate, dateUtil.convertDateToString(dateUtil.getServerDate(), "dd-MM-yyyy"), "Set To Date");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            selectedSociety = new CompanyData(0, "", "", false);
            spSocityName.setText("Select Society");
            spFromShift.setSelection(0);
            spToShift.setSelection(0);
            spAnimal.setSelection(0);
        }

    }

    /**
     * Writes def when date is null or empty. The placeholders contain no '-', which is how later
     * checks tell an unset date from a real one.
     */
    private void setDateToTextView(TextView tv, String date, String def) {
        if (tv == null)
            return;

        if (date == null || date.length() == 0)
            tv.setText(def);
        else
            tv.setText(date);
    }

    /**
     * True only when both texts contain '-', both parse as dd-MM-yyyy and the from date is not
     * after the to date; equal dates pass because after() is false. Any exception while parsing or
     * comparing gives false.
     */
    private boolean validateToFromDate(String fromdate, String todate) {
        if (fromdate.contains("-") && todate.contains("-")) {
            try {
                Date d1 = dateUtil.convertStringToDate(fromdate, "dd-MM-yyyy"); //Dates to compare
                Date d2 = dateUtil.convertStringToDate(todate, "dd-MM-yyyy");

                if (d1.after(d2)) //If start date is after end date
                    return false;
                else
                    return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;

    }

    /**
     * Plots fat, SNF and quantity for the six days ending on the filter date. data must contain
     * MTypeId, because its value is compared without a null check.
     */
    protected void showMilkGraphDialog(ArrayList<LiveMilkChartData> milkList, Map<String, String> data) {
        if (graphDialog != null && graphDialog.isShowing()) {
            return;
        }

        needsRefresh = false;

        graphDialog = new Dialog(getActivity());
        graphDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        graphDialog.setContentView(R.layout.dialog_graph);
        graphDialog.setCancelable(true);
        // Width is 80 percent of the screen, e.g. 1080 * 80 / 100 = 864 px on a 1080 px wide
        // screen, whatever the page orientation.
        graphDialog.getWindow().setLayout((getResources().getDisplayMetrics().widthPixels * 80) / 100, LinearLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout rlProgress;
        LineChart chart;

        chart = (LineChart) graphDialog.findViewById(R.id.lineChart);
        rlProgress = (RelativeLayout) graphDialog.findViewById(R.id.rlProgress);

        String animalType = "";

        // MTypeId uses the same animal codes as the filter: 2 Cow, 1 Buffalo, 3 Mix, 0 All; any
        // other value leaves the label empty.
        if (data.get("MTypeId").equalsIgnoreCase("2"))
            animalType = "Cow";
        else if (data.get("MTypeId").equalsIgnoreCase("1"))
            animalType = "Buffalo";
        else if (data.get("MTypeId").equalsIgnoreCase("3"))
            animalType = "Mix";
        else if (data.get("MTypeId").equalsIgnoreCase("0"))
            animalType = "All";

        ((AppText) graphDialog.findViewById(R.id.tvMemberCode)).setText(data.get("SCode"));
        ((AppText) graphDialog.findViewById(R.id.tvMemberName)).setText("- " + data.get("SName"));
        ((AppText) graphDialog.findViewById(R.id.tvMilkType)).setText(animalType);

        rlProgress.setVisibility(View.VISIBLE);
        chart.setVisibility(View.GONE);

        chart.setDrawGridBackground(true);
        chart.setDescription("");
        chart.setDrawBorders(true);


        chart.setBorderColor(Color.GRAY);
        chart.setBorderWidth(2);

        chart.getAxisLeft().setDrawGridLines(true);
        chart.getAxisRight().setDrawGridLines(true);

        chart.getXAxis().setDrawAxisLine(true);
        chart.getXAxis().setDrawGridLines(true);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setTextColor(getResources().getColor(R.color.dbDarkTextColor));


        YAxis axisLeft = chart.getAxisLeft();
        // Left-axis labels always show two decimals, so 4.5 becomes 4.50.
        axisLeft.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                DecimalFormat df = new DecimalFormat("0.00");
                df.setMaximumFractionDigits(2);
                return df.format(value);
            }
        });
        axisLeft.setTextColor(getResources().getColor(R.color.dbDarkTextColor));

        chart.getAxisRight().setEnabled(false);

        chart.setTouchEnabled(true);

        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(false);


        rlProgress.setVisibility(View.GONE);
        chart.setVisibility(View.VISIBLE);

        // With no data the method returns here, before the chart gets data, before the close
        // handler is attached and before the dialog is shown.
        if (milkList.isEmpty())
            return;

        ArrayList<String> xVals = new ArrayList<>();

        ArrayList<String> weekDays = new ArrayList<String>();
        ArrayList<Entry> dummyVals = new ArrayList<Entry>();
        ArrayList<Entry> fatVals = new ArrayList<Entry>();
        ArrayList<Entry> snfVals = new ArrayList<Entry>();
        ArrayList<Entry> qtyVals = new ArrayList<Entry>();

        // Last six days, newest first, counted back from the filter date
        try {
            // Labels are dd-MMM strings in the default locale, starting at the filter's API date.
            // A missing filterData or an unparsable date throws before the loop, leaving the list
            // empty so the chart gets no points.
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMM", Locale.getDefault());
            Calendar cal = Calendar.getInstance();
            cal.setTime(PSDateUtil.getInstance().convertStringToDate(filterData.getAPIDate(), "MM-dd-yyyy"));

            for (int i = 0; i < 6; i++) {
                String day1 = inputFormat.format(cal.getTime());
                weekDays.add(day1);
                cal.add(Calendar.DAY_OF_MONTH, -1);
            }
        } catch (Exception ex) {
        }

        xVals.clear();
        // Reversing puts the oldest day first: a filter date on day D gives x labels from D-5
        // through D.
        for (int i = weekDays.size() - 1; i >= 0; i--) {
            xVals.add(weekDays.get(i));
        }

        // Each label is looked up in milkList by exact string match on date, so record dates must
        // use the same dd-MMM form; a day with no record plots 0 on all three lines.
        for (int i = 0; i < xVals.size(); i++) {
            dummyVals.add(new Entry(-1f, 0));

            LiveMilkChartData weekDayData = null;
            String currentdate = "";
            // When nothing matches, weekDayData is left at the last record, so the non-empty
            // currentdate, not weekDayData, decides whether a match was found.
            for (int j = 0; j < milkList.size(); j++) {
                weekDayData = milkList.get(j);
                if (xVals.get(i).equals(weekDayData.date)) {
                    currentdate = weekDayData.date;
                    break;
                }
            }

            if (currentdate.length() > 0 && weekDayData != null) {
                // Entry takes the value and then the x index, so each point sits under the label
                // at position i.
                fatVals.add(new Entry(weekDayData.fat, i));
                snfVals.add(new Entry(weekDayData.snf, i));
                qtyVals.add(new Entry(weekDayData.qty, i));

            } else {
                fatVals.add(new Entry(0, i));
                snfVals.add(new Entry(0, i));
                qtyVals.add(new Entry(0, i));
            }

        }

        LineDataSet set1, set2, set3;
        set1 = new LineDataSet(fatVals, "Fat");
        set1.setDrawCircles(true);
        set1.setDrawCircleHole(false);
        set1.setDrawCubic(false);
        set1.setLineWidth(3f);

        set1.setCircleColor(getResources().getColor(R.color.graph_fat));
        set1.setColor(getResources().getColor(R.color.graph_fat));

        set2 = new LineDataSet(qtyVals, "Qty");
        set2.setDrawCubic(false);
        set2.setDrawCircleHole(false);
        set2.setDrawCircles(true);
        set2.setDrawValues(true);
        set2.setLineWidth(3f);

        set2.setCircleColor(getResources().getColor(R.color.graph_qty));
        set2.setColor(getResources().getColor(R.color.graph_qty));

        set3 = new LineDataSet(snfVals, "Snf");
        set3.setDrawCubic(false);
        set3.setDrawCircleHole(false);
        set3.setDrawCircles(true);
        set3.setDrawValues(true);
        set3.setLineWidth(3f);

        set3.setCircleColor(getResources().getColor(R.color.graph_snf));
        set3.setColor(getResources().getColor(R.color.graph_snf));

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set2);
        dataSets.add(set3);
        dataSets.add(set1);

        LineData lineData = new LineData(xVals, dataSets);
        lineData.setValueTextColor(Color.BLACK);
        lineData.setDrawValues(true);

        // Point labels use the same two-decimal format as the left axis.
        lineData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                DecimalFormat df = new DecimalFormat("0.00");
                df.setMaximumFractionDigits(2);
                return df.format(value);
            }

        });
        Legend legend = chart.getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        legend.setTextColor(getResources().getColor(R.color.dbDarkTextColor));

        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(5f);

        chart.setData(lineData);
        chart.invalidate();

        graphDialog.findViewById(R.id.rlClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                graphDialog.dismiss();
            }
        });

        graphDialog.show();
    }

    // filter for date
    private void showDateDialog(final AppText tvDate, final LinearLayout lvDateRow) {
        // The picker is seeded from the box's dd-MM-yyyy text, or from the server date when the
        // box shows a placeholder; in that case the server date is written to the box at once, so
        // the box holds a date even if the picker is cancelled.
        final Calendar calendar;

        calendar = Calendar.getInstance();

        if (tvDate.getText().toString().contains("-")) {
            calendar.setTime(PSDateUtil.getInstance().convertStringToDate(tvDate.getText().toString(), "dd-MM-yyyy"));
        } else {
            calendar.setTime(PSDateUtil.getInstance().getServerDate());
            tvDate.setText(PSDateUtil.getInstance().convertDateToString(PSDateUtil.getInstance().getServerDate(), "dd-MM-yyyy"));
        }
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                // A pick is kept only when validateDate returns an empty string; otherwise the
                // error is shown as a toast and the box keeps its previous text.
                String errorMsg = validateDate(new Date(calendar.getTimeInMillis()));
                if (TextUtils.isEmpty(errorMsg)) {
                    tvDate.setText(PSDateUtil.getInstance().convertDateToString(calendar.getTime(), "dd-MM-yyyy"));
                } else {
                    GlobalUtils.getInstance().showToast(errorMsg);
                }
            }
        };


        try {
            datePickerDialog = new DatePickerDialog(getActivity(), onDateSetListener
                    , calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            // The row stays unclickable while the picker is open and the dismiss listener turns it
            // back on, so a second tap cannot open another picker.
            lvDateRow.setClickable(false);
            datePickerDialog.show();

            datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    lvDateRow.setClickable(true);
                }
            });

        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Returns an empty string for an allowed date, else a message. All three dates are formatted
     * as dd-MMM-yyyy and parsed back, so only the calendar day is compared, not the time of day.
     */
    private String validateDate(Date date) {
        String _error = "";
        Calendar today = Calendar.getInstance();
        Calendar CurrentYearStartDate = Calendar.getInstance();
        Calendar selectedDate = Calendar.getInstance();
        today.setTime(PSDateUtil.getInstance().getServerDate());

        selectedDate.setTime(date);

        // Financial year starts on 1st April
        CurrentYearStartDate.set(Calendar.MONTH, 3);
        CurrentYearStartDate.set(Calendar.DATE, 1);

        // The start is 1 April. Its year is the server year when dontAllowPrevieousYear is set,
        // and otherwise is chosen from the server month; for example a server date in June gives
        // April of the same year.
        if(baseCofig!=null && baseCofig.dontAllowPrevieousYear){
            CurrentYearStartDate.set(Calendar.YEAR, today.get(Calendar.YEAR));
        } else {
            if (today.get(Calendar.MONTH) <= Calendar.APRIL)
                CurrentYearStartDate.set(Calendar.YEAR, today.get(Calendar.YEAR) - 1);
            else
                CurrentYearStartDate.set(Calendar.YEAR, today.get(Calendar.YEAR));
        }

        SimpleDateFormat output = new SimpleDateFormat(dateFormate);

        String s1 = output.format(CurrentYearStartDate.getTime());
        String s2 = output.format(today.getTime());
        String s3 = output.format(selectedDate.getTime());

        try {
            // Dates before the financial-year start are rejected; the start day itself is allowed.
            // A parse failure returns Invalid Date.
            if (!output.parse(s3).after(output.parse(s1)) && !output.parse(s3).equals(output.parse(s1))) {
                return "Please select date for current financial year.";
            }
        } catch (Exception e) {
            _error = "Invalid Date";
            e.printStackTrace();
            return _error;
        }

        try {
            // With validateFutureDate set, dates after the server date are rejected and the server
            // date itself is allowed; here a parse failure is only logged and the date passes.
            if (baseCofig != null && baseCofig.validateFutureDate
                    && !output.parse(s3).before(output.parse(s2)) && !output.parse(s3).equals(output.parse(s2))) {
                return "Future date not allowed";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return _error;
    }

    /**
     * True when the key is present and its value is not JSON null, since isNull reports both a
     * missing key and JSONObject.NULL as null.
     */
    protected boolean hasKey(JSONObject root, String key) {
        return !root.isNull(key);
    }

    public Act_Main getParent() {
        return parent;
    }

    public void setParent(Act_Main pActivity) {
        this.parent = pActivity;
    }

    /**
     * Empty hooks for subclasses to override; the base class does nothing for refresh, filter,
     * search, menu or company changes.
     */
    public void onRefreshClick() {

    }

    public void onFileterClick() {

    }

    public void onSearchClick() {

    }

    /**
     * Default returns false; subclasses may override it.
     */
    public boolean onBack() {
        return false;
    }

    public void onMenuChange(int sMenuId) {
    }

    public void onCompanyChange() {

    }

    protected void onReady() {
    }

    /**
     * Shows or hides the shared progress dialog; the request id is ignored and any exception is
     * dropped.
     */
    @Override
    public void onToggleRequestDialog(boolean pShow, int pRequestId) {
        try {
            if (pShow) {
                PSDialogUtils.getInstance().showProgressDialog(getActivity(), "Please wait...");
            } else {
                PSDialogUtils.getInstance().hideProgressDialog();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Passed straight on to the parent activity, which must already have been set through
     * setParent.
     */
    @Override
    public void onRedirected(int reason, int rType) {
        getParent().onRedirected(reason, rType);
    }

    /**
     * Empty defaults for success and failure; of the result callbacks, onError alone shows
     * anything.
     */
    @Override
    public void onSuccess(Object pResult, int pRequestId) {

    }

    @Override
    public void onFailed(String pFailMessage, int errorCode, int pRequestId) {
    }

    @Override
    public void onError(String pErrorMessage, int pErrorCode, int pRequestId) {
        // Concatenating with an empty string turns a null message into the text null.
        PSDialogUtils.getInstance().showAlertDialog(getParent(), "Message", pErrorMessage + "", "OK", null, false, null);
    }

    public void showMsg(final String msg) {
        PSDialogUtils.getInstance().showAlertDialog(getParent(), "Message", msg, "OK", null, false, null);
    }

    public void showMsg(final String msg, onAlertCallbackListener listener) {
        PSDialogUtils.getInstance().showAlertDialog(getParent(), "Message", msg, "OK", null, false, listener);
    }

    /**
     * Turns the animal codes used by the filter and the graph back into names; any other code
     * gives "-".
     */
    public String getAnimalNameFromId(int animalId, boolean singular) {
        String str = "-";
        switch (animalId) {
            case 0:
                str = "All";
                break;

            case 1:
                str = "Buffalo";
                break;

            case 2:
                str = "Cow";
                break;

            case 3:
                str = "Mix";
                break;
        }

        if (!str.equals("-")) {
            if (singular)
                str = str.substring(0);
        }

        return str;
    }

    /**
     * Returns 0 for text that is not a valid int, null included, after logging the exception, so a
     * real 0 and a failed parse give the same result.
     */
    public int toInt(String str) {
        int res = 0;
        try {
            res = Integer.parseInt(str);
        } catch (Exception ex) {
            GlobalUtils.getInstance().logStackTrace(ex);
            res = 0;
        }
        return res;
    }

    /**
     * The progress dialog is hidden first; a SecurityException then offers the settings screen and
     * any other exception shows a generic retry message, while a null argument matches neither
     * branch.
     */
    protected void handleException(Exception e) {
        onToggleRequestDialog(false, 0);
        if (e instanceof SecurityException) {
            showErrorPermissionDialog();
        } else if (e instanceof Exception) {
            showMsg("There is something went wrong, Please try again.");
        }
    }

    /**
     * ArrayAdapter over society names whose filter keeps a parallel company list, so a tapped row
     * can be mapped back to its CompanyData.
     */
    private class MySpinnerAdapter extends ArrayAdapter<String> {

        /**
         * listAll and listAllCompany are full copies taken at construction. values is the same
         * list handed to the superclass, so the changes filter makes to it are what the adapter
         * shows.
         */
        List<String> listAll = new ArrayList<String>();
        List<CompanyData> listAllCompany = new ArrayList<CompanyData>();
        List<CompanyData> filteredlistCompany = new ArrayList<CompanyData>();
        List<String> values;
        Context context;

        private MySpinnerAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            values = objects;
            listAll.addAll(objects);
            this.context = context;
        }

        /**
         * getSelected depends on this constructor, which fills both company lists in the same
         * order as the names.
         */
        private MySpinnerAdapter(Context context, int textViewResourceId, List<String> objects, List<CompanyData> companies) {
            super(context, textViewResourceId, objects);
            values = objects;
            listAll.addAll(objects);
            listAllCompany.addAll(companies);
            filteredlistCompany.addAll(companies);
            this.context = context;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The item layout's root must be an AppText, since the row view is cast to it.
            AppText tv = (AppText) super.getView(position, convertView, parent);
            tv.setText(values.get(position));
            return tv;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            AppText tv = (AppText) super.getView(position, convertView, parent);
            tv.setText(values.get(position));

            return tv;
        }

        /**
         * Rebuilds values and filteredlistCompany together so their positions stay aligned.
         * Matching is a case-insensitive substring test on the trimmed query: names Alpha, Beta,
         * Alpine with query " al" keep Alpha and Alpine, and getSelected(1) then returns the third
         * company. An empty query restores the full list.
         */
        public void filter(String text) {
            values.clear();
            filteredlistCompany.clear();
            if (text.length() == 0) {
                values.addAll(listAll);
                filteredlistCompany.addAll(listAllCompany);
            } else {
                for (int i = 0; i < listAll.size(); i++) {
                    String name = listAll.get(i);
                    if (name.toLowerCase(Locale.getDefault()).contains(text.trim().toLowerCase(Locale.getDefault()))) {
                        values.add(name);
                        filteredlistCompany.add(listAllCompany.get(i));
                    }
                }
            }
            notifyDataSetChanged();
        }

        public CompanyData getSelected(int pos) {

            return filteredlistCompany.get(pos);
        }

    }

    public void showEmptySocietyMsg() {
        showMsg(getString(R.string.error_society_oncompany_change));
    }


    /**
     * Opens the store app's details page for this package, and falls back to the web page when no
     * activity handles the market scheme.
     */
    final void showGooglePlayPage() {
        final String appName = getActivity().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + appName)));
        }
    }

    /**
     * Passes no listener; the first flag is handed on as isAllForMemberScreen.
     */
    protected void showSocietySearchDialog(boolean isSocietyEmpty, final TextView spSocityName, final LinearLayout lvSocityName) {
        showSocietySearchDialog(isSocietyEmpty, spSocityName, lvSocityName, null);
    }

    /**
     * Searchable society list: typing filters the names, and a tap stores the pick in
     * selectedSociety, writes its name into spSocityName, tells the listener and closes the
     * dialog.
     */
    protected void showSocietySearchDialog(final boolean isAllForMemberScreen, final TextView spSocityName, final LinearLayout lvSocityName, final onCommonListener listener) {
        if (societySearchdialog != null && societySearchdialog.isShowing()) {
            return;
        }

        societySearchdialog = new Dialog(getActivity());
        societySearchdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        societySearchdialog.setContentView(R.layout.dialog_filter_data_auto);
        societySearchdialog.setCancelable(true);

        setDialogWidth(societySearchdialog);

        final EditText edtInputField = (EditText) societySearchdialog.findViewById(R.id.edtInputField);
        ListView lvFiletr = (ListView) societySearchdialog.findViewById(R.id.lvFiletr);
        final ImageView imgDialogClose = (ImageView) societySearchdialog.findViewById(R.id.imgDialogClose);
        RelativeLayout rlClose = (RelativeLayout) societySearchdialog.findViewById(R.id.rlClose);
        RelativeLayout rlClear = (RelativeLayout) societySearchdialog.findViewById(R.id.rlClear);


        ArrayList<String> items = new ArrayList<String>();
        final List<CompanyData> societyList = GlobalUtils.getInstance().getSocietyList();

        final MySpinnerAdapter listAdapter;

        // An All entry is inserted at the front of the list obtained from GlobalUtils, and the
        // dismiss listener removes index 0 again. Dismiss listeners run however the dialog closes,
        // so each insert is paired with one removal.
        if (isAllForMemberScreen)
            societyList.add(0, new CompanyData(0, "0", "All", false));
        for (int i = 0; i < societyList.size(); i++)
            items.add(societyList.get(i).name);

        // Selecting Society company
        listAdapter = new MySpinnerAdapter(getActivity(), R.layout.item_sppiner, items, societyList);
        listAdapter.setDropDownViewResource(R.layout.item_sppiner);
        lvFiletr.setAdapter(listAdapter);

        edtInputField.setText("");
        imgDialogClose.setImageResource(R.drawable.search_gray);

        edtInputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int start,
                                          int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start,
                                      int before, int count) {

                // The trailing icon shows close while text is present and search when the box is
                // empty; every change re-filters the list.
                if (sequence.length() > 0)
                    imgDialogClose.setImageResource(R.drawable.close_gray);

                else
                    imgDialogClose.setImageResource(R.drawable.search_gray);
                listAdapter.filter(sequence.toString());
            }
        });

        // The society row stays unclickable until a pick, the close button or any dismissal turns
        // it back on.
        if (lvSocityName != null)
            lvSocityName.setClickable(false);

        Handler handler = new Handler();

        // show() runs 100 ms later through a Handler on the current thread's looper, after the
        // listeners below have been attached.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                societySearchdialog.show();

            }
        }, 100);

        societySearchdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (lvSocityName != null)
                    lvSocityName.setClickable(true);
                if (isAllForMemberScreen)
                    societyList.remove(0);


            }
        });

        lvFiletr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // A new CompanyData is built from the filtered row's isOld, id and name, with the
                // last flag false.
                selectedSociety = new CompanyData(listAdapter.getSelected(position).isOld, listAdapter.getSelected(position).id, listAdapter.getSelected(position).name, false);
                spSocityName.setText("" + selectedSociety.name);

                if (lvSocityName != null)
                    lvSocityName.setClickable(true);

                // The listener gets onSuccess with the pick here, or onFailed(null, 0) from the
                // close button; back and outside taps call neither.
                if (listener != null)
                    listener.onSuccess(selectedSociety, 0);


                societySearchdialog.dismiss();

            }
        });

        // Clear empties the query, and through the text watcher this restores the full list and
        // the search icon.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rlClear:
                        edtInputField.setText("");
                        break;

                    case R.id.rlClose:
                        if (lvSocityName != null)
                            lvSocityName.setClickable(true);

                        if (listener != null)
                            listener.onFailed(null, 0);

                        societySearchdialog.dismiss();
                        break;

                }
            }
        };
        rlClear.setOnClickListener(clickListener);
        rlClose.setOnClickListener(clickListener);


    }

    /**
     * Lists the summary rows through LiveMilkSummaryAdapter; the close button is the only handler
     * attached.
     */
    protected void showLiveMilkSummaryDialog(ArrayList<LiveMilkSummary> summaryList) {
        if (liveMilkSummarydialog != null && liveMilkSummarydialog.isShowing()) {
            return;
        }

        liveMilkSummarydialog = new Dialog(getActivity());
        liveMilkSummarydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        liveMilkSummarydialog.setContentView(R.layout.dialog_live_milk_summary);
        liveMilkSummarydialog.setCancelable(true);

        setDialogWidth(liveMilkSummarydialog);

        RelativeLayout rlClose;

        rlClose = (RelativeLayout) liveMilkSummarydialog.findViewById(R.id.rlClose);

        ListView lvSummary;
        lvSummary = (ListView) liveMilkSummarydialog.findViewById(R.id.listview);

        lvSummary.setAdapter(new LiveMilkSummaryAdapter(getActivity(), summaryList));

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.rlClose:
                        liveMilkSummarydialog.dismiss();
                        break;

                }

            }
        };
        rlClose.setOnClickListener(listener);
        liveMilkSummarydialog.show();

    }

    public Uri getURI(File file) {
        // The authority must match the FileProvider authority declared in the manifest, and the
        // file must lie under one of that provider's configured paths.
        String authority = "com.Renvenix.MuApp.fileprovider";
        return FileProvider.getUriForFile(getActivity(), authority, file);
    }

    public void goToSetting() {
        // Opens this app's details page in system settings through a package: URI; request code 0
        // is not handled anywhere in this class.
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivityForResult(myAppSettings, 0);
    }

    public void showErrorPermissionDialog() {
        // The positive button, labelled Setting, opens the app settings page; the negative
        // callback does nothing.
        PSDialogUtils.getInstance().showAlertDialog(getActivity(), "Error", getResources().getString(R.string.error_permission), "Setting", null, false, new onAlertCallbackListener() {
            @Override
            public void onPositive() {
                goToSetting();
            }

            @Override
            public void onNegative() {

            }
        });

    }

    /**
     * Non-cancelable prompt whose OK button opens the all-files-access settings screen, a settings
     * action that exists from Android 11, API 30.
     */
    public void externalStorage(){
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.app_name))
                .setCancelable(false)
                .setMessage("To add images of data, kindly enable \"All files access\" for this app under \"Special app access\" " +
                        "settings.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        startActivity(intent);
                    }
                }).setIcon(android.R.drawable.ic_dialog_info).show();
    }
}
