package com.Renvenix.MuApp.service;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.Renvenix.MuApp.Act_Main;
import com.Renvenix.MuApp.AppTestBase;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.utils.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/**
 * Helpers of the ticket, notification and service-call tests.
 */
abstract class ServiceAreaBase extends AppTestBase {
    protected Act_Main main;

    /** Signs in, then starts the main screen as a tapped push of that type does. */
    protected void openFromPush(int type) {
        signIn("9876543210");
        PreferenceHelper.putBoolean("PREF_isAppKillBySystem", false); // as the splash screen does when a push is tapped
        Intent push = new Intent(RuntimeEnvironment.getApplication(), Act_Main.class)
                .putExtra("EXTRA_KEY_OPEN_NPTIFICATION", true).putExtra("EXTRA_KEY_NOTIFICATION_TYPE", type);
        main = Robolectric.buildActivity(Act_Main.class, push).setup().get();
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

    protected static void tap(ListView list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        idle(100);
    }
}
