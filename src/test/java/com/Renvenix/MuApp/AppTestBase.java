package com.Renvenix.MuApp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.Renvenix.MuApp.utils.PSDialogUtils;
import com.Renvenix.MuApp.webapi.WSHandler;

import muserver.MuServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh server stand-in, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MuServer server;
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * The app's statics outlive a test (tests share a sandbox), so each test starts them afresh. The
     * device is in the union's zone, as the app's users are.
     */
    @Before
    public void startServer() throws Exception {
        Act_Mpin.isOpen = false;
        Act_Main.isRefresh = true;
        Act_Main.isNoSociety = false;
        PSDialogUtils.init();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        server = MuServer.start(0);
        System.setProperty("mu.api.url", server.apiUrl());
        System.setProperty("mu.crm.url", server.crmUrl());
    }

    /**
     * A request still running when the test ends would outlive it (its reply is dropped with the
     * looper) and be cancelled, with an error, by a later test's page: each is ended here.
     */
    @After
    public void stopServer() {
        WSHandler.getmInstance().cancelAllRequest();
        server.stop();
        TimeZone.setDefault(zone);
    }

    /** The server answers the endpoint's (or CRM page's) next call with an error, then as before. */
    @SuppressWarnings("unchecked")
    protected void failOnce(String endpoint) throws Exception {
        Field field = MuServer.class.getDeclaredField(endpoint.endsWith(".aspx") ? "crm" : "api");
        field.setAccessible(true);
        Map<String, MuServer.Endpoint> map = (Map<String, MuServer.Endpoint>) field.get(server);
        synchronized (server) {
            MuServer.Endpoint real = map.get(endpoint);
            map.put(endpoint, call -> {
                map.put(endpoint, real);
                throw MuServer.fail(MuServer.SC_ERROR, "Server busy.");
            });
        }
    }

    /** Replies arrive from OkHttp's threads through the main looper: run it until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    protected static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Waits for the activity to start another one and returns its intent. */
    protected static Intent nextStarted(Activity a) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The company spinner, telling its listener of a change only and on a later loop turn, as a
     * device does (Robolectric's spinner calls it at once on every setSelection, and Act_Main resets
     * the spinner from inside the listener).
     */
    protected static Spinner companies(Act_Main main) {
        Spinner spinner = main.findViewById(R.id.spCompanyName);
        AdapterView.OnItemSelectedListener app = spinner.getOnItemSelectedListener();
        int[] told = {spinner.getSelectedItemPosition()};
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != told[0])
                    new Handler(Looper.getMainLooper()).post(() -> app.onItemSelected(parent, view, told[0] = position, id));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return spinner;
    }

    /** Types the digits on the MPIN keypad. */
    protected static void typeMpin(Act_Mpin mpin, String digits) {
        for (char c : digits.toCharArray())
            mpin.findViewById(mpin.getResources().getIdentifier("txtKeyboard" + c, "id", mpin.getPackageName())).performClick();
    }

    /**
     * Signs in through the real screens: register device, the OTP the server issued, MPIN 1234 set
     * and confirmed. Returns the main screen once its dashboard has loaded.
     */
    protected Act_Main signIn(String mobile) {
        Act_Auth_Mobile register = Robolectric.buildActivity(Act_Auth_Mobile.class).setup().get();
        ((EditText) register.findViewById(R.id.edtMobileNumber)).setText(mobile);
        register.findViewById(R.id.btnRegister).performClick();
        Act_Auth_OTP otp = Robolectric.buildActivity(Act_Auth_OTP.class, nextStarted(register)).setup().get();
        ((EditText) otp.findViewById(R.id.edtOTPCode)).setText(server.otp(mobile));
        otp.findViewById(R.id.btnAcSend).performClick();
        Act_Mpin mpin = Robolectric.buildActivity(Act_Mpin.class, nextStarted(otp)).setup().get();
        typeMpin(mpin, "1234");
        idle(1000);
        typeMpin(mpin, "1234");
        Act_Main main = Robolectric.buildActivity(Act_Main.class, nextStarted(mpin)).setup().get();
        settle();
        return main;
    }

    /** Waits until no progress dialog is showing. */
    protected static void settle() {
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.getClass().getSimpleName().contains("Progress"))
                    return false;
            return true;
        });
    }

    /** The texts of each row the list's adapter gives. */
    protected static List<List<String>> rows(ListView list) {
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(texts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    /** Scrolls to the last row as a user does, which asks the page for the next one; waits for its reply. */
    protected static void scrollToEnd(ListView list) {
        pull(list);
        idle(10);
        settle();
    }

    /** The same scroll, without waiting: the reply comes on a later loop turn. */
    protected static void pull(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The dialog on top, or null when none is showing. */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Waits for the alert of PSDialogUtils and returns its message. */
    protected static String alertMessage() {
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.tvPsUtilMsg) != null);
        return ((TextView) dialog().findViewById(R.id.tvPsUtilMsg)).getText().toString();
    }

    /** The texts shown under a view, in screen order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** What a user sees: the activity, its title, its texts and any dialog. */
    protected static String describe(Activity a) {
        StringBuilder sb = new StringBuilder("Activity: ").append(a.getClass().getSimpleName())
                .append("\nTitle: ").append(a.getTitle())
                .append("\nTexts: ").append(texts(a.getWindow().getDecorView()));
        Dialog d = dialog();
        if (d != null)
            sb.append("\nDialog: ").append(texts(d.getWindow().getDecorView()));
        return sb.toString();
    }
}
