package com.Renvenix.MuApp.main;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.Renvenix.MuApp.Act_Main;
import com.Renvenix.MuApp.AppTestBase;
import com.Renvenix.MuApp.R;
import com.github.mikephil.charting.charts.BarChart;

import org.json.JSONObject;

import java.time.format.DateTimeFormatter;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the main screen's and dashboard's tests. */
abstract class MainTestBase extends AppTestBase {

    /** Signs in and waits until the dashboard and its chart have loaded. */
    Act_Main main(String mobile) {
        Act_Main main = signIn(mobile);
        BarChart chart = main.findViewById(R.id.lineChart);
        waitFor(() -> chart.getData() != null);
        settle();
        return main;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(10);
    }

    /** Taps a header action as the toolbar does. */
    static void action(Activity a, int itemId) {
        shadowOf(a).clickMenuItem(itemId);
        idle(10);
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The server's today minus days, in the pattern. */
    String day(int daysAgo, String pattern) {
        return server.today().minusDays(daysAgo).format(DateTimeFormatter.ofPattern(pattern));
    }

    /** Adds a society of company 1 to the server's data (in memory). */
    void addSociety(int id, String code, String name) throws Exception {
        server.list("Societies").put(new JSONObject().put("SocietyId", id).put("CompanyId", 1).put("SocietyCode", code).put("SocietyName", name));
    }

    static String dialogTexts() {
        return String.valueOf(dialog() == null ? null : texts(dialog().getWindow().getDecorView()));
    }

    /** Page, title, then F/S/R for the shown filter, search and refresh actions and C for the company footer. */
    static String page(Act_Main main) {
        Menu m = main.headerMenu;
        return main.getCurFargment().getClass().getSimpleName() + " " + text(main, R.id.toolTitle) + " "
                + (m.findItem(R.id.action_filter).isVisible() ? "F" : "") + (m.findItem(R.id.action_search).isVisible() ? "S" : "")
                + (m.findItem(R.id.action_refresh).isVisible() ? "R" : "") + (shown(main, R.id.companyFotter) ? "C" : "");
    }
}
