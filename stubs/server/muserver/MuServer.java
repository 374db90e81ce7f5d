/*
 * Stand-in of the union's server and of the CRM server, for runs and tests only. It is not the
 * real server: it answers the app's endpoints on 127.0.0.1 by computing from the data file
 * stubs/server/mu-data.json (read once at start; each instance works on its own copy in memory,
 * so what the app sends changes later replies but never the file).
 */
package muserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One HTTP server on 127.0.0.1 for both hosts. Paths:
 * <ul>
 * <li>POST /mu/&lt;Endpoint&gt;: JSON body (or multipart), envelope {"StatusCode","Message","Data"}.</li>
 * <li>GET /mu/&lt;page&gt;: small pages (about us, manual).</li>
 * <li>POST /iCRMMUAPI/&lt;page&gt;: form-urlencoded, envelope {"status","message","result"}.</li>
 * </ul>
 * Each area class registers its endpoints in the constructor, one line per area.
 */
public class MuServer {

    public static final String DEFAULT_DATA = "stubs/server/mu-data.json";

    /** Status codes of the envelope (the app's New_ResponseParser names the first four). */
    public static final int SC_OK = 200;
    public static final int SC_ERROR = 500;
    public static final int SC_TOKEN = 1008;
    public static final int SC_NOT_FOUND = 1010;
    public static final int SC_INVALID = 400;

    /** An endpoint: returns the Data of the reply (JSONObject, JSONArray, Integer, String) or throws Failure. */
    public interface Endpoint {
        Object answer(Call call) throws Exception;
    }

    /** An error reply: StatusCode (CRM: status) and Message, no Data. */
    public static class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static Failure fail(int code, String message) {
        return new Failure(code, message);
    }

    /** A file part of a multipart request. */
    public static class Part {
        public String name;
        public String fileName;
        public String contentType;
        public byte[] bytes;
    }

    /** One request as the endpoints see it. */
    public static class Call {
        public String endpoint;
        /** The JSON body; for form and multipart requests, their text fields as strings. */
        public JSONObject body = new JSONObject();
        /** File parts of a multipart request, by part name. */
        public Map<String, Part> files = new HashMap<>();
        /** Signed-in caller (null on endpoints without a token). */
        public String token;
        public String mobileNo;
        public String deviceId;
        public JSONObject user;
    }

    /** Keys issued by ValidateMobileNo for one device. */
    static class Keys {
        String mobileNo;
        String apiKey;
        String apiSecret;
    }

    /** A live token. */
    static class Session {
        String mobileNo;
        String deviceId;
        Keys keys;
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final JSONObject data;
    private final Map<String, Endpoint> api = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Map<String, Endpoint> crm = new HashMap<>();
    private final Map<String, String> pageTypes = new HashMap<>();
    private final Map<String, Supplier<byte[]>> pages = new HashMap<>();

    final Map<String, Keys> deviceKeys = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> otps = new HashMap<>();
    final Map<String, String> pendingOtps = new HashMap<>();
    final SecureRandom random = new SecureRandom();

    private MuServer(int port, String dataPath) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "mu-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);

        // One line per area.
        AuthApi.register(this);
        MainApi.register(this);
        ReportsApi.register(this);
        SocietyApi.register(this);
        TicketsApi.register(this);
        AttendanceApi.register(this);
    }

    //region public API

    public static MuServer start(int port) throws IOException, JSONException {
        return start(port, DEFAULT_DATA);
    }

    public static MuServer start(int port, String dataPath) throws IOException, JSONException {
        MuServer server = new MuServer(port, dataPath);
        server.http.start();
        return server;
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/mu/";
    }

    public String crmUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/iCRMMUAPI/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The OTP last issued for that number, as the SMS would bring it (null if none). */
    public synchronized String otp(String mobileNo) {
        return otps.get(mobileNo);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        MuServer server = start(port, args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("Union server stand-in: " + server.apiUrl());
        System.out.println("CRM server stand-in:   " + server.crmUrl());
        new CountDownLatch(1).await();
    }

    //endregion

    //region registration (used by the area classes)

    /** An endpoint that needs a live token and a valid signature. */
    public void api(String name, Endpoint endpoint) {
        api.put(name, endpoint);
    }

    /** An endpoint called without a token. */
    public void openApi(String name, Endpoint endpoint) {
        api.put(name, endpoint);
        open.add(name);
    }

    /** A CRM page (form post, no token); answers the result array. */
    public void crm(String page, Endpoint endpoint) {
        crm.put(page, endpoint);
    }

    /** A page served by GET below apiUrl(). */
    public void page(String path, String contentType, Supplier<byte[]> content) {
        pages.put(path, content);
        pageTypes.put(path, contentType);
    }

    //endregion

    //region data helpers

    /** This instance's data (changes stay in memory). */
    public JSONObject data() {
        return data;
    }

    /** The array under a top-level key, created empty when missing. */
    public JSONArray list(String key) {
        JSONArray arr = data.optJSONArray(key);
        if (arr == null) {
            arr = new JSONArray();
            try {
                data.put(key, arr);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return arr;
    }

    /** The records of list(key) whose field equals value (compared as text; null value = all). */
    public List<JSONObject> filter(String key, String field, Object value) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray arr = list(key);
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o != null && (value == null || String.valueOf(value).equals(o.optString(field)))) {
                out.add(o);
            }
        }
        return out;
    }

    /** The first record of list(key) whose field equals value, or null. */
    public JSONObject find(String key, String field, Object value) {
        List<JSONObject> found = filter(key, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public JSONObject user(String mobileNo) {
        return find("Users", "MobileNo", mobileNo);
    }

    /** The union's zone (Union.TimeZone, e.g. "+05:30"). */
    public ZoneId zone() {
        return ZoneId.of(data.optJSONObject("Union") == null ? "+05:30"
                : data.optJSONObject("Union").optString("TimeZone", "+05:30"));
    }

    public LocalDate today() {
        return LocalDate.now(zone());
    }

    public LocalDateTime now() {
        return LocalDateTime.now(zone());
    }

    /** Random hex text of n bytes. */
    public String randomHex(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    //endregion

    //region HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] in = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/mu/")) {
                String name = path.substring(4);
                if ("GET".equals(ex.getRequestMethod()) && pages.containsKey(name)) {
                    byte[] page;
                    synchronized (this) {
                        page = pages.get(name).get();
                    }
                    send(ex, 200, pageTypes.get(name), page);
                } else {
                    send(ex, 200, "application/json; charset=utf-8", answerApi(name, ex, in).toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/iCRMMUAPI/")) {
                send(ex, 200, "application/json; charset=utf-8", answerCrm(path.substring(11), ex, in).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private JSONObject answerApi(String name, HttpExchange ex, byte[] in) throws JSONException {
        JSONObject reply = new JSONObject();
        int code = SC_OK;
        String message = "";
        Object result = null;
        synchronized (this) {
            try {
                Endpoint endpoint = api.get(name);
                if (endpoint == null) {
                    throw fail(SC_NOT_FOUND, "Unknown endpoint " + name + ".");
                }
                Call call = parse(name, ex, in);
                if (!open.contains(name)) {
                    authorize(call, ex.getRequestHeaders().getFirst("Authorization"));
                }
                result = endpoint.answer(call);
                if (result == null) {
                    result = JSONObject.NULL;
                }
            } catch (Failure f) {
                code = f.code;
                message = f.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                code = SC_ERROR;
                message = "Server error: " + e;
            }
        }
        reply.put("StatusCode", code);
        reply.put("Message", message);
        if (code == SC_OK) {
            reply.put("Data", result);
        }
        System.out.println("[mu] " + name + " -> " + code + (message.isEmpty() ? "" : " " + message));
        return reply;
    }

    private JSONObject answerCrm(String page, HttpExchange ex, byte[] in) throws JSONException {
        JSONObject reply = new JSONObject();
        synchronized (this) {
            try {
                Endpoint endpoint = crm.get(page);
                if (endpoint == null) {
                    throw fail(SC_NOT_FOUND, "Unknown page " + page + ".");
                }
                Object result = endpoint.answer(parse(page, ex, in));
                reply.put("status", String.valueOf(SC_OK));
                reply.put("message", "");
                reply.put("result", result == null ? new JSONArray() : result);
            } catch (Failure f) {
                reply.put("status", String.valueOf(f.code));
                reply.put("message", f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                reply.put("status", String.valueOf(SC_ERROR));
                reply.put("message", "Server error: " + e);
            }
        }
        System.out.println("[crm] " + page + " -> " + reply.optString("status"));
        return reply;
    }

    /** Reads the body: JSON, form-urlencoded or multipart (the boundary taken from the body when the header lacks it). */
    private Call parse(String name, HttpExchange ex, byte[] in) throws JSONException {
        Call call = new Call();
        call.endpoint = name;
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        String text = new String(in, StandardCharsets.UTF_8);
        if (type.contains("multipart/") || text.startsWith("--")) {
            parseMultipart(call, in, type);
        } else if (type.contains("x-www-form-urlencoded")) {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                call.body.put(key, value);
            }
        } else if (!text.trim().isEmpty()) {
            try {
                call.body = new JSONObject(text);
            } catch (JSONException e) {
                throw fail(SC_INVALID, "The request body is not valid JSON.");
            }
        }
        return call;
    }

    private void parseMultipart(Call call, byte[] in, String type) throws JSONException {
        // ISO-8859-1 maps each byte to one char, so indexes in the text are byte offsets.
        String raw = new String(in, StandardCharsets.ISO_8859_1);
        String boundary;
        int b = type.indexOf("boundary=");
        if (b >= 0) {
            boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
            // The header was lower-cased; take the boundary's own case from the body.
            int at = raw.toLowerCase().indexOf("--" + boundary);
            if (at >= 0) {
                boundary = raw.substring(at + 2, at + 2 + boundary.length());
            }
        } else {
            int eol = raw.indexOf("\r\n");
            boundary = eol > 2 ? raw.substring(2, eol) : "";
        }
        String delimiter = "--" + boundary;
        int pos = raw.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (raw.startsWith("--", start)) {
                break;
            }
            start += 2;
            int next = raw.indexOf("\r\n" + delimiter, start);
            if (next < 0) {
                break;
            }
            int headEnd = raw.indexOf("\r\n\r\n", start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = raw.substring(start, headEnd);
            String partName = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            byte[] bytes = Arrays.copyOfRange(in, headEnd + 4, next);
            if (fileName != null) {
                Part part = new Part();
                part.name = partName;
                part.fileName = new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                part.bytes = bytes;
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        part.contentType = line.substring(13).trim();
                    }
                }
                call.files.put(partName, part);
            } else if (partName != null) {
                call.body.put(partName, new String(bytes, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static String headerParam(String head, String param) {
        String key = " " + param + "=\"";
        int i = head.indexOf(key);
        if (i < 0) {
            key = ";" + param + "=\"";
            i = head.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int end = head.indexOf('"', i + key.length());
        return end < 0 ? null : head.substring(i + key.length(), end);
    }

    /**
     * Checks "Bearer " + Base64(Token:DeviceId:Nonce:Signature): the token must be live for that
     * device and Signature = Base64(HMAC-SHA256(key APISecret, "APIKey:Nonce:DeviceId")) with the
     * key and secret issued to it. Any miss answers SC_TOKEN.
     */
    private void authorize(Call call, String header) {
        if (header == null || !header.startsWith("Bearer ") || header.length() == 7) {
            throw fail(SC_TOKEN, "Token not found.");
        }
        String[] parts;
        try {
            parts = new String(Base64.getDecoder().decode(header.substring(7).trim()), StandardCharsets.UTF_8).split(":", 4);
        } catch (IllegalArgumentException e) {
            throw fail(SC_TOKEN, "Invalid token.");
        }
        if (parts.length != 4) {
            throw fail(SC_TOKEN, "Invalid token.");
        }
        Session session = sessions.get(parts[0]);
        if (session == null || !session.deviceId.equals(parts[1])) {
            throw fail(SC_TOKEN, "Token not found or ended.");
        }
        String expected = sign(session.keys.apiSecret, session.keys.apiKey, parts[2], parts[1]);
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), parts[3].getBytes(StandardCharsets.UTF_8))) {
            throw fail(SC_TOKEN, "Invalid signature.");
        }
        call.user = user(session.mobileNo);
        if (call.user == null) {
            throw fail(SC_TOKEN, "User not found.");
        }
        call.token = parts[0];
        call.mobileNo = session.mobileNo;
        call.deviceId = session.deviceId;
    }

    /** Base64 of HMAC-SHA256 with key apiSecret over "apiKey:nonce:deviceId", as the app signs. */
    static String sign(String apiSecret, String apiKey, String nonce, String deviceId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(apiSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] raw = mac.doFinal((apiKey + ":" + nonce + ":" + deviceId).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(raw);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    //endregion
}
