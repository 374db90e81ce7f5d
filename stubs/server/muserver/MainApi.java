/*
 * Stand-in of the union's server, for runs and tests only: the main screen's and dashboard's endpoints (dashboard, charts, farmer summary, offline societies; the push id comes with ValidateMobileNo, in AuthApi),
 * answered from mu-data.json and the request: milk from ShiftCollections (also read by SocietyApi), members from
 * SocietyMembers, and the dashboard's edit counts from Edits (the edited entries ReportsApi lists).
 */
package muserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class MainApi {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM-dd-yyyy");
    private static final int BUFFALO = 1, COW = 2;

    private MainApi() {
    }

    static void register(MuServer s) {

        // The latest morning (MDate) and evening (EDate) with milk, and that shift's figures.
        s.api("GetDashboardData", call -> {
            List<JSONObject> societies = AuthApi.societiesOf(s, call);
            JSONObject data = new JSONObject();
            data.put("ServerDate", s.today().format(DATE));
            data.put("SocietyCount", societies.size());
            int offline = 0;
            for (JSONObject soc : societies) {
                if (offlineDays(s, soc) > 0) {
                    offline++;
                }
            }
            data.put("OfflineSocietyCount", offline);
            JSONArray milk = new JSONArray(), farmers = new JSONArray(), edits = new JSONArray();
            for (int shift = 1; shift <= 2; shift++) {
                int day = latestDay(s, societies, shift);
                data.put(shift == 1 ? "MDate" : "EDate", day < 0 ? "" : s.today().minusDays(day).format(DATE));
                if (day < 0) {
                    continue;
                }
                for (int item = 1; item <= 3; item++) {
                    double litres = 0, fatLitres = 0;
                    for (JSONObject rec : collections(s, societies, shift, item)) {
                        double l = litresOn(rec, day);
                        litres += l;
                        fatLitres += l * rec.optDouble("Fat", 0);
                    }
                    if (litres > 0) {
                        JSONObject o = new JSONObject();
                        o.put("ItemId", item);
                        o.put("Shift", shift);
                        o.put("Litre", format(litres));
                        o.put("Fat", format(fatLitres / litres));
                        milk.put(o);
                    }
                }
                int male = 0, female = 0;
                for (JSONObject soc : societies) {
                    JSONObject members = members(s, soc, shift);
                    if (members != null) {
                        male += members.optInt("Male");
                        female += members.optInt("Female");
                    }
                }
                JSONObject f = new JSONObject();
                f.put("ShiftId", shift);
                f.put("MFCount", male);
                f.put("FFCount", female);
                farmers.put(f);
                // The edited entries of each society in that shift and day (the rows its Edit Milk Collection page lists).
                for (JSONObject soc : societies) {
                    int count = 0;
                    for (JSONObject e : s.filter("Edits", "SocietyId", soc.opt("SocietyId"))) {
                        if (e.optInt("Shift") == shift && e.optInt("DaysAgo") == day) {
                            count++;
                        }
                    }
                    if (count > 0) {
                        JSONObject o = new JSONObject();
                        o.put("SocietyId", soc.optInt("SocietyId"));
                        o.put("SocietyName", soc.optString("SocietyCode") + "-" + soc.optString("SocietyName"));
                        o.put("EditCount", count);
                        o.put("Shift", shift);
                        o.put("EditDate", s.today().minusDays(day).format(DATE));
                        o.put("IOS", soc.optInt("IOS", 0));
                        edits.put(o);
                    }
                }
            }
            data.put("MilkSummary", milk);
            data.put("Farmers", farmers);
            data.put("SocietyEdits", edits);
            return data;
        });

        // Cow (ChartLineX) and buffalo (ChartLineY) per day of the last 25 days (Xdata 1) or per
        // month of the kept days (Xdata 2), in litres (Ydata 1) or amount (Ydata 2).
        s.api("GetChartdata", call -> {
            List<JSONObject> societies = AuthApi.societiesOf(s, call);
            JSONObject request = call.body.optJSONObject("RequestData");
            boolean monthly = request != null && request.optInt("Xdata", 1) == 2;
            boolean amount = request != null && request.optInt("Ydata", 1) == 2;
            JSONObject summary = new JSONObject();
            summary.put("ChartLineX", chartLine(s, societies, COW, monthly, amount));
            summary.put("ChartLineY", chartLine(s, societies, BUFFALO, monthly, amount));
            summary.put("LegendLineX", "Cow");
            summary.put("LegendLineY", "Buffalo");
            JSONObject data = new JSONObject();
            data.put("chartSummary", summary);
            return data;
        });

        // Societies with their members of the shift, by SocietyId after LastSendSocietyId.
        s.api("GetFarmerDetailGenderWise", call -> {
            List<JSONObject> societies = AuthApi.societiesOf(s, call);
            JSONObject request = call.body.optJSONObject("RequestData");
            int shift = request == null ? 1 : request.optInt("Shift", 1);
            long after = request == null ? 0 : Long.parseLong(request.optString("LastSendSocietyId", "0"));
            int size = request == null ? 10 : request.optInt("PageSize", 10);
            JSONArray rows = new JSONArray();
            for (JSONObject soc : societies) {
                JSONObject members = members(s, soc, shift);
                if (members == null || soc.optLong("SocietyId") <= after || rows.length() >= size) {
                    continue;
                }
                JSONObject o = new JSONObject();
                o.put("SocietyId", soc.optString("SocietyId"));
                o.put("SocietyName", soc.optString("SocietyName"));
                o.put("SocietyCode", soc.optString("SocietyCode"));
                o.put("MFCount", members.optInt("Male"));
                o.put("FFCount", members.optInt("Female"));
                rows.put(o);
            }
            return rows;
        });

        // Societies with no milk today, one page (PageStart from 0) and the total count.
        s.api("GetOfflineSocietyList", call -> {
            List<JSONObject> offline = new ArrayList<>();
            for (JSONObject soc : AuthApi.societiesOf(s, call)) {
                if (offlineDays(s, soc) > 0) {
                    offline.add(soc);
                }
            }
            JSONObject request = call.body.optJSONObject("RequestData");
            int size = request == null ? 10 : request.optInt("PageSize", 10);
            int start = request == null ? 0 : request.optInt("PageStart", 0) * size;
            JSONArray rows = new JSONArray();
            for (int i = start; i < offline.size() && i < start + size; i++) {
                JSONObject soc = offline.get(i);
                JSONObject o = new JSONObject();
                o.put("SocietyId", soc.optString("SocietyId"));
                o.put("SocietyName", soc.optString("SocietyName"));
                o.put("SocietyCode", soc.optString("SocietyCode"));
                o.put("ConnectedBeforeDays", String.valueOf(offlineDays(s, soc)));
                rows.put(o);
            }
            JSONObject data = new JSONObject();
            data.put("count", offline.size());
            data.put("data", rows);
            return data;
        });
    }

    private static List<JSONObject> collections(MuServer s, List<JSONObject> societies, int shift, int item) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject soc : societies) {
            for (JSONObject rec : s.filter("ShiftCollections", "SocietyId", soc.opt("SocietyId"))) {
                if ((shift == 0 || rec.optInt("Shift") == shift) && rec.optInt("ItemId") == item) {
                    out.add(rec);
                }
            }
        }
        return out;
    }

    static double litresOn(JSONObject rec, int day) {
        JSONArray litres = rec.optJSONArray("Litres");
        return litres == null ? 0 : litres.optDouble(day, 0);
    }

    /** Days before today of the latest day with milk in that shift, or -1. */
    private static int latestDay(MuServer s, List<JSONObject> societies, int shift) {
        int latest = -1;
        for (int item = 1; item <= 3; item++) {
            for (JSONObject rec : collections(s, societies, shift, item)) {
                JSONArray litres = rec.optJSONArray("Litres");
                for (int d = 0; litres != null && d < litres.length(); d++) {
                    if (litres.optDouble(d, 0) > 0) {
                        latest = latest < 0 ? d : Math.min(latest, d);
                        break;
                    }
                }
            }
        }
        return latest;
    }

    /** Days since the society's last milk (0 = today); the kept days when it has none. */
    private static int offlineDays(MuServer s, JSONObject soc) {
        List<JSONObject> one = new ArrayList<>();
        one.add(soc);
        int last = Math.min(latestOr(latestDay(s, one, 1)), latestOr(latestDay(s, one, 2)));
        return last == Integer.MAX_VALUE ? keptDays(s) : last;
    }

    private static int latestOr(int day) {
        return day < 0 ? Integer.MAX_VALUE : day;
    }

    private static int keptDays(MuServer s) {
        JSONObject first = s.list("ShiftCollections").optJSONObject(0);
        return first == null || first.optJSONArray("Litres") == null ? 0 : first.optJSONArray("Litres").length();
    }

    private static JSONObject members(MuServer s, JSONObject soc, int shift) {
        for (JSONObject m : s.filter("SocietyMembers", "SocietyId", soc.opt("SocietyId"))) {
            if (m.optInt("Shift") == shift) {
                return m;
            }
        }
        return null;
    }

    /** Points {XData: day of month or month, YData} of one item, both shifts, oldest first. */
    private static JSONArray chartLine(MuServer s, List<JSONObject> societies, int item, boolean monthly, boolean amount) throws JSONException {
        Map<LocalDate, Double> sums = new TreeMap<>();
        int days = monthly ? keptDays(s) : 25;
        for (JSONObject rec : collections(s, societies, 0, item)) {
            for (int d = 0; d < days; d++) {
                double value = litresOn(rec, d) * (amount ? rec.optDouble("Rate", 0) : 1);
                LocalDate date = s.today().minusDays(d);
                if (monthly) {
                    date = date.withDayOfMonth(1);
                }
                sums.merge(date, value, Double::sum);
            }
        }
        JSONArray line = new JSONArray();
        for (Map.Entry<LocalDate, Double> e : sums.entrySet()) {
            if (e.getValue() > 0) {
                JSONObject o = new JSONObject();
                o.put("XData", monthly ? e.getKey().getMonthValue() : e.getKey().getDayOfMonth());
                o.put("YData", format(e.getValue()));
                line.put(o);
            }
        }
        return line;
    }

    private static String format(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
