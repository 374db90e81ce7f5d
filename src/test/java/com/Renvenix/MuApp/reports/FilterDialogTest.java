/*
 * Exercises the filter dialog shared by the report pages. It checks the order in which Go rejects
 * incomplete input, the limits of the date picker, the society search list, and what Go does
 * offline. goRefused presses Go and expects a toast while the dialog stays open, so each field
 * filled in brings up the next check.
 */
package com.Renvenix.MuApp.reports;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.utils.GlobalUtils;

import org.junit.Test;

import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BaseFragment's filter dialog as the report pages configure it. */
public class FilterDialogTest extends ReportsTestBase {
    /**
     * Date format the pages display. The other report tests format their expected dates with it.
     */
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private void goRefused(String message) {
        filter.findViewById(R.id.rlDialogGo).performClick();
        assertEquals(message, toast());
        assertTrue(filter.isShowing());
    }

    @Test
    public void goChecksSocietyInputRangeAmountAndDateInThatOrder() {
        open(Menus.Farmer_Ledger);
        // Today to yesterday is an inverted range. It is left in place until the range check is
        // reached, third.
        date(R.id.lvFromDateClick, today());
        date(R.id.lvToDateClick, today().minusDays(1));
        goRefused("Please select the society.");
        society("1001-Alindra Dudh Mandli");
        goRefused("Please enter Farmer Code");
        ((EditText) filter.findViewById(R.id.edtInputField)).setText("3");
        goRefused("fromdate should be less than todate");

        // The amount and date checks apply only to pages with those fields, so closing cash is
        // used here.
        open(Menus.SocietyClosingCash);
        society("All");
        // Choosing an operator makes the amount required.
        select(R.id.spOperator, 1);
        goRefused("Please enter amount");
        ((EditText) filter.findViewById(R.id.edtAmount)).setText("100");
        ((TextView) filter.findViewById(R.id.tvDialogDate)).setText("Set Date");
        // Putting the placeholder text into the date label is enough to fail the date check.
        goRefused("Please set the displayDate.");
    }

    @Test
    public void datePickerRefusesFutureDatesAndDatesBeforeTheFinancialYear() {
        open(Menus.LiveMilkCollection);
        TextView date = filter.findViewById(R.id.tvDialogDate);
        assertEquals(today().format(SHOWN), date.getText().toString());
        // Tomorrow is refused with a toast, and the shown date stays unchanged.
        date(R.id.lvDateClick, today().plusDays(1));
        assertEquals("Future date not allowed", toast());
        // 400 days back falls before the current financial year and is also refused. Only
        // yesterday is accepted.
        date(R.id.lvDateClick, today().minusDays(400));
        assertEquals("Please select date for current financial year.", toast());
        assertEquals(today().format(SHOWN), date.getText().toString());
        date(R.id.lvDateClick, today().minusDays(1));
        assertEquals(today().minusDays(1).format(SHOWN), date.getText().toString());
    }

    @Test
    public void societySearchFiltersTheListAndOffersAllWhereThePageAllowsIt() {
        open(Menus.SocietyClosingStock);
        filter.findViewById(R.id.lvSocityName).performClick();
        idle(200);
        ListView list = top().findViewById(R.id.lvFiletr);
        // The stock page lists the four societies with no All entry.
        assertEquals("1001-Alindra Dudh Mandli", list.getAdapter().getItem(0));
        assertEquals(4, list.getAdapter().getCount());
        top().findViewById(R.id.rlClose).performClick();

        open(Menus.SocietyClosingCash);
        filter.findViewById(R.id.lvSocityName).performClick();
        idle(200);
        list = top().findViewById(R.id.lvFiletr);
        // Closing cash puts All ahead of the societies.
        assertEquals(Arrays.asList("All", "1001-Alindra Dudh Mandli"), Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
        ((EditText) top().findViewById(R.id.edtInputField)).setText("CHAK");
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 of the narrowed list is 1002, not the first society of the full list.
        list.performItemClick(null, 0, 0);
        idle(10);
        assertTrue(filter.isShowing());
        assertEquals("1002-Chaklasi Dudh Mandli", ((TextView) filter.findViewById(R.id.spSocietyName)).getText().toString());
        // The society list kept in GlobalUtils still holds 4 entries, so searching narrows only
        // the dialog's list.
        assertEquals(4, GlobalUtils.getInstance().getSocietyList().size());
    }

    @Test
    public void offlineGoOnlyTellsAndSendsNothing() {
        open(Menus.SocietyClosingCash);
        society("All");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Go stops at a toast. The dialog closes, but the header stays the
        // page name and the list stays empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        go();
        assertEquals(main.getString(R.string.error_internet), toast());
        assertFalse(filter.isShowing());
        assertEquals("Society Closing Cash", page().getHeaderTitle());
        assertEquals(0, ((ListView) main.findViewById(R.id.listSocietyClosingStock)).getAdapter().getCount());
    }
}
