/*
 * Covers what happens from the splash screen onward: the permission dialog on first run, the
 * delayed move to the register screen, and what a later start does with a saved token. On a later
 * start, the splash reloads companies, societies and the notification counter from the server,
 * compares the app version with the server's, and then opens the MPIN screen or sends the user
 * back to sign in. Each test edits the server's data before the restart to reach one case: an
 * ended token, companies taken away, or a newer app version. The last test checks the crash
 * handler the splash installs.
 */
package com.Renvenix.MuApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;

import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.PreferenceHelper;
import com.Renvenix.MuApp.webapi.WebApiHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start from Act_SplashActivity: first run, the next start with a saved token, and logout.
 */
public class SplashTest extends AppTestBase {


    /** A later start: the permission info was seen before. */
    private static Act_SplashActivity restart() {
        // Marks the permission info as already seen, so the splash skips its first-run dialog and
        // goes straight to the saved-token checks.
        PreferenceHelper.putBoolean("permission_info", true);
        return Robolectric.buildActivity(Act_SplashActivity.class).setup().get();
    }


    private static String started(Intent intent) {
        // Implicit intents, such as the permission request or the store link, have no component,
        // so their action names them instead.
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void firstRunLaterOpensRegisterDeviceAfterTheDelay() {
        Act_SplashActivity splash = Robolectric.buildActivity(Act_SplashActivity.class).setup().get();
        assertEquals(Arrays.asList(splash.getString(R.string.app_name), splash.getString(R.string.permisisontext),
                splash.getString(R.string.str_later), splash.getString(R.string.str_allow)), texts(dialog().getWindow().getDecorView()));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Later requests no permission; the splash still waits before moving on.
        idle(0);
        assertNull(shadowOf(splash).getLastRequestedPermission());
        // Nothing starts after 2900 ms, but something has started by 3100 ms, so the splash delay
        // falls between the two.
        idle(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Act_Auth_Mobile.class.getName(), started(next));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(splash.isFinishing());
        assertTrue(PreferenceHelper.getBoolean("permission_info", false));
    }

    @Test
    public void allowAsksThePermissionsThenGoesOn() {
        Act_SplashActivity splash = Robolectric.buildActivity(Act_SplashActivity.class).setup().get();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked));
        // The permission request is itself an activity start, so it is taken from the queue here
        // and is not counted as the next screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        idle(3000);
        // While the permission answer is pending, the delay has passed and nothing has started.
        assertNull(shadowOf(splash).getNextStartedActivity());

        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Even with every permission denied, the answer lets the splash continue to the register
        // screen after its delay.
        splash.onRequestPermissionsResult(101, asked, denied);
        idle(3000);
        assertEquals(Act_Auth_Mobile.class.getName(), started(shadowOf(splash).getNextStartedActivity()));

        // A second launch shows no dialog, because the first run saved that the permission info
        // was seen.
        Robolectric.buildActivity(Act_SplashActivity.class).setup();
        assertNull(dialog());
    }

    @Test
    public void noNetworkShowsTheMessageAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Act_SplashActivity splash = Robolectric.buildActivity(Act_SplashActivity.class).setup().get();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(splash.getString(R.string.error_internet), alertMessage());
        dialog().findViewById(R.id.btnOk).performClick();
        assertTrue(splash.isFinishing());
        idle(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void nextStartReloadsAndAsksTheMpin() throws Exception {
        signIn("9876543210");
        // What changed on the server since: one notification read, one company taken away.
        server.find("Notifications", "NotificationId", 1).put("IsRead", true);
        server.user("9876543210").put("CompanyIds", new JSONArray("[2]"));

        Act_SplashActivity splash = restart();
        Intent toMpin = nextStarted(splash);
        assertEquals(Act_Mpin.class.getName(), started(toMpin));
        assertTrue(toMpin.getBooleanExtra(Act_Mpin.IS_REQUIRE_MAIN_ACTIVITY_OPEN, false));
        assertEquals(1, PreferenceHelper.getInt("PREF_NOTI_COUNTER", -1));
        // Only company 2 is left, so it becomes the selected company, and the society list shrinks
        // to that company's three.
        assertEquals(1, GlobalUtils.getInstance().getCompanyList().size());
        assertEquals("2", GlobalUtils.getInstance().getSelectedCompany().id);
        assertEquals(3, GlobalUtils.getInstance().getSocietyList().size());

        Act_Mpin mpin = Robolectric.buildActivity(Act_Mpin.class, toMpin).setup().get();
        // In verify mode the screen shows Forgot MPIN and hides the set-MPIN message that the
        // first sign-in showed.
        assertEquals(View.VISIBLE, mpin.findViewById(R.id.txtForgotMpin).getVisibility());
        assertEquals(View.GONE, mpin.findViewById(R.id.txtMsgPIN).getVisibility());
        typeMpin(mpin, "4321");
        assertEquals(mpin.getString(R.string.error_mpin_verification), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mpin).getNextStartedActivity());
        for (int i = 0; i < 4; i++)
            mpin.findViewById(R.id.imgBackSpace).performClick();
        typeMpin(mpin, "1234");
        Intent toMain = nextStarted(mpin);
        assertEquals(Act_Main.class.getName(), started(toMain));
        // Unlike the first MPIN set, unlocking does not clear the task.
        assertEquals(0, toMain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Test
    public void versionsAreComparedPartByPart() throws Exception {
        signIn("9876543211");
        server.data().getJSONObject("Version").put("APPVersion", "1.9.5");
        // As text "1.9.5" would sort after "1.16.0"; this version gives no update prompt while
        // "1.16.0" does, so each part is compared as a number, 9 < 16 in the second part.
        assertEquals(Act_Mpin.class.getName(), started(nextStarted(restart())));
    }

    @Test
    public void olderAppShowsTheUpdateDialog() throws Exception {
        signIn("9876543211");
        JSONObject version = server.data().getJSONObject("Version");
        version.put("APPVersion", "1.16.0");

        Act_SplashActivity splash = restart();
        assertEquals(splash.getString(R.string.update_info), alertMessage());
        assertEquals(Arrays.asList("Message", splash.getString(R.string.update_info), "Later", "Update"),
                texts(dialog().getWindow().getDecorView()));
        // An optional update offers Later, and Later goes on to MPIN as if no update were there.
        dialog().findViewById(R.id.btnCancle).performClick();
        assertEquals(Act_Mpin.class.getName(), started(nextStarted(splash)));

        // The static flag is reset before the second restart in the same test.
        Act_Mpin.isOpen = false;
        // With IsMandatory set, the dialog has only Update; pressing it opens the store page for
        // this package and finishes the splash.
        version.put("IsMandatory", 1);
        splash = restart();
        assertEquals(splash.getString(R.string.update__now_info), alertMessage());
        assertEquals(Arrays.asList("Message", splash.getString(R.string.update__now_info), "Update"),
                texts(dialog().getWindow().getDecorView()));
        dialog().findViewById(R.id.btnOk).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.Renvenix.MuApp", store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void forgotMpinLogsOutToRegisterDevice() throws Exception {
        Act_Main main = signIn("9876543210");
        String auth = WebApiHandler.getInstance().getAuthorization();
        Act_Mpin mpin = Robolectric.buildActivity(Act_Mpin.class, nextStarted(restart())).setup().get();
        // Forgot MPIN asks for confirmation before it logs out.
        mpin.findViewById(R.id.txtForgotMpin).performClick();
        assertEquals("This process require Login, are you sure want to Re-Login?", alertMessage());
        dialog().findViewById(R.id.btnOk).performClick();

        Intent next = nextStarted(mpin);
        assertEquals(Act_Auth_Mobile.class.getName(), started(next));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(mpin.isFinishing());
        // The main screen from the earlier sign-in finishes too, so nothing of the old session
        // stays on the back stack.
        assertTrue(main.isFinishing());
        assertEquals("", GlobalUtils.getInstance().getToken());
        assertFalse(PreferenceHelper.getBoolean("IsMpinSet", false));
        // Logging out again with the old Authorization gives 1008, not the 200 a live session
        // gets, so the app ended the session on the server.
        assertEquals(1008, logout(auth));
    }

    @Test
    public void endedTokenLogsOut() throws Exception {
        signIn("9876543212");
        // Ends the session on the server behind the app's back, so the restart finds its saved
        // token no longer accepted.
        assertEquals(200, logout(WebApiHandler.getInstance().getAuthorization()));

        Act_SplashActivity splash = restart();
        Intent next = nextStarted(splash);
        assertEquals(Act_Auth_Mobile.class.getName(), started(next));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", GlobalUtils.getInstance().getToken());
        // Logging out clears the token but keeps the permission-info flag, so a later start does
        // not show the first-run dialog again.
        assertTrue(PreferenceHelper.getBoolean("permission_info", false));
    }

    @Test
    public void companiesTakenAwayShowTheMessageThenLogin() throws Exception {
        signIn("9876543211");
        // The user loses every company on the server; the restart shows the company error and
        // waits for OK before it goes to sign in.
        server.user("9876543211").put("CompanyIds", new JSONArray());

        Act_SplashActivity splash = restart();
        assertEquals(splash.getString(R.string.error_company), alertMessage());
        assertNull(shadowOf(splash).getNextStartedActivity());
        dialog().findViewById(R.id.btnOk).performClick();
        assertEquals(Act_Auth_Mobile.class.getName(), started(shadowOf(splash).getNextStartedActivity()));
        assertEquals("", GlobalUtils.getInstance().getToken());
    }

    @Test
    public void aCrashIsLoggedUnderExternalStorageAndForwardedOnce() throws Exception {
        // The default handler is saved here and put back in the finally block, so this test does
        // not change other tests' crash handling.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> forwarded = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> forwarded.add(e));
        try {
            restart();
            // The second restart must leave the same handler in place, so it is installed once and
            // never wrapped twice.
            Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
            restart();
            assertSame(installed, Thread.getDefaultUncaughtExceptionHandler());
            RuntimeException crash = new RuntimeException("crash in a screen");
            installed.uncaughtException(Thread.currentThread(), crash);
            // The crash reaches the handler that was installed before, exactly once.
            assertEquals(Arrays.asList(crash), forwarded);
            // One log file is written under MuApp_Log, beginning with the exception's class and
            // message.
            File[] logs = new File(Environment.getExternalStorageDirectory(), "MuApp_Log").listFiles();
            assertEquals(1, logs.length);
            assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").startsWith("java.lang.RuntimeException: crash in a screen"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** Posts Logout to the server with that Authorization (as a logout from elsewhere would); returns its StatusCode. */
    private int logout(String auth) throws Exception {
        // Calls Logout over HTTP directly with the app's Authorization as a Bearer token and an
        // empty JSON body, and reads StatusCode from the JSON reply rather than the HTTP status.
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + "Logout").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "Bearer " + auth);
        try (OutputStream os = c.getOutputStream()) {
            os.write("{}".getBytes("UTF-8"));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getInt("StatusCode");
    }
}
