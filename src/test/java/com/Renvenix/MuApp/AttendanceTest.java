/*
 * Drives the Attendance page end to end inside the signed-in main screen. Each test opens the page
 * from the drawer, feeds positions as simulated fixes, and answers the camera request by writing a
 * JPEG where the page asked. It then checks both the screen and the records the test server holds
 * for the signed-in number. The helpers share the main activity, the application and the single
 * LocationService run per test. device() must run first, after the base class has started the
 * server. The stored punch-in instant is moved back to get past the one-minute rule.
 */
package com.Renvenix.MuApp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.frg.Frg_Attendance;
import com.Renvenix.MuApp.service.LocationService;
import com.Renvenix.MuApp.utils.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Attendance: punches with the camera's photo and the position LocationService keeps, against the
 * server stand-in. The device gives what it would: granted permissions, the mock-location setting
 * ("0" as a device holds it), positions through the LocationManager that LocationService follows
 * (the service the page starts is run by the test, as the host would), and the camera's photo.
 */
public class AttendanceTest extends AppTestBase {
    /**
     * Its shadow grants permissions and records the services the page starts and stops.
     */
    private Application app;
    private LocationManager locationManager;
    /**
     * The main screen returned by signIn; the drawer, the current fragment and camera results all
     * go through it.
     */
    private Act_Main main;
    /**
     * Null until startLocationService runs the service, which then happens at most once per test,
     * since JUnit makes a new instance for each test.
     */
    private LocationService service;

    /**
     * JUnit runs this after the base class's startServer, so the server is up and the app's
     * statics are reset before signing in.
     */
    @Before
    public void device() throws Exception {
        // FileProvider keeps the roots it read in a static cache, while each test has its own files folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // Location, camera and storage permissions are granted before sign-in, so every page sees
        // them as already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Mock locations are disallowed; refusesInTheCodesOrder sets "1" and back to reach the
        // other refusals.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // signIn returns only once the dashboard has loaded, so each test starts on a settled main
        // screen.
        main = signIn("9876543210");
    }

    @Test
    public void punchInAndOutAtAPickedSocietyWithPhotoAndPosition() throws Exception {
        View page = open().getView();
        assertEquals("Kheda Main Dairy", text(page, R.id.txtCompany));
        // Before any punch, punch in shows its active colour and punch out its disabled one.
        assertButtons(page, R.color.punch_in, R.color.punch_out_disable);
        pickSociety(page, "1002-Chaklasi Dudh Mandli");
        fix(22.7421, 72.8390, false);

        punch(page, R.id.btnPunchIn, "Punch in successfully.");
        // This object is checked again after the punch out, so the assertions that follow rely on
        // it showing the server's later changes to the same record.
        JSONObject record = openPunch();
        assertEquals("102", record.getString("SocietyId"));
        assertEquals("1002-Chaklasi Dudh Mandli", record.getString("SocietyName"));
        assertEquals(22.7421, record.getJSONObject("InAttendance").getDouble("Lat"), 1e-5);
        assertEquals(72.8390, record.getJSONObject("InAttendance").getDouble("Long"), 1e-5);
        // punch sends a 3000 by 2000 JPEG, so the stored photo must have been scaled to 1500
        // pixels wide before upload.
        assertEquals(1500, photoWidth(record, "InPhoto"));
        String punchInTime = text(page, R.id.txtPunchInTime);
        assertTrue(punchInTime, punchInTime.matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        // The screen shows dd-MM-yyyy and the server's time begins MM-dd-yyyy: substrings 3-5, 0-2
        // and 6-10 swap the day and the month to rebuild the server's order.
        assertTrue(record.getJSONObject("InAttendance").getString("Time").startsWith(
                punchInTime.substring(3, 5) + "-" + punchInTime.substring(0, 2) + "-" + punchInTime.substring(6, 10)));
        ok();

        // Opened again, the page reads its stored punch back: punched in, only punch out possible.
        page = open().getView();
        assertEquals("1002-Chaklasi Dudh Mandli", text(page, R.id.txtSociety));
        assertEquals(punchInTime, text(page, R.id.txtPunchInTime));
        assertButtons(page, R.color.punch_in_disable, R.color.punch_out);
        assertFalse(page.findViewById(R.id.edtRemark).isEnabled());
        // The company footer is hidden while a punch is open, and the end of the test checks that
        // it shows again after the punch out.
        assertEquals(View.GONE, main.findViewById(R.id.companyFotter).getVisibility());
        page.findViewById(R.id.btnPunchIn).performClick();
        // punch waits one second after the tap before answering the camera, so waiting a second
        // and a half with no request proves none came.
        idle(1500);
        assertNull(nextPhotoRequest());

        // Within a minute of punching in, punch out is refused.
        page.findViewById(R.id.btnPunchOut).performClick();
        assertEquals(main.getString(R.string.punch_out_warn), ShadowToast.getTextOfLatestToast());
        idle(1500);
        assertNull(nextPhotoRequest());

        // The stored punch-in moves back past the one-minute limit, and a new fix follows because
        // an unmoved position is refused (see the next test).
        minutePasses();
        fix(22.7430, 72.8402, false);
        punch(page, R.id.btnPunchOut, "Punch out successfully.");
        // The punch out completes the same record rather than adding a new one.
        assertEquals(record.getString("RecordId"), lastPunch().getString("RecordId"));
        assertEquals(22.7430, record.getJSONObject("OutAttendance").getDouble("Lat"), 1e-5);
        assertEquals(1500, photoWidth(record, "OutPhoto"));
        ok();
        assertEquals("", text(page, R.id.txtPunchInTime));
        assertEquals("", text(page, R.id.txtPunchOutTime));
        assertEquals("", text(page, R.id.txtSociety));
        assertButtons(page, R.color.punch_in, R.color.punch_out_disable);
        assertEquals(View.VISIBLE, main.findViewById(R.id.companyFotter).getVisibility());
    }

    @Test
    public void punchInAtATypedPlaceAndRefuseAPunchOutFromTheSamePosition() throws Exception {
        View page = open().getView();
        pickSociety(page, "1001-Alindra Dudh Mandli");
        // Typing a place drops the picked society.
        ((EditText) page.findViewById(R.id.edtRemark)).setText("Nadiad cattle feed depot");
        assertEquals("", text(page, R.id.txtSociety));
        fix(22.6916, 72.8634, false);
        punch(page, R.id.btnPunchIn, "Punch in successfully.");
        ok();
        JSONObject record = openPunch();
        // A typed place is sent with society id "0" and the typed text as its remarks.
        assertEquals("0", record.getString("SocietyId"));
        assertEquals("Nadiad cattle feed depot", record.getString("Remarks"));

        page = open().getView();
        // Reopened, the page restores the typed place into the remark field and leaves the society
        // line empty.
        assertEquals("Nadiad cattle feed depot", text(page, R.id.edtRemark));
        assertEquals("", text(page, R.id.txtSociety));

        // The position has not moved since the punch in: the location feed is restarted instead.
        minutePasses();
        while (shadowOf(app).getNextStoppedService() != null) ;
        // The stops drained just above mean the stop read after this tap is the one this refusal
        // caused.
        page.findViewById(R.id.btnPunchOut).performClick();
        assertEquals("Seems like your location is not updating. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        idle(1500);
        assertNull(nextPhotoRequest());
        assertFalse(record.has("OutAttendance"));
    }

    @Test
    public void refusesInTheCodesOrder() {
        View page = open().getView();
        // Run before any fix, so the service exists but holds no position yet.
        startLocationService();
        shadowOf(locationManager).setLocationEnabled(false);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");

        // No position yet, location off, mock locations allowed, and no society or place.
        page.findViewById(R.id.btnPunchIn).performClick();
        // The missing society or place is checked ahead of the GPS, mock-setting and position
        // checks.
        assertEquals("Please select society or add place name.", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.edtRemark)).setText("Nadiad cattle feed depot");
        page.findViewById(R.id.btnPunchIn).performClick();
        // With a place typed, GPS being off is the next refusal, shown as a dialog rather than a
        // toast.
        assertEquals("GPS is not enabled. Please enable it", dialogMessage());
        dialog().dismiss();
        shadowOf(locationManager).setLocationEnabled(true);
        ShadowToast.reset();
        // With GPS on but mock locations allowed in settings, the tap is refused with neither
        // dialog nor toast; the toast record was cleared first, so an earlier toast can't satisfy
        // the check.
        page.findViewById(R.id.btnPunchIn).performClick();
        assertNull(dialog());
        assertNull(ShadowToast.getTextOfLatestToast());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        page.findViewById(R.id.btnPunchIn).performClick();
        // With the mock setting back at "0", only the missing position stops the punch.
        assertEquals("Unable to get your location. Please wait or restart your app and try again.", ShadowToast.getTextOfLatestToast());

        // A fix from a mock provider comes first of all.
        fix(22.6916, 72.8634, true);
        ((EditText) page.findViewById(R.id.edtRemark)).setText("");
        shadowOf(locationManager).setLocationEnabled(false);
        // The fix marked mock is caught even with the place empty and GPS off, so that check comes
        // before all the others.
        page.findViewById(R.id.btnPunchIn).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).get(1).startsWith("We have detected Fake GPS apps or Mock Location is Enabled."));
        idle(1500);
        assertNull(nextPhotoRequest());
        // The count stays at two, as aCancelledCameraOrAnEmptyPhotoSendsNothing also expects, so
        // no refusal reached the server.
        assertEquals(2, server.filter("Attendance", "MobileNo", "9876543210").size());
    }

    @Test
    public void aCancelledCameraOrAnEmptyPhotoSendsNothing() throws Exception {
        View page = open().getView();
        ((EditText) page.findViewById(R.id.edtRemark)).setText("Nadiad cattle feed depot");
        fix(22.6916, 72.8634, false);
        page.findViewById(R.id.btnPunchIn).performClick();
        idle(1000);
        // A cancelled camera result must end the flow with no dialog and nothing sent.
        camera(Activity.RESULT_CANCELED, null);
        assertNull(dialog());

        page.findViewById(R.id.btnPunchIn).performClick();
        idle(1000);
        // An empty file as the photo ends in the page's compress-failure toast.
        camera(Activity.RESULT_OK, new byte[0]);
        waitFor(() -> "Failed to compress image.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialog());
        assertEquals(2, server.filter("Attendance", "MobileNo", "9876543210").size());
        assertButtons(page, R.color.punch_in, R.color.punch_out_disable);
    }

    @Test
    public void aFailedPunchRequestShowsItsMessageAndKeepsNothing() throws Exception {
        View page = open().getView();
        ((EditText) page.findViewById(R.id.edtRemark)).setText("Nadiad cattle feed depot");
        fix(22.6916, 72.8634, false);
        page.findViewById(R.id.btnPunchIn).performClick();
        idle(1000);
        // The server is stopped after the camera was asked for, so the earlier steps succeed and
        // only the upload fails.
        server.stop();
        camera(Activity.RESULT_OK, jpeg(800, 600));
        // A progress dialog shows first; the wait ends when a dialog of another kind replaces it.
        waitFor(() -> dialog() != null && !dialog().getClass().getSimpleName().contains("Progress"));
        assertEquals("Unable to connect with server or finding network issue, Please contact to admin.", dialogMessage());
        ok();
        // Reopened, the page shows no punch-in, so the failed request left nothing stored on the
        // device.
        page = open().getView();
        assertEquals("", text(page, R.id.txtPunchInTime));
        assertButtons(page, R.color.punch_in, R.color.punch_out_disable);
    }

    //region helpers

    /** Opens Attendance from the drawer, as the user does. */
    private Frg_Attendance open() {
        // The row position is the menu's index in main.menus, which the drawer list is taken to
        // show in that order.
        main.menuList.performItemClick(null, main.menus.indexOf(Menus.Attendance), 0);
        // Gives the fragment transaction time to run before the current fragment is read.
        idle(400);
        return (Frg_Attendance) main.getCurFargment();
    }

    /** Runs the LocationService the pages asked for (once), as the host would. */
    private void startLocationService() {
        // Later fixes reuse the running service, whose start intents were already drained.
        if (service != null)
            return;
        Intent started = null;
        // Drains every started service and keeps the last LocationService intent; if none was
        // started, started stays null and the service is built with no intent.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (LocationService.class.getName().equals(i.getComponent().getClassName()))
                started = i;
        // create then startCommand with flags 0 and start id 1, the lifecycle the host would
        // drive.
        service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1).get();
    }

    /** The device's position changes: the location provider reports a new fix. */
    private void fix(double lat, double lng, boolean mock) {
        startLocationService();
        // idle advances the looper's clock, so each fix's elapsed-realtime stamp is at least six
        // seconds after the previous one.
        idle(6000);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // true marks the fix as coming from a mock provider, which the page refuses.
        fix.setMock(mock);
        // Delivered to the listeners registered on this LocationManager, which the running
        // LocationService follows.
        shadowOf(locationManager).simulateLocation(fix);
        idle(100);
    }

    private void pickSociety(View page, String name) {
        page.findViewById(R.id.txtSociety).performClick();
        idle(200);
        // The society picker is a dialog whose list holds the names as items; a name not in it
        // leaves txtSociety unchanged, so the assert below fails.
        ListView list = dialog().findViewById(R.id.lvFiletr);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(list.getAdapter().getItem(i)))
                list.performItemClick(null, i, 0);
        assertEquals(name, text(page, R.id.txtSociety));
    }

    /** Taps the button, takes the photo and waits for the page's message. */
    private void punch(View page, int button, String message) throws Exception {
        page.findViewById(button).performClick();
        // Waits for the page to ask for the camera before answering it.
        idle(1000);
        camera(Activity.RESULT_OK, jpeg(3000, 2000));
        // Ends on the alert with this message; any other outcome times out after the fifteen
        // seconds waitFor allows.
        waitFor(() -> dialog() != null && message.equals(dialogMessage()));
    }

    /** The camera app: writes the photo where the page asked, then returns. */
    private void camera(int result, byte[] photo) throws Exception {
        // Consumes the request, so each further photo needs a further tap.
        ShadowActivity.IntentForResult shot = nextPhotoRequest();
        assertTrue(shot != null);
        if (photo != null) {
            // The FileProvider's "files" root is the app's files folder.
            Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals("com.Renvenix.MuApp.fileprovider", output.getAuthority());
            // The Uri path is "/files/" followed by a path under the files folder, so
            // "/files/a.jpg" is written to a.jpg in getFilesDir().
            Files.write(new File(app.getFilesDir(), output.getPath().substring("/files/".length())).toPath(), photo);
        }
        // The result goes to the main activity that asked for the camera, with an empty data
        // intent.
        shadowOf(main).receiveResult(shot.intent, result, new Intent());
        idle(100);
    }

    /** The next camera request the page made, or null. */
    private ShadowActivity.IntentForResult nextPhotoRequest() {
        // Other activities started for a result are consumed and skipped on the way.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(main).getNextStartedActivityForResult()) != null; )
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(i.intent.getAction()))
                return i;
        return null;
    }

    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour is enough, since only the decoded width is checked.
        bitmap.eraseColor(Color.rgb(60, 140, 90));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static int photoWidth(JSONObject record, String key) throws Exception {
        // Data holds the photo as Base64; decoding it as an image gives the width the server
        // received.
        byte[] photo = Base64.getDecoder().decode(record.getJSONObject(key).getString("Data"));
        return BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth();
    }

    /** The user's punch the server keeps that has no punch out yet. */
    private JSONObject openPunch() {
        // The first of the user's records that lacks OutAttendance, in the order filter returns
        // them.
        for (JSONObject r : server.filter("Attendance", "MobileNo", "9876543210"))
            if (!r.has("OutAttendance"))
                return r;
        throw new AssertionError("no open punch");
    }

    private JSONObject lastPunch() {
        List<JSONObject> all = server.filter("Attendance", "MobileNo", "9876543210");
        // Last in the filter's order; an empty list throws here.
        return all.get(all.size() - 1);
    }

    /** A minute passes on the device's clock since the punch in (the stored punch-in instant moves back). */
    private static void minutePasses() {
        // 61 seconds puts the punch-in strictly more than a minute in the past.
        PreferenceHelper.putLong("punchInTime", PreferenceHelper.getLong("punchInTime") - 61_000);
    }

    private void assertButtons(View page, int punchIn, int punchOut) {
        // Both backgrounds must be ColorDrawables, or the cast throws.
        assertEquals(main.getColor(punchIn), ((ColorDrawable) page.findViewById(R.id.btnPunchIn).getBackground()).getColor());
        assertEquals(main.getColor(punchOut), ((ColorDrawable) page.findViewById(R.id.btnPunchOut).getBackground()).getColor());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        List<String> texts = texts(dialog().getWindow().getDecorView());
        // With two or more texts the second is taken as the message; a dialog with a single text
        // gives that one.
        return texts.size() > 1 ? texts.get(1) : texts.get(0);
    }

    private static void ok() {
        // Closes the alert through its OK button and lets the click's work run.
        dialog().findViewById(R.id.btnOk).performClick();
        idle(100);
    }

    //endregion
}

