/*
 * Checks the society-wise milk collection summary. Each row shows a society's first and last entry
 * times and, per animal, count, quantity, fat and amount. Also covered are mix milk for a second
 * company's user, paging by scroll, and the six-day graph of one animal. load(shift) opens the
 * page for all societies with the given shift position and keeps the list view.
 */
package com.Renvenix.MuApp.reports;

import android.widget.ListView;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.Menus;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Milk collection summary: one row per society with its cow, buffalo and mix milk. */
public class SocietyMilkCollectionTest extends ReportsTestBase {
    ListView list;

    private void load(int shift) {
        open(Menus.SocietyWiseMilkCollection);
        society("All");
        select(R.id.spFromShift, shift);
        go();
        list = main.findViewById(R.id.listview);
    }

    @Test
    public void showsEachSocietysMilkByAnimal() {
        load(1);
        assertEquals(today().format(FilterDialogTest.SHOWN) + " Morning", page().getHeaderTitle());
        List<List<String>> rows = rows(list);
        assertEquals(3, rows.size());
        // Cow quantity 46.6 and amount 1843.99 match the live page's summary for the same society
        // and shift.
        assertEquals(Arrays.asList("1001-Alindra Dudh Mandli", "06:02", "06:35", "C", "7", "46.6", "3.87", "1843.99",
                "B", "5", "24", "6.78", "1412.63"), rows.get(0));
        assertEquals(Arrays.asList("1003-Mahudha Dudh Mandli", "06:31", "06:41", "C", "2", "14.1", "4.01", "573.38",
                "B", "1", "6", "7.00", "363.00"), rows.get(2));
    }

    @Test
    public void mixMilkIsShownForDpuCompanies() {
        // User 9876543212 is signed in instead. Their societies start at 2001 and show M rows
        // where B would be.
        enter("9876543212");
        load(0);
        assertEquals(Arrays.asList("2001-Kadi Dudh Mandli", "06:05", "06:23", "C", "1", "6.2", "4.10", "256.06",
                "M", "3", "25.9", "5.25", "1227.50"), rows(list).get(0));
    }

    @Test
    public void scrollingLoadsTheSocietiesAfterTheLastOne() throws Exception {
        // The three seeded rows plus 10 added make 13. The first page holds 10 and one scroll adds
        // 3, ending at 1020.
        addSocieties(10, "Collections");
        load(0);
        assertEquals(10, list.getAdapter().getCount());
        scrollToEnd(list);
        List<List<String>> rows = rows(list);
        assertEquals(13, rows.size());
        assertEquals("1018-Added Society 8", rows.get(10).get(0));
        assertEquals("1020-Added Society 10", rows.get(12).get(0));
    }

    @Test
    public void graphShowsTheSocietysSixDaysOfOneAnimal() {
        load(1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_imgSymbolGraphCow).performClick();
        settle();
        assertEquals(Arrays.asList("1001", "- Alindra Dudh Mandli", "Cow"), texts(top().getWindow().getDecorView()).subList(0, 3));
        List<Float> qty = new ArrayList<>();
        for (Entry e : ((LineChart) top().findViewById(R.id.lineChart)).getData().getDataSets().get(0).getYVals())
            qty.add(e.getVal());
        // The last point, 46.6, is today's cow quantity from row 0. The first five points are
        // earlier days.
        assertEquals(Arrays.asList(8.6f, 8.4f, 8.2f, 8.0f, 7.8f, 46.6f), qty);
    }
}
