/*
 * Drives the unregistered-farmers page inside a signed-in Act_Main against the test server and
 * checks what it shows and what it sends back. open places the page the way the menu does, and
 * quiet then waits until the network library's list of running requests is empty, so each
 * assertion sees settled data. The tests check the totals, the paged list and its status and
 * society filters, then a farmer's details activity with its approve and reject confirmations.
 * After each decision they read the farmer's MUStatus from the server, and the list is reloaded
 * when Act_Main is resumed.
 */
package com.Renvenix.MuApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.frg.Frg_UnregisteredFarmers;
import com.Renvenix.MuApp.widget.XListView;

import com.androidnetworking.common.ANRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Unregistered farmers' approval (the other flavour's menu, opened through Act_Main.openPage as
 * menuClick does): totals, the paged and filtered list, a farmer's details, approval and rejection.
 */
public class UnregisteredFarmersTest extends AppTestBase {
    private Act_Main main;

    @Before
    public void signedIn() {
        main = signIn("9876543210");
    }

    @Test
    public void totalsAndListPageByPageWithStatusAndSocietyFilters() throws Exception {
        View page = open().getView();
        // The three totals add up to 3 + 2 + 8 = 13, which is the list length reached once every
        // page is loaded, while the first page holds 10 rows.
        assertEquals(Arrays.asList("3", "2", "8"), Arrays.asList(text(page, R.id.tv_approved), text(page, R.id.tv_rejected), text(page, R.id.tv_pending)));
        XListView list = page.findViewById(R.id.lvUnRegisterFarmers);
        assertEquals(Arrays.asList("Bharat Solanki|APPROVED|PENDING", "Kanta Parmar|APPROVED|APPROVED", "Mahesh Rathod|APPROVED|REJECTED",
                "Ila Vaghela|PENDING|PENDING", "Nilesh Chauhan|REJECTED|PENDING", "Daxa Makwana|APPROVED|PENDING",
                "Ramanbhai Thakor|APPROVED|APPROVED", "Jignesh Bariya|APPROVED|PENDING", "Savita Solanki|PENDING|PENDING",
                "Arvind Zala|APPROVED|PENDING"), rows(list));

        // The next list request fails, so the first scroll opens a dialog instead of adding rows;
        // dismissing it and scrolling again retries and loads the last 3 rows, giving 13.
        failOnce("GetUnRegisterFarmerList");
        scrollToEnd(list);
        dialog().dismiss();
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 13);
        assertEquals("Manjula Dabhi|APPROVED|REJECTED", rows(list).get(12));
        // A scroll past the last page adds nothing and shows the capitalised "No More Data
        // Available" toast, unlike the lowercase toast for an empty filtered result.
        scrollToEnd(list);
        assertEquals("No More Data Available", ShadowToast.getTextOfLatestToast());
        assertEquals(13, list.getCount());

        // The 8 pending rows match the pending total and fit on one page, so a further scroll
        // leaves the count at 8.
        filter(R.id.rb_pending);
        waitFor(() -> list.getCount() == 8);
        assertTrue(rows(list).stream().allMatch(r -> r.endsWith("|PENDING")));
        scrollToEnd(list);
        assertEquals(8, list.getCount());

        // The society choice applies together with the pending filter, leaving only one row;
        // switching to rejected for that society leaves none.
        pickSociety(page, "1003-Mahudha Dudh Mandli");
        waitFor(() -> list.getCount() == 1);
        assertEquals(Arrays.asList("Arvind Zala|APPROVED|PENDING"), rows(list));
        filter(R.id.rb_rejected);
        waitFor(() -> "No more data available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getCount());
    }

    @Test
    public void aReloadWithNoRowsEmptiesTheList() throws Exception {
        Frg_UnregisteredFarmers page = open();
        XListView list = page.getView().findViewById(R.id.lvUnRegisterFarmers);
        assertEquals(10, list.getCount());
        // Returns a count of 0 with an empty Data array, so the reload must clear the rows it
        // showed before rather than keep them.
        server.api("GetUnRegisterFarmerList", call -> new JSONObject().put("count", 0).put("Data", new JSONArray()));
        page.onResume();
        quiet();
        assertEquals(0, list.getCount());
    }

    @Test
    public void aRowOpensTheFarmerWhoseApprovalTheListThenFollows() {
        View page = open().getView();
        ListView list = page.findViewById(R.id.lvUnRegisterFarmers);
        // Row 0 is farmer 501; the click starts the details activity, which is built from the
        // intent that Act_Main started.
        list.performItemClick(null, 0, 0);
        UnregisteredFarmerDetailsActivity detail = details(nextStarted(main));
        // The list's screen goes to the background while the details show.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");

        assertEquals("Bharat Solanki", text(detail.getWindow().getDecorView(), R.id.toolTitle));
        assertEquals(Arrays.asList("Bharat Solanki", "42", "Male", "9898001501", "Alindra, Ta. Nadiad", "Alindra Dudh Mandli", "APPROVED"),
                Arrays.asList(detail.txtName.getText().toString(), detail.txtAge.getText().toString(), detail.txtGender.getText().toString(),
                        detail.txtNumber.getText().toString(), detail.txtAddress.getText().toString(), detail.txtSociety.getText().toString(),
                        detail.txtVDCSStatus.getText().toString()));
        assertEquals(Arrays.asList("Survey No. 112/3", "Gujarat Kheda Nadiad Alindra 387310"), values(detail.rvLand));
        // Land details show first and the crop section is hidden; tapping tv_fruit swaps the two.
        assertEquals(View.GONE, detail.lin_vegies_details.getVisibility());
        detail.tv_fruit.performClick();
        idle(100);
        assertEquals(View.GONE, detail.lin_land_details.getVisibility());
        assertEquals(Arrays.asList("Vegetable", "Potato", "2.5", "Fruit", "Banana", "1.0"), values(detail.recycleritems));

        assertEquals(View.VISIBLE, detail.llBottom.getVisibility());
        detail.tv_approve.performClick();
        // Confirming the approval changes farmer 501's MUStatus from 1 to 2, the value the list
        // shows as APPROVED.
        confirm("Do you want to approve this Farmer?", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("Record updated successfully"));
        dialog().findViewById(R.id.btnOk).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(2, server.find("UnRegisteredFarmers", "UnRegisteredFarmerId", 501).optInt("MUStatus"));

        // Back on the list: it reloads on resume.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        // One farmer moves from pending to approved: approved 3 becomes 4 and pending 8 becomes 7.
        waitFor(() -> "4".equals(text(page, R.id.tv_approved)));
        assertEquals("7", text(page, R.id.tv_pending));
        waitFor(() -> "Bharat Solanki|APPROVED|APPROVED".equals(rows((XListView) list).get(0)));
    }

    @Test
    public void theApproveBarFollowsBothStatusesAndRejectAsksFirst() {
        // VDCS rejected, VDCS pending with MU pending, both approved: nothing to decide.
        assertEquals(View.GONE, details(farmer(505, "Nilesh Chauhan", 1)).llBottom.getVisibility());
        // The farmer's VDCS status is still pending, so the bar stays hidden, and the latest toast
        // at this point reads "No more data available".
        UnregisteredFarmerDetailsActivity pending = details(farmer(509, "Savita Solanki", 1));
        assertEquals(View.GONE, pending.llBottom.getVisibility());
        assertEquals("No more data available", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, details(farmer(502, "Kanta Parmar", 2)).llBottom.getVisibility());

        // Rejected by the union after the society's approval: it can still be decided.
        UnregisteredFarmerDetailsActivity first = details(farmer(508, "Jignesh Bariya", 1));
        // A second page for the same farmer is opened before any decision, so that it can later
        // send a decision that is already out of date.
        UnregisteredFarmerDetailsActivity second = details(farmer(508, "Jignesh Bariya", 1));
        assertEquals(View.VISIBLE, first.llBottom.getVisibility());
        first.tv_reject.performClick();
        // The negative button only cancels, so MUStatus stays 1; the positive button below sets it
        // to 3.
        confirm("Do you want to reject this Farmer?", DialogInterface.BUTTON_NEGATIVE);
        idle(500);
        assertEquals(1, server.find("UnRegisteredFarmers", "UnRegisteredFarmerId", 508).optInt("MUStatus"));
        first.tv_reject.performClick();
        confirm("Do you want to reject this Farmer?", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("Record updated successfully"));
        assertEquals(3, server.find("UnRegisteredFarmers", "UnRegisteredFarmerId", 508).optInt("MUStatus"));
        dialog().findViewById(R.id.btnOk).performClick();

        // The same decision again, from a page opened before it: nothing changes on the server.
        second.tv_reject.performClick();
        confirm("Do you want to reject this Farmer?", DialogInterface.BUTTON_POSITIVE);
        // The server refuses the repeated rejection and the page shows its generic error, yet
        // pressing OK still finishes the activity.
        waitFor(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("There is something went wrong, Please try again."));
        dialog().findViewById(R.id.btnOk).performClick();
        assertTrue(second.isFinishing());
    }

    //region helpers

    /** Opens the page the way menuClick does for its menu entry. */
    private Frg_UnregisteredFarmers open() {
        // The menu id and its highlight are set before openPage, as menuClick does, so the
        // activity's menu state matches the shown page.
        main.selectedMenuId = Menus.UnregisteredFarmers.getId();
        main.setMenuSelected(main.selectedMenuId);
        main.openPage(new Frg_UnregisteredFarmers(), Menus.UnregisteredFarmers.getName(), 2, 2);
        // Reads the page back from Act_Main so the test holds the fragment instance that is
        // actually attached.
        Frg_UnregisteredFarmers page = (Frg_UnregisteredFarmers) main.getCurFargment();
        quiet();
        return page;
    }

    /** Waits until no request is in flight (the page sends its totals and list from both onCreateView and onResume). */
    private static void quiet() {
        try {
            // RUNNING is a static list on ANRequest, read through reflection because it is not
            // public.
            Field field = ANRequest.class.getDeclaredField("RUNNING");
            field.setAccessible(true);
            List<?> running = (List<?>) field.get(null);
            // The short idle runs first so that an empty list, read before the page has sent
            // anything, does not end the wait too early.
            idle(100);
            waitFor(() -> {
                // Locks the list because network threads add and remove requests while the test
                // polls it.
                synchronized (running) {
                    return running.isEmpty();
                }
            });
        } catch (ReflectiveOperationException e) {
            // A reflection failure is turned into a test failure rather than being ignored.
            throw new AssertionError(e);
        }
    }

    /** The intent the list sends for a row. */
    private Intent farmer(int id, String name, int muStatus) {
        // Uses the same extra keys as the list, so a details page can be opened for any farmer and
        // MU status without tapping a row.
        return new Intent(main, UnregisteredFarmerDetailsActivity.class).putExtra("KEY_UNREGISTER_FARMER_ID", id)
                .putExtra("KEY_UNREGISTER_FARMER_NAME", name).putExtra("KEY_UNREGISTER_FARMER_MU_STATUS", muStatus);
    }

    private static UnregisteredFarmerDetailsActivity details(Intent intent) {
        UnregisteredFarmerDetailsActivity detail = Robolectric.buildActivity(UnregisteredFarmerDetailsActivity.class, intent).setup().get();
        // Name text appears only after the details request has answered, so returning any earlier
        // would read empty fields.
        waitFor(() -> detail.txtName.getText().length() > 0);
        return detail;
    }

    private static void confirm(String question, int button) {
        AlertDialog ask = (AlertDialog) dialog();
        // The first text in the dialog is its question, which checks that the right confirmation
        // is open before its button is pressed.
        assertEquals(question, texts(ask.getWindow().getDecorView()).get(0));
        ask.getButton(button).performClick();
        idle(100);
    }

    private void filter(int status) {
        // The filter dialog opens from Act_Main's action bar item; the chosen radio button applies
        // only once Go is pressed.
        shadowOf(main).clickMenuItem(R.id.action_filter);
        dialog().findViewById(status).performClick();
        dialog().findViewById(R.id.rlDialogGo).performClick();
        idle(100);
    }

    private static void pickSociety(View page, String name) {
        page.findViewById(R.id.tvSociety).performClick();
        idle(200);
        ListView list = dialog().findViewById(R.id.lvFiletr);
        // Clicks every entry whose text equals the name; if none matches, nothing is clicked and
        // the caller's wait fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(list.getAdapter().getItem(i)))
                list.performItemClick(null, i, 0);
    }

    /** Each row as "name|VDCS status|MU status". */
    private static List<String> rows(XListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh with a null convertView, so rows outside the visible area
            // are read too.
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.tvUnRegFarmerName) + "|" + text(row, R.id.tvVDCSStatus) + "|" + text(row, R.id.tvMUStatus));
        }
        return out;
    }

    /** The texts a recycler view's rows show, labels left out. */
    private static List<String> values(androidx.recyclerview.widget.RecyclerView list) {
        // Measuring and laying out at 480 by 800 makes the RecyclerView create its child rows,
        // which it does not do before layout; only rows fitting that height are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> out = new ArrayList<>();
        // Ids are tried in a fixed order and missing ones are skipped, so a crop row gives
        // category, item and quantity in that order, for example Vegetable, Potato, 2.5.
        for (int i = 0; i < list.getChildCount(); i++)
            for (int id : new int[]{R.id.txtLandValue, R.id.txtAddressValue, R.id.txtCategoryName, R.id.txtItemName, R.id.txtQty})
                if (list.getChildAt(i).findViewById(id) != null)
                    out.add(text(list.getChildAt(i), id));
        return out;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    //endregion
}
