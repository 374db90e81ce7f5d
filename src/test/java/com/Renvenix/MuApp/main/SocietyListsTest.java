package com.Renvenix.MuApp.main;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.Renvenix.MuApp.Act_Farmer_Summary;
import com.Renvenix.MuApp.Act_Main;
import com.Renvenix.MuApp.Offline_Society_Info;
import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.widget.XListView;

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
import static org.junit.Assert.assertTrue;

/** The farmer summary and the offline societies, opened from the dashboard's links. */
public class SocietyListsTest extends MainTestBase {

    static XListView list(Activity a) {
        return a.findViewById(R.id.listMandliInfo);
    }

    static List<String> rows(Activity a) {
        ListAdapter adapter = list(a).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            out.add(String.join(" | ", texts(adapter.getView(i, null, list(a)))));
        return out;
    }

    /** Scrolls to the last row as a user would, which asks for the next page when paging is on. */
    static void scrollToEnd(XListView list) {
        list.setSelection(list.getCount() - 1);
        idle(10);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    static void search(Activity a, String text) {
        ((EditText) a.findViewById(R.id.edtInputField)).setText(text);
        idle(10);
    }

    <T extends Activity> T open(Act_Main main, int linkId, Class<T> screen) {
        click(main, linkId);
        T a = Robolectric.buildActivity(screen, nextStarted(main)).setup().get();
        waitFor(() -> list(a).getCount() > 0);
        return a;
    }

    @Test
    public void farmerSummaryListsCodeAndNameWithMembersPagesAndSearches() throws Exception {
        for (int i = 11; i <= 20; i++) {
            addSociety(100 + i, "10" + i, "Mandli " + i);
            server.list("SocietyMembers").put(new JSONObject().put("SocietyId", 100 + i).put("Shift", 2).put("Male", i).put("Female", 2 * i));
        }
        Act_Main main = main("9876543210");
        action(main, R.id.action_filter);
        idle(1000);
        Act_Farmer_Summary summary = open(main, R.id.tvDB_MemberText, Act_Farmer_Summary.class);
        assertEquals("Farmer Summary - Evening", text(summary, R.id.toolTitle));
        assertTrue(texts(summary.getWindow().getDecorView()).containsAll(Arrays.asList("Society", "Male", "Female")));
        assertEquals(Arrays.asList("1001 - Alindra Dudh Mandli | 38 | 17", "1002 - Chaklasi Dudh Mandli | 29 | 18"), rows(summary).subList(0, 2));
        assertEquals(10, rows(summary).size());
        scrollToEnd(list(summary));
        waitFor(() -> list(summary).getCount() == 14);
        assertEquals("1020 - Mandli 20 | 20 | 40", rows(summary).get(13));
        assertFalse(list(summary).mEnablePullLoad);

        action(summary, R.id.action_search);
        assertTrue(shown(summary, R.id.search_bar));
        search(summary, "CHAK");
        assertEquals(Arrays.asList("1002 - Chaklasi Dudh Mandli | 29 | 18"), rows(summary));
        search(summary, "1015");
        assertEquals(Arrays.asList("1015 - Mandli 15 | 15 | 30"), rows(summary));
        click(summary, R.id.rlClear);
        assertEquals(14, rows(summary).size());
    }

    @Test
    public void offlineSocietiesListTheirOfflineDaysPagesAndSearches() throws Exception {
        for (int i = 31; i <= 41; i++)
            addSociety(100 + i, "10" + i, "Mandli " + i);
        Act_Main main = main("9876543210");
        Offline_Society_Info offline = open(main, R.id.tvDB_OfflineSocietyCount, Offline_Society_Info.class);
        assertEquals("Offline Society Info", text(offline, R.id.toolTitle));
        assertEquals(Arrays.asList("1004 | Vaso Dudh Mandli | 2", "1031 | Mandli 31 | 32"), rows(offline).subList(0, 2));
        assertEquals(10, rows(offline).size());
        scrollToEnd(list(offline));
        waitFor(() -> list(offline).getCount() == 12);
        assertEquals("1041 | Mandli 41 | 32", rows(offline).get(11));
        scrollToEnd(list(offline));
        assertEquals("No More Data Available", ShadowToast.getTextOfLatestToast());
        assertFalse(list(offline).mEnablePullLoad);

        action(offline, R.id.action_search);
        search(offline, "vaso");
        assertEquals(Arrays.asList("1004 | Vaso Dudh Mandli | 2"), rows(offline));
        search(offline, "1033");
        assertEquals(Arrays.asList("1033 | Mandli 33 | 32"), rows(offline));
    }

    @Test
    public void searchWithNoRowsSaysThereIsNoData() throws Exception {
        Act_Main main = main("9876543210");
        server.data().put("SocietyMembers", new JSONArray());
        server.list("Societies").remove(3);
        click(main, R.id.tvDB_MemberText);
        Act_Farmer_Summary summary = Robolectric.buildActivity(Act_Farmer_Summary.class, nextStarted(main)).setup().get();
        click(main, R.id.tvDB_OfflineSocietyCount);
        Offline_Society_Info offline = Robolectric.buildActivity(Offline_Society_Info.class, nextStarted(main)).setup().get();
        waitFor(() -> !com.Renvenix.MuApp.utils.PSDialogUtils.getInstance().isShowingDialog());
        for (Activity a : Arrays.asList(summary, offline)) {
            ShadowToast.reset();
            action(a, R.id.action_search);
            assertEquals("No Data to search.", ShadowToast.getTextOfLatestToast());
            assertFalse(shown(a, R.id.search_bar));
        }
    }
}
