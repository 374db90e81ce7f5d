/*
 * Drives the service-call screens against the test server: a dashboard of call counts, lists of
 * pending or resolved calls opened from those counts, priority buttons, a keyword filter dialog
 * and a detail page of label and value rows. Most tests open the dashboard, wait for its total of
 * 15, then go down to a list and maybe a detail, and the helpers assume that order. Failures and
 * odd reply shapes are set on the server before the action that meets them.
 */
package com.Renvenix.MuApp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.frg.BaseFragment;
import com.Renvenix.MuApp.frg.Frg_Service_Call_Detail;
import com.Renvenix.MuApp.frg.Frg_Service_Calls;
import com.Renvenix.MuApp.frg.Frg_Service_Calls_List;
import com.Renvenix.MuApp.widget.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class ServiceCallsTest extends ServiceAreaBase {

    /** Opens the service-call page the way the drawer's Service Calls entry does in the other flavour. */
    private void openDashboard() {
        main = signIn("9876543210");
        main.openPage(Frg_Service_Calls.getInstanse(null), Menus.ServiceCalls.getName(), 2, 0);
        // The wait on the text 15, not just the view, makes sure the count reply has been shown
        // before a test reads the other counts.
        waitFor(() -> view(R.id.txtServiceTotalCallsCount) != null && text(R.id.txtServiceTotalCallsCount).equals("15"));
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Either a count or its label can be passed; both are tapped the same way, and the caller
     * gives the row count of the first page it expects.
     */
    private XListView openList(int countId, int rows) {
        view(countId).performClick();
        waitFor(() -> main.getCurFargment() instanceof Frg_Service_Calls_List && view(R.id.listSCList) != null);
        XListView list = view(R.id.listSCList);
        rows(list, rows);
        return list;
    }

    /**
     * Returns the detail as label and value rows; the asserts show each label with a trailing
     * space.
     */
    private List<List<String>> openDetail(XListView list, int pos) {
        tap(list, pos);
        waitFor(() -> main.getCurFargment() instanceof Frg_Service_Call_Detail && main.getCurFargment().getView() != null);
        return rows(main.getCurFargment().getView().findViewById(R.id.listSCDetailList));
    }

    /**
     * Uses the header's filter action, which must be visible on the list page, and the input
     * dialog it opens; Go sends the keyword.
     */
    private void filter(String keyword) {
        MenuItem filter = main.headerMenu.findItem(R.id.action_filter);
        assertTrue(filter.isVisible());
        main.onOptionsItemSelected(filter);
        assertEquals("Search", ((TextView) dialog().findViewById(R.id.txtInputFieldTitle)).getText().toString());
        ((EditText) dialog().findViewById(R.id.edtInputField)).setText(keyword);
        dialog().findViewById(R.id.rlDialogGo).performClick();
    }

    @Test
    public void dashboardCountsTheFinancialYearsCalls() {
        openDashboard();
        // The total of 15 is these 12 pending plus 3 resolved.
        assertEquals(Arrays.asList("12", "3"), Arrays.asList(text(R.id.txtServicePendingCallsCount), text(R.id.txtServiceResolvedCallsCount)));
        BaseFragment dashboard = main.getCurFargment();
        // Tapping the total must open nothing: half a second later the same dashboard fragment is
        // still current.
        view(R.id.txtServiceTotalCalls).performClick();
        idle(500);
        assertSame(dashboard, main.getCurFargment());
    }

    @Test
    public void pendingListPagesAndARowOpensItsDetail() {
        openDashboard();
        XListView list = openList(R.id.txtServicePendingCalls, 10);
        assertEquals(main.getString(R.string.sc_pending_call), main.getHeader());
        // A row shows call number, society code and name, taluka and assignee.
        assertEquals(Arrays.asList("SC2401", "1001-Alindra Dudh Mandli", "Taluka : Nadiad", "Assignee : Vijay Shah"), rows(list).get(0));
        // The red background of SC2401 is the resource the High filter indicator uses below, where
        // SC2401 is among the High calls.
        assertEquals(R.drawable.crm_call_red, shadowOf(list.getAdapter().getView(0, null, list).findViewById(R.id.txtSCCallNo).getBackground()).getCreatedFromResId());
        // The 12 pending calls come as pages of 10 and 2, then the end toast.
        scrollToEnd(list);
        rows(list, 12);
        assertEquals("SC2412", rows(list).get(11).get(0));
        scrollToEnd(list);
        assertEquals("No More Data Available", ShadowToast.getTextOfLatestToast());

        // Row 3 is SC2404; a pending call's detail has 14 rows, with the status at index 12.
        List<List<String>> detail = openDetail(list, 3);
        assertEquals(14, detail.size());
        assertEquals(Arrays.asList("Service Call No ", "SC2404"), detail.get(0));
        assertEquals(Arrays.asList("Address ", "Vaso, Ta. Matar, Dist. Kheda"), detail.get(4));
        assertEquals(Arrays.asList("Call Status ", "PENDING"), detail.get(12));
    }

    @Test
    public void priorityButtonsReloadWithThatPriority() {
        openDashboard();
        XListView list = openList(R.id.txtServicePendingCallsCount, 10);
        // High keeps 3 of the 12 pending calls and Urgent 2; All goes back to a first page of 10.
        view(R.id.btnHigh).performClick();
        rows(list, 3);
        assertEquals(Arrays.asList("SC2401", "SC2405", "SC2411"), Arrays.asList(rows(list).get(0).get(0), rows(list).get(1).get(0), rows(list).get(2).get(0)));
        assertEquals(R.drawable.crm_call_red, shadowOf(view(R.id.filterIndicatior).getBackground()).getCreatedFromResId());
        view(R.id.btnUrgent).performClick();
        rows(list, 2);
        view(R.id.btnAll).performClick();
        rows(list, 10);
    }

    @Test
    public void aLatePageOfTheOldPriorityIsDroppedAndAFailedPageIsAskedAgain() throws Exception {
        openDashboard();
        XListView list = openList(R.id.txtServicePendingCalls, 10);
        // A pull starts a reload of all priorities and High is pressed before its reply; after a
        // short idle only the 3 High calls may show, so the late reply of the old priority must be
        // dropped.
        pull(list);
        view(R.id.btnHigh).performClick();
        rows(list, 3);
        idle(100);
        assertEquals(Arrays.asList("SC2401", "SC2405", "SC2411"), Arrays.asList(rows(list).get(0).get(0), rows(list).get(1).get(0), rows(list).get(2).get(0)));

        view(R.id.btnAll).performClick();
        rows(list, 10);
        // Armed after page one on the list endpoint; the first scroll raises the Server busy
        // alert, dismissed because rows() waits for no dialog, and the second scroll asks for page
        // two again.
        failOnce("CRMCallsDetails.aspx");
        scrollToEnd(list);
        assertEquals("Server busy.", alertMessage());
        dialog().dismiss();
        scrollToEnd(list);
        rows(list, 12);
    }

    @Test
    public void aReplyWithoutItsResultListIsReported() {
        // The dashboard endpoint answers an empty JSON object, with no result list, and the page
        // must show the general error alert.
        server.crm("CRMCallInfo.aspx", call -> new JSONObject());
        main = signIn("9876543210");
        main.openPage(Frg_Service_Calls.getInstanse(null), Menus.ServiceCalls.getName(), 2, 0);
        assertEquals("There is something went wrong, Please try again.", alertMessage());
    }

    @Test
    public void filterSearchesByKeywordAndAnEmptyResultIsReported() {
        openDashboard();
        XListView list = openList(R.id.txtServicePendingCalls, 10);
        // The keyword is given in lowercase and must match 3 calls.
        filter("vaso");
        rows(list, 3);
        assertEquals("SC2408", rows(list).get(1).get(0));

        // A keyword with no match ends in a dialog with the no-data message.
        filter("Jamnagar");
        waitFor(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("Problem in getting data for this user."));
    }

    @Test
    public void resolvedCallDetailShowsDefectSolutionAndRemark() {
        openDashboard();
        // The 3 resolved calls; a resolved detail has at least 17 rows, with defect, solution and
        // remark at indexes 14 to 16.
        XListView list = openList(R.id.txtServiceResolvedCallsCount, 3);
        List<List<String>> detail = openDetail(list, 0);
        assertEquals(Arrays.asList(Arrays.asList("Defect ", "Blown fuse"), Arrays.asList("Solution ", "Fuse and power cord replaced"),
                Arrays.asList("Remark ", "Advised a voltage stabiliser.")), detail.subList(14, 17));
    }
}
