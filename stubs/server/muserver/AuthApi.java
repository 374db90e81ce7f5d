/*
 * Stand-in of the union's server, for runs and tests only: the start and login endpoints
 * (server address, mobile number and OTP, token, version, notification count, companies,
 * societies, logout) and the about-us and manual pages, answered from mu-data.json.
 */
package muserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class AuthApi {

    private AuthApi() {
    }

    static void register(MuServer s) {

        s.openApi("GetAPIUrlAsync", call -> {
            JSONObject data = new JSONObject();
            data.put("Url", s.apiUrl());
            data.put("AboutUsUrl", s.apiUrl() + "aboutus.html");
            data.put("ManualUrl", s.apiUrl() + "manual/UserManualEnglish.pdf");
            return data;
        });

        // Issues fresh APIKey/APISecret for the device and an OTP for the number.
        s.openApi("ValidateMobileNo", call -> {
            String mobileNo = call.body.optString("MobileNo").trim();
            String deviceId = call.body.optString("DeviceId");
            JSONObject user = s.user(mobileNo);
            if (user == null) {
                throw MuServer.fail(MuServer.SC_NOT_FOUND, "This mobile number is not registered with the union.");
            }
            if (deviceId.isEmpty()) {
                throw MuServer.fail(MuServer.SC_INVALID, "Device id is missing.");
            }
            MuServer.Keys keys = new MuServer.Keys();
            keys.mobileNo = mobileNo;
            keys.apiKey = s.randomHex(16);
            keys.apiSecret = s.randomHex(32);
            s.deviceKeys.put(deviceId, keys);
            user.put("PushNotificationId", call.body.optString("PushNotificationId"));

            String otp = String.valueOf(1000 + s.random.nextInt(9000));
            s.otps.put(mobileNo, otp);
            s.pendingOtps.put(mobileNo, otp);
            System.out.println("OTP for " + mobileNo + ": " + otp);

            JSONObject data = new JSONObject();
            data.put("APIKey", keys.apiKey);
            data.put("APISecret", keys.apiSecret);
            data.put("UserType", user.getInt("UserType"));
            return data;
        });

        // Checks the OTP and gives a fresh token tied to the device and its keys.
        s.openApi("RegisterMobileNo", call -> {
            String mobileNo = call.body.optString("MobileNo").trim();
            String deviceId = call.body.optString("DeviceId");
            JSONObject user = s.user(mobileNo);
            if (user == null) {
                throw MuServer.fail(MuServer.SC_NOT_FOUND, "This mobile number is not registered with the union.");
            }
            String pending = s.pendingOtps.get(mobileNo);
            MuServer.Keys keys = s.deviceKeys.get(deviceId);
            if (pending == null || keys == null || !keys.mobileNo.equals(mobileNo)) {
                throw MuServer.fail(MuServer.SC_INVALID, "Please request a verification code first.");
            }
            if (!pending.equals(call.body.optString("OTP"))) {
                throw MuServer.fail(MuServer.SC_INVALID, "Invalid verification code.");
            }
            s.pendingOtps.remove(mobileNo);

            MuServer.Session session = new MuServer.Session();
            session.mobileNo = mobileNo;
            session.deviceId = deviceId;
            session.keys = keys;
            String token = s.randomHex(24);
            s.sessions.put(token, session);

            JSONObject data = new JSONObject();
            data.put("Token", token);
            data.put("Username", user.optString("Name"));
            return data;
        });

        s.api("GetVersionDetail", call -> {
            JSONObject version = s.data().getJSONObject("Version");
            JSONObject data = new JSONObject();
            data.put("APPVersion", version.getString("APPVersion"));
            data.put("IsMandatory", version.optInt("IsMandatory", 0));
            return data;
        });

        s.api("GetNotificationCount", call -> {
            int unread = 0;
            for (JSONObject n : s.filter("Notifications", "MobileNo", call.mobileNo)) {
                if (!n.optBoolean("IsRead")) {
                    unread++;
                }
            }
            return unread;
        });

        s.api("GetCompany", call -> {
            JSONArray data = new JSONArray();
            for (JSONObject c : companiesOf(s, call.user)) {
                JSONObject o = new JSONObject();
                o.put("CompanyId", c.opt("CompanyId"));
                o.put("CompanyName", c.opt("CompanyName"));
                o.put("CRMUnionId", c.opt("CRMUnionId"));
                o.put("IOC", c.opt("IOC"));
                o.put("IsDPU", c.opt("IsDPU"));
                o.put("IsFromGujarat", c.opt("IsFromGujarat"));
                data.put(o);
            }
            return data;
        });

        // SocietyName is "Code-Name", as the society screens split it.
        s.api("GetSocietyList", call -> {
            JSONObject company = companyOf(s, call);
            JSONArray list = new JSONArray();
            for (JSONObject soc : s.filter("Societies", "CompanyId", company.opt("CompanyId"))) {
                JSONObject o = new JSONObject();
                o.put("SocietyId", soc.opt("SocietyId"));
                o.put("SocietyName", soc.optString("SocietyCode") + "-" + soc.optString("SocietyName"));
                o.put("IOS", soc.optInt("IOS", 0));
                list.put(o);
            }
            JSONObject data = new JSONObject();
            data.put("SocietyList", list);
            data.put("ServerDate", s.today().format(DateTimeFormatter.ofPattern("MM-dd-yyyy")));
            return data;
        });

        s.api("Logout", call -> {
            s.sessions.remove(call.token);
            return "Logged out.";
        });

        s.page("aboutus.html", "text/html; charset=utf-8", () -> {
            JSONObject union = s.data().optJSONObject("Union");
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>About us</title></head><body>"
                    + "<h2>" + esc(union.optString("Name")) + "</h2>"
                    + "<p>" + esc(union.optString("About")) + "</p>"
                    + "<p>" + esc(union.optString("Address")) + "<br>Phone: " + esc(union.optString("Phone"))
                    + "<br>Email: " + esc(union.optString("Email")) + "</p></body></html>";
            return html.getBytes(StandardCharsets.UTF_8);
        });

        s.page("manual/UserManualEnglish.pdf", "application/pdf",
                () -> pdf("User Manual", s.data().optJSONObject("Union").optString("Name")));
    }

    /** The user's companies, in the order of the user's CompanyIds. */
    static List<JSONObject> companiesOf(MuServer s, JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ids = user.optJSONArray("CompanyIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject c = s.find("Companies", "CompanyId", ids.opt(i));
            if (c != null) {
                out.add(c);
            }
        }
        return out;
    }

    /** The societies of the body's company (one of the caller's), by SocietyId. */
    static List<JSONObject> societiesOf(MuServer s, MuServer.Call call) {
        JSONObject company = companyOf(s, call);
        List<JSONObject> out = s.filter("Societies", "CompanyId", company.opt("CompanyId"));
        out.sort((a, b) -> Long.compare(a.optLong("SocietyId"), b.optLong("SocietyId")));
        return out;
    }

    /** The society of that id in the body's company. */
    static JSONObject societyOf(MuServer s, MuServer.Call call, String id) {
        for (JSONObject soc : societiesOf(s, call)) {
            if (soc.optString("SocietyId").equals(id)) {
                return soc;
            }
        }
        throw MuServer.fail(MuServer.SC_NOT_FOUND, "Society not found.");
    }

    /** The company named by the body's CompanyId, which must be one of the caller's. */
    static JSONObject companyOf(MuServer s, MuServer.Call call) {
        String id = call.body.optString("CompanyId");
        for (JSONObject c : companiesOf(s, call.user)) {
            if (c.optString("CompanyId").equals(id)) {
                return c;
            }
        }
        throw MuServer.fail(MuServer.SC_NOT_FOUND, "Company not found for this user.");
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String pdfText(String text) {
        return text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    /** A one-page PDF with a title and a line (ASCII). */
    private static byte[] pdf(String title, String line) {
        String stream = "BT /F1 20 Tf 72 720 Td (" + pdfText(title) + ") Tj /F1 12 Tf 0 -30 Td (" + pdfText(line) + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            sb.append(String.format("%010d 00000 n \n", offset));
        }
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
