/*
 * Covers the local sale report and the pending truck sheet report over ten days. Local sale is
 * opened directly rather than through open(). Both reports are also checked for the later pages
 * they load once addSocieties has added ten copies of society 1001's records.
 */
package com.Renvenix.MuApp.reports;

import android.widget.ListView;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.frg.Frg_SocietyWiseLocalSale;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Local sale and pending truck sheet reports. */
public class LocalSaleTruckSheetTest extends ReportsTestBase {
    ListView list;

    /** Local sale is in the other flavour's drawer: opened the way menuClick opens it. */
    private void localSale() {
        enter("9876543210");
        main.selectedMenuId = Menus.SocietyWiseLocalSale.getId();
        main.setMenuSelected(main.selectedMenuId);
        main.openPage(new Frg_SocietyWiseLocalSale(), Menus.SocietyWiseLocalSale.getName(), 1, 2);
        idle(100);
        // open() is bypassed, so filter is picked up by hand before society() and go() use it.
        filter = top();
        society("All");
        select(R.id.spFromShift, 1);
        go();
        list = main.findViewById(R.id.listview);
    }

    private void truckSheets() {
        open(Menus.SocietyWisePendingTrucksheet);
        society("All");
        date(R.id.lvFromDateClick, today().minusDays(10));
        go();
        list = main.findViewById(R.id.listview);
    }

    private static String day(int daysAgo) {
        return today().minusDays(daysAgo).format(FilterDialogTest.SHOWN);
    }

    @Test
    public void localSaleShowsCustomersQuantityShareAndAmountByAnimal() {
        localSale();
        assertEquals(day(0) + " Morning", page().getHeaderTitle());
        // One row per society, with customers, quantity, share and amount for C and then for B.
        assertEquals(Arrays.asList(
                Arrays.asList("1001-Alindra Dudh Mandli", "C", "2", "10", "21.46", "540.00", "B", "1", "5", "20.83", "340.00"),
                Arrays.asList("1002-Chaklasi Dudh Mandli", "C", "1", "2.5", "21.55", "135.00", "B", "1", "1.5", "16.67", "102.00")),
                rows(list));
    }

    @Test
    public void localSaleScrollsToTheSocietiesAfterTheLastOne() throws Exception {
        // The ten added societies get copies of both collections and local sales, giving 2 + 10 =
        // 12 rows. They follow the two seeded rows, so index 10 is Added Society 9.
        addSocieties(10, "Collections", "LocalSales");
        localSale();
        assertEquals(10, list.getAdapter().getCount());
        scrollToEnd(list);
        List<List<String>> rows = rows(list);
        assertEquals(12, rows.size());
        assertEquals("1019-Added Society 9", rows.get(10).get(0));
    }

    @Test
    public void truckSheetsListThePendingShiftsOfTheDates() {
        truckSheets();
        // The header shows the date range, from the chosen ten days ago to today.
        assertEquals(day(10) + " to " + day(0), page().getHeaderTitle());
        List<List<String>> rows = rows(list);
        // Eight pending shifts, numbered in the first column.
        assertEquals(8, rows.size());
        assertEquals(Arrays.asList("1", "1001-Alindra Dudh Mandli", "Nadiad", day(3), "Morning"), rows.get(0));
        assertEquals(Arrays.asList("6", "1003-Mahudha Dudh Mandli", "Mahudha", day(2), "Evening"), rows.get(5));
        assertEquals(Arrays.asList("8", "1004-Vaso Dudh Mandli", "Matar", day(1), "Morning"), rows.get(7));
    }

    @Test
    public void truckSheetsScrollToTheNextPage() throws Exception {
        // The added societies get copies of 1001's truck sheets, which makes more than one page.
        addSocieties(10, "TruckSheets");
        truckSheets();
        assertEquals(10, list.getAdapter().getCount());
        // The failed page's alert is dismissed and the retried page fills the list to 20.
        // Numbering carries on at 11 across pages.
        failOnce("GetTruckSheetPendingReport");
        scrollToEnd(list);
        top().dismiss();
        scrollToEnd(list);
        List<List<String>> rows = rows(list);
        assertEquals(20, rows.size());
        assertEquals(Arrays.asList("11", "1011-Added Society 1", "Nadiad", day(0), "Morning"), rows.get(10));
    }
}
