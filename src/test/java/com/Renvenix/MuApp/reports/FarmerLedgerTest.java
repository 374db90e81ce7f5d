/*
 * Runs the farmer ledger report for farmer 3 of society 1001, starting six days back, and checks
 * its paged rows and how a company change resets the page. load() fills in the filter and keeps
 * the list view for both tests.
 */
package com.Renvenix.MuApp.reports;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.widget.XListView;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Farmer ledger: one farmer's entries between two shifts of a date range. */
public class FarmerLedgerTest extends ReportsTestBase {
    ListView list;

    private void load() {
        open(Menus.Farmer_Ledger);
        society("1001-Alindra Dudh Mandli");
        // Only the from date and shift are set. The to date keeps its default, which the last row
        // shows to be today.
        date(R.id.lvFromDateClick, today().minusDays(6));
        select(R.id.spFromShift, 1);
        ((EditText) filter.findViewById(R.id.edtInputField)).setText("3");
        go();
        list = main.findViewById(R.id.listview);
    }

    private static String day(int daysAgo) {
        return today().minusDays(daysAgo).format(FilterDialogTest.SHOWN);
    }

    @Test
    public void showsTheFarmersEntriesFromShiftToShiftPageByPage() throws Exception {
        load();
        assertEquals("3 - Bhikhabhai Solanki", page().getHeaderTitle());
        List<List<String>> rows = rows(list);
        assertEquals(10, rows.size());
        // Each amount is the third figure times the rate: 8.8 × 36.25 = 319.00.
        assertEquals(Arrays.asList(day(6), "Evening", "Cow", "3.4", "8.3", "8.8", "36.25", "319.00"), rows.get(0));
        assertEquals(Arrays.asList(day(3), "Morning", "Cow", "3.7", "8.4", "8.2", "38.50", "315.70"), rows.get(5));
        // After the failed page's alert is dismissed, the retry adds one row for 11 in all. The
        // last reply turns pull-to-load off.
        failOnce("GetFarmerLedgerReport");
        scrollToEnd(list);
        top().dismiss();
        scrollToEnd(list);
        rows = rows(list);
        assertEquals(Arrays.asList(day(0), "Morning", "Cow", "4.3", "8.6", "8.2", "43.00", "352.60"), rows.get(rows.size() - 1));
        assertEquals(11, rows.size());
        assertFalse(((XListView) list).mEnablePullLoad);
    }

    @Test
    public void companyChangeClearsThePageUnderItsOwnNameAndAsksForTheFilterAgain() {
        load();
        // Choosing another company clears the rows and header and reopens the filter with no
        // society chosen.
        companies(main).setSelection(1);
        idle(10);
        settle();
        assertEquals("Farmer Ledger", page().getHeaderTitle());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Select Society", ((TextView) top().findViewById(R.id.spSocietyName)).getText().toString());
    }
}
