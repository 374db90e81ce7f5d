package com.Renvenix.MuApp.service;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.Renvenix.MuApp.Act_Main;
import com.Renvenix.MuApp.AppTestBase;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.widget.XListView;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Helpers of the ticket, notification and service-call tests. The device is in the union's zone,
 * as the app's time-ago texts read the server's stamps in the device's zone.
 */
abstract class ServiceAreaBase extends AppTestBase {
    private TimeZone zone;
    protected Act_Main main;

    @Before
    public void unionZone() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) main.findViewById(id);
    }

    /** Taps a drawer entry, as a user does (the click runs after the drawer closes). */
    protected void drawer(Menus menu) {
        ListView drawer = main.findViewById(com.Renvenix.MuApp.R.id.drawer);
        int pos = main.getMenuPosition(menu, 0);
        drawer.performItemClick(drawer.getAdapter().getView(pos, null, drawer), pos, pos);
        idle(400);
    }

    /** Waits until the list shows n rows. */
    protected static void rows(ListView list, int n) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n && dialog() == null);
    }

    /** The texts of every row of the list, in order. */
    protected static List<List<String>> rowTexts(ListView list) {
        List<List<String>> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            out.add(texts(adapter.getView(i, null, list)));
        return out;
    }

    protected static void tap(ListView list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        idle(100);
    }

    /** Scrolls to the last row, as a user pulls for the next page. */
    protected static void scrollToEnd(XListView list) {
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
