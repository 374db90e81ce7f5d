/*
 * Drives the notification screens of the main activity against the test server: the list opened
 * from the bell or from a tapped push, the society and ticket detail pages a row opens, paging,
 * read state and refresh broadcasts. Most tests sign in, open the list and wait for its first page
 * of ten rows before acting, and the helpers below rely on that state. Server data is edited
 * directly through server.list and server.find, and a refresh broadcast then makes the open list
 * reload. The fields main and server come from the base classes and are shared by all helpers.
 */
package com.Renvenix.MuApp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.frg.Frg_Notification;
import com.Renvenix.MuApp.frg.Frg_Notification_Detail;
import com.Renvenix.MuApp.frg.Frg_Ticket_Notification_Detail;
import com.Renvenix.MuApp.widget.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class NotificationsTest extends ServiceAreaBase {

    /**
     * Signs in as 9876543210, taps the bell and returns the list once ten rows are in; rows(list,
     * 10) also waits until no dialog is open, so the list comes back with nothing over it.
     */
    private XListView openFromBell() {
        main = signIn("9876543210");
        view(R.id.rlNotification).performClick();
        waitFor(() -> view(R.id.listViewNotification) != null);
        XListView list = view(R.id.listViewNotification);
        rows(list, 10);
        return list;
    }

    /** Starts the main screen as a tapped push of type 0 does. */
    private XListView openFromPush() {
        // The base helper assigns main itself, so here main is not taken from signIn; a push of
        // type 0 must land straight on the notification list.
        openFromPush(0);
        assertTrue(main.getCurFargment() instanceof Frg_Notification);
        XListView list = view(R.id.listViewNotification);
        rows(list, 10);
        return list;
    }

    /** A new notification reaches the server and its push asks the open list to refresh. */
    private void push(String mobile) throws Exception {
        synchronized (server) {
            // Notification 20 is unread and 0 minutes old, so the reloaded list is expected to put
            // it first, as pushRefreshAfterPagingShowsTheFirstPage checks.
            server.list("Notifications").put(new JSONObject().put("NotificationId", 20).put("MobileNo", mobile).put("Type", 0)
                    .put("CompanyId", 1).put("SocietyIds", new JSONArray("[102]")).put("MinutesAgo", 0).put("IsRead", false)
                    .put("Message", "2 societies have been offline since this morning."));
        }
        // The open list is asked to reload by this broadcast, which carries the default category
        // besides the refresh action.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.Renvenix.MuApp.ACTION_NOTI_REFRESH_NOTIFICATION_LIST").addCategory(Intent.CATEGORY_DEFAULT));
    }

    /**
     * Icons are compared by the resource id Robolectric recorded when the drawable was created,
     * since a drawable object cannot be compared with an id.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.notiIcon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Waits for the view as well as the page type, since callers look up views inside the new page
     * right after.
     */
    private void openRow(XListView list, int pos, Class<?> page) {
        tap(list, pos);
        waitFor(() -> page.isInstance(main.getCurFargment()) && main.getCurFargment().getView() != null);
    }

    @Test
    public void bellListsNotificationsWithReadStateAndTimeAgoAndPages() throws Exception {
        XListView list = openFromBell();
        List<List<String>> rows = rows(list);
        // Row 0 is a notification from 30 minutes ago; rows 2 and 4 show the coarser units, hours
        // and days.
        assertEquals(Arrays.asList("2 societies have not uploaded the morning collection.", "30 Mins Ago"), rows.get(0));
        assertEquals("3 Hours Ago", rows.get(2).get(1));
        assertEquals("1 Days Ago", rows.get(4).get(1));
        // Row 0 is unread and row 1 read, told apart here only by the icon resource.
        assertEquals(R.drawable.ic_unread_noti, icon(list.getAdapter().getView(0, null, list)));
        assertEquals(R.drawable.ic_read_noti, icon(list.getAdapter().getView(1, null, list)));

        // Armed after page one, so the second-page request is the one expected to fail; two
        // scrolls are needed, the second asking for that page again, to reach 11 rows.
        failOnce("GetAllNotification");
        scrollToEnd(list);
        scrollToEnd(list);
        rows(list, 11);
        // The eleventh notification is old enough to show a full dd-MM-yyyy HH:mm:ss timestamp
        // instead of an ago text.
        assertTrue(rows(list).get(10).get(1).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        // With all 11 loaded, one more scroll must only toast that there is no more data.
        scrollToEnd(list);
        assertEquals("No More Data Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadNotificationOpensItsSocietiesAndTheBellCountsDown() throws Exception {
        XListView list = openFromBell();
        TextView bell = view(R.id.tvNotiCounter);
        // The bell shows this user's unread count, 2; opening the unread row 0 must bring it to 1.
        assertEquals("2", bell.getText().toString());
        openRow(list, 0, Frg_Notification_Detail.class);
        assertEquals("1", bell.getText().toString());
        XListView societies = view(R.id.lvNotificationDetail);
        rows(societies, 2);
        // Each detail row is a society code, then its name, for the two society ids of
        // notification 1.
        assertEquals(Arrays.asList(Arrays.asList("1001", "Alindra Dudh Mandli"), Arrays.asList("1002", "Chaklasi Dudh Mandli")), rows(societies));
        // Opening the row must also mark notification 1 as read on the server, not only on screen.
        assertTrue(server.find("Notifications", "NotificationId", 1).getBoolean("IsRead"));
    }

    @Test
    public void aFailedPageOfANotificationsSocietiesOrTicketsIsAskedAgain() throws Exception {
        // Notification 1 starts with two society ids and the ticket notification in row 1 with two
        // tickets, so ten more of each make 12 rows: a page of 10, then 2.
        JSONArray societies = server.find("Notifications", "NotificationId", 1).getJSONArray("SocietyIds");
        JSONObject ticket = server.find("Tickets", "TicketId", 1);
        for (int i = 0; i < 10; i++) {
            societies.put(103);
            // Each copy is a new JSONObject parsed from ticket 1's text, so setting MinutesAgo (46
            // to 55) leaves ticket 1 itself unchanged.
            server.list("Tickets").put(new JSONObject(ticket.toString()).put("MinutesAgo", 46 + i));
        }
        XListView list = openFromBell();
        openRow(list, 0, Frg_Notification_Detail.class);
        XListView rows = view(R.id.lvNotificationDetail);
        rows(rows, 10);
        failOnce("GetNotificationDetail");
        scrollToEnd(rows);
        scrollToEnd(rows);
        rows(rows, 12);

        main.onBackPressed();
        // Waits for ten rows again before tapping, so the tap meets a filled list.
        rows(list, 10);
        openRow(list, 1, Frg_Ticket_Notification_Detail.class);
        // Searches only the current page's view, since the notification detail page uses the same
        // list id.
        XListView tickets = main.getCurFargment().getView().findViewById(R.id.lvNotificationDetail);
        rows(tickets, 10);
        failOnce("GetTicketNotificationDetail");
        scrollToEnd(tickets);
        // For the ticket detail the failed page is reported in an alert; it must be dismissed
        // because rows() waits until no dialog is open.
        assertEquals("Server busy.", alertMessage());
        dialog().dismiss();
        scrollToEnd(tickets);
        rows(tickets, 12);
    }

    @Test
    public void ticketNotificationShowsTheRowsOfItsType() {
        XListView list = openFromBell();
        openRow(list, 1, Frg_Ticket_Notification_Detail.class);
        XListView tickets = main.getCurFargment().getView().findViewById(R.id.lvNotificationDetail);
        rows(tickets, 2);
        // Row 0 is a missing-shifts ticket: farmer and last shift are shown and the differences
        // block is hidden.
        View missing = tickets.getAdapter().getView(0, null, tickets);
        assertEquals("0012-Kantibhai Patel", ((TextView) missing.findViewById(R.id.tvFarmerName)).getText().toString());
        assertEquals("Evening", ((TextView) missing.findViewById(R.id.tvlastShiftValue)).getText().toString());
        assertEquals(View.GONE, missing.findViewById(R.id.diffrencesContainer).getVisibility());
        assertEquals("1003-Mahudha Dudh Mandli", ((TextView) tickets.getAdapter().getView(1, null, tickets).findViewById(R.id.tvSocietyName)).getText().toString());

        main.onBackPressed();
        rows(list, 10);
        // Row 4 opens a ticket notification whose first ticket is society-level: no farmer block,
        // and the quantity difference keeps its sign, -120.0.
        openRow(list, 4, Frg_Ticket_Notification_Detail.class);
        tickets = main.getCurFargment().getView().findViewById(R.id.lvNotificationDetail);
        rows(tickets, 2);
        View society = tickets.getAdapter().getView(0, null, tickets);
        assertEquals(View.GONE, society.findViewById(R.id.farmerContainer).getVisibility());
        assertEquals("-120.0", ((TextView) society.findViewById(R.id.tvQtyDiffValue)).getText().toString());
    }

    @Test
    public void emptyListShowsAgainWhenAPushBringsANotification() throws Exception {
        synchronized (server) {
            // Giving notification 4 the number 0 leaves 9876543211 with none, which the INVISIBLE
            // wait below depends on.
            server.find("Notifications", "NotificationId", 4).put("MobileNo", "0");
        }
        main = signIn("9876543211");
        view(R.id.rlNotification).performClick();
        // An empty reply hides the list as INVISIBLE; the wait needs that state, not just the
        // view.
        waitFor(() -> view(R.id.listViewNotification) != null && view(R.id.listViewNotification).getVisibility() == View.INVISIBLE);
        XListView list = view(R.id.listViewNotification);
        // One push for this user must make the same list visible again with its single row.
        push("9876543211");
        rows(list, 1);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void pushRefreshAfterPagingShowsTheFirstPage() throws Exception {
        XListView list = openFromPush();
        scrollToEnd(list);
        rows(list, 11);
        // After paging to 11 rows, a refresh must start over at the first page: 10 rows with the
        // pushed notification on top.
        push("9876543210");
        rows(list, 10);
        assertEquals("2 societies have been offline since this morning.", rows(list).get(0).get(0));
    }
}
