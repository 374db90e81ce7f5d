package com.Renvenix.MuApp.reports;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;

import com.Renvenix.MuApp.Act_Main;
import com.Renvenix.MuApp.AppTestBase;
import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.frg.BaseFragment;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

/** Signs in, opens a report page the way the drawer does and works its filter dialog. */
abstract class ReportsTestBase extends AppTestBase {
    protected Act_Main main;
    protected Dialog filter;

    /** Signs in (user 9876543210 unless given) and opens the page; its filter dialog is then showing. */
    protected void open(Menus menu) {
        if (main == null)
            enter("9876543210");
        main.menuClick(main.getMenuPosition(menu, 0));
        idle(100);
        filter = top();
    }

    protected void enter(String mobile) {
        main = signIn(mobile);
        if (top() != null)
            top().dismiss(); // the dashboard's own message, if any
    }

    /** The dialog shown last among those still showing. */
    protected static Dialog top() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing())
                return shown.get(i);
        return null;
    }

    protected BaseFragment page() {
        return main.getCurFargment();
    }

    protected static LocalDate today() {
        return LocalDate.now(ZoneId.of("+05:30"));
    }

    /** Picks a society in the society search dialog opened from the filter's society row. */
    protected void society(String name) {
        filter.findViewById(R.id.lvSocityName).performClick();
        idle(200);
        ListView list = top().findViewById(R.id.lvFiletr);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).equals(name)) {
                list.performItemClick(null, i, 0);
                return;
            }
        throw new AssertionError("no society " + name);
    }

    protected void select(int spinner, int position) {
        ((Spinner) filter.findViewById(spinner)).setSelection(position);
        idle(10);
    }

    /** Picks a date in the picker opened from a date row of the filter. */
    protected void date(int row, LocalDate day) {
        filter.findViewById(row).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    /** Presses Go and waits until the reply has been handled. */
    protected void go() {
        filter.findViewById(R.id.rlDialogGo).performClick();
        idle(10);
        settle();
    }


    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }


    protected String alert() {
        Dialog d = top();
        return d == null ? null : String.join("|", texts(d.getWindow().getDecorView()));
    }

    /** Adds societies to company 1 with copies of society 101's records (for lists longer than a page). */
    protected void addSocieties(int count, String... keys) throws Exception {
        JSONObject model = server.find("Societies", "SocietyId", 101);
        for (int n = 1; n <= count; n++) {
            JSONObject soc = new JSONObject(model.toString()).put("SocietyId", 110 + n).put("SocietyCode", String.valueOf(1010 + n))
                    .put("SocietyName", "Added Society " + n);
            server.list("Societies").put(soc);
            for (String key : keys)
                for (JSONObject r : server.filter(key, "SocietyId", 101))
                    server.list(key).put(new JSONObject(r.toString()).put("SocietyId", 110 + n));
        }
    }
}
