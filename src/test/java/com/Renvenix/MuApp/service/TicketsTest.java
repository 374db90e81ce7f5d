/*
 * Drives the ticket screens against the test server: the two tabs of the ticket list opened from
 * the drawer or a push, paging through them, an in-place search, and the detail page whose fields
 * depend on the ticket type and whose submit updates the ticket on the server. Detail checks read
 * views inside the current fragment's view, and openTicket waits until that page shows the
 * expected ticket number and its edit card before anything is read. Submits are proved by reading
 * the ticket back with server.find, and a new ticket is added to the server directly before a
 * refresh broadcast.
 */
package com.Renvenix.MuApp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.frg.Frg_Ticket_Detail;
import com.Renvenix.MuApp.frg.Frg_Ticket_List;
import com.Renvenix.MuApp.widget.XListView;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

public class TicketsTest extends ServiceAreaBase {

    /**
     * Opens the list from the drawer; the first tab of the signed-in user holds 5 tickets.
     */
    private XListView openMyTickets() {
        main = signIn("9876543210");
        drawer(Menus.Ticket);
        XListView list = view(R.id.lvTicket);
        rows(list, 5);
        return list;
    }

    /**
     * Lookups go through the current fragment's view, so the helpers below read that page rather
     * than the whole activity.
     */
    private View page() {
        return main.getCurFargment().getView();
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return page().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void openTicket(XListView list, int pos, String number) {
        tap(list, pos);
        waitFor(() -> main.getCurFargment() instanceof Frg_Ticket_Detail && page() != null
                && text(R.id.tvTicketNo).equals(number) && shown(R.id.cardEditTicket));
    }

    /**
     * Formats the date of now minus the given minutes at UTC+05:30 as dd-MM-yyyy; 45 gives today's
     * date except in the first 45 minutes after midnight there, and 2 * 1440 gives the date two
     * days back.
     */
    private static String daysAgo(long minutes) {
        return LocalDateTime.now(ZoneOffset.ofHoursMinutes(5, 30)).minusMinutes(minutes).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    @Test
    public void drawerShowsMyTicketsAndAllTabPagesThroughTheCompany() throws Exception {
        XListView list = openMyTickets();
        // A row gives number, age, text, then a label and value pair for the farmer and for the
        // society.
        assertEquals(Arrays.asList("TK0001", "45 Mins Ago", "No milk from the farmer for the last three shifts.",
                "Farmer", "0012-Kantibhai Patel", "Society", "1001-Alindra Dudh Mandli"), rows(list).get(0));
        // TK0008 is a society ticket with no farmer pair, so its view yields five texts, and its
        // icon is the society last-seven-days one.
        View societyRow = list.getAdapter().getView(3, null, list);
        assertEquals(Arrays.asList("TK0008", "6 Days Ago", "The society's milk varies from its last seven days.", "Society",
                "1001-Alindra Dudh Mandli"), texts(societyRow));
        assertEquals(R.drawable.tk_soci_last_seven_days, shadowOf(societyRow.findViewById(R.id.ticketIcon).getBackground()).getCreatedFromResId());

        ((TabLayout) view(R.id.tabLayout)).getTabAt(1).select();
        // Tab 1 lists 12 tickets, in pages of 10 and 2.
        rows(list, 10);
        assertEquals("TK0003", rows(list).get(2).get(0));
        // Armed after page one; the first scroll meets the failure and the second asks for page
        // two again.
        failOnce("GetAllTickets");
        scrollToEnd(list);
        scrollToEnd(list);
        rows(list, 12);
        assertEquals("TK0012", rows(list).get(11).get(0));
        scrollToEnd(list);
        assertEquals("No More Data Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPullAfterAnOfflinePullAsksForTheNextPageAgain() {
        XListView list = openMyTickets();
        ((TabLayout) view(R.id.tabLayout)).getTabAt(1).select();
        rows(list, 10);
        ConnectivityManager network = main.getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be put back after going offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        scrollToEnd(list);
        // With no active network the scroll must toast the internet error.
        assertEquals(main.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(online);
        // Back online, the next scroll still brings rows 11 and 12, so the offline attempt did not
        // use up the next page.
        scrollToEnd(list);
        rows(list, 12);
    }

    @Test
    public void searchFiltersByTicketFarmerOrSocietyAndOpensTheTicketTapped() {
        XListView list = openMyTickets();
        MenuItem search = main.headerMenu.findItem(R.id.action_search);
        assertTrue(search.isVisible());
        main.onOptionsItemSelected(search);
        assertEquals(View.VISIBLE, view(R.id.search_bar).getVisibility());

        // Counts are checked right after setText with no wait, so the filtering must be done by
        // the time setText returns.
        EditText input = view(R.id.edtInputField);
        // Lowercase tk0008 finds TK0008, hiraben finds TK0004 and Chaklasi finds two tickets.
        input.setText("tk0008");
        assertEquals(1, list.getAdapter().getCount());
        input.setText("hiraben");
        assertEquals("TK0004", rows(list).get(0).get(0));
        input.setText("Chaklasi");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("TK0011", rows(list).get(1).get(0));
        // Row 1 of the filtered list opens TK0011, so taps use positions in the filtered rows.
        openTicket(list, 1, "TK0011");
    }

    @Test
    public void detailShowsTheMissingShiftsTicketAndSubmitClosesIt() throws Exception {
        XListView list = openMyTickets();
        openTicket(list, 0, "TK0001");
        // Created 45 minutes ago, last milk two days ago, both formatted as daysAgo gives.
        assertEquals(daysAgo(45), text(R.id.tvDateValue));
        assertEquals("0012-Kantibhai Patel", text(R.id.tvFarmerName));
        assertEquals("1001-Alindra Dudh Mandli", text(R.id.tvSocietyName));
        assertEquals(daysAgo(2 * 1440), text(R.id.tvlastDateValue));
        assertEquals("Evening", text(R.id.tvlastShiftValue));
        assertFalse(shown(R.id.diffrencesContainer));
        Spinner assignee = page().findViewById(R.id.spnAssignee), reason = page().findViewById(R.id.spnReason),
                status = page().findViewById(R.id.spnStatus);
        // The assignee comes preset, the reason unset and the status Open.
        assertEquals("Ramesh Patel", assignee.getSelectedItem().toString());
        assertEquals("Select ...", reason.getSelectedItem().toString());
        assertEquals("Open", status.getSelectedItem().toString());

        // Status position 1 is read back below as Status 2, and reason position 2 as ReasonCode 2.
        status.setSelection(1);
        reason.setSelection(2);
        ((EditText) page().findViewById(R.id.edtActionTaken)).setText(" Met the farmer ");
        ((EditText) page().findViewById(R.id.edtRemarks)).setText("Buffalo sold");
        // The action taken has spaces around it and must be stored trimmed.
        page().findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("Ticket - TK0001 has been updated successfully."));
        JSONObject ticket = server.find("Tickets", "TicketId", 1);
        assertEquals(2, ticket.getInt("Status"));
        assertEquals(2, ticket.getInt("ReasonCode"));
        assertEquals("Met the farmer", ticket.getString("ActionTaken"));
        assertEquals("Buffalo sold", ticket.getString("Remarks"));
        // The server then holds one history entry for the ticket.
        assertEquals(1, ticket.getJSONArray("History").length());

        // OK on the success dialog goes back to the ticket list.
        dialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> main.getCurFargment() instanceof Frg_Ticket_List);
    }

    @Test
    public void detailShowsTheFieldsOfItsType() {
        XListView list = openMyTickets();
        // TK0002 shows the farmer and three signed differences but no last-shift block.
        openTicket(list, 1, "TK0002");
        assertEquals("0031-Ramanbhai Solanki", text(R.id.tvFarmerName));
        assertEquals(Arrays.asList("-4.5", "-0.8", "-0.3"), Arrays.asList(text(R.id.tvQtyDiffValue), text(R.id.tvFatDiffValue), text(R.id.tvSNFDiffValue)));
        assertFalse(shown(R.id.lastShiftContainer));

        main.onBackPressed();
        // Waits for the five rows again before the next tap.
        rows(list, 5);
        openTicket(list, 2, "TK0004");
        // TK0004 shows both blocks, with a positive quantity difference of 6.0.
        assertTrue(shown(R.id.farmerContainer) && shown(R.id.diffrencesContainer));
        assertEquals("6.0", text(R.id.tvQtyDiffValue));

        main.onBackPressed();
        rows(list, 5);
        openTicket(list, 3, "TK0008");
        // TK0008 is a society ticket: no farmer block, quantity difference 85.0.
        assertFalse(shown(R.id.farmerContainer));
        assertEquals("85.0", text(R.id.tvQtyDiffValue));
    }

    @Test
    public void submitAsksForTheMissingChoices() throws Exception {
        XListView list = openMyTickets();
        ((TabLayout) view(R.id.tabLayout)).getTabAt(1).select();
        rows(list, 10);
        // TK0006, row 5 of tab 1, has no assignee; submit must ask for the assignee before the
        // reason, one toast per attempt.
        openTicket(list, 5, "TK0006");
        Spinner assignee = page().findViewById(R.id.spnAssignee);
        assertEquals("Select ...", assignee.getSelectedItem().toString());
        View submit = page().findViewById(R.id.btnSubmit);
        submit.performClick();
        assertEquals("Select Assignee.", ShadowToast.getTextOfLatestToast());
        assignee.setSelection(2);
        ((Spinner) page().findViewById(R.id.spnStatus)).setSelection(1);
        submit.performClick();
        assertEquals("Select Reason.", ShadowToast.getTextOfLatestToast());
        ((Spinner) page().findViewById(R.id.spnReason)).setSelection(1);
        ((EditText) page().findViewById(R.id.edtActionTaken)).setText("  ");
        submit.performClick();
        // An action taken of only spaces counts as missing.
        assertEquals("Enter action taken.", ShadowToast.getTextOfLatestToast());
        idle(500);
        assertNull(dialog());
        // Half a second later no dialog is open and ticket 6 has no History, so none of the three
        // attempts reached the server.
        assertFalse(server.find("Tickets", "TicketId", 6).has("History"));
    }

    @Test
    public void pushOfATicketOpensMyTicketsAndItsRefreshShowsTheNewOne() throws Exception {
        // A push of type 5 lands on the ticket list.
        openFromPush(5);
        assertTrue(main.getCurFargment() instanceof Frg_Ticket_List);
        XListView list = view(R.id.lvTicket);
        rows(list, 5);

        synchronized (server) {
            // A copy of ticket 2 under id 15 and number TK0015, unread and 1 minute old, so it
            // shows for this user and sorts first.
            server.list("Tickets").put(new JSONObject(server.find("Tickets", "TicketId", 2).toString())
                    .put("TicketId", 15).put("TicketNumber", "TK0015").put("MinutesAgo", 1).put("IsRead", false));
        }
        // The ticket refresh broadcast makes the open list reload, to 6 rows with TK0015 on top.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.Renvenix.MuApp.ACTION_NOTI_REFRESH_TICKET_LIST").addCategory(Intent.CATEGORY_DEFAULT));
        rows(list, 6);
        assertEquals(Arrays.asList("TK0015", "1 Mins Ago"), rows(list).get(0).subList(0, 2));
    }
}
