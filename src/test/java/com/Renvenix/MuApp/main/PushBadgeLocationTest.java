/*
 * Tests the Firebase push handler, the bell counter, the launcher badge and the location service
 * of the signed-in app. Messages are fed to a fresh MyFirebaseMessagingService, and the results
 * are read from Robolectric shadows. These are the posted notifications, the application's
 * broadcast intents, PreferenceHelper values and the in-memory server's user record. Tap intents
 * taken from posted notifications are replayed into new activities to check which page they open.
 */
package com.Renvenix.MuApp.main;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;

import com.Renvenix.MuApp.Act_Main;
import com.Renvenix.MuApp.Act_Mpin;
import com.Renvenix.MuApp.Act_SplashActivity;
import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.fcm.MyFirebaseMessagingService;
import com.Renvenix.MuApp.frg.Frg_Notification;
import com.Renvenix.MuApp.service.LocationService;
import com.Renvenix.MuApp.utils.PreferenceHelper;
import com.google.firebase.messaging.RemoteMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushBadgeLocationTest extends MainTestBase {

    /**
     * Takes alternating keys and values, for example "type", "5"; an odd count fails on
     * keyValues[i + 1]. Each call sets up a new service instance and idles so broadcasts and
     * counter updates land.
     */
    static void push(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("union@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2)
            message.addData(keyValues[i], keyValues[i + 1]);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
        idle(10);
    }

    static List<Notification> notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Strips the app's ACTION_NOTI_ prefix and adds the notification id extra, -1 when missing,
     * giving entries such as "REFRESH_COUNTER 7".
     */
    static List<String> broadcasts() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            out.add(i.getAction().replace("com.Renvenix.MuApp.ACTION_NOTI_", "") + " " + i.getIntExtra("EXTRA_KEY_NOTIFICATION_ID", -1));
        return out;
    }

    @Test
    public void pushTokenIsSentAndAMessagePostsCountsAndOpensTheNotifications() {
        // The token arrives before sign-in; after sign-in the server's user record must hold it as
        // PushNotificationId.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-of-this-device");
        Act_Main main = main("9876543210");
        assertEquals("token-of-this-device", server.user("9876543210").optString("PushNotificationId"));
        push("message", "2 societies have not uploaded the evening collection.", "type", "0", "notification_category", "3");
        Notification n = notifications().get(0);
        assertEquals(main.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 societies have not uploaded the evening collection.", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        int id = tap.getIntExtra("EXTRA_KEY_NOTIFICATION_ID", -1);
        // A type 0 message sends a list refresh and then a counter refresh, both carrying the id
        // the notification was posted under.
        assertEquals(Arrays.asList("REFRESH_NOTIFICATION_LIST " + id, "REFRESH_COUNTER " + id), broadcasts());
        // After the push the bell shows 3; a local pushNotification broadcast alone raises it to
        // 4.
        assertEquals("3", text(main, R.id.tvNotiCounter));
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("pushNotification"));
        idle(10);
        assertEquals("4", text(main, R.id.tvNotiCounter));

        assertEquals(Act_SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Arrays.asList(true, 0, 3), Arrays.asList(tap.getBooleanExtra("EXTRA_KEY_OPEN_NPTIFICATION", false),
                tap.getIntExtra("EXTRA_KEY_NOTIFICATION_TYPE", -1), tap.getIntExtra("EXTRA_KEY_NOTIFICATION_CATEGORY", -1)));
        PreferenceHelper.putBoolean("permission_info", true);
        // The tap intent is replayed through splash, then MPIN entry, then the main screen, which
        // must open on the notifications page.
        Act_SplashActivity splash = Robolectric.buildActivity(Act_SplashActivity.class, tap).setup().get();
        Act_Mpin mpin = Robolectric.buildActivity(Act_Mpin.class, nextStarted(splash)).setup().get();
        typeMpin(mpin, "1234");
        Act_Main opened = Robolectric.buildActivity(Act_Main.class, nextStarted(mpin)).setup().get();
        idle(10);
        assertTrue(opened.getCurFargment() instanceof Frg_Notification);
        assertEquals("Notifications", text(opened, R.id.toolTitle));
    }

    @Test
    public void eachNotificationOpensWithItsOwnId() {
        main("9876543210");
        push("message", "first", "type", "0");
        push("message", "second", "type", "0");
        // For every counter broadcast, the notification posted under that id holds the same id in
        // its tap intent, so the two messages do not share one.
        for (String broadcast : broadcasts())
            if (broadcast.startsWith("REFRESH_COUNTER")) {
                int id = Integer.parseInt(broadcast.split(" ")[1]);
                Notification n = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(id);
                assertEquals(id, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("EXTRA_KEY_NOTIFICATION_ID", -1));
            }
    }

    @Test
    public void ticketPushRefreshesOnlyTheTicketsAndOpensTheTicketPage() {
        Act_Main main = main("9876543210");
        // A type that is not a number posts nothing and sends no broadcast.
        push("message", "x", "type", "five");
        assertTrue(notifications().isEmpty() && broadcasts().isEmpty());
        // Type 5 refreshes only the ticket list and leaves the bell at 2.
        push("message", "Ticket 12 was answered.", "type", "5");
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Arrays.asList("REFRESH_TICKET_LIST " + tap.getIntExtra("EXTRA_KEY_NOTIFICATION_ID", -1)), broadcasts());
        assertEquals("2", text(main, R.id.tvNotiCounter));
        PreferenceHelper.putBoolean("PREF_isAppKillBySystem", false);
        // Replaying the tap intent opens the main screen on the Ticket page with the company
        // footer shown.
        Act_Main opened = Robolectric.buildActivity(Act_Main.class, tap).setup().get();
        idle(10);
        assertEquals("Ticket", text(opened, R.id.toolTitle));
        assertTrue(shown(opened, R.id.companyFotter));
    }

    /**
     * Collects launcher badge broadcasts as count, package and class name.
     */
    static List<String> badges() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()))
                out.add(i.getIntExtra("badge_count", -1) + " " + i.getStringExtra("badge_count_package_name") + " " + i.getStringExtra("badge_count_class_name"));
        return out;
    }

    @Test
    public void bellShowsTheCountOpensTheNotificationsAndClearsALaunchersBadge() {
        Act_Main main = main("9876543210");
        assertEquals("2", text(main, R.id.tvNotiCounter));
        click(main, R.id.rlNotification);
        assertEquals("Frg_Notification Notifications ", page(main));
        // With no home launcher resolvable, opening the notifications sends no badge broadcast.
        assertTrue(badges().isEmpty());

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.sec.android.app.launcher";
        launcher.activityInfo.name = "com.sec.android.app.launcher.Launcher";
        // Registering a home activity from that launcher package makes the next bell tap send a
        // zero badge naming the splash activity.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        click(main, R.id.rlNotification);
        assertEquals(Arrays.asList("0 com.Renvenix.MuApp " + Act_SplashActivity.class.getName()), badges());
    }

    @Test
    public void locationServiceStartedByMainAndDashboardKeepsPositionAndMockFlag() {
        Application app = RuntimeEnvironment.getApplication();
        // Permission, an enabled GPS provider and a known location are all set before sign-in, so
        // the service can read a position as soon as it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.6916);
        here.setLongitude(72.8634);
        shadowOf(manager).simulateLocation(here);
        main("9876543210");
        List<String> started = new ArrayList<>();
        // Drains every queued service start; the main screen and the dashboard each queue one
        // LocationService start.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            started.add(i.getComponent().getClassName());
        assertEquals(Arrays.asList(LocationService.class.getName(), LocationService.class.getName()), started);
        // The queued starts are only recorded, so the service is created and started here by hand
        // to read the location.
        Robolectric.buildService(LocationService.class, new Intent(app, LocationService.class)).create().startCommand(0, 1);
        // A delta of 0 demands the exact float stored from the simulated position.
        assertEquals(22.6916f, PreferenceHelper.getFloat("currentLatitude", 0), 0);
        assertEquals(72.8634f, PreferenceHelper.getFloat("currentLongitude", 0), 0);
        assertFalse(PreferenceHelper.getBoolean("isFromMockProvider", true));
        Location fake = new Location(LocationManager.GPS_PROVIDER);
        fake.setLatitude(23.0);
        fake.setLongitude(72.5);
        fake.setMock(true);
        // A mock update replaces the stored position and sets isFromMockProvider to true.
        shadowOf(manager).simulateLocation(fake);
        idle(10);
        assertEquals(23.0f, PreferenceHelper.getFloat("currentLatitude", 0), 0);
        assertTrue(PreferenceHelper.getBoolean("isFromMockProvider", false));
    }
}
