/*
 * Robolectric tests of the signed-in main screen. They cover the drawer and the page each entry
 * opens, the company spinner with and without network or societies, the back and logout
 * confirmations, and header actions reaching the current page. They also cover the profile photo
 * from camera or gallery, the About us web page and stacked alerts. Each test starts from
 * main(mobile), which signs in and waits for the dashboard chart, then drives views and
 * Robolectric shadows. Results are read back through the GlobalUtils singleton, PreferenceHelper
 * and the in-memory server, so state set in one step is seen by the next.
 */
package com.Renvenix.MuApp.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Renvenix.MuApp.Act_Auth_Mobile;
import com.Renvenix.MuApp.Act_Main;
import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.frg.BaseFragment;
import com.Renvenix.MuApp.frg.Frg_AboutUs;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.PSDialogUtils;
import com.Renvenix.MuApp.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import muserver.MuServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends MainTestBase {

    /**
     * Builds each row from the drawer's adapter and reads its item_tvMenuName text, so the list
     * follows adapter order whether or not the rows are laid out on screen.
     */
    static List<String> entries(Act_Main main) {
        ListView drawer = main.findViewById(R.id.drawer);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            out.add(((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.item_tvMenuName)).getText().toString());
        return out;
    }

    /**
     * The name must be one of entries(main). Clicking the adapter's own row view at that index
     * runs the drawer's item listener. The 300 ms idle lets the page switch and its first loading
     * run.
     */
    static void openEntry(Act_Main main, String name) {
        ListView drawer = main.findViewById(R.id.drawer);
        int i = entries(main).indexOf(name);
        drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, 0);
        idle(300);
    }

    /**
     * Closes every dialog still showing, so pages opened later in a loop are read without an
     * earlier page's alert on top.
     */
    static void dismissAll() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
                d.dismiss();
    }

    @Test
    public void drawerListsThisFlavoursMenuAndEachEntryOpensItsPage() {
        Act_Main main = main("9876543210");
        assertEquals(Arrays.asList("Dashboard", "Live Milk Collection", "Milk Collection Summary", "Edit Milk Collection",
                "Pending Trucksheet", "Society Closing Cash", "Society Closing Stock", "Society Info", "Locate VDCS",
                "Locate Farmer", "Farmer Ledger", "Attendance", "Ticket", "User Manual", "About us", "Logout"), entries(main));
        // page() gives class, title, then flags: here the title carries today's date and the
        // Morning shift, with the filter action and the company footer visible.
        assertEquals("Frg_Dashboard " + day(0, "dd-MM-yyyy") + " Morning FC", page(main));
        List<String> pages = new ArrayList<>();
        // Indices 1 to 12 run from Live Milk Collection to Ticket. Dashboard is already open, and
        // User Manual, About us and Logout are handled separately below.
        for (String entry : entries(main).subList(1, 13)) {
            openEntry(main, entry);
            // Clears activities started by these pages, so the later getNextStartedActivity
            // returns the User Manual intent and not one queued here.
            shadowOf(main).clearNextStartedActivities();
            pages.add(page(main));
            settle();
            dismissAll();
        }
        openEntry(main, "About us");
        pages.add(page(main));
        openEntry(main, "User Manual");
        // User Manual opens no page; it starts an activity whose data is the manual's URL.
        assertEquals("https://manuals.example/manual/UserManualEnglish.pdf", shadowOf(main).getNextStartedActivity().getDataString());
        // Two titles differ from their entries: Locate VDCS shows Society Near Me and Locate
        // Farmer shows Farmer Near Me. About us shows no action and no footer.
        assertEquals(Arrays.asList("Frg_Live_Milk_Colletion Live Milk Collection FSC",
                "Frg_SocietyWiseMilkCollection Milk Collection Summary FC", "Frg_SocietyWiseEditMilkCollection Edit Milk Collection FC",
                "Frg_SocietyWisePendingTrucksheet Pending Trucksheet FC", "Frg_SocietyClosingCash Society Closing Cash FSC",
                "Frg_SocietyClosingStock Society Closing Stock FSC", "Frg_Society_Info Society Info SC",
                "Frg_Locate_VDCS Society Near Me FC", "Frg_Locate_Farmer Farmer Near Me FC", "Frg_Farmer_Ledger Farmer Ledger FC",
                "Frg_Attendance Attendance C", "Frg_Ticket_List Ticket SC", "Frg_AboutUs About us "), pages);
    }

    @Test
    public void companySpinnerSwitchesToTheDpuCompanyButNotOffline() {
        Act_Main main = main("9876543210");
        Spinner companies = companies(main);
        // The current network info is kept so it can be restored below; a null active network
        // makes the app see the device as offline.
        ConnectivityManager network = main.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        companies.setSelection(1);
        idle(100);
        // Offline, the switch is refused with a toast: the spinner falls back to position 0 and
        // company 1 stays selected.
        assertEquals(main.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(0, companies.getSelectedItemPosition());
        assertEquals("1", GlobalUtils.getInstance().getSelectedCompany().id);

        shadowOf(network).setActiveNetworkInfo(online);
        companies.setSelection(1);
        // The mix data list becoming visible marks the dashboard reloaded for the new company.
        waitFor(() -> shown(main, R.id.lvMixData));
        settle();
        assertEquals("2", GlobalUtils.getInstance().getSelectedCompany().id);
        assertEquals("2001-Kadi Dudh Mandli", GlobalUtils.getInstance().getSocietyList().get(0).name);
        // Company 2 gets a shorter drawer of eight entries, without the trucksheet, closing,
        // locate, ledger, attendance and ticket pages.
        assertEquals(Arrays.asList("Dashboard", "Live Milk Collection", "Milk Collection Summary", "Edit Milk Collection",
                "Society Info", "User Manual", "About us", "Logout"), entries(main));
        // The count and the mix figures come from the in-memory server's data for company 2.
        assertEquals("3", text(main, R.id.tvDB_SocietyCount));
        assertEquals(Arrays.asList("5.30 % Fat", "82.50"), Arrays.asList(text(main, R.id.tvDB_MixFat), text(main, R.id.tvDB_MixLtr)));
    }

    @Test
    public void companyFooterKeepsTheChosenCompany() {
        Act_Main main = main("9876543210");
        companies(main).setSelection(1);
        waitFor(() -> shown(main, R.id.lvMixData));
        settle();
        // Tapping the company footer must leave both the selected company and the spinner position
        // as they were.
        click(main, R.id.companyFotter);
        idle(100);
        settle();
        assertEquals("2", GlobalUtils.getInstance().getSelectedCompany().id);
        assertEquals(1, ((Spinner) main.findViewById(R.id.spCompanyName)).getSelectedItemPosition());
        // Switching back to position 0 must still work after the footer tap, returning the
        // selected company to 1.
        companies(main).setSelection(0);
        waitFor(() -> "1".equals(GlobalUtils.getInstance().getSelectedCompany().id));
    }

    @Test
    public void aCompanyWithoutSocietiesIsRefusedAndTheOldOneKept() throws Exception {
        // Walks backwards so that removing index i never shifts an entry not yet visited. Every
        // society of company 2 is gone before sign-in.
        for (int i = server.list("Societies").length() - 1; i >= 0; i--)
            if (server.list("Societies").getJSONObject(i).getInt("CompanyId") == 2)
                server.list("Societies").remove(i);
        Act_Main main = main("9876543210");
        Spinner companies = companies(main);
        companies.setSelection(1);
        // Waits until the alert's OK button text exists, i.e. the dialog is fully built, not just
        // created.
        waitFor(() -> dialog() != null && dialogTexts().contains("OK"));
        idle(100);
        // dialogTexts lists the dialog's texts in view order: title, the no-society message, then
        // the button.
        assertEquals("[Message, " + main.getString(R.string.error_society) + ", OK]", dialogTexts());
        assertEquals(0, companies.getSelectedItemPosition());
        assertEquals("1", GlobalUtils.getInstance().getSelectedCompany().id);
        assertEquals("1001-Alindra Dudh Mandli", GlobalUtils.getInstance().getSocietyList().get(0).name);
    }

    @Test
    public void backAsksBeforeExiting() {
        Act_Main main = main("9876543210");
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(exit).getMessage().toString());
        // The negative button dismisses the exit prompt; the dialog must close and the activity
        // must not be finishing.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(exit.isShowing() || main.isFinishing());
    }

    /**
     * Minimal page that records which header callback reached it; its view is an empty
     * FrameLayout, so it loads nothing.
     */
    public static class ProbePage extends BaseFragment {
        final List<String> calls = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void onFileterClick() {
            calls.add("filter");
        }

        @Override
        public void onSearchClick() {
            calls.add("search");
        }

        @Override
        public void onRefreshClick() {
            calls.add("refresh");
        }
    }

    @Test
    public void headerActionsReachTheCurrentPage() {
        Act_Main main = main("9876543210");
        ProbePage both = new ProbePage(), refresh = new ProbePage();
        // With these arguments the header shows filter, search and the company footer, as the next
        // assertion checks.
        main.openPage(both, "Probe", 2, 1);
        idle(10);
        assertEquals("ProbePage Probe FSC", page(main));
        action(main, R.id.action_filter);
        action(main, R.id.action_search);
        // A detail page opened on top and then closed by backPage must restore Probe with its own
        // header flags.
        main.openPage(new ProbePage(), "Detail", 2, 0, true);
        idle(10);
        main.backPage();
        idle(10);
        assertEquals("ProbePage Probe FSC", page(main));
        // Ending in 4 instead of 1 gives refresh and the footer, with no filter or search.
        main.openPage(refresh, "Probe", 2, 4);
        idle(10);
        assertEquals("ProbePage Probe RC", page(main));
        action(main, R.id.action_refresh);
        // Each page received only the actions tapped while it was current.
        assertEquals(Arrays.asList("filter", "search"), both.calls);
        assertEquals(Collections.singletonList("refresh"), refresh.calls);
    }

    @Test
    public void logoutEndsTheSessionAndOpensRegisterDeviceWithTheStoreCleared() throws Exception {
        Act_Main main = main("9876543210");
        // Both values are seeded so the test can check that logout keeps them.
        PreferenceHelper.putBoolean("permission_info", true);
        PreferenceHelper.addPhoto("9876543210", "/photo.jpg");
        openEntry(main, "Logout");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to Logout?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = nextStarted(main);
        assertEquals(Act_Auth_Mobile.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The server's private sessions map is read by reflection; it must be empty, so logout
        // ended the session on the server side too.
        Field sessions = MuServer.class.getDeclaredField("sessions");
        sessions.setAccessible(true);
        assertTrue(((Map<?, ?>) sessions.get(server)).isEmpty());
        assertEquals("", GlobalUtils.getInstance().getToken());
        // The permission flag, the stored old version code of 30 and the photo path for this
        // mobile number all survive logout.
        assertTrue(PreferenceHelper.getBoolean("permission_info", false));
        assertEquals(30, PreferenceHelper.getInt("PREF_OLD_VERSION_CODE", 0));
        assertEquals("/photo.jpg", PreferenceHelper.getPhotoPath("9876543210", ""));
    }

    /**
     * Granting all three permissions first makes the profile tap open the chooser directly. Option
     * 0 is the camera and 1 the gallery, per the listed items; the returned intent is the one the
     * choice started.
     */
    static Intent pickPhoto(Act_Main main, int option) {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(main, R.id.flProfile);
        AlertDialog select = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Take from camera", "Select from gallery", "Cancel"), texts(select.getListView()));
        shadowOf(select).clickOnItem(option);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The profile shows a decoded picture: the 200 px test picture comes out at 100 px, as decodeFile samples it. */
    static boolean showsAPhoto(Act_Main main) {
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imgProfile)).getDrawable()).getBitmap().getWidth() == 100;
    }

    /**
     * Writes a 200 by 200 PNG, creating missing parent folders first; showsAPhoto expects it
     * decoded at 100 px.
     */
    static void writePicture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    @Test
    public void profilePhotoFromCameraOrGalleryIsKeptForTheMobileNumberAndShown() throws Exception {
        Act_Main main = main("9876543210");
        // Before any pick, the profile drawable is not a 100 px decoded picture.
        assertFalse(showsAPhoto(main));
        Intent camera = pickPhoto(main, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes through the app's file provider into a fresh tmp_avatar_ file.
        assertEquals("com.Renvenix.MuApp.fileprovider", out.getAuthority());
        assertTrue(out.getPath(), out.getPath().startsWith("/files/MuApp/tmp_avatar_"));
        // The Uri path under /files/ maps into the app's files folder, so the test writes the
        // picture exactly where the app will read it.
        File file = new File(main.getFilesDir(), out.getPath().substring("/files/".length()));
        writePicture(file);
        // The camera result carries no data; the app uses the file it named itself and stores that
        // path for the mobile number.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(file.getPath(), PreferenceHelper.getPhotoPath("9876543210", ""));
        assertTrue(showsAPhoto(main));

        // Inserts a MediaStore image row and reads back its DATA path. The test writes the picture
        // there; the gallery result gives only the content Uri, which the app must resolve to that
        // path.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        Uri image = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor c = main.getContentResolver().query(image, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        writePicture(new File(path));
        Intent gallery = pickPhoto(main, 1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(path, PreferenceHelper.getPhotoPath("9876543210", ""));
        gallery = pickPhoto(main, 1);
        // Id 404 matches no inserted row, so the pick fails with a toast and the stored path stays
        // the gallery one.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 404)));
        assertEquals("Problem in selecting photo, Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(path, PreferenceHelper.getPhotoPath("9876543210", ""));
        // With this flag set false, a freshly built Act_Main shows the saved photo on start.
        PreferenceHelper.putBoolean("PREF_isAppKillBySystem", false);
        assertTrue(showsAPhoto(Robolectric.buildActivity(Act_Main.class).setup().get()));
    }

    @Test
    public void aboutUsLoadsItsPageAndShowsTheAppVersion() {
        Act_Main main = main("9876543210");
        openEntry(main, "About us");
        assertTrue(main.getCurFargment() instanceof Frg_AboutUs);
        WebView web = main.findViewById(R.id.webViewAboutUs);
        // Opening About us loads the page URL and shows the loading dialog until the page
        // finishes.
        assertEquals("http://dairy.example/aboutus/aboutus.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("[Loading...]", dialogTexts());
        // Finishing the page makes the app load a script URL that writes the version text, and
        // closes the loading dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://dairy.example/aboutus/aboutus.html");
        idle(10);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("innerHTML = \"Version : 1.15.0\""));
        assertFalse(PSDialogUtils.getInstance().isShowingDialog());
        // A page that finishes after the user left for another one.
        openEntry(main, "Dashboard");
        // No assertion: the call must only return without throwing.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://dairy.example/aboutus/aboutus.html");
    }

    @Test
    public void profilePhotoNeedsEveryPermissionItAsks() {
        Act_Main main = main("9876543210");
        click(main, R.id.flProfile);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // Every result starts at 0, which is PERMISSION_GRANTED; only the first permission is
        // denied, and no chooser or alert may open.
        int[] results = new int[asked.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        main.onRequestPermissionsResult(101, asked, results);
        idle(10);
        assertEquals(null, dialog());
    }

    @Test
    public void eachAlertsButtonClosesThatAlert() {
        Act_Main main = main("9876543210");
        // Two alerts shown back to back; OK on the first must close only that one, not the latest.
        PSDialogUtils.getInstance().showAlertDialog(main, "Message", "first", "OK", null, false, null);
        Dialog first = dialog();
        PSDialogUtils.getInstance().showAlertDialog(main, "Message", "second", "OK", null, false, null);
        Dialog second = dialog();
        first.findViewById(R.id.btnOk).performClick();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
    }
}
