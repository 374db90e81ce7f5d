/*
 * Stand-in of the union's server and of the CRM server, for runs and tests only: the ticket, notification and
 * CRM service-call endpoints, answered from mu-data.json (Tickets, TicketReasons, Notifications, ServiceCalls) and
 * the request.
 */
package muserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class TicketsApi {

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    static final DateTimeFormatter CRM_DATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);

    private TicketsApi() {
    }

    static void register(MuServer s) {

        // TicketCollectionType 2 = tickets assigned to the caller, 1 = all of the company; newest first, paged.
        s.api("GetAllTickets", call -> {
            JSONObject company = AuthApi.companyOf(s, call);
            boolean mine = call.body.optInt("TicketCollectionType") == 2;
            List<JSONObject> tickets = new ArrayList<>();
            for (JSONObject t : s.filter("Tickets", "CompanyId", company.opt("CompanyId"))) {
                if (!mine || t.optInt("AssigneeId") == call.user.optInt("UserId")) {
                    tickets.add(t);
                }
            }
            tickets.sort(Comparator.comparingInt(t -> t.optInt("MinutesAgo")));
            JSONArray data = new JSONArray();
            for (JSONObject t : page(tickets, call.body.optJSONObject("RequestData"))) {
                data.put(ticket(s, t));
            }
            JSONObject out = new JSONObject();
            out.put("count", tickets.size());
            out.put("data", data);
            return out;
        });

        // Opening a ticket marks it read; the edit card's lists come with it.
        s.api("GetTicketDetail", call -> {
            JSONObject t = ticketOf(s, call);
            t.put("IsRead", true);
            JSONObject out = ticket(s, t);
            out.put("ActionTaken", t.optString("ActionTaken"));
            out.put("Remarks", t.optString("Remarks"));
            boolean missing = t.optInt("Type") == 1;
            out.put("LastMilkCollectionDate", missing ? stamp(s, t.optInt("LastDaysAgo") * 1440) : "");
            out.put("LastMilkCollectionShift", missing ? String.valueOf(t.optInt("LastShift")) : "");
            JSONArray assignees = new JSONArray();
            for (JSONObject u : s.filter("Users", null, null)) {
                if (hasCompany(u, t.optInt("CompanyId"))) {
                    assignees.put(new JSONObject().put("Systemuserid", u.optInt("UserId")).put("Username", u.optString("Name"))
                            .put("IsAssign", u.optInt("UserId") == t.optInt("AssigneeId")));
                }
            }
            out.put("AssigneeList", assignees);
            JSONArray reasons = new JSONArray();
            for (JSONObject r : s.filter("TicketReasons", null, null)) {
                reasons.put(new JSONObject().put("ReasonCode", r.optInt("ReasonCode")).put("ReasonName", r.optString("ReasonName"))
                        .put("IsReasonSelected", r.optInt("ReasonCode") == t.optInt("ReasonCode")));
            }
            out.put("ReasonList", reasons);
            return out;
        });

        // Keeps the update on the ticket and in its history.
        s.api("UpdateTicketDetail", call -> {
            JSONObject t = ticketOf(s, call);
            JSONObject assignee = s.find("Users", "UserId", call.body.optInt("AssigneeId"));
            int status = call.body.optInt("TicketStatus");
            int reason = call.body.optInt("ReasonCode");
            if (assignee == null || !hasCompany(assignee, t.optInt("CompanyId"))) {
                throw MuServer.fail(MuServer.SC_INVALID, "Select a valid assignee.");
            }
            if (status != 1 && status != 2) {
                throw MuServer.fail(MuServer.SC_INVALID, "Select a valid status.");
            }
            if (reason != 0 && s.find("TicketReasons", "ReasonCode", reason) == null) {
                throw MuServer.fail(MuServer.SC_INVALID, "Select a valid reason.");
            }
            t.put("AssigneeId", assignee.optInt("UserId"));
            t.put("Status", status);
            t.put("ReasonCode", reason);
            t.put("Remarks", call.body.optString("Remarks"));
            t.put("ActionTaken", call.body.optString("ActionTaken"));
            JSONArray history = t.optJSONArray("History");
            if (history == null) {
                history = new JSONArray();
                t.put("History", history);
            }
            history.put(new JSONObject().put("Date", s.now().format(STAMP)).put("UserId", call.user.optInt("UserId"))
                    .put("AssigneeId", t.opt("AssigneeId")).put("TicketStatus", status).put("ReasonCode", reason)
                    .put("Remarks", t.opt("Remarks")).put("ActionTaken", t.opt("ActionTaken")));
            return "Ticket " + t.optString("TicketNumber") + " updated.";
        });

        // The caller's notifications of all companies, newest first, paged; Param is JSON text.
        s.api("GetAllNotification", call -> {
            List<JSONObject> list = s.filter("Notifications", "MobileNo", call.mobileNo);
            list.sort(Comparator.comparingInt(n -> n.optInt("MinutesAgo")));
            JSONArray data = new JSONArray();
            for (JSONObject n : page(list, call.body.optJSONObject("RequestData"))) {
                JSONArray socs = n.optJSONArray("SocietyIds");
                JSONObject company = s.find("Companies", "CompanyId", n.opt("CompanyId"));
                JSONObject param = new JSONObject();
                param.put("NC", socs.length());
                param.put("CI", n.optInt("CompanyId"));
                param.put("SI", socs.length() == 1 ? socs.optInt(0) : 0);
                param.put("ND", stamp(s, n.optInt("MinutesAgo")));
                param.put("IOC", company.optInt("IOC"));
                param.put("NI", 0);
                param.put("NT", n.optInt("Type"));
                data.put(new JSONObject().put("NotificationId", n.optInt("NotificationId")).put("Message", n.optString("Message"))
                        .put("IsRead", n.optBoolean("IsRead")).put("Param", param.toString()));
            }
            JSONObject out = new JSONObject();
            out.put("count", list.size());
            out.put("Notificationlist", data);
            return out;
        });

        // The societies a notification names; opening it marks it read.
        s.api("GetNotificationDetail", call -> {
            JSONObject request = call.body.optJSONObject("RequestData");
            JSONObject n = notificationOf(s, call, request == null ? null : request.opt("NotificationId"));
            List<JSONObject> socs = new ArrayList<>();
            JSONArray ids = n.optJSONArray("SocietyIds");
            for (int i = 0; i < ids.length(); i++) {
                socs.add(s.find("Societies", "SocietyId", ids.opt(i)));
            }
            JSONArray list = new JSONArray();
            for (JSONObject soc : page(socs, request)) {
                list.put(new JSONObject().put("SocietyCode", soc.optString("SocietyCode")).put("Societyname", soc.optString("SocietyName")));
            }
            JSONObject out = new JSONObject();
            out.put("count", socs.size());
            out.put("SocietyList", list);
            return out;
        });

        // The tickets of the notification's type in the societies it names (or in SocietyId alone); marks it read.
        s.api("GetTicketNotificationDetail", call -> {
            JSONObject n = notificationOf(s, call, call.body.opt("NotificationId"));
            int societyId = call.body.optInt("SocietyId");
            List<JSONObject> tickets = new ArrayList<>();
            for (JSONObject t : s.filter("Tickets", "CompanyId", n.opt("CompanyId"))) {
                boolean named = societyId != 0 ? t.optInt("SocietyId") == societyId
                        : has(n.optJSONArray("SocietyIds"), t.optInt("SocietyId"));
                if (t.optInt("Type") == n.optInt("Type") && named) {
                    tickets.add(t);
                }
            }
            tickets.sort(Comparator.comparingInt(t -> t.optInt("MinutesAgo")));
            JSONArray rows = new JSONArray();
            for (JSONObject t : page(tickets, call.body.optJSONObject("RequestData"))) {
                JSONObject soc = s.find("Societies", "SocietyId", t.opt("SocietyId"));
                boolean missing = t.optInt("Type") == 1;
                rows.put(new JSONObject().put("Date", stamp(s, t.optInt("MinutesAgo")))
                        .put("SabhasadId", t.optString("FarmerCode")).put("SabhasadName", t.optString("FarmerName"))
                        .put("MandliCode", soc.optString("SocietyCode")).put("MandliName", soc.optString("SocietyName"))
                        .put("LastCollectionDate", missing ? stamp(s, t.optInt("LastDaysAgo") * 1440) : "")
                        .put("LastCollectionShift", missing ? String.valueOf(t.optInt("LastShift")) : "")
                        .put("QtyDiff", t.optDouble("QtyDiff", 0)).put("FatDiff", t.optDouble("FatDiff", 0))
                        .put("SnfDiff", t.optDouble("SnfDiff", 0)));
            }
            JSONObject out = new JSONObject();
            out.put("count", tickets.size());
            out.put("TicketNotificationDetail", rows);
            return out;
        });

        // Counts of the union's calls dated within FromDate..ToDate.
        s.crm("CRMCallInfo.aspx", call -> {
            int pending = 0, resolved = 0;
            for (JSONObject c : calls(s, call)) {
                if ("RESOLVED".equals(c.optString("CallStatus"))) {
                    resolved++;
                } else {
                    pending++;
                }
            }
            return new JSONArray().put(new JSONObject().put("TotalCalls", pending + resolved)
                    .put("PendingCalls", pending).put("ResolvedCalls", resolved));
        });

        // The union's calls of CallType and priority in the range matching SearchKeyword, paged by PageNumber/PageOffset.
        s.crm("CRMCallsDetails.aspx", call -> {
            String type = call.body.optString("CallType");
            if (!"PENDING".equals(type) && !"RESOLVED".equals(type)) {
                throw MuServer.fail(210, "Unknown call type.");
            }
            String priority = call.body.optString("priority");
            String keyword = call.body.optString("SearchKeyword").trim().toLowerCase(Locale.ENGLISH);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : calls(s, call)) {
                JSONObject soc = s.find("Societies", "SocietyId", c.opt("SocietyId"));
                String searched = (c.optString("ID") + "|" + soc.optString("SocietyCode") + "|" + c.optString("AssignTo") + "|"
                        + soc.optString("SubDistrict") + "|" + soc.optString("Village")).toLowerCase(Locale.ENGLISH);
                if (type.equals(c.optString("CallStatus")) && (priority.isEmpty() || priority.equalsIgnoreCase(c.optString("Priority")))
                        && searched.contains(keyword)) {
                    rows.add(c);
                }
            }
            int size = Integer.parseInt(call.body.optString("PageOffset", "10"));
            int pages = (rows.size() + size - 1) / size;
            JSONArray result = new JSONArray();
            int from = Integer.parseInt(call.body.optString("PageNumber", "0")) * size;
            for (int i = from; i < Math.min(from + size, rows.size()); i++) {
                JSONObject c = rows.get(i);
                JSONObject soc = s.find("Societies", "SocietyId", c.opt("SocietyId"));
                JSONObject o = new JSONObject();
                o.put("ID", c.optString("ID"));
                o.put("Date", s.today().minusDays(c.optInt("DaysAgo")).atTime(10, 30).format(STAMP));
                o.put("VillageName", soc.optString("Village"));
                o.put("Taluka", soc.optString("SubDistrict"));
                o.put("CustomerName", soc.optString("SocietyCode") + "-" + soc.optString("SocietyName"));
                o.put("Address", soc.optString("Village") + ", Ta. " + soc.optString("SubDistrict") + ", Dist. " + soc.optString("District"));
                o.put("ContactPerson", soc.optString("SecretaryName"));
                o.put("ContactNo", soc.optString("SecretaryMobileNo"));
                for (String key : new String[]{"Product", "Complaint", "Remarks", "AssignTo", "EmpMobileNo", "CallStatus",
                        "Problem", "Defect", "Solution", "ProblemRemarks", "Priority"}) {
                    o.put(key, c.optString(key));
                }
                o.put("ProblemCount", c.optString("Problem").isEmpty() ? "0" : "1");
                o.put("DefectCount", c.optString("Defect").isEmpty() ? "0" : "1");
                o.put("SolutionCount", c.optString("Solution").isEmpty() ? "0" : "1");
                o.put("TotalPages", String.valueOf(pages));
                result.put(o);
            }
            return result;
        });
    }

    /** The stamp of a moment that many minutes before now, in the union's zone. */
    private static String stamp(MuServer s, int minutesAgo) {
        return s.now().minusMinutes(minutesAgo).format(STAMP);
    }

    /** One page of rows by RequestData.PageStart (0-based page index) and PageSize. */
    private static List<JSONObject> page(List<JSONObject> rows, JSONObject request) {
        int size = request == null ? 10 : request.optInt("PageSize", 10);
        int from = request == null ? 0 : request.optInt("PageStart") * size;
        return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
    }

    private static boolean hasCompany(JSONObject user, int companyId) {
        return has(user.optJSONArray("CompanyIds"), companyId);
    }

    private static boolean has(JSONArray ids, int id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    /** A ticket as the list and the detail read it. */
    private static JSONObject ticket(MuServer s, JSONObject t) throws Exception {
        JSONObject soc = s.find("Societies", "SocietyId", t.opt("SocietyId"));
        return new JSONObject().put("NotificationTicketId", t.optInt("TicketId")).put("NotificationType", t.optInt("Type"))
                .put("TicketNumber", t.optString("TicketNumber")).put("TicketStatus", t.optInt("Status"))
                .put("IsRead", t.optBoolean("IsRead")).put("TicketMessage", t.optString("Message"))
                .put("TicketDate", stamp(s, t.optInt("MinutesAgo")))
                .put("FarmerCode", t.optString("FarmerCode")).put("FarmerName", t.optString("FarmerName"))
                .put("MandliCode", soc.optString("SocietyCode")).put("MandliName", soc.optString("SocietyName"))
                .put("QtyDiff", t.optDouble("QtyDiff", 0)).put("FatDiff", t.optDouble("FatDiff", 0)).put("SnfDiff", t.optDouble("SnfDiff", 0));
    }

    /** The ticket named by NotificationTicketId and NotificationType in the caller's company. */
    private static JSONObject ticketOf(MuServer s, MuServer.Call call) {
        JSONObject company = AuthApi.companyOf(s, call);
        for (JSONObject t : s.filter("Tickets", "TicketId", call.body.optInt("NotificationTicketId"))) {
            if (t.optInt("CompanyId") == company.optInt("CompanyId") && t.optInt("Type") == call.body.optInt("NotificationType")) {
                return t;
            }
        }
        throw MuServer.fail(MuServer.SC_NOT_FOUND, "Ticket not found.");
    }

    /** The caller's notification of that id and CompanyId, marked read. */
    private static JSONObject notificationOf(MuServer s, MuServer.Call call, Object id) throws Exception {
        JSONObject company = AuthApi.companyOf(s, call);
        for (JSONObject n : s.filter("Notifications", "NotificationId", id)) {
            if (call.mobileNo.equals(n.optString("MobileNo")) && n.optInt("CompanyId") == company.optInt("CompanyId")) {
                n.put("IsRead", true);
                return n;
            }
        }
        throw MuServer.fail(MuServer.SC_NOT_FOUND, "Notification not found.");
    }

    /** The calls of the caller's union (UnionId, one of the user's companies) dated within FromDate..ToDate. */
    private static List<JSONObject> calls(MuServer s, MuServer.Call call) {
        JSONObject user = s.user(call.body.optString("MobileNo"));
        String union = call.body.optString("UnionId");
        JSONObject company = null;
        for (JSONObject c : user == null ? new ArrayList<JSONObject>() : AuthApi.companiesOf(s, user)) {
            if (!union.isEmpty() && union.equals(c.optString("CRMUnionId"))) {
                company = c;
            }
        }
        if (company == null) {
            throw MuServer.fail(209, "No union found for this user.");
        }
        LocalDate from, to;
        try {
            from = LocalDate.parse(call.body.optString("FromDate"), CRM_DATE);
            to = LocalDate.parse(call.body.optString("ToDate"), CRM_DATE);
        } catch (DateTimeParseException e) {
            throw MuServer.fail(210, "Dates must be dd-MMM-yyyy.");
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : s.filter("ServiceCalls", null, null)) {
            JSONObject soc = s.find("Societies", "SocietyId", c.opt("SocietyId"));
            LocalDate date = s.today().minusDays(c.optInt("DaysAgo"));
            if (soc.optInt("CompanyId") == company.optInt("CompanyId") && !date.isBefore(from) && !date.isAfter(to)) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingInt(c -> c.optInt("DaysAgo")));
        return out;
    }
}
