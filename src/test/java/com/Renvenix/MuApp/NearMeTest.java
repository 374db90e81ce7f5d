/*
 * Exercises the two near-me pages with a fixed device position and location permission granted
 * before each test. Each test opens a page through the main screen's menu, sets the kilometres in
 * its filter dialog and presses Go, then waits until the list has rows. It goes on to check the
 * rows, the paging, the detail screen a row opens and the directions intent that detail starts.
 * The server's lists are edited before a page loads so that the expected rows follow from them.
 * One failed call per paging test checks that a failed page can be retried. The last two tests
 * remove the position or the permission and check how Go and the page respond.
 */
package com.Renvenix.MuApp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.frg.Frg_Locate_Farmer;
import com.Renvenix.MuApp.frg.Frg_Locate_VDCS;
import com.Renvenix.MuApp.widget.XListView;
import com.google.android.material.slider.RangeSlider;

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

import static com.Renvenix.MuApp.SocietyInfoTest.lines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Society Near Me (Frg_Locate_VDCS, Act_VDCS_Details) and Farmer Near Me (Frg_Locate_Farmer, Act_FarmerLocate_Detail). */
@Config(shadows = FixedLocationServices.class, instrumentedPackages = "com.google.android.gms.location")
public class NearMeTest extends AppTestBase {
    /**
     * Both location permissions are granted, or both denied, together so that the pages see a
     * consistent permission state.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * The application is kept because permissions are granted and denied on it, while network and
     * menu state belong to each activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void givePosition() {
        shadowOf(app).grantPermissions(LOCATION);
        // Fixes the device position that the near-me searches and the directions intents report as
        // the current position.
        FixedLocationServices.fix = FixedLocationServices.at(22.6916, 72.8634);
    }

    /**
     * Opens a page by its menu position, so the test follows the same path as a tap on the side
     * menu.
     */
    private static Act_Main open(Act_Main main, Menus menu) {
        main.menuClick(main.getMenuPosition(menu, 0));
        idle(100);
        return main;
    }

    /** Sets the filter dialog's kilometres and presses Go; returns the page's list once it has rows. */
    private static XListView go(Act_Main main, Dialog filter, float km, int listId) {
        ((RangeSlider) filter.findViewById(R.id.rangeSlider)).setValues(km);
        filter.findViewById(R.id.rlDialogGo).performClick();
        // The list is looked up in the fragment that is current after Go, and the wait is needed
        // because the rows arrive from the network and not at once.
        XListView list = main.getCurFargment().getView().findViewById(listId);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Reads the shown text of each view id in order, so one list comparison checks a whole detail
     * screen.
     */
    private static List<String> values(Activity a, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids)
            out.add(((TextView) a.findViewById(id)).getText().toString());
        return out;
    }

    /**
     * Every directions intent must carry the destination and the fixed current position; comparing
     * all four doubles as one list gives a single failure message that shows every value.
     */
    private static void assertDirections(Activity detail, double latitude, double longitude) {
        detail.findViewById(R.id.btnShowDirection).performClick();
        Intent intent = nextStarted(detail);
        assertEquals(SocietyShowDirectionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList(latitude, longitude, 22.6916, 72.8634),
                Arrays.asList(intent.getDoubleExtra("MANDLI_LATITUDE", 0), intent.getDoubleExtra("MANDLI_LONGITUDE", 0),
                        intent.getDoubleExtra("CURRENT_LATITUDE", 0), intent.getDoubleExtra("CURRENT_LONGITUDE", 0)));
    }

    @Test
    public void societyNearMeListsTheSocietiesWithinTheKilometresAndKeepsThem() {
        // The Society Near Me page opens its filter dialog by itself, before any search.
        Act_Main main = open(signIn("9876543210"), Menus.Locate_VDCS);
        Dialog filter = ((Frg_Locate_VDCS) main.getCurFargment()).filterdialog;
        assertTrue(filter.isShowing());
        ListView list = go(main, filter, 10, R.id.lvLocateVDCS);
        // The slider value is echoed in the label, so 10 shows as " 10.0 - Kilometer".
        assertEquals(" 10.0 - Kilometer", ((TextView) filter.findViewById(R.id.tvKM)).getText().toString());
        assertTrue(!filter.isShowing());
        assertEquals(Arrays.asList("1001 - Alindra Dudh Mandli", "1002 - Chaklasi Dudh Mandli"), lines(list));

        shadowOf(main).clickMenuItem(R.id.action_filter);
        filter = ((Frg_Locate_VDCS) main.getCurFargment()).filterdialog;
        // Reopening the filter from the menu keeps the last kilometres, so a later Go repeats the
        // same search.
        assertEquals(Arrays.asList(10f), ((RangeSlider) filter.findViewById(R.id.rangeSlider)).getValues());

        // Position 1 is the second row, so the detail intent carries that society's id rather than
        // the first one's.
        list.performItemClick(null, 1, 0);
        Intent intent = nextStarted(main);
        assertEquals(Act_VDCS_Details.class.getName(), intent.getComponent().getClassName());
        assertEquals(102, intent.getIntExtra("KEY_SOCIETY_ID", 0));
    }

    @Test
    public void societyNearMePagesInTheFartherSocieties() throws Exception {
        // Adds eight societies to the first company, with codes 1051 to 1058 and latitudes 22.71
        // to 22.78, so that together with the four existing ones there is more than one page.
        for (int i = 1; i <= 8; i++)
            server.list("Societies").put(new JSONObject().put("SocietyId", 150 + i).put("CompanyId", 1)
                    .put("SocietyCode", "10" + (50 + i)).put("SocietyName", "Mandli " + i)
                    .put("Latitude", 22.70 + i / 100.0).put("Longitude", 72.86));
        Act_Main main = open(signIn("9876543210"), Menus.Locate_VDCS);
        XListView list = go(main, ((Frg_Locate_VDCS) main.getCurFargment()).filterdialog, 0, R.id.lvLocateVDCS);
        // Even with the slider at 0 the first page holds 10 of the 12 societies, so the last two
        // can arrive only by paging.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("1051 - Mandli 1", lines(list).get(0));

        // The first paging call fails and shows a dialog; the dialog is dismissed, and the second
        // scroll retries the same page.
        failOnce("GetNearBySocietyList");
        scrollToEnd(list);
        dialog().dismiss();
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 12);
        // Rows 9 to 11 check the join between pages: the last added society, then the two existing
        // ones that are farthest.
        assertEquals(Arrays.asList("1058 - Mandli 8", "1004 - Vaso Dudh Mandli", "1003 - Mahudha Dudh Mandli"),
                lines(list).subList(9, 12));
        scrollToEnd(list);
        // Once every row is loaded, a further scroll asks nothing more and only shows the toast.
        assertEquals("No More Data Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void societyNearMeDetailShowsContactsFarmersAndTodaysMilk() throws Exception {
        Act_Main main = open(signIn("9876543210"), Menus.Locate_VDCS);
        ListView list = go(main, ((Frg_Locate_VDCS) main.getCurFargment()).filterdialog, 8, R.id.lvLocateVDCS);
        // Sets this evening's litres of society 101 to 150 for ItemId 2 and 70 for the other item,
        // so both shifts appear in the table.
        for (JSONObject evening : server.filter("ShiftCollections", "SocietyId", 101)) // this evening's milk too
            if (evening.getInt("Shift") == 2)
                evening.getJSONArray("Litres").put(0, evening.getInt("ItemId") == 2 ? 150 : 70);
        // Gives the detail screen a GPS fix to read; only the longitude is set, and the assertion
        // checks only that.
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(72.8634);
        shadowOf(manager).simulateLocation(here);
        list.performItemClick(null, 0, 0);
        Act_VDCS_Details detail = Robolectric.buildActivity(Act_VDCS_Details.class, nextStarted(main)).setup().get();
        assertEquals(72.8634, detail.manageLocationEnabled().getLongitude(), 0);
        ListView milk = detail.findViewById(R.id.listMilkCollectionInfo);
        // The milk table loads after the rest of the screen, so the test waits until it is shown
        // before reading any text.
        waitFor(milk::isShown);
        assertEquals(Arrays.asList("1001 - Alindra Dudh Mandli", "Kheda", "Nadiad", "Bhikhabhai Patel", "9825011001",
                        "Jayesh Parmar", "9825012001", "2", "1", "3", "2", "120"),
                values(detail, R.id.tvVDCSCode_Name, R.id.tvDistrict, R.id.tvSubDistrict, R.id.tvChairMain, R.id.tvContact,
                        R.id.tvSecretaryName, R.id.tvSecretaryContactNo, R.id.tvActiveFarmerMale, R.id.tvActiveFarmerFemale,
                        R.id.tvTotalActiveFarmer, R.id.tvRegisterFarmerApp, R.id.tvAverageSMSPerDay));
        // The middle block is the evening set above (150, 70, 220), and the last block adds the
        // two blocks together: 217.5+150=367.5, 102.5+70=172.5, 320+220=540.
        assertEquals(Arrays.asList("Cow\n\nBuff\n\nTotal 217.5\n\n102.5\n\n320.0 150.0\n\n70.0\n\n220.0 367.5\n\n172.5\n\n540.0"),
                lines(milk));
        assertDirections(detail, 22.7312, 72.8011);
    }

    @Test
    public void farmerNearMeListsTheFarmersOfTheGenderMilkTypeAndKilometresChosen() {
        Act_Main main = open(signIn("9876543210"), Menus.Locate_Farmer);
        Dialog filter = ((Frg_Locate_Farmer) main.getCurFargment()).filterdialog;
        assertTrue(filter.isShowing());
        ((Spinner) filter.findViewById(R.id.spGender)).setSelection(2);
        ((Spinner) filter.findViewById(R.id.spMilkType)).setSelection(2);
        ListView list = go(main, filter, 10, R.id.lvLocateFarmer);
        assertEquals(Arrays.asList("0004 - Ushaben Thakor", "0002 - Hansaben Chauhan"), lines(list));

        list.performItemClick(null, 0, 0);
        Intent intent = nextStarted(main);
        // The detail intent carries both the society id and the farmer id, which are compared in
        // one list together with the target class.
        assertEquals(Arrays.asList(Act_FarmerLocate_Detail.class.getName(), 102, 1014), Arrays.asList(
                intent.getComponent().getClassName(), intent.getIntExtra("KEY_SOCIETY_ID", 0), intent.getIntExtra("KEY_FARMER_ID", 0)));
        Act_FarmerLocate_Detail detail = Robolectric.buildActivity(Act_FarmerLocate_Detail.class, intent).setup().get();
        // The directions button shows only after the farmer detail has loaded, so waiting for it
        // means the texts below are ready.
        waitFor(() -> detail.findViewById(R.id.btnShowDirection).isShown());
        assertEquals(Arrays.asList("0004 - Ushaben Thakor", "1002 - Chaklasi Dudh Mandli", "20.0", "Yes", "4"),
                values(detail, R.id.tvFarmerCode_Name, R.id.tvVDCSCode_Name, R.id.tvAvgMilk, R.id.tvMobRegister, R.id.tvCattle));
        assertDirections(detail, 22.6452, 72.9397);
    }

    @Test
    public void farmerNearMePagesAndGoWaitsForTheNetwork() throws Exception {
        Act_Main main = open(signIn("9876543210"), Menus.Locate_Farmer);
        Dialog filter = ((Frg_Locate_Farmer) main.getCurFargment()).filterdialog;
        ConnectivityManager network = main.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // The current network info is saved before it is cleared, so it can be put back later in
        // the same test.
        shadowOf(network).setActiveNetworkInfo(null);
        filter.findViewById(R.id.rlDialogGo).performClick();
        // Without a network, Go only shows the error toast and leaves the filter open, so the user
        // can retry.
        assertEquals(main.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(filter.isShowing());

        shadowOf(network).setActiveNetworkInfo(connected);
        XListView list = go(main, filter, 0, R.id.lvLocateFarmer);
        assertEquals(10, list.getAdapter().getCount());
        // Same retry check as for societies: the failed page shows a dialog, and after dismissing
        // it the next scroll loads rows 10 to 12.
        failOnce("GetFarmerByGenderAndItemWise");
        scrollToEnd(list);
        dialog().dismiss();
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 13);
        assertEquals(Arrays.asList("0002 - Laxmiben Vaghela", "0003 - Dilip Patel", "0001 - Bharat Chauhan"),
                lines(list).subList(10, 13));
        scrollToEnd(list);
        assertEquals("No More Data Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSocietyWithoutDetailSaysSo() {
        // The detail call answers with an empty data array, which the screen reports with an
        // alert.
        server.api("GetSocietyDetailBySocietyId", call -> new JSONObject().put("data", new JSONArray()));
        signIn("9876543210");
        Robolectric.buildActivity(Act_VDCS_Details.class, new Intent(app, Act_VDCS_Details.class).putExtra("KEY_SOCIETY_ID", 101)).setup();
        assertEquals("Unable to find society detail.", alertMessage());
    }

    @Test
    public void withoutAPositionGoAsksNothingAndSaysSo() {
        // With no fix, Go on either page shows the locate toast and sends no search.
        FixedLocationServices.fix = null;
        Act_Main main = signIn("9876543210");
        for (Menus menu : new Menus[]{Menus.Locate_VDCS, Menus.Locate_Farmer}) {
            open(main, menu);
            shadowOf(main).clickMenuItem(R.id.action_filter);
            // Lets the filter dialog opened by the menu item appear before its Go button is looked
            // up.
            idle(10);
            dialog().findViewById(R.id.rlDialogGo).performClick();
            // The menu name is the assertion message, so a failure shows which of the two pages
            // went wrong.
            assertEquals(menu.getName(), "Unable to locate you, please come again and try.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void nearMePagesAskTheLocationAndOpenTheirFilterOnceGranted() {
        Act_Main main = signIn("9876543210");
        for (Menus menu : new Menus[]{Menus.Locate_VDCS, Menus.Locate_Farmer}) {
            // Permissions are denied again at each pass, so both pages go through the request.
            shadowOf(app).denyPermissions(LOCATION);
            open(main, menu);
            // The user allows what the system dialog asks; the system hands the answer back.
            Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
            String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            int[] granted = new int[names.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // The grant is recorded on the application before the answer arrives, so checks made
            // while handling the answer see the permissions.
            shadowOf(app).grantPermissions(names);
            shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", granted));
            idle(100);
            Dialog filter = menu == Menus.Locate_VDCS ? ((Frg_Locate_VDCS) main.getCurFargment()).filterdialog
                    : ((Frg_Locate_Farmer) main.getCurFargment()).filterdialog;
            assertTrue(menu.getName(), filter != null && filter.isShowing());
            // Closing the filter leaves no dialog open before the next page is opened.
            filter.findViewById(R.id.rlClose).performClick();
        }
    }
}
