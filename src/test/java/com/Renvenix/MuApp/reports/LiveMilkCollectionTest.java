/*
 * Tests the live milk collection page for society 1001. It covers newest-first paging, polling
 * that adds new entries and marks changed cells, taps on parts of a row, the shift summary dialog,
 * the farmer graph, ending the live session on leaving, and the reset on a company change. The
 * polling tests edit the fake server's records, then idle and wait until the list shows the
 * change, so they rely on the page's own polling rather than a direct call.
 */
package com.Renvenix.MuApp.reports;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.frg.Frg_Live_Milk_Colletion;
import com.Renvenix.MuApp.widget.XListView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.json.JSONObject;
import org.junit.Test;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveMilkCollectionTest extends ReportsTestBase {
    /**
     * Background color the assertions expect on a new row and on a changed cell. Unchanged cells
     * report 0.
     */
    static final int HIGHLIGHT = 0xFFC7F2F7;
    ListView list;

    private void load() {
        open(Menus.LiveMilkCollection);
        society("1001-Alindra Dudh Mandli");
        go();
        list = main.findViewById(R.id.listLiveMilkCollection);
    }

    /**
     * Reads the color of a view whose background is a ColorDrawable. Any other drawable type
     * throws ClassCastException.
     */
    private static int background(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void showsTheNewestEntriesOfTheSocietyShiftAndDate() {
        load();
        assertEquals(today().format(FilterDialogTest.SHOWN) + " Morning | 1001-Alindra Dudh Mandli", page().getHeaderTitle());
        List<List<String>> rows = rows(list);
        assertEquals(10, rows.size());
        // Rows run from transaction 12 down to 3, the ten newest of the shift.
        assertEquals(Arrays.asList("12", "C", "12", "6.8", "3.8", "8.2", "264.52", "06:35", "OP1"), rows.get(0));
        assertEquals(Arrays.asList("3", "C", "3", "8.2", "4.3", "8.6", "352.60", "06:08", "OP1"), rows.get(9));
    }

    @Test
    public void scrollingLoadsTheOlderEntriesAndStopsWhenNoneAreLeft() {
        load();
        // One scroll loads transactions 2 and 1, for 12 rows.
        scrollToEnd(list);
        List<List<String>> rows = rows(list);
        assertEquals(12, rows.size());
        assertEquals("1", rows.get(11).get(0));

        // exactly one full page: the next one is empty (1010)
        server.list("Collections").remove(0);
        server.list("Collections").remove(0);
        // The filter is reopened through the page and reassigned, so go() reruns the report on the
        // trimmed data.
        page().onFileterClick();
        filter = top();
        go();
        assertEquals(10, list.getAdapter().getCount());
        scrollToEnd(list);
        // Ten rows look like a full page, so one more request is made. Its empty reply shows the
        // toast and turns pull-to-load off.
        assertEquals("No More Data available.", toast());
        assertFalse(((XListView) list).mEnablePullLoad);
    }

    @Test
    public void pollingBringsNewEntriesOnTopAndMarksChangedValues() throws Exception {
        load();
        // Changing the fat on transaction 12 and adding transaction 13 gives one changed row and
        // one new row.
        server.find("Collections", "FarmerCode", "12").put("Fat", 4.0);
        server.list("Collections").put(new JSONObject("{SocietyId:101,DaysAgo:0,Shift:1,TransactionNo:13,FarmerCode:'4',FarmerName:'Jashodaben Rathod',"
                + "ItemId:1,Qty:2,Fat:7.0,Snf:9.0,Rate:60.5,Amount:121,EntryTime:'06:40',UserCode:'OP1',UserName:'Jayesh Parmar'}"));
        // After idling, the test waits until a poll has brought the list to 11 rows.
        idle(5000);
        waitFor(() -> list.getAdapter().getCount() == 11);
        View added = list.getAdapter().getView(0, null, list);
        // ItemId 1 shows as B, and 2 × 60.5 gives the 121.00 amount.
        assertEquals(Arrays.asList("13", "B", "4", "2", "7.0", "9.0", "121.00", "06:40", "OP1"), texts(added));
        // The new row is highlighted as a whole.
        assertEquals(HIGHLIGHT, background(added.findViewById(R.id.row)));
        View changed = list.getAdapter().getView(1, null, list);
        // Transaction 12 is now at position 1. Only its fat cell is highlighted; the qty cell has
        // no color.
        assertEquals("4.0", ((TextView) changed.findViewById(R.id.tvItem_Fat)).getText().toString());
        assertEquals(HIGHLIGHT, background(changed.findViewById(R.id.tvItem_Fat)));
        assertEquals(0, background(changed.findViewById(R.id.tvItem_Qty)));
    }

    @Test
    public void rowTapsTellTheFlagTheFarmerAndTheUser() {
        load();
        View row = list.getAdapter().getView(3, null, list); // sample 9, fat below the minimum
        // Each tap target shows its own toast: the flag reason, then the farmer's name, then the
        // operator's name.
        row.findViewById(R.id.item_imgSymbol).performClick();
        assertEquals("Fat below 3.2 for cow milk", toast());
        row.findViewById(R.id.tvItem_Member).performClick();
        assertEquals("Dineshbhai Patel", toast());
        row.findViewById(R.id.tvItem_User).performClick();
        assertEquals("Jayesh Parmar", toast());
    }

    @Test
    public void summaryDialogTotalsTheShiftByAnimal() {
        load();
        // On this page the search menu item opens the summary.
        shadowOf(main).clickMenuItem(R.id.action_search);
        settle();
        ListView summary = top().findViewById(R.id.listview);
        // Total row: 7 + 5 = 12 entries, 46.6 + 24 = 70.6 and 1843.99 + 1412.63 = 3256.62. Its
        // 4.86 is weighted by quantity: (46.6 × 3.87 + 24 × 6.78) / 70.6 ≈ 4.859.
        assertEquals(Arrays.asList(
                Arrays.asList("Cow", "7", "46.6", "3.87", "-", "1843.99"),
                Arrays.asList("Buffalo", "5", "24", "6.78", "-", "1412.63"),
                Arrays.asList("Total", "12", "70.6", "4.86", "-", "3256.62")), rows(summary));
    }

    @Test
    public void graphDialogShowsTheFarmersLastSixDays() {
        load();
        list.getAdapter().getView(9, null, list).findViewById(R.id.item_imgSymbolGraph).performClick(); // sample 3, cow
        settle();
        // The dialog text starts with the farmer code, name and animal.
        assertEquals(Arrays.asList("3", "- Bhikhabhai Solanki", "Cow"), texts(top().getWindow().getDecorView()).subList(0, 3));
        LineChart chart = top().findViewById(R.id.lineChart);
        DateTimeFormatter label = DateTimeFormatter.ofPattern("dd-MMM", Locale.getDefault());
        // Six points labelled dd-MMM, from five days ago to today.
        assertEquals(Arrays.asList(today().minusDays(5).format(label), today().format(label)),
                Arrays.asList(chart.getData().getXVals().get(0), chart.getData().getXVals().get(5)));
        List<Float> qty = new ArrayList<>();
        for (Entry e : chart.getData().getDataSets().get(0).getYVals())
            qty.add(e.getVal());
        assertEquals(Arrays.asList(8.6f, 8.4f, 8.2f, 8.0f, 7.8f, 8.2f), qty);
    }

    @Test
    public void graphOfARowWhoseFarmerAPollChangedIsThatFarmers() throws Exception {
        load();
        // A poll moves row 0 to farmer 3. The graph must use the code now shown, not the one first
        // loaded.
        server.find("Collections", "FarmerCode", "12").put("FarmerCode", "3").put("FarmerName", "Bhikhabhai Solanki");
        idle(5000);
        waitFor(() -> texts(list.getAdapter().getView(0, null, list)).get(2).equals("3"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_imgSymbolGraph).performClick();
        settle();
        assertEquals(Arrays.asList("3", "- Bhikhabhai Solanki", "Cow"), texts(top().getWindow().getDecorView()).subList(0, 3));
    }

    @Test
    public void leavingThePageEndsTheLiveSession() throws Exception {
        load();
        // Loading the page registers one live session on the server.
        assertEquals(1, server.list("LiveSessions").length());
        main.menuClick(main.getMenuPosition(Menus.Dashboard, 0));
        // The end of the session is awaited in real time, up to 15 s in 10 ms steps, because it
        // need not finish within menuClick.
        long end = System.currentTimeMillis() + 15000;
        while (server.list("LiveSessions").length() > 0 && System.currentTimeMillis() < end)
            Thread.sleep(10);
        assertEquals(0, server.list("LiveSessions").length());
    }

    @Test
    public void companyChangeClearsThePageAndAsksForTheFilterAgain() {
        load();
        companies(main).setSelection(1);
        idle(10);
        settle();
        // The page stays the same type; only its header, rows and filter are reset.
        assertTrue(page() instanceof Frg_Live_Milk_Colletion);
        assertEquals("Live Milk Collection", page().getHeaderTitle());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Select Society", ((TextView) top().findViewById(R.id.spSocietyName)).getText().toString());
    }
}
