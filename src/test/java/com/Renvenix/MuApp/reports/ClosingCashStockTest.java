/*
 * Drives the society closing cash and closing stock report pages through the filter dialog helpers
 * of ReportsTestBase, and checks what the fake server's data becomes on screen. The cash() and
 * stock() helpers each open a page, pick a society, press Go and keep the resulting list view in
 * the shared list field, which the tests then read. The tests cover first pages, later pages
 * loaded by scrolling (including a failed page that is asked for again), search over the loaded
 * rows, an amount filter, and the balance history that a cash row opens.
 */
package com.Renvenix.MuApp.reports;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Renvenix.MuApp.Act_SocietyClosingBalance;
import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.Menus;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Society closing cash (with each society's last balances) and closing stock. */
public class ClosingCashStockTest extends ReportsTestBase {
    /**
     * Report list view found after Go. It is set by cash() or stock() and is only valid after one
     * of them has run.
     */
    ListView list;

    /**
     * Loads closing cash for all societies. The stock page uses the same list view id, so both
     * helpers read R.id.listSocietyClosingStock.
     */
    private void cash() {
        open(Menus.SocietyClosingCash);
        society("All");
        go();
        list = main.findViewById(R.id.listSocietyClosingStock);
    }

    private void stock() {
        open(Menus.SocietyClosingStock);
        society("1001-Alindra Dudh Mandli");
        go();
        list = main.findViewById(R.id.listSocietyClosingStock);
    }

    /**
     * Types into the page's search field. The shown rows narrow as the text changes, which the
     * search test asserts right after each call.
     */
    private void search(String text) {
        ((EditText) main.findViewById(R.id.edtInputField)).setText(text);
    }

    /**
     * A date some days back in the dd-MM-yyyy form the pages show. day(0) is today in the +05:30
     * zone that today() uses.
     */
    private static String day(int daysAgo) {
        return today().minusDays(daysAgo).format(FilterDialogTest.SHOWN);
    }

    @Test
    public void cashShowsEachSocietysBalanceAndARowOpensItsLastBalances() {
        cash();
        List<List<String>> rows = rows(list);
        // Four seed societies, one row each: code, name, latest balance and the date it was last
        // updated.
        assertEquals(4, rows.size());
        assertEquals(Arrays.asList("1001", "Alindra Dudh Mandli", "30000.50", "Last Updated On: " + day(1)), rows.get(0));
        assertEquals(Arrays.asList("1004", "Vaso Dudh Mandli", "10225.75", "Last Updated On: " + day(2)), rows.get(3));

        // Building the row view with a null convertView and clicking it runs the row's click
        // handler without a laid-out list.
        list.getAdapter().getView(0, null, list).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The extra tells the balance page it came from closing cash. Robolectric only records
        // started activities, so the test starts that activity itself with the captured intent.
        assertEquals("SCBFromClosingCash", intent.getStringExtra("SCBFrom"));
        Act_SocietyClosingBalance balances = Robolectric.buildActivity(Act_SocietyClosingBalance.class, intent).setup().get();
        settle();
        assertEquals("1001-Alindra Dudh Mandli", ((TextView) balances.findViewById(R.id.toolTitle)).getText().toString());
        // History rows run newest first, and the first one repeats the list row's 30000.50 from
        // one day ago.
        assertEquals(Arrays.asList(Arrays.asList(day(1), "30000.50"), Arrays.asList(day(3), "31200.50"), Arrays.asList(day(9), "28750.00"),
                Arrays.asList(day(10), "46550.00"), Arrays.asList(day(19), "27300.00"), Arrays.asList(day(20), "43500.00")),
                rows(balances.findViewById(R.id.listSCB)));
    }

    @Test
    public void cashAmountFilterKeepsTheMatchingSocieties() {
        open(Menus.SocietyClosingCash);
        society("All");
        // Operator position 1 with an amount of 15000 keeps 1001 and 1002. For example, 1001's
        // 30000.50 stays while 1004's 10225.75 is left out.
        select(R.id.spOperator, 1);
        ((EditText) filter.findViewById(R.id.edtAmount)).setText("15000");
        go();
        List<List<String>> rows = rows(main.findViewById(R.id.listSocietyClosingStock));
        assertEquals(Arrays.asList("1001", "1002"), Arrays.asList(rows.get(0).get(0), rows.get(1).get(0)));
        assertEquals(2, rows.size());
    }

    @Test
    public void cashSearchesTheLoadedRowsAndScrollsThroughThePages() throws Exception {
        // addSocieties(10, ...) adds codes 1011 to 1020 with copies of 1001's cash ledger, so 14
        // societies exist but the first page shows only 10.
        addSocieties(10, "CashLedger");
        cash();
        assertEquals(10, list.getAdapter().getCount());
        shadowOf(main).clickMenuItem(R.id.action_search);
        // Lower-case "chak" still matches code 1002, so the search ignores case. The "1003" search
        // below shows that codes match too.
        search("chak");
        assertEquals(Arrays.asList("1002"), Arrays.asList(rows(list).get(0).get(0)));
        assertEquals(1, list.getAdapter().getCount());
        search("1003");
        assertEquals("Mahudha Dudh Mandli", rows(list).get(0).get(1));
        // Clearing the search restores all ten loaded rows, so the next page is appended to the
        // full list.
        main.findViewById(R.id.rlClear).performClick();
        // The first next-page request fails with an alert. After it is dismissed, scrolling asks
        // for the same page again and brings the count to 4 + 10 = 14.
        failOnce("GetClosingCash");
        scrollToEnd(list);
        assertEquals("Message|Server busy.|OK", alert());
        top().dismiss();
        scrollToEnd(list);
        assertEquals(14, list.getAdapter().getCount());
        // A scroll past the last page adds no rows and only shows a toast.
        scrollToEnd(list);
        assertEquals("No More Data Available", toast());
    }

    @Test
    public void stockShowsTheSocietysItemsPageByPageAndSearchesThem() throws Exception {
        stock();
        // The stock header is the report date, which is today by default.
        assertEquals(day(0), page().getHeaderTitle());
        List<List<String>> rows = rows(list);
        assertEquals(10, rows.size());
        assertEquals(Arrays.asList("AI01", "AI Straw (Gir)", "40"), rows.get(0));
        assertEquals(Arrays.asList("BT01", "Buttermilk 500ml", "60"), rows.get(2));
        // The first of the next two scrolls fails and the second loads that page again. The list
        // ends at 12 items, with VT01 at index 11.
        failOnce("GetClosingStock");
        scrollToEnd(list);
        scrollToEnd(list);
        assertEquals(Arrays.asList("VT01", "Veterinary Kit", "6"), rows(list).get(11));
        scrollToEnd(list);
        assertEquals("No More Data Available", toast());
        shadowOf(main).clickMenuItem(R.id.action_search);
        // The search covers all 12 loaded items, not just the first page.
        search("ghee");
        assertEquals(Arrays.asList(Arrays.asList("GH01", "Ghee 1L Tin", "22"), Arrays.asList("GH02", "Ghee 500ml Pouch", "64")), rows(list));
    }

    @Test
    public void stockOfASocietyWithoutItemsTellsSo() {
        open(Menus.SocietyClosingStock);
        society("1004-Vaso Dudh Mandli");
        go();
        // Society 1004 has no stock, so Go ends in an alert rather than an empty list.
        assertEquals("Message|No closing stock found.|OK", alert());
    }
}
