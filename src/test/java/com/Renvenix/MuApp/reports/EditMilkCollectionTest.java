/*
 * Checks the society-wise edited milk collection report. It covers the rows shown for society
 * 1001, paging with a failed page and then an empty reply, and opening the page straight from a
 * FilterData bundle without the dialog. Each row pairs the old and new value of every field, so
 * the amount columns can be checked against quantity times rate.
 */
package com.Renvenix.MuApp.reports;

import android.os.Bundle;
import android.widget.ListView;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.FilterData;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.frg.Frg_SocietyWiseEditMilkCollection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Edited milk collection: each edited entry with its old and new values. */
public class EditMilkCollectionTest extends ReportsTestBase {

    @Test
    public void showsTheOldAndNewValuesOfTheSocietysEditedEntries() {
        open(Menus.SocietywiseEditWiseMilkCollection);
        society("1001-Alindra Dudh Mandli");
        go();
        // The header joins the date, the shift letter from the filter and the society.
        assertEquals(today().format(FilterDialogTest.SHOWN) + " A | 1001-Alindra Dudh Mandli", page().getHeaderTitle());
        ListView list = main.findViewById(R.id.listSocietyWiseEditMilkCollection);
        // Figures come in old/new pairs, and each amount equals quantity times rate: 3.5 × 61.25 =
        // 214.375 is shown as 214.38, and 4 × 56.75 = 227.00.
        assertEquals(Arrays.asList(
                Arrays.asList("Kokilaben Parmar", "3.5", "4", "7.1", "6.5", "61.25", "56.75", "214.38", "227.00"),
                Arrays.asList("Manubhai Chauhan", "5.5", "3.8", "6.2", "6.8", "54.50", "59.00", "299.75", "224.20"),
                Arrays.asList("Dineshbhai Patel", "8.4", "9.4", "4.4", "3.0", "42.95", "33.15", "360.78", "311.61"),
                Arrays.asList("Jashodaben Rathod", "4.6", "5", "6.9", "6.9", "59.75", "59.75", "274.85", "298.75")), rows(list));
    }

    @Test
    public void aFailedPageIsAskedAgainAndAnEmptyReplyEmptiesTheList() throws Exception {
        // Each of society 1001's four edits is copied twice, giving 4 × 3 = 12 rows. That needs a
        // second page of 2.
        for (JSONObject edit : server.filter("Edits", "SocietyId", 101))
            for (int i = 0; i < 2; i++)
                server.list("Edits").put(new JSONObject(edit.toString()));
        open(Menus.SocietywiseEditWiseMilkCollection);
        society("1001-Alindra Dudh Mandli");
        go();
        ListView list = main.findViewById(R.id.listSocietyWiseEditMilkCollection);
        assertEquals(10, list.getAdapter().getCount());
        // The failed page shows an alert. After it is dismissed, the same page is asked for again
        // and the list reaches 12.
        failOnce("GetSocietyWiseMilkEdit");
        scrollToEnd(list);
        assertEquals("Message|Server busy.|OK", alert());
        top().dismiss();
        scrollToEnd(list);
        assertEquals(12, list.getAdapter().getCount());

        // From here on, the endpoint answers every call with count 0 and no data.
        server.api("GetSocietyWiseMilkEdit", call -> new JSONObject().put("count", 0).put("data", new JSONArray()));
        shadowOf(main).clickMenuItem(R.id.action_filter);
        idle(10);
        // filter is reassigned to the dialog now on top, so go() presses that dialog's button.
        filter = top();
        go();
        // An empty reply clears the 12 rows already shown instead of keeping them.
        assertEquals(0, list.getCount());
    }

    @Test
    public void opensWithTheDashboardsFilterAndLoadsAtOnce() {
        enter("9876543210");
        // FilterData for society 1002 and today's date, passed under the "FilterData" argument
        // key.
        FilterData edit = new FilterData("102", "1002-Chaklasi Dudh Mandli", 0, 0, 1, 1, 1, 1, 0, 0, "0", 0, "A",
                today().format(FilterDialogTest.SHOWN), "", "", "");
        Bundle bundle = new Bundle();
        bundle.putSerializable("FilterData", edit);
        Frg_SocietyWiseEditMilkCollection page = new Frg_SocietyWiseEditMilkCollection();
        page.setArguments(bundle);
        main.setMenuSelected(Menus.SocietywiseEditWiseMilkCollection.getId());
        main.openPage(page, Menus.SocietywiseEditWiseMilkCollection.getName(), 1, 2);
        idle(10);
        settle();
        // No filter dialog is shown: the page loads from the bundle at once, with shift M in its
        // header.
        assertNull(top());
        assertEquals(today().format(FilterDialogTest.SHOWN) + " M | 1002-Chaklasi Dudh Mandli", page.getHeaderTitle());
        assertEquals(Arrays.asList(Arrays.asList("Somabhai Thakor", "4", "4.4", "3.8", "3.8", "39.05", "39.05", "156.20", "171.82")),
                rows(main.findViewById(R.id.listSocietyWiseEditMilkCollection)));
    }
}
