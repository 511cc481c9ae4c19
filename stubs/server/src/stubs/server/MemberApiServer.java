/*
 * Stand-in for the exchange's member API server, for development and tests only.
 * Serves every call the app's ApiInterface declares under /api/, and the /Handler/*.ashx photo and
 * document handlers, from its own Store (loaded from a seed file and changed by the calls).
 * Start: java -cp <gson jar>:<classes> stubs.server.MemberApiServer PORT SEED_JSON
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MemberApiServer {

    private static final String INVALID_SESSION = "Invalid Session";

    private static final String[] APPT_TEXT = {"ApptNote", "ApptSubject", "ApptRemarks", "AllotteeName", "AllotteeOfficeNo",
            "AllotteeQBCNo", "HostFirstName", "HostLastName", "HostEmail", "ISDCode", "HostMobile", "ApptRequestedOn",
            "ApptRequestedFrom", "ApptRequestedBy", "HostReqStatusRemarks", "VehicleRegistrationNo", "CompanyName"};
    private static final String[] VISITOR_TEXT = {"FirstName", "LastName", "Email", "ISDCode", "Mobile", "Company", "STDCode",
            "Phone", "Address1", "Address2", "Address3", "City", "State", "Country", "PinCode", "QRCode", "Gender", "Age", "OTP",
            "ReqRemarks", "VerifiedBy", "VerifiedDate", "ModifiedBy", "Appointment"};
    private static final String[] VIP_TEXT = {"ApptRemarks", "CompanyOfficeNo", "HostFirstName", "HostLastName", "ISDCode",
            "RequestedOn", "RequestedFrom", "RequestedBy", "ClientIp", "HostReqStatus", "HostReqStatusRemarks",
            "HostReqStatusModifiedDateTime", "VstrISDCode", "VstrMobileNo", "VstrFirstName", "VstrLastName", "VstrEmailId",
            "VstrCompany", "VstrAddress1", "VstrAddress2", "VstrAddress3", "VstrPincode", "VstrCountry", "VstrState", "VstrCity",
            "CreatedBy"};
    private static final String[] FAV_TEXT = {"FirstName", "LastName", "Email", "ISDCode", "Mobile", "Company", "STDCode", "Phone",
            "Address1", "Address2", "Address3", "City", "State", "Country", "PinCode"};
    private static final String[] PHOTO_KINDS = {"UserId", "AppointmentVisitorId", "AuthenticatedVisitorId", "FavoriteVisitorId",
            "VIPAppointmentVisitorId", "LogInOutVisitorId"};

    /** One parsed request. */
    static final class Req {
        String method;
        String path;
        Headers headers;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();
        JsonObject json = new JsonObject();
        String token;
        String bdb;

        /** A value from the query, the form, the multipart fields, the JSON body or the headers, names matched ignoring case. */
        String param(String name) {
            String v = find(query, name);
            if (v == null) {
                v = find(form, name);
            }
            if (v == null) {
                for (Part p : parts.values()) {
                    if (p.fileName == null && p.name.equalsIgnoreCase(name)) {
                        v = new String(p.data, StandardCharsets.UTF_8);
                        break;
                    }
                }
            }
            if (v == null) {
                v = Json.str(json, name);
            }
            return v == null ? headers.getFirst(name) : v;
        }

        int num(String name, int def) {
            try {
                String v = param(name);
                return v == null || v.trim().isEmpty() ? def : (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean flag(String name) {
            String v = param(name);
            return v != null && (v.trim().equalsIgnoreCase("true") || v.trim().equals("1"));
        }

        Part file() {
            for (Part p : parts.values()) {
                if (p.fileName != null) {
                    return p;
                }
            }
            return parts.get("file");
        }

        private static String find(Map<String, String> m, String name) {
            for (Map.Entry<String, String> e : m.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
            return null;
        }
    }

    static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] data;
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        String fileName;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private interface Endpoint {
        Reply handle(Req r);
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Endpoint> open = new HashMap<>();
    private final Map<String, Endpoint> guarded = new HashMap<>();

    private MemberApiServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "member-api");
            t.setDaemon(true);
            return t;
        });
        routes();
        http.createContext("/", this::serve);
        http.setExecutor(pool);
    }

    /** Loads the seed and serves on 127.0.0.1 at port (0 = any free port). */
    public static MemberApiServer start(int port, Path seed) {
        try {
            Store store = Store.load(seed);
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            MemberApiServer server = new MemberApiServer(http, store);
            http.start();
            System.out.println("Member API stand-in listening on " + server.baseUrl() + " with seed " + seed);
            System.out.flush();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/"; the API lives under api/, the handlers under Handler/. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length < 2) {
            System.err.println("usage: MemberApiServer PORT SEED_JSON");
            System.exit(2);
        }
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- plumbing

    private void routes() {
        open.put("validateuser/memberlogin", this::login);
        open.put("forgotpassword/generatetoken", this::forgotPassword);
        open.put("handler/getphoto.ashx", this::getPhoto);
        open.put("handler/downloaddocument.ashx", this::downloadDocument);
        guarded.put("changepassword/edit", this::changePassword);
        guarded.put("dashboardcount/getcount", this::counts);
        guarded.put("dashboardcount/getdashboardvisitorinpremises", r -> premises(r, true));
        guarded.put("dashboardcount/getdashboardvisitorleftpremises", r -> premises(r, false));
        guarded.put("appointment/getappointmenthistory", this::notifications);
        guarded.put("appointment/getrequestedappointments", this::pending);
        guarded.put("appointment/getupcomingappointmentsnew", r -> upcoming(r, false));
        guarded.put("appointment/getupcomingappointments", r -> upcoming(r, true));
        guarded.put("appointment/createnew", this::createAppointment);
        guarded.put("appointment/edit", this::editAppointment);
        guarded.put("appointment/getappointmentforlist", this::hosts);
        guarded.put("report/getappointmenthistoryreportnew", this::history);
        guarded.put("authenticatedvisitor/getvisitorbymobileno", this::authenticatedVisitor);
        guarded.put("commonservices/getappointmentvisitoridproof", r -> ok(r, null, Json.array(proofTypes()), 0));
        guarded.put("commonservices/getcountry", r -> ok(r, null, Json.array(copies(store.countries)), 0));
        guarded.put("commonservices/getparkingrate", this::parkingRates);
        guarded.put("applicationsetting/getapplicationsetting", r -> ok(r, null, Json.pub(store.settings), 0));
        guarded.put("faq/getfaqmaster", this::faqs);
        guarded.put("favoritevisitor/addedit", this::addFavourite);
        guarded.put("favoritevisitor/remove", this::removeFavourite);
        guarded.put("favoritevisitor/getfavoritevisitors", this::favourites);
        guarded.put("vipvisitor/getvipvisitorrequest", this::vipRequests);
        guarded.put("vipvisitor/addrequest", r -> saveVip(r, true));
        guarded.put("vipvisitor/editrequest", r -> saveVip(r, false));
        guarded.put("vipvisitor/deleterequest", this::cancelVip);
        guarded.put("servicemail/sendmemberappointmentmail", this::appointmentMail);
        guarded.put("servicemail/sendmembervipappointmentmail", this::vipMail);
        guarded.put("handler/uploadphoto.ashx", this::uploadPhoto);
        guarded.put("handler/uploadvipvisitordocument.ashx", this::uploadDocument);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            Req r = read(ex);
            synchronized (store) {
                reply = dispatch(r);
            }
        } catch (IllegalArgumentException e) {
            reply = json(400, envelope(false, true, e.getMessage(), null, "", 0));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(500, envelope(false, true, "Server error: " + e, null, "", 0));
        }
        if (reply.fileName != null) {
            ex.getResponseHeaders().set("Content-Disposition", "inline; filename=\"" + reply.fileName + "\"");
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
        System.out.println(Instant.now() + " " + line + " -> " + reply.status);
        System.out.flush();
    }

    private Reply dispatch(Req r) {
        String p = r.path.toLowerCase(Locale.ROOT).replaceAll("/+", "/");
        p = p.startsWith("/") ? p.substring(1) : p;
        if (p.startsWith("api/")) {
            p = p.substring(4);
        }
        Endpoint e = open.get(p);
        if (e != null) {
            return e.handle(r);
        }
        e = guarded.get(p);
        if (e == null) {
            return json(404, envelope(false, true, "No such service: " + r.path, null, "", 0));
        }
        r.token = r.headers.getFirst("LoginToken");
        if (Json.blank(r.token)) {
            r.token = r.param("LoginToken");
        }
        r.bdb = r.token == null ? null : store.sessions.get(r.token.trim());
        if (r.bdb == null || store.member(r.bdb) == null) {
            r.token = "";
            return fail(r, INVALID_SESSION);
        }
        return e.handle(r);
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.headers = ex.getRequestHeaders();
        decodePairs(ex.getRequestURI().getRawQuery(), r.query);
        byte[] body = readAll(ex.getRequestBody());
        String type = r.headers.getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            readParts(body, type, r.parts);
        } else if (type.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded")) {
            decodePairs(new String(body, StandardCharsets.UTF_8), r.form);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                try {
                    r.json = new JsonParser().parse(text).getAsJsonObject();
                    Json.textify(r.json);
                } catch (RuntimeException bad) {
                    throw new IllegalArgumentException("Unreadable JSON body: " + bad.getMessage());
                }
            }
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void decodePairs(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException notEncoded) {
            return s;
        }
    }

    /** Splits a multipart/form-data body into its parts. */
    private static void readParts(byte[] body, String contentType, Map<String, Part> into) {
        int b = contentType.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            Part part = new Part();
            for (String h : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = h.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(h, "name");
                    part.fileName = attribute(h, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = h.substring(13).trim();
                }
            }
            int dataEnd = Math.max(headEnd + 4, next - 2); // CRLF before the next delimiter
            part.data = Arrays.copyOfRange(body, headEnd + 4, dataEnd);
            if (part.name != null) {
                into.put(part.name, part);
            }
            pos = next;
        }
    }

    private static String attribute(String header, String name) {
        for (String piece : header.split(";")) {
            String t = piece.trim();
            if (t.toLowerCase(Locale.ROOT).startsWith(name + "=")) {
                return t.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- envelope

    private static JsonObject envelope(boolean success, boolean error, String message, JsonElement data, String token, int total) {
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", success);
        o.addProperty("HasError", error);
        o.addProperty("Message", message);
        o.add("objData", data == null ? JsonNull.INSTANCE : data);
        o.addProperty("SLValidation", false);
        o.addProperty("LoginToken", token == null ? "" : token);
        o.addProperty("TotalRecords", total);
        return o;
    }

    private static Reply json(int status, JsonObject o) {
        return new Reply(status, "application/json; charset=utf-8", Json.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(Req r, String message, JsonElement data, int total) {
        return json(200, envelope(true, false, message, data, r.token, total));
    }

    /** A business refusal: HTTP 200, IsSuccess false, with the reason. */
    private static Reply fail(Req r, String message) {
        return json(200, envelope(false, false, message, null, r.token, 0));
    }

    /** Numbers the rows 1.. (RowNum) and answers the page after LastFetchedId, at most TotalRecords rows (0 = all). */
    private static Reply page(Req r, List<JsonObject> rows, String emptyMessage) {
        int last = r.num("LastFetchedId", 0);
        int size = r.num("TotalRecords", 0);
        JsonArray out = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("RowNum", i + 1);
            if (i + 1 > last && (size <= 0 || out.size() < size)) {
                out.add(rows.get(i));
            }
        }
        return ok(r, rows.isEmpty() ? emptyMessage : null, out, rows.size());
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            out.add(Json.pub(o));
        }
        return out;
    }

    /** The member the call is about: the BdbId it names, if that is a member, else the session's. */
    private String who(Req r) {
        String named = r.param("BdbId");
        return store.member(named) != null ? Json.str(store.member(named), "BDBId") : r.bdb;
    }

    private JsonObject me(Req r) {
        return store.member(r.bdb);
    }

    private int companyOf(Req r) {
        int c = r.num("CompanyId", 0);
        return c > 0 ? c : Json.num(me(r), "CompanyId", 0);
    }

    private static String name(JsonObject person) {
        return (Json.str(person, "FirstName", "") + " " + Json.str(person, "LastName", "")).trim();
    }

    // ---------------------------------------------------------------- login and password

    private Reply login(Req r) {
        String password = r.param("password");
        JsonObject m = store.member(r.param("BdbId"));
        boolean real = m != null && password != null && password.equals(Json.str(m, "_Password"));
        boolean temporary = m != null && password != null && password.equals(Json.str(m, "_TempPassword"));
        if (!real && !temporary) {
            return fail(r, "Invalid BDB id or password");
        }
        r.token = store.newToken(Json.str(m, "BDBId"));
        m.addProperty("_LastLoginOn", Json.utc(store.now()));
        m.addProperty("_LastLoginFrom", r.param("lastLoginFrom"));
        m.addProperty("_DeviceType", r.headers.getFirst("DeviceType"));
        m.addProperty("_AppVersion", r.headers.getFirst("AppVersion"));
        m.addProperty("_FcmId", r.headers.getFirst("FcmId"));
        JsonObject user = Json.pub(m);
        if (temporary && !real) {
            user.addProperty("IsPasswordChanged", false);
        }
        JsonObject data = new JsonObject();
        data.add("validUser", user);
        return ok(r, "Login successful", data, 0);
    }

    private Reply forgotPassword(Req r) {
        r.token = Json.blank(r.headers.getFirst("LoginToken")) ? "" : r.headers.getFirst("LoginToken");
        JsonObject m = store.member(Json.str(r.json, "BDBId", r.param("BdbId")));
        if (m == null) {
            return fail(r, "No member has this BDB id");
        }
        String token = Json.str(r.json, "Token");
        if (!Json.blank(token)) {
            if (!token.equals(Json.str(m, "_ResetToken"))) {
                return fail(r, "The reset link is not valid any more");
            }
            String password = Json.str(r.json, "Password", "");
            if (password.length() < 6 || !password.equals(Json.str(r.json, "ConfirmPassword"))) {
                return fail(r, "Give a password of at least 6 characters, the same twice");
            }
            setPassword(m, password);
            return ok(r, "Your password has been reset", null, 0);
        }
        String email = Json.str(m, "Email");
        if (Json.blank(email)) {
            return fail(r, "No email address is registered for this BDB id");
        }
        String reset = store.randomText(24);
        String temporary = store.randomText(10);
        m.addProperty("_ResetToken", reset);
        m.addProperty("_TempPassword", temporary);
        String url = r.param("URL");
        String body = "Dear " + name(m) + ",\n\nA new password was asked for BDB id " + Json.str(m, "BDBId") + ".\n"
                + "Your temporary password is: " + temporary + "\n"
                + "Log in with it and choose a new password. Your old password keeps working until then.\n"
                + (Json.blank(url) ? "Reset code: " + reset : "Or reset it here: " + url + (url.contains("?") ? "&" : "?") + "token=" + reset);
        store.mail(Arrays.asList(email), "Your password reset", body, "ForgotPassword " + Json.str(m, "BDBId"));
        int at = email.indexOf('@');
        String masked = at > 1 ? email.charAt(0) + "***" + email.substring(at) : email;
        return ok(r, "A temporary password has been sent to " + masked, null, 0);
    }

    private Reply changePassword(Req r) {
        JsonObject m = store.member(r.param("BdbId"));
        if (m == null || !Json.str(m, "BDBId").equalsIgnoreCase(r.bdb)) {
            r.token = "";
            return fail(r, INVALID_SESSION);
        }
        String old = Json.str(r.json, "OldPassword", "");
        String password = Json.str(r.json, "Password", "");
        if (!old.equals(Json.str(m, "_Password")) && !old.equals(Json.str(m, "_TempPassword"))) {
            return fail(r, "The old password is not correct");
        }
        if (password.length() < 6) {
            return fail(r, "The new password must have at least 6 characters");
        }
        if (!password.equals(Json.str(r.json, "ConfirmPassword"))) {
            return fail(r, "The new password and its confirmation differ");
        }
        if (password.equals(old)) {
            return fail(r, "The new password must differ from the old one");
        }
        setPassword(m, password);
        return ok(r, "Your password has been changed", null, 0);
    }

    private static void setPassword(JsonObject m, String password) {
        m.addProperty("_Password", password);
        m.addProperty("IsPasswordChanged", true);
        m.remove("_TempPassword");
        m.remove("_ResetToken");
    }

    // ---------------------------------------------------------------- look-ups

    private Reply counts(Req r) {
        return ok(r, null, store.counts(who(r), companyOf(r)), 0);
    }

    private List<JsonObject> proofTypes() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : store.idProofs) {
            JsonObject o = Json.pub(p);
            o.addProperty("AppointmentVisitorProofId", 0);
            o.addProperty("AppointmentVisitorId", 0);
            out.add(o);
        }
        return out;
    }

    private Reply parkingRates(Req r) {
        int max = r.num("TotalRecord", 0);
        List<JsonObject> rates = copies(store.parkingRates);
        return ok(r, rates.isEmpty() ? "No parking rates found" : null,
                Json.array(max > 0 && rates.size() > max ? rates.subList(0, max) : rates), rates.size());
    }

    private Reply faqs(Req r) {
        String filter = r.param("FilterStr");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : store.faqs) {
            if (Json.blank(filter) || filter.trim().equalsIgnoreCase(Json.str(f, "Audience", ""))
                    || Json.matches(filter, Json.str(f, "Question"), Json.str(f, "Description"))) {
                rows.add(Json.pub(f));
            }
        }
        return page(r, rows, "No FAQs found");
    }

    private Reply authenticatedVisitor(Req r) {
        JsonObject a = store.authenticatedVisitorByMobile(r.param("mobileNo"));
        if (a == null) {
            return ok(r, "This visitor is not authenticated", null, 0);
        }
        JsonObject o = Json.pub(a);
        o.addProperty("IsAuthenticatedVisitor", true);
        o.add("AuthVstrDoc", Json.pub(Json.arr(a, "AuthVstrDoc")));
        return ok(r, null, o, 0);
    }

    private Reply hosts(Req r) {
        int company = companyOf(r);
        String filter = r.param("FilterStr");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : store.members) {
            if (Json.num(m, "CompanyId", 0) == company
                    && Json.matches(filter, name(m), Json.str(m, "BDBId"), Json.str(m, "Email"), Json.str(m, "Mobile"))) {
                rows.add(Json.pub(m));
            }
        }
        rows.sort(Comparator.comparing(MemberApiServer::name, String.CASE_INSENSITIVE_ORDER));
        if (rows.isEmpty()) {
            return fail(r, "No hosts found for this company");
        }
        return ok(r, null, Json.array(rows), rows.size());
    }

    private Reply notifications(Req r) {
        String bdb = who(r);
        List<JsonObject> rows = new ArrayList<>();
        for (int i = store.notifications.size() - 1; i >= 0; i--) {
            JsonObject n = store.notifications.get(i);
            if (bdb.equalsIgnoreCase(Json.str(n, "BdbId", ""))) {
                rows.add(Json.pub(n));
            }
        }
        return page(r, rows, "No notifications");
    }

    // ---------------------------------------------------------------- appointment views

    private JsonObject appointmentView(JsonObject a, String viewer) {
        JsonObject o = Json.pub(a);
        Json.defaultText(o, "HostFirstName", "HostLastName", "BDBId", "OnBehalfBDBId");
        JsonArray visitors = new JsonArray();
        boolean vip = Json.bool(a, "IsVIPAppointment", false);
        for (JsonObject v : Store.liveVisitors(a)) {
            visitors.add(visitorView(v));
            vip |= Json.bool(v, "IsVIPVisitor", false);
        }
        Instant now = store.now();
        Instant start = Store.start(a);
        String status = Store.status(a);
        boolean mine = Store.involves(a, viewer);
        boolean ahead = start != null && start.isAfter(now);
        o.addProperty("HostReqStatus", status);
        o.add("AppointmentVstr", visitors);
        o.addProperty("NoOfVisitors", visitors.size());
        o.addProperty("ApptGroupId", Json.num(a, "ApptGroupId", 0));
        o.addProperty("AppointmentId", Json.num(a, "AppointmentId", 0));
        o.addProperty("CompanyId", Json.num(a, "CompanyId", 0));
        o.addProperty("IsGroupAppointment", Json.bool(a, "IsGroupAppointment", false));
        o.addProperty("VisitorParkingRequired", Json.bool(a, "VisitorParkingRequired", false));
        o.addProperty("IsVIPAppointment", vip);
        o.addProperty("IsRequestApptEditable", status.equalsIgnoreCase(Store.PENDING) && viewer != null
                && viewer.equalsIgnoreCase(Store.host(a)) && Store.end(a) != null && Store.end(a).isAfter(now));
        o.addProperty("IsUpcomingApptEditable", mine && ahead && Store.live(a));
        o.addProperty("IsUpcomingApptCancelable", mine && ahead && Store.live(a));
        return o;
    }

    private JsonObject visitorView(JsonObject v) {
        JsonObject o = Json.pub(v);
        int id = Json.num(v, "AppointmentVisitorId", 0);
        Store.Blob photo = visitorPhoto(v);
        JsonObject p = new JsonObject();
        p.addProperty("AppointmentRequestPhotoId", photo == null ? 0 : photo.blobId);
        p.addProperty("AppointmentVisitorId", id);
        o.add("AppointmentVstrPhoto", p);
        o.add("ApptVstrIdProofs", Json.pub(Json.arr(v, "ApptVstrIdProofs")));
        Json.defaultText(o, "ReqStatus");
        for (String flag : new String[]{"PrimaryVisitor", "IsDeleted", "IsAuthenticatedVisitor", "IsBlackListedVisitor", "IsVIPVisitor"}) {
            o.addProperty(flag, Json.bool(v, flag, false));
        }
        JsonObject visit = store.visitOf(id);
        Instant in = visit == null ? null : Json.parseUtc(Json.str(visit, "LoginTime"));
        o.addProperty("IsAlreadyLoggedIn", in != null && !in.isAfter(store.now()));
        return o;
    }

    private Store.Blob visitorPhoto(JsonObject v) {
        Store.Blob b = store.photo("AppointmentVisitorId", Json.num(v, "AppointmentVisitorId", 0));
        return b != null ? b : store.photo("AuthenticatedVisitorId", Json.num(v, "_AuthenticatedVisitorId", 0));
    }

    private static boolean appointmentMatches(JsonObject a, String filter) {
        if (Json.blank(filter)) {
            return true;
        }
        List<String> texts = new ArrayList<>(Arrays.asList(Json.str(a, "HostFirstName"), Json.str(a, "HostLastName"),
                Json.str(a, "BDBId"), Json.str(a, "OnBehalfBDBId"), Json.str(a, "ApptRemarks"), Json.str(a, "CompanyName"),
                Json.str(a, "VehicleRegistrationNo"), String.valueOf(Json.num(a, "AppointmentId", 0))));
        for (JsonObject v : Store.liveVisitors(a)) {
            texts.addAll(Arrays.asList(name(v), Json.str(v, "Mobile"), Json.str(v, "Company"), Json.str(v, "Email")));
        }
        return Json.matches(filter, texts.toArray(new String[0]));
    }

    private boolean isVip(JsonObject a) {
        if (Json.bool(a, "IsVIPAppointment", false)) {
            return true;
        }
        for (JsonObject v : Store.liveVisitors(a)) {
            if (Json.bool(v, "IsVIPVisitor", false)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- appointment lists

    private Reply pending(Req r) {
        String bdb = who(r);
        LocalDate from = Json.day(r.param("FromDate"));
        LocalDate to = Json.day(r.param("ToDate"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : store.pendingFor(bdb)) {
            if (Store.overlaps(Store.start(a), Store.end(a), from, to) && appointmentMatches(a, r.param("FilterStr"))) {
                rows.add(appointmentView(a, r.bdb));
            }
        }
        return page(r, rows, "No pending requests");
    }

    private Reply upcoming(Req r, boolean todayByDefault) {
        String bdb = who(r);
        LocalDate from = Json.day(r.param("FromDate"));
        LocalDate to = Json.day(r.param("ToDate"));
        if (todayByDefault && from == null && to == null) {
            from = LocalDate.now(Json.zone());
            to = from;
        }
        String status = r.param("Status");
        boolean vipOnly = r.flag("isVIPAppt");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : store.upcomingFor(bdb, from, to)) {
            if (appointmentMatches(a, r.param("FilterStr")) && (!vipOnly || isVip(a))
                    && (Json.blank(status) || status.trim().equalsIgnoreCase(Store.status(a)))) {
                rows.add(appointmentView(a, r.bdb));
            }
        }
        return page(r, rows, "No appointments found");
    }

    private Reply history(Req r) {
        String bdb = who(r);
        LocalDate from = Json.day(r.param("FromDate"));
        LocalDate to = Json.day(r.param("ToDate"));
        String status = r.param("Status");
        boolean vipOnly = r.flag("isVIPAppt");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : store.appointments) {
            Instant start = Store.start(a);
            if (Store.involves(a, bdb) && start != null && Store.overlaps(start, start, from, to)
                    && (Json.blank(status) || status.trim().equalsIgnoreCase(Store.status(a)))
                    && (!vipOnly || isVip(a)) && appointmentMatches(a, r.param("FilterStr"))) {
                found.add(a);
            }
        }
        found.sort(Comparator.comparing(Store::start).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : found) {
            rows.add(historyRow(a, r.bdb));
        }
        if (rows.isEmpty() && r.num("LastFetchedId", 0) == 0) {
            return json(200, envelope(false, false, "No meetings found for these dates", new JsonArray(), r.token, 0));
        }
        return page(r, rows, "No meetings found for these dates");
    }

    private JsonObject historyRow(JsonObject a, String viewer) {
        JsonObject view = appointmentView(a, viewer);
        JsonObject host = store.member(Store.host(a));
        JsonObject o = new JsonObject();
        o.addProperty("AppointmentId", Json.num(a, "AppointmentId", 0));
        o.addProperty("ApptStartDateTime", Json.local(Store.start(a), Json.HISTORY_PATTERN));
        o.addProperty("ApptEndDateTime", Json.local(Store.end(a), Json.HISTORY_PATTERN));
        Json.copy(a, o, "ApptNote", "ApptSubject", "ApptRemarks", "ApptRequestedFrom", "HostReqStatusRemarks", "ApptRequestedBy",
                "CompanyName", "VehicleRegistrationNo");
        o.addProperty("OfficeName", Json.str(a, "AllotteeName"));
        o.addProperty("OfficeNo", Json.str(a, "AllotteeOfficeNo"));
        o.addProperty("OfficeQBCNo", Json.str(a, "AllotteeQBCNo"));
        o.addProperty("MemberFirstName", host != null ? Json.str(host, "FirstName") : Json.str(a, "HostFirstName", ""));
        o.addProperty("MemberLastName", host != null ? Json.str(host, "LastName") : Json.str(a, "HostLastName", ""));
        o.addProperty("MemberEmail", host != null ? Json.str(host, "Email") : Json.str(a, "HostEmail"));
        o.addProperty("MemberISDCode", host != null ? Json.str(host, "ISDCode") : Json.str(a, "ISDCode"));
        o.addProperty("MemberMobileNo", host != null ? Json.str(host, "Mobile") : Json.str(a, "HostMobile"));
        o.addProperty("ApptRequestedOn", Json.local(Json.parseUtc(Json.str(a, "ApptRequestedOn")), Json.HISTORY_PATTERN));
        o.addProperty("HostReqStatus", Store.status(a));
        o.addProperty("AppointmentStatus", Store.status(a));
        o.addProperty("BdbId", Json.str(a, "BDBId", ""));
        o.addProperty("OnBehalfBDBId", Json.str(a, "OnBehalfBDBId", ""));
        o.addProperty("CreatedBy", Json.str(a, "ApptRequestedBy", ""));
        for (String k : new String[]{"NoOfVisitors", "CompanyId", "VisitorParkingRequired", "IsGroupAppointment",
                "IsRequestApptEditable", "IsUpcomingApptEditable", "IsVIPAppointment"}) {
            o.add(k, view.get(k));
        }
        JsonArray absent = new JsonArray();
        JsonArray attended = new JsonArray();
        for (JsonObject v : Store.liveVisitors(a)) {
            JsonObject visit = store.visitOf(Json.num(v, "AppointmentVisitorId", 0));
            Instant in = visit == null ? null : Json.parseUtc(Json.str(visit, "LoginTime"));
            if (in == null || in.isAfter(store.now())) {
                absent.add(visitorView(v));
            } else {
                attended.add(attendedRow(v, visit));
            }
        }
        o.add("ApptVstrHistoryReport", absent);
        o.add("ApptLoginVstrHistoryReport", attended);
        return o;
    }

    private JsonObject attendedRow(JsonObject v, JsonObject visit) {
        JsonObject o = new JsonObject();
        o.addProperty("LoginVisitorId", Json.num(v, "AppointmentVisitorId", 0));
        o.addProperty("VisitorLogId", Json.num(visit, "VisitorLogId", 0));
        Json.copy(v, o, "FirstName", "LastName", "Email", "ISDCode", "Mobile", "Company", "STDCode", "Phone", "Address1",
                "Address2", "Address3", "City", "State", "Country", "QRCode", "Gender");
        Json.defaultText(o, "FirstName", "LastName");
        String age = Json.str(v, "Age");
        o.add("Age", age != null && age.trim().matches("\\d+(\\.\\d+)?") ? new com.google.gson.JsonPrimitive(Double.parseDouble(age.trim())) : JsonNull.INSTANCE);
        o.addProperty("BDBLoginTime", display(visit, "LoginTime"));
        o.addProperty("BDBLogOutTime", display(visit, "LogOutTime"));
        o.addProperty("OfficeLoginTime", display(visit, "AllotteeLoginTime"));
        o.addProperty("OfficeLogoutTime", display(visit, "AllotteeLogoutTime"));
        o.addProperty("PassNo", Json.str(visit, "PassNo"));
        o.addProperty("LogInByBDBId", Json.str(visit, "LogInBDBId"));
        o.addProperty("LogOutByBDBId", Json.str(visit, "LogOutBDBId"));
        o.addProperty("BDBLogInByName", Json.str(visit, "LogInBy"));
        o.addProperty("BDBLogOutByName", Json.str(visit, "LogOutBy"));
        o.addProperty("OfficeLogInByName", Json.str(visit, "AllotteeLogInUseName"));
        o.addProperty("OfficeLogOutByName", Json.str(visit, "AllotteeLogOutUserName"));
        o.add("ApptVstrIdProofs", Json.pub(Json.arr(v, "ApptVstrIdProofs")));
        return o;
    }

    /** A stored UTC time as the premises lists show it; null when none or not yet reached. */
    private String display(JsonObject o, String key) {
        Instant t = Json.parseUtc(Json.str(o, key));
        return t == null || t.isAfter(store.now()) ? null : Json.local(t, Json.DISPLAY_PATTERN);
    }

    private Reply premises(Req r, boolean inside) {
        int company = companyOf(r);
        LocalDate from = Json.day(r.param("FromDate"));
        LocalDate to = Json.day(r.param("ToDate"));
        boolean vipOnly = r.flag("isVIPAppt");
        String filter = r.param("FilterStr");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject visit : inside ? store.visitsInside(company, from, to) : store.visitsLeft(company, from, to)) {
            JsonObject row = premisesRow(visit);
            if ((!vipOnly || Json.bool(row, "IsVIPVisitor", false)) && Json.matches(filter, Json.str(row, "FirstName"),
                    Json.str(row, "LastName"), Json.str(row, "FirstName") + " " + Json.str(row, "LastName"), Json.str(row, "Mobile"),
                    Json.str(row, "Company"), Json.str(row, "HostFirstName"), Json.str(row, "HostLastName"), Json.str(row, "HostBDBId"))) {
                rows.add(row);
            }
        }
        return page(r, rows, "No visitors found");
    }

    private JsonObject premisesRow(JsonObject visit) {
        JsonObject a = store.appointment(Json.num(visit, "AppointmentId", 0));
        JsonObject v = Store.visitorOf(a, Json.num(visit, "AppointmentVisitorId", 0));
        JsonObject host = store.member(Store.host(a));
        JsonObject o = new JsonObject();
        o.addProperty("LoginVisitorId", Json.num(v, "AppointmentVisitorId", 0));
        o.addProperty("VisitorLogId", Json.num(visit, "VisitorLogId", 0));
        Json.copy(v, o, "FirstName", "LastName", "Email", "ISDCode", "Mobile", "Company", "STDCode", "Phone", "Address1",
                "Address2", "Address3", "City", "State", "Country", "QRCode", "Gender", "Age", "ReqStatus", "ReqRemarks",
                "VerifiedBy", "VerifiedDate");
        Json.defaultText(o, "FirstName", "LastName");
        o.addProperty("LoginTime", display(visit, "LoginTime"));
        o.addProperty("LogOutTime", display(visit, "LogOutTime"));
        o.addProperty("AllotteeLoginTime", display(visit, "AllotteeLoginTime"));
        o.addProperty("AllotteeLogoutTime", display(visit, "AllotteeLogoutTime"));
        Json.copy(visit, o, "BDBCardNo", "LogInBy", "LogInBDBId", "LogOutBy", "LogOutBDBId", "AllotteeLogInUseName",
                "AllotteeLogInBDBId", "AllotteeLogOutUserName", "AllotteeLogOutBDBId", "LoggedOutReason", "LogInGateNo", "LogOutGateNo");
        o.addProperty("AppointmentId", Json.num(a, "AppointmentId", 0));
        o.addProperty("ApptStartDateTime", Json.local(Store.start(a), Json.DISPLAY_PATTERN));
        o.addProperty("ApptEndDateTime", Json.local(Store.end(a), Json.DISPLAY_PATTERN));
        Json.copy(a, o, "ApptNote", "ApptSubject", "ApptRemarks", "AllotteeName", "AllotteeOfficeNo", "AllotteeQBCNo",
                "HostEmail", "HostMobile", "ApptRequestedFrom", "ClientIp", "HostReqStatus", "HostReqStatusRemarks",
                "HostReqStatusModifiedDateTime", "ApptRequestedBy", "VehicleRegistrationNo");
        o.addProperty("ApptRequestedOn", Json.local(Json.parseUtc(Json.str(a, "ApptRequestedOn")), Json.DISPLAY_PATTERN));
        o.addProperty("VisitorParkingRequired", Json.bool(a, "VisitorParkingRequired", false));
        o.addProperty("HostBDBId", Store.host(a));
        o.addProperty("HostFirstName", Json.str(a, "HostFirstName", host == null ? "" : Json.str(host, "FirstName", "")));
        o.addProperty("HostLastName", Json.str(a, "HostLastName", host == null ? "" : Json.str(host, "LastName", "")));
        o.addProperty("HostISDCode", host == null ? Json.str(a, "ISDCode") : Json.str(host, "ISDCode"));
        if (Json.blank(Json.str(o, "HostEmail")) && host != null) {
            o.addProperty("HostEmail", Json.str(host, "Email"));
        }
        if (Json.blank(Json.str(o, "HostMobile")) && host != null) {
            o.addProperty("HostMobile", Json.str(host, "Mobile"));
        }
        o.addProperty("IsVIPVisitor", Json.bool(v, "IsVIPVisitor", false) || Json.bool(a, "IsVIPAppointment", false));
        return o;
    }

    // ---------------------------------------------------------------- appointments: create and edit

    private Reply createAppointment(Req r) {
        JsonObject b = r.json;
        JsonObject me = me(r);
        Instant start = Json.parseUtc(Json.str(b, "ApptStartDateTime"));
        Instant end = Json.parseUtc(Json.str(b, "ApptEndDateTime"));
        if (start == null || end == null) {
            return fail(r, "Give the start and end of the appointment");
        }
        if (!end.isAfter(start)) {
            return fail(r, "The appointment must end after it starts");
        }
        List<JsonObject> sent = Json.objects(Json.arr(b, "AppointmentVstr"));
        if (sent.isEmpty()) {
            return fail(r, "Add at least one visitor");
        }
        int max = Json.num(store.settings, "NoOfVstrInSingleAppt", 0);
        if (max > 0 && sent.size() > max) {
            return fail(r, "At most " + max + " visitors can come to one appointment");
        }
        JsonObject a = new JsonObject();
        int id = store.nextId("appointment");
        a.addProperty("AppointmentId", id);
        a.addProperty("ApptGroupId", 0);
        a.addProperty("ApptStartDateTime", Json.utc(start));
        a.addProperty("ApptEndDateTime", Json.utc(end));
        Json.copy(b, a, APPT_TEXT);
        String creator = Json.str(b, "BdbId", Json.str(b, "BDBId", r.bdb));
        creator = store.member(creator) != null ? Json.str(store.member(creator), "BDBId") : r.bdb;
        a.addProperty("BDBId", creator);
        a.addProperty("CompanyId", Json.num(me, "CompanyId", 0));
        a.addProperty("CompanyName", Json.str(me, "CompanyName"));
        String onBehalf = Json.str(b, "OnBehalfBDBId", "").trim();
        JsonObject hostMember = store.member(Json.blank(onBehalf) ? creator : onBehalf);
        a.addProperty("OnBehalfBDBId", hostMember == null || Json.str(hostMember, "BDBId").equalsIgnoreCase(creator) ? "" : Json.str(hostMember, "BDBId"));
        fillHost(a, hostMember != null ? hostMember : me);
        if (Json.blank(Json.str(a, "ApptRequestedOn"))) {
            a.addProperty("ApptRequestedOn", Json.utc(store.now()));
        }
        Json.defaultText(a, "ApptRequestedBy");
        if (Json.blank(Json.str(a, "ApptRequestedBy"))) {
            a.addProperty("ApptRequestedBy", "Member");
        }
        String status = Json.str(b, "HostReqStatus", Store.APPROVED);
        a.addProperty("HostReqStatus", Json.blank(status) ? Store.APPROVED : status);
        a.addProperty("HostReqStatusModifiedDateTime", Json.utc(store.now()));
        a.addProperty("VisitorParkingRequired", Json.bool(b, "VisitorParkingRequired", false));
        if (!Json.bool(b, "VisitorParkingRequired", false)) {
            a.addProperty("VehicleRegistrationNo", "");
        }
        a.addProperty("IsGroupAppointment", Json.bool(b, "IsGroupAppointment", false));
        JsonArray visitors = new JsonArray();
        for (JsonObject v : sent) {
            visitors.add(newVisitor(v, id, Store.status(a)));
        }
        a.add("AppointmentVstr", visitors);
        a.addProperty("NoOfVisitors", visitors.size());
        a.addProperty("_CreatedOn", Json.utc(store.now()));
        store.appointments.add(a);
        if (!Json.str(a, "OnBehalfBDBId").isEmpty()) {
            store.notify(Json.str(a, "OnBehalfBDBId"), name(me) + " made appointment #" + id + " for you on "
                    + Json.local(start, Json.DISPLAY_PATTERN));
        }
        return ok(r, "Appointment created", appointmentView(a, r.bdb), 0);
    }

    private void fillHost(JsonObject a, JsonObject host) {
        if (host == null) {
            return;
        }
        if (Json.blank(Json.str(a, "HostFirstName"))) {
            a.addProperty("HostFirstName", Json.str(host, "FirstName"));
            a.addProperty("HostLastName", Json.str(host, "LastName"));
        }
        if (Json.blank(Json.str(a, "HostEmail"))) {
            a.addProperty("HostEmail", Json.str(host, "Email"));
        }
        if (Json.blank(Json.str(a, "HostMobile"))) {
            a.addProperty("HostMobile", Json.str(host, "Mobile"));
        }
        if (Json.blank(Json.str(a, "ISDCode"))) {
            a.addProperty("ISDCode", Json.str(host, "ISDCode"));
        }
    }

    private JsonObject newVisitor(JsonObject sent, int appointmentId, String defaultStatus) {
        JsonObject v = new JsonObject();
        v.addProperty("AppointmentVisitorId", store.nextId("visitor"));
        v.addProperty("AppointmentId", appointmentId);
        Json.copy(sent, v, VISITOR_TEXT);
        String status = Json.str(sent, "ReqStatus");
        v.addProperty("ReqStatus", Json.blank(status) ? defaultStatus : status);
        v.addProperty("PrimaryVisitor", Json.bool(sent, "PrimaryVisitor", false));
        v.addProperty("IsDeleted", false);
        v.addProperty("IsBlackListedVisitor", Json.bool(sent, "IsBlackListedVisitor", false));
        v.addProperty("IsVIPVisitor", Json.bool(sent, "IsVIPVisitor", false));
        JsonObject auth = store.authenticatedVisitor(Json.num(sent, "AppointmentVisitorId", 0));
        if (auth == null) {
            auth = store.authenticatedVisitorByMobile(Json.str(sent, "ISDCode", "") + Json.str(sent, "Mobile", ""));
        }
        v.addProperty("IsAuthenticatedVisitor", auth != null || Json.bool(sent, "IsAuthenticatedVisitor", false));
        if (auth != null) {
            v.addProperty("_AuthenticatedVisitorId", Json.num(auth, "AuthenticatedVisitorId", 0));
        }
        v.add("ApptVstrIdProofs", proofs(Json.arr(sent, "ApptVstrIdProofs"), "AppointmentVisitorProofId", "proof",
                "AppointmentVisitorId", Json.num(v, "AppointmentVisitorId", 0)));
        return v;
    }

    /** The filled-in proofs of a request, each with its own id (kept when given) and its owner's id. */
    private JsonArray proofs(JsonArray sent, String idKey, String kind, String ownerKey, int ownerId) {
        JsonArray out = new JsonArray();
        for (JsonObject p : Json.objects(sent)) {
            if (Json.blank(Json.str(p, "IdProofNo"))) {
                continue;
            }
            JsonObject o = new JsonObject();
            int id = Json.num(p, idKey, 0);
            o.addProperty(idKey, id > 0 ? id : store.nextId(kind));
            o.addProperty(ownerKey, ownerId);
            o.addProperty("IdProofId", Json.num(p, "IdProofId", 0));
            Json.copy(p, o, "IdProofName", "IdProofNo", "IdProofDoc", "IdProofExt");
            o.addProperty("ModifiedDate", Json.utc(store.now()));
            out.add(o);
        }
        return out;
    }

    private Reply editAppointment(Req r) {
        JsonObject b = r.json;
        JsonObject a = store.appointment(Json.num(b, "AppointmentId", 0));
        if (a == null) {
            return fail(r, "No such appointment");
        }
        JsonObject me = me(r);
        if (!Store.involves(a, r.bdb) && Json.num(a, "CompanyId", 0) != Json.num(me, "CompanyId", -1)) {
            return fail(r, "This appointment is not yours to change");
        }
        String was = Store.status(a);
        if (was.equalsIgnoreCase(Store.CANCELLED) || was.equalsIgnoreCase(Store.REJECTED)) {
            return fail(r, "This appointment was " + was.toLowerCase(Locale.ROOT) + " and can no longer be changed");
        }
        Instant start = Json.parseUtc(Json.str(b, "ApptStartDateTime"));
        Instant end = Json.parseUtc(Json.str(b, "ApptEndDateTime"));
        Instant newStart = start != null ? start : Store.start(a);
        Instant newEnd = end != null ? end : Store.end(a);
        if (newStart != null && newEnd != null && !newEnd.isAfter(newStart)) {
            return fail(r, "The appointment must end after it starts");
        }
        a.addProperty("ApptStartDateTime", Json.utc(newStart));
        a.addProperty("ApptEndDateTime", Json.utc(newEnd));
        // Status changes send the stored record back with blanks: blanks never wipe stored text.
        Json.copyFilled(b, a, "ApptNote", "ApptSubject", "ApptRemarks", "AllotteeOfficeNo", "AllotteeQBCNo",
                "HostReqStatusRemarks", "VehicleRegistrationNo", "ApptRequestedFrom");
        if (Json.get(b, "VisitorParkingRequired") != null) {
            boolean parking = Json.bool(b, "VisitorParkingRequired", false);
            a.addProperty("VisitorParkingRequired", parking);
            if (!parking) {
                a.addProperty("VehicleRegistrationNo", "");
            }
        }
        changeHost(a, b);
        Map<Integer, JsonObject> stored = new HashMap<>();
        for (JsonObject v : Json.objects(Json.arr(a, "AppointmentVstr"))) {
            stored.put(Json.num(v, "AppointmentVisitorId", 0), v);
        }
        String requested = Json.str(b, "HostReqStatus");
        for (JsonObject sent : Json.objects(Json.arr(b, "AppointmentVstr"))) {
            JsonObject v = stored.get(Json.num(sent, "AppointmentVisitorId", 0));
            if (v == null) {
                if (!Json.bool(sent, "IsDeleted", false)) {
                    Json.arr(a, "AppointmentVstr").add(newVisitor(sent, Json.num(a, "AppointmentId", 0), Json.blank(requested) ? was : requested));
                }
                continue;
            }
            Json.copyFilled(sent, v, VISITOR_TEXT);
            if (Json.get(sent, "ReqRemarks") != null) {
                v.addProperty("ReqRemarks", Json.str(sent, "ReqRemarks"));
            }
            if (!Json.blank(Json.str(sent, "ReqStatus"))) {
                v.addProperty("ReqStatus", Json.str(sent, "ReqStatus").trim());
            }
            if (Json.bool(sent, "IsDeleted", false)) {
                v.addProperty("IsDeleted", true);
            }
            if (Json.arr(sent, "ApptVstrIdProofs").size() > 0) {
                v.add("ApptVstrIdProofs", proofs(Json.arr(sent, "ApptVstrIdProofs"), "AppointmentVisitorProofId", "proof",
                        "AppointmentVisitorId", Json.num(v, "AppointmentVisitorId", 0)));
            }
        }
        String status = Json.blank(requested) ? derivedStatus(a) : requested.trim();
        a.addProperty("HostReqStatus", status);
        a.addProperty("NoOfVisitors", Store.liveVisitors(a).size());
        a.addProperty("ModifiedDate", Json.utc(store.now()));
        if (!status.equalsIgnoreCase(was)) {
            a.addProperty("HostReqStatusModifiedDateTime", Json.utc(store.now()));
            if (status.equalsIgnoreCase(Store.CANCELLED) || status.equalsIgnoreCase(Store.REJECTED)) {
                for (JsonObject v : Store.liveVisitors(a)) {
                    if (!Json.str(v, "ReqStatus", "").equalsIgnoreCase(Store.REJECTED)) {
                        v.addProperty("ReqStatus", status);
                    }
                }
            }
            String text = "Appointment #" + Json.num(a, "AppointmentId", 0) + " on " + Json.local(Store.start(a), Json.DISPLAY_PATTERN)
                    + " is now " + status + " (" + name(me) + ")";
            for (String who : new String[]{Json.str(a, "BDBId"), Store.host(a)}) {
                if (!who.equalsIgnoreCase(r.bdb)) {
                    store.notify(who, text);
                }
            }
        }
        return ok(r, status.equalsIgnoreCase(was) ? "Appointment updated" : "Appointment " + status.toLowerCase(Locale.ROOT),
                appointmentView(a, r.bdb), 0);
    }

    /** Takes a new host only when the body names a member whose name is the host name sent with it. */
    private void changeHost(JsonObject a, JsonObject b) {
        JsonObject host = store.member(Json.str(b, "OnBehalfBDBId"));
        if (host == null || !name(host).equalsIgnoreCase((Json.str(b, "HostFirstName", "").trim() + " " + Json.str(b, "HostLastName", "").trim()).trim())) {
            return;
        }
        a.addProperty("OnBehalfBDBId", Json.str(host, "BDBId").equalsIgnoreCase(Json.str(a, "BDBId", "")) ? "" : Json.str(host, "BDBId"));
        a.addProperty("HostFirstName", Json.str(host, "FirstName"));
        a.addProperty("HostLastName", Json.str(host, "LastName"));
        a.addProperty("HostEmail", Json.str(host, "Email"));
        a.addProperty("HostMobile", Json.str(host, "Mobile"));
        a.addProperty("ISDCode", Json.str(host, "ISDCode"));
    }

    private static String derivedStatus(JsonObject a) {
        List<JsonObject> visitors = Store.liveVisitors(a);
        boolean anyApproved = false;
        boolean allRejected = !visitors.isEmpty();
        boolean allCancelled = !visitors.isEmpty();
        for (JsonObject v : visitors) {
            String s = Json.str(v, "ReqStatus", "");
            anyApproved |= s.equalsIgnoreCase(Store.APPROVED);
            allRejected &= s.equalsIgnoreCase(Store.REJECTED);
            allCancelled &= s.equalsIgnoreCase(Store.CANCELLED);
        }
        return anyApproved ? Store.APPROVED : allRejected ? Store.REJECTED : allCancelled ? Store.CANCELLED : Store.status(a);
    }

    // ---------------------------------------------------------------- favourites

    private JsonObject favouriteView(JsonObject f) {
        JsonObject o = Json.pub(f);
        int id = Json.num(f, "FavoriteVisitorId", 0);
        JsonObject photo = new JsonObject();
        photo.addProperty("FavoriteVisitorId", id);
        photo.add("Photo", JsonNull.INSTANCE);
        o.add("FavoriteVisitorPhoto", photo);
        o.add("FavoriteVisitorIdProofs", Json.pub(Json.arr(f, "FavoriteVisitorIdProofs")));
        Json.defaultText(o, "FirstName", "LastName");
        return o;
    }

    private Reply favourites(Req r) {
        String owner = who(r);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : store.favourites) {
            if (owner.equalsIgnoreCase(Json.str(f, "BdbId", "")) && Json.matches(r.param("FilterStr"), name(f),
                    Json.str(f, "Mobile"), Json.str(f, "Company"), Json.str(f, "Email"))) {
                rows.add(favouriteView(f));
            }
        }
        rows.sort(Comparator.comparing(MemberApiServer::name, String.CASE_INSENSITIVE_ORDER));
        return page(r, rows, "No favourite visitors yet");
    }

    private Reply addFavourite(Req r) {
        JsonObject b = r.json;
        String owner = who(r);
        if (Json.blank(Json.str(b, "FirstName")) || Json.blank(Json.str(b, "Mobile"))) {
            return fail(r, "Give at least the visitor's first name and mobile number");
        }
        int id = Json.num(b, "FavoriteVisitorId", 0);
        JsonObject f = id > 0 ? store.favourite(id) : null;
        if (id > 0 && (f == null || !owner.equalsIgnoreCase(Json.str(f, "BdbId", "")))) {
            return fail(r, "No such favourite visitor");
        }
        if (f == null) {
            String mobile = Json.digits(Json.str(b, "ISDCode")) + Json.digits(Json.str(b, "Mobile"));
            for (JsonObject x : store.favourites) {
                if (owner.equalsIgnoreCase(Json.str(x, "BdbId", "")) && mobile.equals(Json.digits(Json.str(x, "ISDCode")) + Json.digits(Json.str(x, "Mobile")))) {
                    f = x;
                }
            }
        }
        boolean added = f == null;
        if (added) {
            f = new JsonObject();
            f.addProperty("FavoriteVisitorId", store.nextId("favourite"));
            f.addProperty("BdbId", owner);
            store.favourites.add(f);
        }
        Json.copy(b, f, FAV_TEXT);
        f.add("FavoriteVisitorIdProofs", proofs(Json.arr(b, "FavoriteVisitorIdProofs"), "FavoriteVisitorProofId", "favProof",
                "FavoriteVisitorId", Json.num(f, "FavoriteVisitorId", 0)));
        return ok(r, added ? "Visitor added to favourites" : "Favourite visitor updated", favouriteView(f), 0);
    }

    private Reply removeFavourite(Req r) {
        String owner = who(r);
        JsonObject f = store.favourite(r.num("favoriteVisitorId", 0));
        if (f == null || !owner.equalsIgnoreCase(Json.str(f, "BdbId", ""))) {
            return fail(r, "No such favourite visitor");
        }
        store.favourites.remove(f);
        store.photos.removeIf(p -> p.kind.equals("FavoriteVisitorId") && p.id == Json.num(f, "FavoriteVisitorId", 0));
        return ok(r, "Visitor removed from favourites", favouriteView(f), 0);
    }

    // ---------------------------------------------------------------- VIP requests

    private JsonObject vipView(JsonObject q) {
        JsonObject o = Json.pub(q);
        int id = Json.num(q, "VIPVisitorRequestId", 0);
        Json.defaultText(o, "BDBId", "OnBehalfBDBId", "HostFirstName", "HostLastName");
        o.add("VipVstrReqPhotoObject", JsonNull.INSTANCE);
        Store.Blob doc = store.document(id);
        if (doc == null) {
            o.add("VipVstrReqDocument", JsonNull.INSTANCE);
        } else {
            JsonObject d = new JsonObject();
            d.addProperty("VIPVisitorReqDocId", doc.blobId);
            d.addProperty("VIPVisitorRequestId", id);
            d.addProperty("MIMEType", doc.contentType);
            d.add("Document", JsonNull.INSTANCE);
            o.add("VipVstrReqDocument", d);
        }
        o.add("VipVstrReqIdProofList", Json.pub(Json.arr(q, "VipVstrReqIdProofList")));
        o.add("VIPVisitorReqStatus", Json.pub(Json.arr(q, "VIPVisitorReqStatus")));
        o.add("VIPVisitorsBlacklistedList", Json.pub(Json.arr(q, "VIPVisitorsBlacklistedList")));
        Instant start = Store.start(q);
        o.addProperty("IsVIPVisitorReqEditable", Store.vipStatus(q).equalsIgnoreCase(Store.PENDING) && start != null && start.isAfter(store.now()));
        o.addProperty("IsAllowedToApproveReject", false);
        o.addProperty("GroupId", Json.num(q, "GroupId", 0));
        return o;
    }

    private Reply vipRequests(Req r) {
        LocalDate from = Json.day(r.param("FromDate"));
        LocalDate to = Json.day(r.param("ToDate"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject q : store.vipPendingFor(who(r))) {
            if (Store.overlaps(Store.start(q), Store.end(q), from, to) && Json.matches(r.param("FilterStr"),
                    Json.str(q, "VstrFirstName"), Json.str(q, "VstrLastName"), Json.str(q, "VstrCompany"), Json.str(q, "VstrMobileNo"),
                    Json.str(q, "HostFirstName"), Json.str(q, "HostLastName"), Json.str(q, "ApptRemarks"))) {
                rows.add(vipView(q));
            }
        }
        return page(r, rows, "No VIP requests found");
    }

    private Reply saveVip(Req r, boolean add) {
        JsonObject b = r.json;
        JsonObject me = me(r);
        JsonObject q;
        if (add) {
            q = new JsonObject();
            q.addProperty("VIPVisitorRequestId", store.nextId("vip"));
            String creator = Json.str(b, "BdbId", r.bdb);
            q.addProperty("BDBId", store.member(creator) != null ? Json.str(store.member(creator), "BDBId") : r.bdb);
            q.addProperty("CompanyId", Json.num(me, "CompanyId", 0));
            q.add("VIPVisitorReqStatus", Store.statusList(Store.PENDING));
            q.add("VIPVisitorsBlacklistedList", new JsonArray());
            q.addProperty("GroupId", 0);
            q.addProperty("NoOfVisitors", 1);
        } else {
            q = store.vipRequest(Json.num(b, "VIPVisitorRequestId", 0));
            if (q == null) {
                return fail(r, "No such VIP request");
            }
            if (!r.bdb.equalsIgnoreCase(Json.str(q, "BDBId", "")) && !r.bdb.equalsIgnoreCase(Json.str(q, "OnBehalfBDBId", ""))
                    && Json.num(q, "CompanyId", 0) != Json.num(me, "CompanyId", -1)) {
                return fail(r, "This VIP request is not yours to change");
            }
            if (!Store.vipStatus(q).equalsIgnoreCase(Store.PENDING)) {
                return fail(r, "This VIP request is " + Store.vipStatus(q).toLowerCase(Locale.ROOT) + " and can no longer be changed");
            }
        }
        Instant start = Json.parseUtc(Json.str(b, "ApptStartDateTime"));
        Instant end = Json.parseUtc(Json.str(b, "ApptEndDateTime"));
        if (start == null || end == null || !end.isAfter(start)) {
            return fail(r, "Give a start and an end after it");
        }
        if (Json.blank(Json.str(b, "VstrFirstName")) || Json.blank(Json.str(b, "VstrMobileNo"))) {
            return fail(r, "Give at least the visitor's first name and mobile number");
        }
        q.addProperty("ApptStartDateTime", Json.utc(start));
        q.addProperty("ApptEndDateTime", Json.utc(end));
        Json.copy(b, q, VIP_TEXT);
        q.addProperty("CompanyName", Json.blank(Json.str(b, "CompanyName")) ? Json.str(me, "CompanyName") : Json.str(b, "CompanyName"));
        String onBehalf = Json.str(b, "OnBehalfBDBId", "").trim();
        if (store.member(onBehalf) != null && !onBehalf.equalsIgnoreCase(Json.str(q, "BDBId"))) {
            q.addProperty("OnBehalfBDBId", Json.str(store.member(onBehalf), "BDBId"));
        } else if (add) {
            q.addProperty("OnBehalfBDBId", "");
        }
        JsonObject host = store.member(Json.blank(Json.str(q, "OnBehalfBDBId")) ? Json.str(q, "BDBId") : Json.str(q, "OnBehalfBDBId"));
        if (host != null) {
            if (Json.blank(Json.str(q, "HostFirstName"))) {
                q.addProperty("HostFirstName", Json.str(host, "FirstName"));
                q.addProperty("HostLastName", Json.str(host, "LastName"));
            }
            q.addProperty("HostISDCode", Json.str(host, "ISDCode"));
            q.addProperty("HostMobileNo", Json.str(host, "Mobile"));
            q.addProperty("HostEmailId", Json.str(host, "Email"));
        }
        if (Json.blank(Json.str(q, "RequestedOn"))) {
            q.addProperty("RequestedOn", Json.utc(store.now()));
        }
        q.addProperty("IsGroupAppointment", Json.bool(b, "IsGroupAppointment", false));
        q.addProperty("ModifiedDate", Json.utc(store.now()));
        int id = Json.num(q, "VIPVisitorRequestId", 0);
        q.add("VipVstrReqIdProofList", proofs(Json.arr(b, "VipVstrReqIdProofList"), "VIPVisitorReqIdPrfId", "vipProof", "VIPVisitorRequestId", id));
        if (add) {
            store.vipRequests.add(q);
            if (!Json.blank(Json.str(q, "OnBehalfBDBId"))) {
                store.notify(Json.str(q, "OnBehalfBDBId"), name(me) + " asked for VIP visitor " + Json.str(q, "VstrFirstName", "")
                        + " " + Json.str(q, "VstrLastName", "") + " to meet you on " + Json.local(start, Json.DISPLAY_PATTERN));
            }
        }
        return ok(r, add ? "VIP request sent" : "VIP request updated", vipView(q), 0);
    }

    private Reply cancelVip(Req r) {
        JsonObject q = store.vipRequest(Json.num(r.json, "VIPVisitorRequestId", r.num("VIPVisitorRequestId", 0)));
        if (q == null) {
            return fail(r, "No such VIP request");
        }
        JsonObject me = me(r);
        if (!r.bdb.equalsIgnoreCase(Json.str(q, "BDBId", "")) && !r.bdb.equalsIgnoreCase(Json.str(q, "OnBehalfBDBId", ""))
                && Json.num(q, "CompanyId", 0) != Json.num(me, "CompanyId", -1)) {
            return fail(r, "This VIP request is not yours to cancel");
        }
        if (!Store.vipStatus(q).equalsIgnoreCase(Store.PENDING)) {
            return fail(r, "This VIP request is already " + Store.vipStatus(q).toLowerCase(Locale.ROOT));
        }
        String status = Json.str(r.json, "HostReqStatus", Store.CANCELLED);
        status = Json.blank(status) ? Store.CANCELLED : status.trim();
        Store.pushVipStatus(q, status);
        q.addProperty("HostReqStatus", status);
        q.addProperty("HostReqStatusRemarks", Json.str(r.json, "HostReqStatusRemarks", ""));
        q.addProperty("HostReqStatusModifiedDateTime", Json.utc(store.now()));
        return ok(r, "VIP request " + status.toLowerCase(Locale.ROOT), vipView(q), 0);
    }

    // ---------------------------------------------------------------- mails

    private static String mailStatus(String code) {
        String c = code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
        return c.equals("C") ? "confirmed" : c.equals("U") ? "updated" : c.equals("X") || c.equals("D") ? "cancelled" : "sent again";
    }

    private Reply appointmentMail(Req r) {
        int id = r.num("id", 0);
        List<JsonObject> group = new ArrayList<>();
        for (JsonObject a : store.appointments) {
            if (id > 0 && Json.num(a, "ApptGroupId", 0) == id) {
                group.add(a);
            }
        }
        if (group.isEmpty() && store.appointment(id) != null) {
            group.add(store.appointment(id));
        }
        if (group.isEmpty()) {
            return fail(r, "No such appointment");
        }
        for (JsonObject a : group) {
            JsonObject host = store.member(Store.host(a));
            List<String> to = new ArrayList<>();
            StringBuilder names = new StringBuilder();
            for (JsonObject v : Store.liveVisitors(a)) {
                to.add(Json.str(v, "Email"));
                names.append("\n  - ").append(name(v)).append(" (").append(Json.str(v, "ReqStatus", "")).append(")");
            }
            to.add(host == null ? Json.str(a, "HostEmail") : Json.str(host, "Email"));
            String body = "Appointment #" + Json.num(a, "AppointmentId", 0) + " with " + Json.str(a, "HostFirstName", "") + " "
                    + Json.str(a, "HostLastName", "") + " of " + Json.str(a, "CompanyName", "") + "\n"
                    + "From " + Json.local(Store.start(a), Json.DISPLAY_PATTERN) + " to " + Json.local(Store.end(a), Json.DISPLAY_PATTERN) + "\n"
                    + "Status: " + Store.status(a) + "\nVisitors:" + names
                    + (Json.blank(Json.str(a, "ApptRemarks")) ? "" : "\nRemarks: " + Json.str(a, "ApptRemarks"));
            store.mail(to, "Appointment " + mailStatus(r.param("Status")) + " - " + Json.local(Store.start(a), Json.DISPLAY_PATTERN),
                    body, "Appointment " + Json.num(a, "AppointmentId", 0));
        }
        return ok(r, "Mail sent", null, 0);
    }

    private Reply vipMail(Req r) {
        JsonObject q = store.vipRequest(r.num("id", 0));
        if (q == null) {
            return fail(r, "No such VIP request");
        }
        String body = "VIP visitor " + Json.str(q, "VstrFirstName", "") + " " + Json.str(q, "VstrLastName", "") + " ("
                + Json.str(q, "VstrCompany", "") + ") to meet " + Json.str(q, "HostFirstName", "") + " " + Json.str(q, "HostLastName", "")
                + "\nFrom " + Json.local(Store.start(q), Json.DISPLAY_PATTERN) + " to " + Json.local(Store.end(q), Json.DISPLAY_PATTERN)
                + "\nRequest status: " + Store.vipStatus(q);
        store.mail(Arrays.asList(Json.str(q, "VstrEmailId"), Json.str(q, "HostEmailId")),
                "VIP visit request " + mailStatus(r.param("Status")) + " - #" + Json.num(q, "VIPVisitorRequestId", 0), body,
                "VIPRequest " + Json.num(q, "VIPVisitorRequestId", 0));
        return ok(r, "Mail sent", null, 0);
    }

    // ---------------------------------------------------------------- photo and document handlers

    private Reply uploadPhoto(Req r) {
        for (String kind : new String[]{"AppointmentVisitorId", "FavoriteVisitorId", "VIPAppointmentVisitorId"}) {
            int id = r.num(kind, 0);
            if (id <= 0) {
                continue;
            }
            boolean known = kind.equals("AppointmentVisitorId") ? store.visitor(id) != null
                    : kind.equals("FavoriteVisitorId") ? store.favourite(id) != null : store.vipRequest(id) != null;
            if (!known) {
                return fail(r, "No visitor with " + kind + " " + id);
            }
            Part file = r.file();
            if (file == null || file.data.length == 0) {
                return fail(r, "No photo was received");
            }
            Store.Blob b = store.addPhoto(kind, id, file.fileName, contentType(file, "image/jpeg"), file.data, r.bdb);
            JsonObject data = new JsonObject();
            data.addProperty("PhotoId", b.blobId);
            data.addProperty(kind, id);
            return ok(r, "Photo uploaded", data, 0);
        }
        return fail(r, "No visitor id was given");
    }

    private Reply uploadDocument(Req r) {
        int id = r.num("VIPVisitorRequestId", 0);
        if (store.vipRequest(id) == null) {
            return fail(r, "No such VIP request");
        }
        Part file = r.file();
        if (file == null || file.data.length == 0) {
            return fail(r, "No document was received");
        }
        Store.Blob b = store.addDocument(id, file.fileName, contentType(file, "application/pdf"), file.data, r.bdb);
        JsonObject data = new JsonObject();
        data.addProperty("VIPVisitorReqDocId", b.blobId);
        data.addProperty("VIPVisitorRequestId", id);
        return ok(r, "Document uploaded", data, 0);
    }

    private static String contentType(Part file, String fallback) {
        String t = file.contentType;
        if (Json.blank(t) || t.startsWith("application/octet-stream")) {
            t = file.fileName == null ? null : URLConnection.guessContentTypeFromName(file.fileName);
        }
        return Json.blank(t) ? fallback : t;
    }

    private Reply getPhoto(Req r) {
        for (String kind : PHOTO_KINDS) {
            int id = r.num(kind, 0);
            if (id <= 0) {
                continue;
            }
            Store.Blob b;
            if (kind.equals("AppointmentVisitorId") || kind.equals("LogInOutVisitorId")) {
                JsonObject v = store.visitor(id);
                b = v == null ? null : visitorPhoto(v);
            } else {
                b = store.photo(kind, id);
            }
            if (b != null) {
                return new Reply(200, b.contentType, b.bytes);
            }
        }
        return new Reply(404, "text/plain; charset=utf-8", "No photo".getBytes(StandardCharsets.UTF_8));
    }

    private Reply downloadDocument(Req r) {
        Store.Blob b = store.document(r.num("VIPVisitorRequestId", 0));
        if (b == null) {
            return new Reply(404, "text/plain; charset=utf-8", "No document".getBytes(StandardCharsets.UTF_8));
        }
        Reply reply = new Reply(200, b.contentType, b.bytes);
        reply.fileName = b.fileName == null ? "document.pdf" : b.fileName.replace("\"", "");
        return reply;
    }
}
