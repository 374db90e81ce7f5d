/*
 * Tests the Society Info page of the main screen, its search, the detail screen a row opens and
 * the directions that detail hands on. Every test signs in, opens the page through the menu, then
 * reads row texts through the shared lines helper that the near-me tests also use. Location
 * permission and a fixed position are set before each test, so the directions intents can carry
 * the current position. A test can remove or clear the position, or edit the server's society
 * data, before the page or detail loads.
 */
package com.Renvenix.MuApp;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.utils.GlobalUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Society Info (Frg_Society_Info), its detail (Act_Society_Detail) and the directions it hands on. */
@Config(shadows = FixedLocationServices.class, instrumentedPackages = "com.google.android.gms.location")
public class SocietyInfoTest extends AppTestBase {

    @Before
    public void givePosition() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FixedLocationServices.fix = FixedLocationServices.at(22.6916, 72.8634);
    }

    /** Each row's texts, joined. */
    static List<String> lines(ListView list) {
        // Builds each row's view from the adapter and joins its texts with spaces, so one string
        // per row can be compared as a list.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        return out;
    }

    private Act_Main societyInfo() {
        Act_Main main = signIn("9876543210");
        // Opens the page by its menu position, the same path as a tap in the side menu.
        main.menuClick(main.getMenuPosition(Menus.SocietyInfo, 0));
        idle(100);
        return main;
    }

    /** The intent of society 101's row. */
    private Intent firstRow() {
        Act_Main main = societyInfo();
        ListView list = main.getCurFargment().getView().findViewById(R.id.listMandliInfo);
        // Clicks the first row; the expected extras show that the first row is society 101.
        list.performItemClick(null, 0, 0);
        return nextStarted(main);
    }

    private static Act_Society_Detail detail(Intent intent) {
        Act_Society_Detail detail = Robolectric.buildActivity(Act_Society_Detail.class, intent).setup().get();
        // The detail loads from the network; waiting until the table is shown means its texts are
        // filled.
        waitFor(() -> detail.findViewById(R.id.tablel_layout).isShown());
        return detail;
    }

    @Test
    public void aRowWithoutACodeOrANameShowsWhatItHas() throws Exception {
        // Adds one society with an empty code and one with an empty name, to check how the row
        // shows what is left.
        server.list("Societies").put(new JSONObject().put("SocietyId", 105).put("CompanyId", 1).put("SocietyCode", "").put("SocietyName", "Navli Dudh Mandli"));
        server.list("Societies").put(new JSONObject().put("SocietyId", 106).put("CompanyId", 1).put("SocietyCode", "1006").put("SocietyName", ""));
        ListView list = societyInfo().getCurFargment().getView().findViewById(R.id.listMandliInfo);
        // One row view serves every position in turn, as when the list scrolls.
        View row = null;
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            shown.add(String.join(" ", texts(row = list.getAdapter().getView(i, row, list))));
        // Rows 3 to 5 are the last existing society, then the one with only a name and the one
        // with only a code; neither shows the text of the row before it.
        assertEquals(Arrays.asList("1004 Vaso Dudh Mandli", "Navli Dudh Mandli", "1006"), shown.subList(3, 6));
    }

    @Test
    public void listsTheCompanySocietiesSearchesAndOpensOne() {
        Act_Main main = societyInfo();
        ListView list = main.getCurFargment().getView().findViewById(R.id.listMandliInfo);
        assertEquals(Arrays.asList("1001 Alindra Dudh Mandli", "1002 Chaklasi Dudh Mandli", "1003 Mahudha Dudh Mandli",
                "1004 Vaso Dudh Mandli"), lines(list));

        shadowOf(main).clickMenuItem(R.id.action_search);
        ((EditText) main.getCurFargment().getView().findViewById(R.id.edtInputField)).setText(" MAHUDHA ");
        assertEquals(Arrays.asList("1003 Mahudha Dudh Mandli"), lines(list));

        list.performItemClick(null, 0, 0);
        Intent intent = nextStarted(main);
        assertEquals(Act_Society_Detail.class.getName(), intent.getComponent().getClassName());
        // The society id goes as a String extra and the company id as an int extra.
        assertEquals("103", intent.getStringExtra("key1"));
        assertEquals(1, intent.getIntExtra("key2", -1));
    }

    @Test
    public void searchWithNoSocietiesSaysSo() throws Exception {
        // A fresh start of a user whose company has no societies.
        JSONArray societies = server.list("Societies");
        // Removal runs from the end of the array, so taking out one entry does not shift the
        // indexes still to be checked.
        for (int i = societies.length() - 1; i >= 0; i--)
            if (societies.getJSONObject(i).getInt("CompanyId") == 1)
                societies.remove(i);
        // Clears the society list held in memory, so the page reads the emptied list from the
        // server rather than one already loaded.
        GlobalUtils.getInstance().setSocietyList(null);
        Act_Main main = societyInfo();
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals("No Data to search.", ShadowToast.getTextOfLatestToast());
        // With nothing to search, the search bar stays hidden and only the toast is shown.
        assertTrue(!main.getCurFargment().getView().findViewById(R.id.search_bar).isShown());
    }

    @Test
    public void detailShowsTheSocietyWithTodaysRatesAndOpensItsClosingBalance() {
        Act_Society_Detail detail = detail(firstRow());
        assertEquals(Arrays.asList("Society Code :", "1001", "Society Name :", "Alindra Dudh Mandli", "Region :", "Nadiad",
                "Chairman :", "Bhikhabhai Patel", "Chairman No :", "9825012001", "Contact Person :", "Jayesh Parmar",
                "Milk Rate (₹) :", "Buffalo = 52\nCow = 38.5\n", "Closing Balance :", "Tap here to see last 30 days"),
                texts(detail.findViewById(R.id.tablel_layout)));
        assertTrue(detail.findViewById(R.id.btnShowDirection).isShown());

        // The closing-balance link passes the society as String extras, with IsOldSociety 0 and
        // SCBFrom naming this screen as the caller.
        detail.findViewById(R.id.tvCheckClosingBalance).performClick();
        Intent intent = nextStarted(detail);
        assertEquals(Act_SocietyClosingBalance.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList(0, "101", "1001", "Alindra Dudh Mandli", "SCBFromSocietyInfo"),
                Arrays.asList(intent.getIntExtra("IsOldSociety", -1), intent.getStringExtra("SocietyId"),
                        intent.getStringExtra("SocietyCode"), intent.getStringExtra("SocietyName"), intent.getStringExtra("SCBFrom")));
    }

    @Test
    public void directionsGetBothPositionsAndHandTheRouteOn() {
        Act_Society_Detail detail = detail(firstRow());
        detail.findViewById(R.id.btnShowDirection).performClick();
        Intent intent = nextStarted(detail);
        assertEquals(SocietyShowDirectionActivity.class.getName(), intent.getComponent().getClassName());
        // The first two doubles are the society's position and the next two are the fixed device
        // position.
        assertEquals(Arrays.asList(22.7312, 72.8011, 22.6916, 72.8634, "Alindra Dudh Mandli", "1001"),
                Arrays.asList(intent.getDoubleExtra("MANDLI_LATITUDE", 0), intent.getDoubleExtra("MANDLI_LONGITUDE", 0),
                        intent.getDoubleExtra("CURRENT_LATITUDE", 0), intent.getDoubleExtra("CURRENT_LONGITUDE", 0),
                        intent.getStringExtra("SocietyName"), intent.getStringExtra("SocietyCode")));

        SocietyShowDirectionActivity directions = Robolectric.buildActivity(SocietyShowDirectionActivity.class, intent).setup().get();
        // The directions screen hands the route on at once as a view intent and then finishes, so
        // it has no screen of its own to check.
        Intent route = nextStarted(directions);
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The data string is the assertion message, so a failure shows the whole route URI.
        assertTrue(route.getDataString(), route.getDataString().contains("origin=22.6916,72.8634&destination=22.7312,72.8011"));
        assertTrue(directions.isFinishing());
    }

    @Test
    public void directionsNeedBothPositions() throws Exception {
        // With no device position, the button is still shown, but pressing it only shows the toast
        // and starts nothing.
        FixedLocationServices.fix = null;
        Intent intent = firstRow();
        Act_Society_Detail detail = detail(intent);
        detail.findViewById(R.id.btnShowDirection).performClick();
        assertEquals("Unable to locate you, please come again and try.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());

        // A society with no position has no direction button.
        server.find("Societies", "SocietyId", 101).remove("Longitude");
        assertTrue(!detail(intent).findViewById(R.id.btnShowDirection).isShown());
    }
}
