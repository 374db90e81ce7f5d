/*
 * Checks the dashboard shown in Act_Main and the two list screens its links open, against server
 * data that each test may reshape before or after signing in. Static helpers read the value boxes,
 * the bar chart's data sets and the edits pager, so the assertions compare plain strings. The
 * dashboard tests cover the latest shift, the shift toggle, the chart's amount and monthly popups,
 * the wrapping edits pager, empty data and a failed load. The list tests cover Act_Farmer_Summary
 * and Offline_Society_Info: a first page of 10 rows, loading more on scroll, a retry after a
 * failed request, and search.
 */
package com.Renvenix.MuApp.main;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.viewpager.widget.ViewPager;

import com.Renvenix.MuApp.Act_Farmer_Summary;
import com.Renvenix.MuApp.Act_Main;
import com.Renvenix.MuApp.Offline_Society_Info;
import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.FilterData;
import com.Renvenix.MuApp.frg.Frg_SocietyWiseEditMilkCollection;
import com.Renvenix.MuApp.widget.XListView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends MainTestBase {

    static List<String> boxes(Act_Main main) {
        // Order is cow fat, cow litres, buffalo fat, buffalo litres, male percent, male count,
        // female percent, female count; tests use subList(4, 8) to take the member half.
        return Arrays.asList(text(main, R.id.tvDB_CowFat), text(main, R.id.tvDB_CowLtr), text(main, R.id.tvDB_BuffaloFat),
                text(main, R.id.tvDB_BuffaloLtr), text(main, R.id.tvDB_MaleText), text(main, R.id.tvDB_MaleTextCount),
                text(main, R.id.tvDB_FemaleText), text(main, R.id.tvDB_FemaleTextCount));
    }

    static BarChart chart(Act_Main main) {
        return main.findViewById(R.id.lineChart);
    }

    /**
     * Each data set becomes its label followed by "xLabel=value" for every positive entry, so days
     * with no quantity are left out of the string.
     */
    static List<String> bars(Act_Main main) {
        List<String> out = new ArrayList<>();
        for (BarDataSet set : chart(main).getData().getDataSets()) {
            StringBuilder sb = new StringBuilder(set.getLabel());
            for (Entry e : set.getYVals())
                if (e.getVal() > 0)
                    sb.append(' ').append(chart(main).getData().getXVals().get(e.getXIndex())).append('=').append((int) e.getVal());
            out.add(sb.toString());
        }
        return out;
    }

    /**
     * Pager children are matched by the society name they show, not by position, because wrapping
     * can reorder them relative to the current item.
     */
    static View editPage(Act_Main main, String text) {
        ViewPager pager = main.findViewById(R.id.pagerEdits);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (texts(pager.getChildAt(i)).contains(text))
                return pager.getChildAt(i);
        throw new AssertionError(text);
    }

    @Test
    public void showsTheLatestMorningWithMembersSocietiesEditsAndTrend() {
        Act_Main main = main("9876543210");
        // The dashboard opens on the latest shift with data, which is today's morning here.
        assertEquals(day(0, "dd-MM-yyyy") + " Morning", text(main, R.id.toolTitle));
        assertEquals(Arrays.asList("4.29 % Fat", "506.00", "6.84 % Fat", "294.00", "66.0%", "119", "34.0%", "61"), boxes(main));
        assertFalse(shown(main, R.id.lvMixData));
        PieChart pie = main.findViewById(R.id.piChart);
        assertEquals(66f, pie.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0);
        assertEquals("4", text(main, R.id.tvDB_SocietyCount));
        assertEquals("( Offline - 1 )", text(main, R.id.tvDB_OfflineSocietyCount));
        // An edit page shows the number of edits and then the society name.
        assertEquals(Arrays.asList("3", "1001-Alindra Dudh Mandli"), texts(editPage(main, "1001-Alindra Dudh Mandli")));
        assertEquals("1", texts(editPage(main, "1002-Chaklasi Dudh Mandli")).get(0));
        // Daily quantity: 25 days ending today, cow and buffalo of both shifts.
        List<String> days = chart(main).getData().getXVals();
        // day(24) is the first label and day(0) the last, so the axis holds 25 consecutive days
        // ending today.
        assertEquals(25, days.size());
        assertEquals(day(24, "d"), days.get(0));
        assertEquals(day(0, "d"), days.get(24));
        assertTrue(bars(main).get(0), bars(main).get(0).startsWith("Cow " + day(24, "d") + "=1101 "));
        assertTrue(bars(main).get(0), bars(main).get(0).endsWith(" " + day(1, "d") + "=876 " + day(0, "d") + "=506"));
        assertTrue(bars(main).get(1), bars(main).get(1).startsWith("Buffalo ") && bars(main).get(1).endsWith("=294"));
        // The axis title is written vertically, one letter per line, so "Qty" becomes "Q\nt\ny\n".
        assertEquals("Q\nt\ny\n", text(main, R.id.tvDB_YLabel));
    }

    @Test
    public void headerFilterSwitchesToTheEveningShift() {
        Act_Main main = main("9876543210");
        // The filter action toggles the shift behind a short progress dialog; the latest evening
        // here is yesterday's, and a second toggle returns to today's morning.
        action(main, R.id.action_filter);
        assertEquals("[Shift changing..]", dialogTexts());
        idle(1000);
        assertNull(dialog());
        assertEquals(day(1, "dd-MM-yyyy") + " Evening", text(main, R.id.toolTitle));
        assertEquals(Arrays.asList("4.29 % Fat", "402.00", "6.84 % Fat", "223.00", "66.0%", "101", "34.0%", "53"), boxes(main));
        assertEquals(Arrays.asList("2", "1003-Mahudha Dudh Mandli"), texts(editPage(main, "1003-Mahudha Dudh Mandli")));
        action(main, R.id.action_filter);
        idle(1000);
        assertEquals(day(0, "dd-MM-yyyy") + " Morning", text(main, R.id.toolTitle));
    }

    @Test
    public void chartPopupsAskForAmountsAndMonths() {
        Act_Main main = main("9876543210");
        click(main, R.id.filterTop);
        assertTrue(shown(main, R.id.popupTop) && shown(main, R.id.popupContainer) && !shown(main, R.id.popupBottom));
        // Choosing Amount closes the popup and reloads the chart in rupee amounts, so the wait is
        // on the axis title changing to begin with "A".
        click(main, R.id.tvpupAmount);
        assertFalse(shown(main, R.id.popupContainer));
        waitFor(() -> text(main, R.id.tvDB_YLabel).startsWith("A"));
        assertTrue(bars(main).get(0), bars(main).get(0).endsWith(" " + day(0, "d") + "=16445"));
        assertTrue(bars(main).get(1), bars(main).get(1).endsWith(" " + day(0, "d") + "=14112"));
        click(main, R.id.filterBottom);
        assertTrue(shown(main, R.id.popupBottom) && !shown(main, R.id.popupTop));
        click(main, R.id.tvpupMonthly);
        List<String> months = new ArrayList<>();
        // Collects month names from 31 days back up to today without repeats, so a window spanning
        // two months gives two labels, oldest first.
        for (int d = 31; d >= 0; d--)
            if (!months.contains(day(d, "MMM")))
                months.add(day(d, "MMM"));
        waitFor(() -> months.equals(chart(main).getData().getXVals()));
        assertEquals("A\nm\no\nu\nn\nt\n", text(main, R.id.tvDB_YLabel));
        click(main, R.id.filterTop);
        // A tap on the dim container closes whichever popup is open.
        click(main, R.id.popupContainer);
        assertFalse(shown(main, R.id.popupTop) || shown(main, R.id.popupContainer));
    }

    @Test
    public void editsPagerWrapsAroundAndATapOpensThatEditedCollection() {
        Act_Main main = main("9876543210");
        ViewPager pager = main.findViewById(R.id.pagerEdits);
        // There are two edit pages, so Next from page 1 wraps to 0 and Prev from 0 wraps to 1.
        click(main, R.id.rlEditNext);
        assertEquals(1, pager.getCurrentItem());
        click(main, R.id.rlEditNext);
        assertEquals(0, pager.getCurrentItem());
        click(main, R.id.rlEditPrev);
        assertEquals(1, pager.getCurrentItem());
        editPage(main, "1001-Alindra Dudh Mandli").performClick();
        idle(10);
        assertTrue(main.getCurFargment() instanceof Frg_SocietyWiseEditMilkCollection);
        // The opened page receives society 101, shift 1 and today's date, in dd-MM-yyyy for
        // display and MM-dd-yyyy for the API.
        FilterData filter = (FilterData) main.getCurFargment().getArguments().getSerializable("FilterData");
        assertEquals(Arrays.asList("101", "1001-Alindra Dudh Mandli", "1", day(0, "dd-MM-yyyy"), day(0, "MM-dd-yyyy")),
                Arrays.asList(filter.societyId, filter.societyName, filter.fromShiftId + "", filter.getDisplayDate(), filter.getAPIDate()));
    }

    @Test
    public void eveningComesFirstWhenBothShiftsShareTheLatestDate() throws Exception {
        // Putting 80 litres into the first evening entry gives the evening today's date too, and
        // the dashboard then picks the evening and shows 80.00 buffalo litres.
        server.find("ShiftCollections", "Shift", 2).getJSONArray("Litres").put(0, 80);
        Act_Main main = main("9876543210");
        assertEquals(day(0, "dd-MM-yyyy") + " Evening", text(main, R.id.toolTitle));
        assertEquals("80.00", text(main, R.id.tvDB_BuffaloLtr));
    }

    @Test
    public void withoutMembersOrOfflineSocietiesTheLinksOnlySaySo() throws Exception {
        // Removing the members and the fourth society (1004, the offline one) before sign-in
        // zeroes the member boxes and the offline count.
        server.data().put("SocietyMembers", new JSONArray());
        server.list("Societies").remove(3);
        Act_Main main = main("9876543210");
        assertEquals(Arrays.asList("0%", "0", "0%", "0"), boxes(main).subList(4, 8));
        click(main, R.id.tvDB_MemberText);
        assertEquals("[Message, Farmer detail not available., OK]", dialogTexts());
        dialog().dismiss();
        assertEquals("( Offline - 0 )", text(main, R.id.tvDB_OfflineSocietyCount));
        click(main, R.id.tvDB_OfflineSocietyCount);
        assertEquals(main.getString(R.string.msg_offline_society_not_found), ShadowToast.getTextOfLatestToast());
        // Neither link starts a screen when there is nothing to list; they show a message dialog
        // and a toast instead.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aFailedLoadShowsTheServerMessageOnAZeroedDashboard() throws Exception {
        Act_Main main = main("9876543210");
        // With no company for the user the reload fails, so the wait skips the progress dialog
        // until the server's message shows.
        server.user("9876543210").put("CompanyIds", new JSONArray());
        main.menuClick(0);
        waitFor(() -> dialog() != null && !dialog().getClass().getSimpleName().contains("Progress"));
        assertEquals("[Message, Company not found for this user., OK]", dialogTexts());
        // A failed load resets the boxes to zeros, sets the plain "Dashboard" title and clears the
        // chart data.
        assertEquals(Arrays.asList("0.0 % Fat", "0", "0.0 % Fat", "0", "0%", "0", "0%", "0"), boxes(main));
        assertEquals("Dashboard", text(main, R.id.toolTitle));
        assertNull(chart(main).getData());
    }

    // The farmer summary and the offline societies, opened from the dashboard's links.


    static XListView list(Activity a) {
        // Both linked screens use this list id, so the same helpers serve both.
        return a.findViewById(R.id.listMandliInfo);
    }

    static List<String> rows(Activity a) {
        ListAdapter adapter = list(a).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            out.add(String.join(" | ", texts(adapter.getView(i, null, list(a)))));
        return out;
    }

    static void search(Activity a, String text) {
        ((EditText) a.findViewById(R.id.edtInputField)).setText(text);
        // The short idle lets the typed filter reach the list before its rows are read.
        idle(10);
    }

    <T extends Activity> T open(Act_Main main, int linkId, Class<T> screen) {
        click(main, linkId);
        T a = Robolectric.buildActivity(screen, nextStarted(main)).setup().get();
        // Returns only once the first page has arrived.
        waitFor(() -> list(a).getCount() > 0);
        return a;
    }

    @Test
    public void farmerSummaryListsCodeNameAndMembersPagesAndSearches() throws Exception {
        // Adds ten societies, codes 1011 to 1020, each with i males and 2i females on the evening
        // shift, so there are 4 + 10 = 14 rows: 10 on the first page and 4 after a scroll.
        for (int i = 11; i <= 20; i++) {
            addSociety(100 + i, "10" + i, "Mandli " + i);
            server.list("SocietyMembers").put(new JSONObject().put("SocietyId", 100 + i).put("Shift", 2).put("Male", i).put("Female", 2 * i));
        }
        Act_Main main = main("9876543210");
        action(main, R.id.action_filter);
        idle(1000);
        Act_Farmer_Summary summary = open(main, R.id.tvDB_MemberText, Act_Farmer_Summary.class);
        assertEquals("Farmer Summary - Evening", text(summary, R.id.toolTitle));
        assertEquals(Arrays.asList("1001 - Alindra Dudh Mandli | 38 | 17", "1002 - Chaklasi Dudh Mandli | 29 | 18"), rows(summary).subList(0, 2));
        assertEquals(10, rows(summary).size());
        scrollToEnd(list(summary));
        waitFor(() -> list(summary).getCount() == 14);
        assertEquals("1020 - Mandli 20 | 20 | 40", rows(summary).get(13));
        // After the last page, loading more on scroll is switched off.
        assertFalse(list(summary).mEnablePullLoad);

        action(summary, R.id.action_search);
        assertTrue(shown(summary, R.id.search_bar));
        // Search ignores case and matches the name ("CHAK") or the code ("1015"); clearing it
        // restores all 14 rows.
        search(summary, "CHAK");
        assertEquals(Arrays.asList("1002 - Chaklasi Dudh Mandli | 29 | 18"), rows(summary));
        search(summary, "1015");
        assertEquals(Arrays.asList("1015 - Mandli 15 | 15 | 30"), rows(summary));
        click(summary, R.id.rlClear);
        assertEquals(14, rows(summary).size());
    }

    @Test
    public void offlineSocietiesListOfflineDaysPagesAndSearch() throws Exception {
        // Adds eleven societies, codes 1031 to 1041, giving 1 + 11 = 12 offline rows: 10 first,
        // then 2 once the failed request is retried.
        for (int i = 31; i <= 41; i++)
            addSociety(100 + i, "10" + i, "Mandli " + i);
        Act_Main main = main("9876543210");
        Offline_Society_Info offline = open(main, R.id.tvDB_OfflineSocietyCount, Offline_Society_Info.class);
        assertEquals("Offline Society Info", text(offline, R.id.toolTitle));
        assertEquals(Arrays.asList("1004 | Vaso Dudh Mandli | 2", "1031 | Mandli 31 | 32"), rows(offline).subList(0, 2));
        assertEquals(10, rows(offline).size());
        failOnce("GetOfflineSocietyList");
        scrollToEnd(list(offline));
        assertEquals("Server busy.", alertMessage());
        dialog().dismiss();
        scrollToEnd(list(offline));
        waitFor(() -> list(offline).getCount() == 12);
        assertEquals("1041 | Mandli 41 | 32", rows(offline).get(11));
        scrollToEnd(list(offline));
        assertEquals("No More Data Available", ShadowToast.getTextOfLatestToast());
        assertFalse(list(offline).mEnablePullLoad);

        action(offline, R.id.action_search);
        search(offline, "vaso");
        assertEquals(Arrays.asList("1004 | Vaso Dudh Mandli | 2"), rows(offline));
    }

    @Test
    public void searchWithNoRowsSaysThereIsNoData() throws Exception {
        Act_Main main = main("9876543210");
        // The data is emptied only after the dashboard has loaded with members and an offline
        // society, so both links still open their screens, whose own loads then find nothing.
        server.data().put("SocietyMembers", new JSONArray());
        server.list("Societies").remove(3);
        click(main, R.id.tvDB_MemberText);
        Act_Farmer_Summary summary = Robolectric.buildActivity(Act_Farmer_Summary.class, nextStarted(main)).setup().get();
        click(main, R.id.tvDB_OfflineSocietyCount);
        Offline_Society_Info offline = Robolectric.buildActivity(Offline_Society_Info.class, nextStarted(main)).setup().get();
        // Waits for both screens' progress dialogs to close, so the toasts below come from the
        // search action.
        waitFor(() -> !com.Renvenix.MuApp.utils.PSDialogUtils.getInstance().isShowingDialog());
        for (Activity a : Arrays.asList(summary, offline)) {
            // Clears earlier toasts so each screen's own message is the one checked.
            ShadowToast.reset();
            action(a, R.id.action_search);
            assertEquals("No Data to search.", ShadowToast.getTextOfLatestToast());
            assertFalse(shown(a, R.id.search_bar));
        }
    }
}
