/*
 * Stand-in of the union's server, for runs and tests only: the milk collection and society report endpoints,
 * answered from mu-data.json and the request.
 */
package muserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * Records (all dated by DaysAgo, 0 = the server's today; Shift 1 morning, 2 evening; ItemId 1 buffalo,
 * 2 cow, 3 mix):
 * <ul>
 * <li>Collections: one milk entry {SocietyId, DaysAgo, Shift, TransactionNo (the sample number, per society,
 * day and shift), FarmerCode, FarmerName, ItemId, Qty, Fat, Snf, Rate, Amount, EntryTime "HH:mm", UserCode,
 * UserName}; values are the current (possibly edited) ones.</li>
 * <li>Edits: the old values of an edited entry {SocietyId, DaysAgo, Shift, TransactionNo, OldQty, OldFat,
 * OldRate, OldAmount, EditTime, UserCode}, one per edited entry, each with its Collections record; MainApi counts
 * them per society, shift and day for the dashboard's edits.</li>
 * <li>LocalSales: milk sold by a society {SocietyId, DaysAgo, Shift, ItemId, CustomerName, Qty, Rate, Amount}.</li>
 * <li>TruckSheets: {SocietyId, DaysAgo, Shift, TruckNo, Status "Pending"|"Received"}.</li>
 * <li>CashLedger: {SocietyId, DaysAgo, Amount (+ receipt, - payment), Narration}.</li>
 * <li>StockLedger: {SocietyId, DaysAgo, ItemCode, ItemName, Qty (+ in, - out)}.</li>
 * </ul>
 * Live milk sessions (what a user's live page has seen) are kept under LiveSessions.
 */
final class ReportsApi {

    /** Below these the entry is flagged: fat critical, SNF a warning (index = ItemId). */
    private static final double[] MIN_FAT = {0, 5.0, 3.2, 4.5};
    private static final double[] MIN_SNF = {0, 8.5, 8.2, 8.3};
    private static final String[] ANIMAL = {"All", "Buffalo", "Cow", "Mix"};
    private static final String[] SHIFT = {"All", "Morning", "Evening"};
    private static final DateTimeFormatter API = DateTimeFormatter.ofPattern("MM-dd-yyyy");
    private static final DateTimeFormatter DISPLAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private ReportsApi() {
    }

    static void register(MuServer s) {

        // Newest sample first; a next page continues below LastTransactioNo (the first after PageStart rows).
        s.api("GetLiveMilkCollection", call -> {
            JSONObject req = call.body.getJSONObject("RequestData");
            JSONObject soc = AuthApi.societyOf(s, call, call.body.optString("SocietyId"));
            int last = req.optInt("LastTransactioNo");
            int start = req.optInt("PageStart");
            if (last == 0 && start == 0) {
                session(s, call, soc, req, true);
            }
            List<JSONObject> rows = select(liveRows(s, soc, date(req, "TransactionDate"), req.optInt("Shift")),
                    r -> last == 0 || r.optInt("TransactionNo") < last);
            rows.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("TransactionNo")).reversed());
            return page(rows, last == 0 ? start : 0, req.optInt("PageSize", 10),
                    last == 0 && start == 0 ? "No milk collection found." : "No more data.");
        });

        // The entries added or changed since the session last saw them, oldest first.
        s.api("GetRealTimeMilkCollection", call -> {
            JSONObject req = call.body.getJSONObject("RequestData");
            JSONObject soc = AuthApi.societyOf(s, call, call.body.optString("SocietyId"));
            JSONObject seen = session(s, call, soc, req, false).getJSONObject("Seen");
            JSONArray out = new JSONArray();
            for (JSONObject r : liveRows(s, soc, date(req, "TransactionDate"), req.optInt("Shift"))) {
                if (!r.toString().equals(seen.optString(r.getString("TransactionNo")))) {
                    seen.put(r.getString("TransactionNo"), r.toString());
                    out.put(r);
                }
            }
            return out;
        });

        s.api("RemoveSession", call -> {
            JSONObject req = call.body.getJSONObject("RequestData");
            JSONArray sessions = s.list("LiveSessions");
            for (int i = sessions.length() - 1; i >= 0; i--) {
                if (sessions.getJSONObject(i).optString("Key").equals(sessionKey(call, call.body.optString("SocietyId"), req))) {
                    sessions.remove(i);
                }
            }
            return "Session removed.";
        });

        s.api("GetLiveMilkCollectionSummary", call -> {
            JSONObject req = call.body.getJSONObject("RequestData");
            JSONObject soc = AuthApi.societyOf(s, call, call.body.optString("SocietyId"));
            List<JSONObject> recs = collections(s, soc, date(req, "TransactionDate"), req.optInt("Shift"), 0);
            if (recs.isEmpty()) {
                throw MuServer.fail(MuServer.SC_NOT_FOUND, "No milk collection found.");
            }
            JSONArray data = new JSONArray();
            for (int item : new int[]{2, 1, 3}) {
                List<JSONObject> part = select(recs, r -> r.optInt("ItemId") == item);
                if (!part.isEmpty()) {
                    data.put(summary(ANIMAL[item], part));
                }
            }
            data.put(summary("Total", recs));
            return new JSONObject().put("data", data);
        });

        // One farmer's six days up to the date, one point per day with milk.
        s.api("GetLiveMilkCollectionGraphData", call -> {
            JSONObject req = call.body.getJSONObject("RequestData");
            JSONObject soc = AuthApi.societyOf(s, call, call.body.optString("SocietyId"));
            String code = req.optString("FarmerCode");
            return chart(s, soc, req, r -> r.optString("FarmerCode").equals(code));
        });

        s.api("GetDataForSocietyWiseLiveMilkCollectionChart", call -> {
            JSONObject req = call.body.getJSONObject("RequestData");
            return chart(s, AuthApi.societyOf(s, call, call.body.optString("SocietyId")), req, r -> true);
        });

        // One row per society (after LastSendSocietyId) with cow, buffalo and mix figures.
        s.api("GetSocietyWiseLiveMilkCollection", call -> {
            JSONObject req = call.body.getJSONObject("RequestData");
            LocalDate day = date(req, "TransactionDate");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject soc : societies(s, call, req)) {
                List<JSONObject> recs = collections(s, soc, day, req.optInt("Shift"), req.optInt("itemId"));
                if (recs.isEmpty()) {
                    continue;
                }
                JSONObject row = societyRow(soc);
                List<String> times = new ArrayList<>();
                for (JSONObject r : recs) {
                    times.add(r.optString("EntryTime"));
                }
                row.put("StartTime", times.stream().min(String::compareTo).get());
                row.put("EndTime", times.stream().max(String::compareTo).get());
                String[] prefix = {"", "Buff", "Cow", "Mix"};
                for (int item = 1; item <= 3; item++) {
                    final int it = item;
                    List<JSONObject> part = select(recs, r -> r.optInt("ItemId") == it);
                    row.put(item == 1 ? "BuffFamerCount" : prefix[item] + "FarmerCount", String.valueOf(distinct(part, "FarmerCode")));
                    row.put(prefix[item] + "Liter", plain(sum(part, "Qty")));
                    row.put(prefix[item] + "AvgFat", money(avg(part, "Fat")));
                    row.put(prefix[item] + "Amount", money(sum(part, "Amount")));
                }
                rows.add(row);
            }
            return page(rows, 0, req.optInt("PageSize", 10), req.optInt("LastSendSocietyId") == 0 ? "No milk collection found." : "No more data.");
        });

        s.api("GetSocietyWiseMilkEdit", call -> {
            JSONObject req = call.body.getJSONObject("RequestData");
            JSONObject soc = AuthApi.societyOf(s, call, call.body.optString("SocietyId"));
            LocalDate day = date(req, "TransactionDate");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject e : s.filter("Edits", "SocietyId", soc.opt("SocietyId"))) {
                if (!dayOf(s, e).equals(day) || (req.optInt("Shift") != 0 && e.optInt("Shift") != req.optInt("Shift"))) {
                    continue;
                }
                for (JSONObject r : collections(s, soc, day, e.optInt("Shift"), 0)) {
                    if (r.optInt("TransactionNo") == e.optInt("TransactionNo")) {
                        rows.add(new JSONObject().put("FarmerName", r.optString("FarmerName")).put("ItemId", r.optInt("ItemId"))
                                .put("OldQty", plain(e.optDouble("OldQty"))).put("Qty", plain(r.optDouble("Qty")))
                                .put("OldFat", fat(e.optDouble("OldFat"))).put("Fat", fat(r.optDouble("Fat")))
                                .put("OldRate", money(e.optDouble("OldRate"))).put("Rate", money(r.optDouble("Rate")))
                                .put("OldAmount", money(e.optDouble("OldAmount"))).put("Amount", money(r.optDouble("Amount")))
                                .put("EditTime", e.optString("EditTime")));
                    }
                }
            }
            rows.sort(Comparator.comparing((JSONObject r) -> r.optString("EditTime")));
            return counted(rows, req, "No edited milk collection found.");
        });

        // Customers, quantity, share of the collected milk and amount per animal, one row per society.
        s.api("GetLocalSalesData", call -> {
            JSONObject req = call.body.getJSONObject("RequestData");
            LocalDate day = date(req, "TransactionDate");
            int shift = req.optInt("Shift");
            int itemId = req.optInt("itemId");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject soc : societies(s, call, req)) {
                List<JSONObject> sales = select(s.filter("LocalSales", "SocietyId", soc.opt("SocietyId")), r -> dayOf(s, r).equals(day)
                        && (shift == 0 || r.optInt("Shift") == shift) && (itemId == 0 || r.optInt("ItemId") == itemId));
                if (sales.isEmpty()) {
                    continue;
                }
                List<JSONObject> milk = collections(s, soc, day, shift, itemId);
                JSONObject row = societyRow(soc);
                String[] prefix = {"", "Buff", "Cow", "Mix"};
                for (int item = 1; item <= 3; item++) {
                    final int it = item;
                    List<JSONObject> part = select(sales, r -> r.optInt("ItemId") == it);
                    double collected = sum(select(milk, r -> r.optInt("ItemId") == it), "Qty");
                    row.put(item == 1 ? "BuffFamerCount" : prefix[item] + "FarmerCount", String.valueOf(distinct(part, "CustomerName")));
                    row.put(prefix[item] + "LocalSalesQty", plain(sum(part, "Qty")));
                    row.put(prefix[item] + "Amount", money(sum(part, "Amount")));
                    row.put(prefix[item] + "LocalSalePercentage", money(collected == 0 ? 0 : sum(part, "Qty") * 100 / collected));
                }
                rows.add(row);
            }
            return page(rows, 0, req.optInt("PageSize", 10), req.optInt("LastSendSocietyId") == 0 ? "No local sale found." : "No more data.");
        });

        // Pending truck sheets between the dates, by society, date and shift; PageStart is a page index.
        s.api("GetTruckSheetPendingReport", call -> {
            JSONObject req = call.body.getJSONObject("RequestData");
            LocalDate from = date(req, "FromDate");
            LocalDate to = date(req, "ToDate");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject soc : societies(s, call, new JSONObject())) {
                List<JSONObject> sheets = select(s.filter("TruckSheets", "SocietyId", soc.opt("SocietyId")), r -> "Pending".equals(r.optString("Status"))
                        && !dayOf(s, r).isBefore(from) && !dayOf(s, r).isAfter(to));
                sheets.sort(Comparator.comparing((JSONObject r) -> dayOf(s, r)).thenComparingInt(r -> r.optInt("Shift")));
                for (JSONObject r : sheets) {
                    rows.add(societyRow(soc).put("SocietyName", soc.optString("SocietyName")).put("SocietyCode", soc.optString("SocietyCode"))
                            .put("Taluka", soc.optString("SubDistrict")).put("PendingDate", dayOf(s, r).format(DISPLAY))
                            .put("PendingShift", SHIFT[r.optInt("Shift")]));
                }
            }
            int size = req.optInt("PageSize", 10);
            return page(rows, req.optInt("PageStart") * size, size, req.optInt("PageStart") == 0 ? "No pending truck sheet found." : "No more data.");
        });

        // Each society's cash at the end of the date and the day of its last entry.
        s.api("GetClosingCash", call -> {
            JSONObject req = call.body.getJSONObject("RequestData");
            LocalDate day = date(req, "TransactionDate");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject soc : societies(s, call, new JSONObject())) {
                List<JSONObject> entries = select(s.filter("CashLedger", "SocietyId", soc.opt("SocietyId")), r -> !dayOf(s, r).isAfter(day));
                if (entries.isEmpty() || !compare(sum(entries, "Amount"), req.optString("OperatorType"), req.optString("Amount"))) {
                    continue;
                }
                LocalDate last = entries.stream().map(r -> dayOf(s, r)).max(LocalDate::compareTo).get();
                rows.add(new JSONObject().put("SocietyId", soc.optString("SocietyId")).put("SocietyCode", soc.optString("SocietyCode"))
                        .put("SocietyName", soc.optString("SocietyName")).put("ClosingAmount", money(sum(entries, "Amount")))
                        .put("transactiondate", last.format(API)).put("IOS", soc.optInt("IOS")));
            }
            return counted(rows, req, "No closing cash found.");
        });

        // The society's balance at the end of each day with entries in the 30 days up to the date, newest first.
        s.api("GetClosingCashChart", call -> {
            JSONObject req = call.body.getJSONObject("RequestData");
            JSONObject soc = AuthApi.societyOf(s, call, call.body.optString("SocietyId"));
            LocalDate day = date(req, "TransactionDate");
            List<JSONObject> entries = s.filter("CashLedger", "SocietyId", soc.opt("SocietyId"));
            TreeMap<LocalDate, Double> balances = new TreeMap<>(Comparator.reverseOrder());
            for (JSONObject e : entries) {
                LocalDate d = dayOf(s, e);
                if (!d.isAfter(day) && d.isAfter(day.minusDays(30))) {
                    balances.put(d, sum(select(entries, r -> !dayOf(s, r).isAfter(d)), "Amount"));
                }
            }
            JSONArray out = new JSONArray();
            for (Map.Entry<LocalDate, Double> b : balances.entrySet()) {
                out.put(new JSONObject().put("TransactionDate", b.getKey().format(API)).put("Amount", money(b.getValue())));
            }
            if (out.length() == 0) {
                throw MuServer.fail(MuServer.SC_NOT_FOUND, "No closing balance found.");
            }
            return out;
        });

        s.api("GetClosingStock", call -> {
            JSONObject req = call.body.getJSONObject("RequestData");
            JSONObject soc = AuthApi.societyOf(s, call, call.body.optString("SocietyId"));
            LocalDate day = date(req, "TransactionDate");
            Map<String, JSONObject> items = new TreeMap<>();
            for (JSONObject e : s.filter("StockLedger", "SocietyId", soc.opt("SocietyId"))) {
                if (!dayOf(s, e).isAfter(day)) {
                    JSONObject item = items.get(e.optString("ItemCode"));
                    if (item == null) {
                        item = new JSONObject().put("ItemCode", e.optString("ItemCode")).put("ItemName", e.optString("ItemName"));
                        items.put(e.optString("ItemCode"), item);
                    }
                    item.put("Qty", item.optDouble("Qty", 0) + e.optDouble("Qty"));
                }
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject item : items.values()) {
                if (compare(item.optDouble("Qty"), req.optString("OperatorType"), req.optString("Quantity"))) {
                    rows.add(item.put("Quantity", plain(item.optDouble("Qty"))));
                    item.remove("Qty");
                }
            }
            return counted(rows, req, "No closing stock found.");
        });

        // One farmer's entries from (FromDate, FromShift) to (ToDate, ToShift).
        s.api("GetFarmerLedgerReport", call -> {
            JSONObject req = call.body.getJSONObject("RequestData");
            JSONObject soc = AuthApi.societyOf(s, call, call.body.optString("SocietyId"));
            LocalDate from = date(req, "FromDate");
            LocalDate to = date(req, "ToDate");
            int itemId = req.optInt("itemId");
            String code = req.optString("FarmerCode");
            List<JSONObject> recs = select(s.filter("Collections", "SocietyId", soc.opt("SocietyId")), r -> r.optString("FarmerCode").equals(code)
                    && (itemId == 0 || r.optInt("ItemId") == itemId)
                    && slot(dayOf(s, r), r.optInt("Shift")) >= slot(from, req.optInt("FromShift"))
                    && slot(dayOf(s, r), r.optInt("Shift")) <= slot(to, req.optInt("ToShift")));
            recs.sort(Comparator.comparingLong((JSONObject r) -> slot(dayOf(s, r), r.optInt("Shift"))));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject r : recs) {
                rows.add(new JSONObject().put("FarmerCode", code).put("FarmerName", r.optString("FarmerName"))
                        .put("Date", dayOf(s, r).format(DISPLAY)).put("Shift", SHIFT[r.optInt("Shift")])
                        .put("MilkType", ANIMAL[r.optInt("ItemId")]).put("Qty", plain(r.optDouble("Qty")))
                        .put("Fat", fat(r.optDouble("Fat"))).put("Snf", fat(r.optDouble("Snf")))
                        .put("Rate", money(r.optDouble("Rate"))).put("Amount", money(r.optDouble("Amount"))));
            }
            return counted(rows, req, "No ledger entries found for farmer code " + code + ".");
        });
    }

    //region helpers

    /** The day a record is dated (DaysAgo before the server's today). */
    static LocalDate dayOf(MuServer s, JSONObject record) {
        return s.today().minusDays(record.optInt("DaysAgo"));
    }

    private static LocalDate date(JSONObject req, String key) throws JSONException {
        try {
            return LocalDate.parse(req.optString(key), API);
        } catch (RuntimeException e) {
            throw MuServer.fail(MuServer.SC_INVALID, "Invalid " + key + ".");
        }
    }

    private static long slot(LocalDate day, int shift) {
        return day.toEpochDay() * 2 + shift;
    }

    /** The company's societies named by SocietyId ("0" = all), after LastSendSocietyId, by id. */
    private static List<JSONObject> societies(MuServer s, MuServer.Call call, JSONObject req) throws JSONException {
        String id = call.body.optString("SocietyId", "0");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject soc : AuthApi.societiesOf(s, call)) {
            if (("0".equals(id) || soc.optString("SocietyId").equals(id)) && soc.optInt("SocietyId") > req.optInt("LastSendSocietyId")) {
                out.add(soc);
            }
        }
        return out;
    }

    private static JSONObject societyRow(JSONObject soc) throws JSONException {
        return new JSONObject().put("SocietyId", soc.optInt("SocietyId"))
                .put("SocietyName", soc.optString("SocietyCode") + "-" + soc.optString("SocietyName")).put("IOS", soc.optInt("IOS"));
    }

    /** A society's entries of a day for a shift (0 = both) and an animal (0 = all). */
    private static List<JSONObject> collections(MuServer s, JSONObject soc, LocalDate day, int shift, int itemId) throws JSONException {
        return select(s.filter("Collections", "SocietyId", soc.opt("SocietyId")), r -> dayOf(s, r).equals(day)
                && (shift == 0 || r.optInt("Shift") == shift) && (itemId == 0 || r.optInt("ItemId") == itemId));
    }

    /** The live page's rows: the entries with their flag (fat, SNF, edit) and values as shown. */
    private static List<JSONObject> liveRows(MuServer s, JSONObject soc, LocalDate day, int shift) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : collections(s, soc, day, shift, 0)) {
            int item = r.optInt("ItemId");
            JSONObject edit = null;
            for (JSONObject e : s.filter("Edits", "SocietyId", soc.opt("SocietyId"))) {
                if (dayOf(s, e).equals(day) && e.optInt("Shift") == shift && e.optInt("TransactionNo") == r.optInt("TransactionNo")) {
                    edit = e;
                }
            }
            int icon = 1;
            String message = "Normal";
            if (r.optDouble("Fat") < MIN_FAT[item]) {
                icon = 4;
                message = "Fat below " + MIN_FAT[item] + " for " + ANIMAL[item].toLowerCase() + " milk";
            } else if (r.optDouble("Snf") < MIN_SNF[item]) {
                icon = 3;
                message = "SNF below " + MIN_SNF[item] + " for " + ANIMAL[item].toLowerCase() + " milk";
            } else if (edit != null) {
                icon = 2;
                message = "Edited at " + edit.optString("EditTime") + ": was " + plain(edit.optDouble("OldQty")) + " L, fat " + fat(edit.optDouble("OldFat"));
            }
            rows.add(new JSONObject().put("Icon", icon).put("IconMessage", message).put("TransactionNo", r.optString("TransactionNo"))
                    .put("MilkType", item).put("FarmerCode", r.optString("FarmerCode")).put("FarmerName", r.optString("FarmerName"))
                    .put("Litre", plain(r.optDouble("Qty"))).put("Fat", fat(r.optDouble("Fat"))).put("Snf", fat(r.optDouble("Snf")))
                    .put("Amount", money(r.optDouble("Amount"))).put("EntryTime", r.optString("EntryTime"))
                    .put("UserCode", r.optString("UserCode")).put("UserName", r.optString("UserName"))
                    .put("InsertUpdateFlag", edit != null ? 2 : 0));
        }
        rows.sort(Comparator.comparingInt(r -> r.optInt("TransactionNo")));
        return rows;
    }

    private static String sessionKey(MuServer.Call call, String societyId, JSONObject req) {
        return call.mobileNo + "|" + societyId + "|" + req.optString("TransactionDate") + "|" + req.optInt("Shift");
    }

    /** The caller's live session for the society, date and shift; fresh marks every current entry as seen. */
    private static JSONObject session(MuServer s, MuServer.Call call, JSONObject soc, JSONObject req, boolean fresh) throws JSONException {
        String key = sessionKey(call, soc.optString("SocietyId"), req);
        JSONObject session = s.find("LiveSessions", "Key", key);
        if (session == null || fresh) {
            if (session == null) {
                session = new JSONObject().put("Key", key);
                s.list("LiveSessions").put(session);
            }
            JSONObject seen = new JSONObject();
            for (JSONObject r : liveRows(s, soc, date(req, "TransactionDate"), req.optInt("Shift"))) {
                seen.put(r.getString("TransactionNo"), r.toString());
            }
            session.put("Seen", seen);
        }
        return session;
    }

    /** Liter, weighted fat and SNF of a farmer's or a society's milk on each of the six days up to the date. */
    private static JSONArray chart(MuServer s, JSONObject soc, JSONObject req, Predicate<JSONObject> who) throws JSONException {
        LocalDate day = date(req, "TransactionDate");
        JSONArray out = new JSONArray();
        for (int back = 5; back >= 0; back--) {
            List<JSONObject> recs = select(collections(s, soc, day.minusDays(back), req.optInt("Shift"), req.optInt("itemId")), who);
            if (!recs.isEmpty()) {
                out.put(new JSONObject().put("Date", day.minusDays(back).format(DateTimeFormatter.ofPattern("dd-MMM", Locale.getDefault()))).put("Liter", plain(sum(recs, "Qty")))
                        .put("Fat", money(avg(recs, "Fat"))).put("Snf", money(avg(recs, "Snf"))));
            }
        }
        if (out.length() == 0) {
            throw MuServer.fail(MuServer.SC_NOT_FOUND, "No chart data found.");
        }
        return out;
    }

    private static JSONObject summary(String type, List<JSONObject> recs) throws JSONException {
        return new JSONObject().put("ItemType", type).put("FarmerCount", String.valueOf(distinct(recs, "FarmerCode")))
                .put("Litre", plain(sum(recs, "Qty"))).put("Fat", money(avg(recs, "Fat"))).put("Amount", money(sum(recs, "Amount")));
    }

    /** OperatorType "All" (or empty) keeps every value; otherwise value op limit. */
    private static boolean compare(double value, String op, String limit) {
        double l;
        try {
            l = Double.parseDouble(limit);
        } catch (NumberFormatException e) {
            l = 0;
        }
        switch (op) {
            case ">":
                return value > l;
            case ">=":
                return value >= l;
            case "<":
                return value < l;
            case "<=":
                return value <= l;
            case "=":
                return value == l;
            default:
                return true;
        }
    }

    /** Rows from offset, at most size; an empty page answers 1010 with the message. */
    private static JSONArray page(List<JSONObject> rows, int offset, int size, String empty) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + size; i++) {
            out.put(rows.get(i));
        }
        if (out.length() == 0) {
            throw MuServer.fail(MuServer.SC_NOT_FOUND, empty);
        }
        return out;
    }

    /** {count, data} of page PageStart (a page index) of PageSize rows. */
    private static JSONObject counted(List<JSONObject> rows, JSONObject req, String empty) throws JSONException {
        int size = req.optInt("PageSize", 10);
        return new JSONObject().put("count", rows.size())
                .put("data", page(rows, req.optInt("PageStart") * size, size, req.optInt("PageStart") == 0 ? empty : "No more data."));
    }

    private static List<JSONObject> select(List<JSONObject> records, Predicate<JSONObject> keep) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : records) {
            if (keep.test(r)) {
                out.add(r);
            }
        }
        return out;
    }

    private static double sum(List<JSONObject> records, String key) {
        double total = 0;
        for (JSONObject r : records) {
            total += r.optDouble(key, 0);
        }
        return total;
    }

    /** Average weighted by quantity. */
    private static double avg(List<JSONObject> records, String key) {
        double qty = sum(records, "Qty");
        double total = 0;
        for (JSONObject r : records) {
            total += r.optDouble(key, 0) * r.optDouble("Qty", 0);
        }
        return qty == 0 ? 0 : total / qty;
    }

    private static int distinct(List<JSONObject> records, String key) {
        Set<String> keys = new HashSet<>();
        for (JSONObject r : records) {
            keys.add(r.optString(key));
        }
        return keys.size();
    }

    private static String plain(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String money(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String fat(double value) {
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).toPlainString();
    }

    //endregion
}
