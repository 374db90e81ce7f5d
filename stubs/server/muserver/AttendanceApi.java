/*
 * Stand-in of the union's server, for runs and tests only: the attendance and unregistered-farmer endpoints,
 * answered from mu-data.json and the request.
 */
package muserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Attendance: AddAttendanceDetail keeps the user's punch (one record per RecordId, the punch-out
 * completing the punch-in's record) in "Attendance"; UploadImage keeps the photo of a stored punch
 * in that record (InPhoto / OutPhoto). Unregistered farmers ("UnRegisteredFarmers", each with its
 * Lands and FruitsAndVegetables): totals and a paged list by MU status, society and page, one
 * farmer's details, and the MU's approval or rejection.
 */
final class AttendanceApi {

    static final DateTimeFormatter PUNCH_TIME = DateTimeFormatter.ofPattern("MM-dd-yyyy HH:mm:ss");

    private AttendanceApi() {
    }

    static void register(MuServer s) {

        s.api("AddAttendanceDetail", call -> {
            JSONObject b = call.body;
            JSONObject company = AuthApi.companyOf(s, call);
            String recordId = b.optString("RecordId").trim();
            if (recordId.isEmpty()) {
                throw MuServer.fail(MuServer.SC_INVALID, "Record id is missing.");
            }
            String societyId = b.optString("SocietyId");
            if ("0".equals(societyId)) {
                if (b.optString("Remarks").trim().isEmpty()) {
                    throw MuServer.fail(MuServer.SC_INVALID, "Please give the place name.");
                }
            } else if (!isSocietyOf(s, company, societyId)) {
                throw MuServer.fail(MuServer.SC_NOT_FOUND, "Society not found for this union.");
            }
            JSONObject in = b.optJSONObject("InAttendance");
            JSONObject out = b.optJSONObject("OutAttendance");
            LocalDateTime inTime = punchTime(in, "punch in");
            JSONObject record = s.find("Attendance", "RecordId", recordId);
            if (record != null && !call.mobileNo.equals(record.optString("MobileNo"))) {
                throw MuServer.fail(MuServer.SC_INVALID, "This attendance belongs to another user.");
            }
            if (record != null && record.has("OutAttendance")) {
                throw MuServer.fail(MuServer.SC_INVALID, "This attendance is already punched out.");
            }
            if (out != null) {
                if (record == null) {
                    throw MuServer.fail(MuServer.SC_NOT_FOUND, "No punch in found for this attendance.");
                }
                if (punchTime(out, "punch out").isBefore(inTime)) {
                    throw MuServer.fail(MuServer.SC_INVALID, "Punch out time is before the punch in time.");
                }
            }
            if (record == null) {
                record = new JSONObject();
                s.list("Attendance").put(record);
            }
            for (String key : new String[]{"RecordId", "CompanyId", "CompanyName", "IOC", "SocietyId", "SocietyName", "IOS", "Remarks", "InAttendance", "OutAttendance"}) {
                record.put(key, b.opt(key));
            }
            record.put("MobileNo", call.mobileNo);
            JSONObject data = new JSONObject();
            data.put("RecordId", recordId);
            data.put("InOut", out == null ? 1 : 2);
            return data;
        });

        // Multipart: the photo in the part UploadImage, text fields GUID, InOut, CompanyId, IOC, SocietyId, IOS.
        s.api("UploadImage", call -> {
            JSONObject record = s.find("Attendance", "RecordId", call.body.optString("GUID"));
            if (record == null || !call.mobileNo.equals(record.optString("MobileNo"))) {
                throw MuServer.fail(MuServer.SC_NOT_FOUND, "No attendance found for this photo.");
            }
            String inOut = call.body.optString("InOut");
            String block = "1".equals(inOut) ? "InAttendance" : "2".equals(inOut) ? "OutAttendance" : null;
            if (block == null || !record.has(block)) {
                throw MuServer.fail(MuServer.SC_INVALID, "No punch " + ("2".equals(inOut) ? "out" : "in") + " found for this photo.");
            }
            MuServer.Part photo = call.files.get("UploadImage");
            if (photo == null || photo.bytes.length == 0) {
                throw MuServer.fail(MuServer.SC_INVALID, "The photo is missing.");
            }
            if (!isImage(photo.bytes)) {
                throw MuServer.fail(MuServer.SC_INVALID, "The photo is not a JPEG or PNG image.");
            }
            JSONObject stored = new JSONObject();
            stored.put("FileName", photo.fileName);
            stored.put("Size", photo.bytes.length);
            stored.put("Data", Base64.getEncoder().encodeToString(photo.bytes));
            stored.put("UploadedOn", s.now().format(PUNCH_TIME));
            record.put("1".equals(inOut) ? "InPhoto" : "OutPhoto", stored);
            JSONObject data = new JSONObject();
            data.put("GUID", record.optString("RecordId"));
            data.put("InOut", inOut);
            data.put("Size", photo.bytes.length);
            return data;
        });

        // Totals by MU status (1 pending, 2 approved, 3 rejected) for the union.
        s.api("GetUnRegisterFarmerCount", call -> {
            List<JSONObject> farmers = farmersOf(s, AuthApi.companyOf(s, call), "0", 0);
            if (farmers.isEmpty()) {
                throw MuServer.fail(MuServer.SC_NOT_FOUND, "No unregistered farmers found.");
            }
            int[] count = new int[4];
            for (JSONObject f : farmers) {
                int status = f.optInt("MUStatus");
                if (status >= 1 && status <= 3) {
                    count[status]++;
                }
            }
            JSONObject data = new JSONObject();
            data.put("PendingCount", count[1]);
            data.put("ApprovedCount", count[2]);
            data.put("RejectCount", count[3]);
            return data;
        });

        // SocietyId 0 and MUStatus 0 mean all; PageIndex counts pages from 0.
        s.api("GetUnRegisterFarmerList", call -> {
            JSONObject b = call.body;
            List<JSONObject> farmers = farmersOf(s, AuthApi.companyOf(s, call), b.optString("SocietyId", "0"), b.optInt("MUStatus"));
            int size = b.optInt("PageSize", 10);
            int page = b.optInt("PageIndex");
            if (size <= 0 || page < 0) {
                throw MuServer.fail(MuServer.SC_INVALID, "Invalid page.");
            }
            if (farmers.isEmpty()) {
                throw MuServer.fail(MuServer.SC_NOT_FOUND, "No record found.");
            }
            if ((long) page * size >= farmers.size()) {
                throw MuServer.fail(MuServer.SC_NOT_FOUND, "No more records.");
            }
            JSONArray rows = new JSONArray();
            for (JSONObject f : farmers.subList(page * size, Math.min(farmers.size(), (page + 1) * size))) {
                JSONObject o = new JSONObject();
                o.put("unRegisterFarmerDetailId", f.optInt("UnRegisteredFarmerId"));
                o.put("UnRegisterFarmerName", f.optString("Name"));
                o.put("VDCSStatus", f.optInt("VDCSStatus"));
                o.put("MUStatus", f.optInt("MUStatus"));
                rows.put(o);
            }
            JSONObject data = new JSONObject();
            data.put("count", farmers.size());
            data.put("Data", rows);
            return data;
        });

        s.api("GetUnRegisterFarmerDetail", call -> {
            JSONObject f = farmerOf(s, AuthApi.companyOf(s, call), call.body.optString("UnRegisteredFarmerId"));
            if (f == null) {
                throw MuServer.fail(MuServer.SC_NOT_FOUND, "Farmer not found.");
            }
            JSONObject society = s.find("Societies", "SocietyId", f.opt("SocietyId"));
            JSONObject data = new JSONObject();
            for (String key : new String[]{"Name", "Age", "Gender", "Address", "MobileNumber", "VDCSStatus", "MUStatus"}) {
                data.put(key, f.opt(key));
            }
            data.put("SocietyName", society == null ? "" : society.optString("SocietyName"));
            JSONArray lands = new JSONArray();
            JSONArray fLands = f.optJSONArray("Lands");
            for (int i = 0; fLands != null && i < fLands.length(); i++) {
                JSONObject land = new JSONObject(fLands.getJSONObject(i).toString());
                land.put("UnRegisteredFarmerDetailId", f.optInt("UnRegisteredFarmerId"));
                land.put("SocietyId", f.optInt("SocietyId"));
                land.put("LandSocietyId", f.optInt("SocietyId"));
                land.put("VDCS", society == null ? "" : society.optString("SocietyCode"));
                lands.put(land);
            }
            data.put("lstLandDetail", lands);
            data.put("lstFandVDetail", new JSONArray(f.optJSONArray("FruitsAndVegetables") == null ? "[]" : f.getJSONArray("FruitsAndVegetables").toString()));
            return data;
        });

        // Answers whether a row changed: false for an unknown farmer or a status it already has.
        s.api("UpdateUnRegisterFarmerDetailStatus", call -> {
            int status = call.body.optInt("MUStatus");
            if (status != 2 && status != 3) {
                throw MuServer.fail(MuServer.SC_INVALID, "Invalid status.");
            }
            JSONObject f = farmerOf(s, AuthApi.companyOf(s, call), call.body.optString("UnRegisteredFarmerId"));
            if (f == null || f.optInt("MUStatus") == status) {
                return false;
            }
            if (f.optInt("VDCSStatus") != 2) {
                throw MuServer.fail(MuServer.SC_INVALID, "The society has not approved this farmer yet.");
            }
            f.put("MUStatus", status);
            f.put("MUUpdatedBy", call.mobileNo);
            f.put("MUUpdatedOn", s.now().format(PUNCH_TIME));
            return true;
        });
    }

    static boolean isSocietyOf(MuServer s, JSONObject company, String societyId) {
        JSONObject society = s.find("Societies", "SocietyId", societyId);
        return society != null && society.optString("CompanyId").equals(company.optString("CompanyId"));
    }

    /** The position and time of a punch block; refuses a missing block, a 0,0 position or a bad time. */
    static LocalDateTime punchTime(JSONObject block, String what) {
        if (block == null) {
            throw MuServer.fail(MuServer.SC_INVALID, "The " + what + " is missing.");
        }
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(block.optString("Lat"));
            lng = Double.parseDouble(block.optString("Long"));
        } catch (NumberFormatException e) {
            throw MuServer.fail(MuServer.SC_INVALID, "The " + what + " position is missing.");
        }
        if (lat == 0 && lng == 0) {
            throw MuServer.fail(MuServer.SC_INVALID, "The " + what + " position is missing.");
        }
        try {
            return LocalDateTime.parse(block.optString("Time"), PUNCH_TIME);
        } catch (DateTimeParseException e) {
            throw MuServer.fail(MuServer.SC_INVALID, "The " + what + " time is not valid.");
        }
    }

    static boolean isImage(byte[] b) {
        boolean jpeg = b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
        boolean png = b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        return jpeg || png;
    }

    /** The union's unregistered farmers in id order, of one society ("0" = all) and MU status (0 = all). */
    static List<JSONObject> farmersOf(MuServer s, JSONObject company, String societyId, int muStatus) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : s.filter("UnRegisteredFarmers", "CompanyId", company.opt("CompanyId"))) {
            if (("0".equals(societyId) || f.optString("SocietyId").equals(societyId))
                    && (muStatus == 0 || f.optInt("MUStatus") == muStatus)) {
                out.add(f);
            }
        }
        out.sort((a, c) -> Integer.compare(a.optInt("UnRegisteredFarmerId"), c.optInt("UnRegisteredFarmerId")));
        return out;
    }

    static JSONObject farmerOf(MuServer s, JSONObject company, String id) {
        for (JSONObject f : s.filter("UnRegisteredFarmers", "UnRegisteredFarmerId", id)) {
            if (f.optString("CompanyId").equals(company.optString("CompanyId"))) {
                return f;
            }
        }
        return null;
    }
}
