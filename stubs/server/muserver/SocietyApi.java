/*
 * Stand-in of the union's server, for runs and tests only: the society info, near-me and farmer endpoints,
 * answered from mu-data.json and the request.
 */
package muserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Data used (mu-data.json): Societies (code, name, region, district, chairman, secretary, position),
 * Farmers (society, code, name, Gender "Male"/"Female", Cows, Buffaloes, AvgLitre, AppRegistered,
 * IsActive, position), MilkRates (society, item, rate valid from FromDayOffset days after today), and MainApi's
 * ShiftCollections (society, Shift 1 morning/2 evening, ItemId 1 buffalo/2 cow, Litres[d] of d days before today)
 * and SocietyMembers (society, Shift, Male, Female: the members pouring in that shift, each sent an SMS per pour).
 * "Near me" is the great-circle distance from the position sent, within Kilometer when that is sent,
 * nearest first, paged by PageSize and the page index PageStart.
 */
final class SocietyApi {

    /** Item codes the farmer filter sends: 0 all, 1 buffalo, 2 cow (the order of its milk type list). */
    private static final String[] ITEMS = {null, "Buffalo", "Cow"};
    /** Gender codes the farmer filter sends: 0 all, 1 male, 2 female. */
    private static final String[] GENDERS = {null, "Male", "Female"};

    private SocietyApi() {
    }

    static void register(MuServer s) {

        // Society Info detail: {"data":[one society with its current milk rates]}.
        s.api("GetSocietyDetail", call -> {
            JSONObject soc = AuthApi.societyOf(s, call, call.body.optString("SocietyId"));
            JSONArray rates = new JSONArray();
            for (Map.Entry<String, Double> rate : currentRates(s, soc).entrySet()) {
                rates.put(new JSONObject().put("ItemName", rate.getKey()).put("Rate", rate.getValue()));
            }
            JSONObject o = new JSONObject();
            o.put("IOS", soc.optInt("IOS"));
            o.put("SocietyId", soc.opt("SocietyId"));
            o.put("SocietyCode", soc.optString("SocietyCode"));
            o.put("SocietyName", soc.optString("SocietyName"));
            o.put("RegionName", soc.optString("RegionName"));
            o.put("ChairManName", soc.optString("ChairmanName"));
            o.put("SecretaryName", soc.optString("SecretaryName"));
            o.put("SecretaryMobileNo", soc.optString("SecretaryMobileNo"));
            o.put("Latitude", soc.optDouble("Latitude", 0));
            o.put("Longitude", soc.optDouble("Longitude", 0));
            o.put("MilkRateDetail", rates);
            return new JSONObject().put("data", new JSONArray().put(o));
        });

        // Society Near Me: the company's societies with a position, nearest first.
        s.api("GetNearBySocietyList", call -> {
            JSONObject req = nearRequest(call);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject soc : s.filter("Societies", "CompanyId", AuthApi.companyOf(s, call).opt("CompanyId"))) {
                if (within(req, soc)) {
                    JSONObject o = new JSONObject();
                    o.put("SocietyId", soc.getInt("SocietyId"));
                    o.put("SocietyCode", soc.optString("SocietyCode"));
                    o.put("SocietyName", soc.optString("SocietyName"));
                    o.put("Distance", distance(req, soc));
                    rows.add(o);
                }
            }
            return page(req, rows);
        });

        // Society Near Me detail: contacts, active farmers, app users, SMS per day and today's milk.
        s.api("GetSocietyDetailBySocietyId", call -> {
            JSONObject soc = AuthApi.societyOf(s, call, call.body.optString("SocietyId"));
            int male = 0, female = 0, appUsers = 0;
            for (JSONObject f : s.filter("Farmers", "SocietyId", soc.opt("SocietyId"))) {
                if (f.optBoolean("IsActive")) {
                    male += "Male".equals(f.optString("Gender")) ? 1 : 0;
                    female += "Female".equals(f.optString("Gender")) ? 1 : 0;
                    appUsers += f.optBoolean("AppRegistered") ? 1 : 0;
                }
            }
            // Today's milk: Litres[0] of the society's cow (ItemId 2) and buffalo (ItemId 1) per shift.
            List<JSONObject> milk = s.filter("ShiftCollections", "SocietyId", soc.opt("SocietyId"));
            double cowM = 0, cowE = 0, buffM = 0, buffE = 0;
            for (JSONObject c : milk) {
                double today = MainApi.litresOn(c, 0);
                boolean morning = c.optInt("Shift") == 1;
                cowM += morning && c.optInt("ItemId") == 2 ? today : 0;
                buffM += morning && c.optInt("ItemId") == 1 ? today : 0;
                cowE += !morning && c.optInt("ItemId") == 2 ? today : 0;
                buffE += !morning && c.optInt("ItemId") == 1 ? today : 0;
            }
            // SMS: each pour sends the member one, so a shift with milk sends one to each of its members;
            // those sent on the days with milk in the last 30 days, per such day.
            int sms = 0, days = 0;
            for (int day = 0; day < 30; day++) {
                if (collected(milk, 1, day) || collected(milk, 2, day)) {
                    days++;
                }
                for (JSONObject m : s.filter("SocietyMembers", "SocietyId", soc.opt("SocietyId"))) {
                    sms += collected(milk, m.optInt("Shift"), day) ? m.optInt("Male") + m.optInt("Female") : 0;
                }
            }
            JSONObject o = new JSONObject();
            o.put("SocietyId", soc.getInt("SocietyId"));
            o.put("SocietyCode", soc.optString("SocietyCode"));
            o.put("SocietyName", soc.optString("SocietyName"));
            o.put("Latitude", soc.optDouble("Latitude", 0));
            o.put("Longitude", soc.optDouble("Longitude", 0));
            o.put("District", soc.optString("District"));
            o.put("SubDistrict", soc.optString("SubDistrict"));
            o.put("ChairmanName", soc.optString("ChairmanName"));
            o.put("ChairmanMobileNo", soc.optString("ChairmanMobileNo"));
            o.put("SecretaryName", soc.optString("SecretaryName"));
            o.put("SecretaryMobileNo", soc.optString("SecretaryMobileNo"));
            o.put("ActiveFarmerMale", male);
            o.put("ActiveFarmerFemale", female);
            o.put("TotalActiveFarmer", male + female);
            o.put("RegisteredFarmerAppUser", appUsers);
            o.put("AverageSMSPerDay", days == 0 ? 0 : Math.round(sms * 100.0 / days) / 100.0);
            o.put("muappMilkCollectionDetailList", new JSONArray().put(new JSONObject()
                    .put("CowMorningQty", cowM).put("CowEveningQty", cowE)
                    .put("BuffMorningQty", buffM).put("BuffEveningQty", buffE)));
            return new JSONObject().put("data", new JSONArray().put(o));
        });

        // Farmer Near Me: the company's active farmers of the gender and milk type asked, nearest first.
        s.api("GetFarmerByGenderAndItemWise", call -> {
            JSONObject req = nearRequest(call);
            String gender = code(GENDERS, req, "Gender");
            String item = code(ITEMS, req, "Item");
            Object companyId = AuthApi.companyOf(s, call).opt("CompanyId");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : s.filter("Farmers", null, null)) {
                JSONObject soc = s.find("Societies", "SocietyId", f.opt("SocietyId"));
                String items = items(f);
                if (soc == null || !soc.optString("CompanyId").equals(String.valueOf(companyId)) || !f.optBoolean("IsActive")
                        || (gender != null && !gender.equals(f.optString("Gender")))
                        || (item != null && !items.contains(item)) || !within(req, f)) {
                    continue;
                }
                JSONObject o = new JSONObject();
                o.put("FarmerId", f.getInt("FarmerId"));
                o.put("SocietyId", soc.getInt("SocietyId"));
                o.put("SocietyCode", soc.optString("SocietyCode"));
                o.put("SocietyName", soc.optString("SocietyName"));
                o.put("FarmerCode", f.optString("FarmerCode"));
                o.put("FarmerName", f.optString("FarmerName"));
                o.put("ItemName", items);
                o.put("Latitude", f.optDouble("Latitude", 0));
                o.put("Longitude", f.optDouble("Longitude", 0));
                o.put("Distance", distance(req, f));
                rows.add(o);
            }
            return page(req, rows);
        });

        // Farmer Near Me detail. The longitude key is lower-case, as the app reads it.
        s.api("GetFarmerDetailByFarmer", call -> {
            JSONObject req = call.body.optJSONObject("RequestData");
            JSONObject soc = AuthApi.societyOf(s, call, req == null ? "" : req.optString("SocietyId"));
            JSONObject farmer = null;
            for (JSONObject f : s.filter("Farmers", "FarmerId", req.optString("FarmerId"))) {
                if (f.optString("SocietyId").equals(soc.optString("SocietyId"))) {
                    farmer = f;
                }
            }
            if (farmer == null) {
                throw MuServer.fail(MuServer.SC_NOT_FOUND, "Farmer not found.");
            }
            JSONObject o = new JSONObject();
            o.put("FarmerId", farmer.getInt("FarmerId"));
            o.put("SocietyId", soc.getInt("SocietyId"));
            o.put("SocietyCode", soc.optString("SocietyCode"));
            o.put("SocietyName", soc.optString("SocietyName"));
            o.put("FarmerCode", farmer.optString("FarmerCode"));
            o.put("FarmerName", farmer.optString("FarmerName"));
            o.put("TotalCattle", farmer.optInt("Cows") + farmer.optInt("Buffaloes"));
            o.put("AvgLitre", farmer.optDouble("AvgLitre", 0));
            o.put("IsMobileNoRegister", farmer.optBoolean("AppRegistered") ? "Yes" : "No");
            o.put("Latitude", farmer.optDouble("Latitude", 0));
            o.put("longitude", farmer.optDouble("Longitude", 0));
            return new JSONArray().put(o);
        });
    }

    /** Per item, the rate valid today: the one with the latest FromDayOffset not after today. */
    private static Map<String, Double> currentRates(MuServer s, JSONObject soc) {
        Map<String, Double> rates = new TreeMap<>();
        Map<String, Integer> from = new TreeMap<>();
        for (JSONObject r : s.filter("MilkRates", "SocietyId", soc.opt("SocietyId"))) {
            int day = r.optInt("FromDayOffset");
            String item = r.optString("ItemName");
            if (day <= 0 && (!from.containsKey(item) || from.get(item) < day)) {
                from.put(item, day);
                rates.put(item, r.optDouble("Rate"));
            }
        }
        return rates;
    }

    /** Whether the society had milk in the shift on the day. */
    private static boolean collected(List<JSONObject> milk, int shift, int day) {
        for (JSONObject c : milk) {
            if (c.optInt("Shift") == shift && MainApi.litresOn(c, day) > 0) {
                return true;
            }
        }
        return false;
    }

    /** The milk a farmer pours, from the cattle kept: "Buffalo", "Cow" or "Buffalo, Cow". */
    private static String items(JSONObject f) {
        List<String> items = new ArrayList<>();
        if (f.optInt("Buffaloes") > 0) {
            items.add("Buffalo");
        }
        if (f.optInt("Cows") > 0) {
            items.add("Cow");
        }
        return String.join(", ", items);
    }

    /** The name for a code of the request (sent as text or number); null for 0 (all). */
    private static String code(String[] names, JSONObject req, String key) {
        int code = req.optInt(key, -1);
        if (code < 0 || code >= names.length) {
            throw MuServer.fail(MuServer.SC_INVALID, "Invalid " + key + ".");
        }
        return names[code];
    }

    /** Whether the record has a position within the request's Kilometer (any distance when not sent). */
    private static boolean within(JSONObject req, JSONObject place) {
        if (place.optDouble("Latitude", 0) == 0 || place.optDouble("Longitude", 0) == 0) {
            return false;
        }
        double km = req.optDouble("Kilometer", 0);
        return km <= 0 || distance(req, place) <= km;
    }

    /** The RequestData of a near-me request, which must carry the position. */
    private static JSONObject nearRequest(MuServer.Call call) {
        JSONObject req = call.body.optJSONObject("RequestData");
        if (req == null || !req.has("Latitude") || !req.has("Longitude")) {
            throw MuServer.fail(MuServer.SC_INVALID, "Your location is required.");
        }
        return req;
    }

    /** Great-circle distance in km from the request's position, to 3 decimals. */
    private static double distance(JSONObject req, JSONObject place) {
        double lat1 = Math.toRadians(req.optDouble("Latitude")), lat2 = Math.toRadians(place.optDouble("Latitude"));
        double dLat = lat2 - lat1, dLng = Math.toRadians(place.optDouble("Longitude") - req.optDouble("Longitude"));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(2 * 6371.0 * Math.asin(Math.sqrt(h)) * 1000) / 1000.0;
    }

    /** Nearest first; the page PageStart (an index) of PageSize rows, each with TotalRecord. */
    private static JSONArray page(JSONObject req, List<JSONObject> rows) throws Exception {
        rows.sort(Comparator.comparingDouble(o -> o.optDouble("Distance")));
        int size = req.optInt("PageSize", 10), start = req.optInt("PageStart", 0) * size;
        JSONArray out = new JSONArray();
        for (int i = start; i < rows.size() && i < start + size; i++) {
            out.put(rows.get(i).put("TotalRecord", rows.size()));
        }
        return out;
    }
}
