/*
 * Stand-in for the exchange's member API server, for development and tests only.
 * The server's data: what the seed file gives, and all that the calls add or change, kept in memory
 * for one run. Records are kept as JSON objects with the keys the app reads; keys starting with "_"
 * are the server's own and never leave it.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {

    /** An uploaded (or seeded) file: a photo of kind UserId, AppointmentVisitorId, AuthenticatedVisitorId, FavoriteVisitorId or VIPAppointmentVisitorId, or a VIP request document. */
    public static final class Blob {
        public final int blobId;
        public final String kind;
        public final int id;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;
        public final String uploadedBy;
        public final String uploadedOn;

        Blob(int blobId, String kind, int id, String fileName, String contentType, byte[] bytes, String uploadedBy, String uploadedOn) {
            this.blobId = blobId;
            this.kind = kind;
            this.id = id;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
            this.uploadedBy = uploadedBy;
            this.uploadedOn = uploadedOn;
        }
    }

    public static final String PENDING = "Pending";
    public static final String APPROVED = "Approved";
    public static final String REJECTED = "Rejected";
    public static final String CANCELLED = "Cancelled";

    private static final Map<String, String> ID_KINDS = new HashMap<>();

    static {
        ID_KINDS.put("UserId", "user");
        ID_KINDS.put("AppointmentId", "appointment");
        ID_KINDS.put("ApptGroupId", "group");
        ID_KINDS.put("AppointmentVisitorId", "visitor");
        ID_KINDS.put("AppointmentVisitorProofId", "proof");
        ID_KINDS.put("VisitorLogId", "visit");
        ID_KINDS.put("VIPVisitorRequestId", "vip");
        ID_KINDS.put("VIPVisitorReqIdPrfId", "vipProof");
        ID_KINDS.put("FavoriteVisitorId", "favourite");
        ID_KINDS.put("FavoriteVisitorProofId", "favProof");
        ID_KINDS.put("AuthenticatedVisitorId", "auth");
        ID_KINDS.put("AuthenticatedVisitorDocumentId", "authDoc");
        ID_KINDS.put("NotificationId", "notification");
        ID_KINDS.put("MailId", "mail");
    }

    /** When the data was loaded: the seed's minute offsets count from here. */
    public final Instant startedAt;
    public JsonObject settings = new JsonObject();
    public final List<JsonObject> members = new ArrayList<>();
    public final List<JsonObject> countries = new ArrayList<>();
    public final List<JsonObject> idProofs = new ArrayList<>();
    public final List<JsonObject> faqs = new ArrayList<>();
    public final List<JsonObject> parkingRates = new ArrayList<>();
    public final List<JsonObject> authenticatedVisitors = new ArrayList<>();
    public final List<JsonObject> appointments = new ArrayList<>();
    /** Gate entries: VisitorLogId, AppointmentId, AppointmentVisitorId, LoginTime, LogOutTime (UTC; none while inside) ... */
    public final List<JsonObject> visits = new ArrayList<>();
    public final List<JsonObject> vipRequests = new ArrayList<>();
    public final List<JsonObject> favourites = new ArrayList<>();
    public final List<JsonObject> notifications = new ArrayList<>();
    /** Mails the server has sent: MailId, To (array), Subject, Body, SentOn, About. */
    public final List<JsonObject> outbox = new ArrayList<>();
    public final List<Blob> photos = new ArrayList<>();
    public final List<Blob> documents = new ArrayList<>();
    /** Login token to BDB id; every token issued in this run stays valid. */
    public final Map<String, String> sessions = new LinkedHashMap<>();

    private final Map<String, Integer> lastIds = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private Store(Instant startedAt) {
        this.startedAt = startedAt;
    }

    public static Store load(Path seed) throws IOException {
        Store s = new Store(Instant.now());
        JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        Json.textify(root);
        s.seeIds(root);
        JsonObject settings = Json.obj(root, "settings");
        if (settings != null) {
            s.settings = settings;
        }
        for (JsonObject m : Json.objects(Json.arr(root, "members"))) {
            m.addProperty("_Password", Json.str(m, "Password", ""));
            m.remove("Password");
            s.ensureId(m, "UserId", "user");
            s.members.add(m);
        }
        s.countries.addAll(Json.objects(Json.arr(root, "countries")));
        s.idProofs.addAll(Json.objects(Json.arr(root, "idProofs")));
        s.faqs.addAll(Json.objects(Json.arr(root, "faqs")));
        s.parkingRates.addAll(Json.objects(Json.arr(root, "parkingRates")));
        for (JsonObject a : Json.objects(Json.arr(root, "authenticatedVisitors"))) {
            s.ensureId(a, "AuthenticatedVisitorId", "auth");
            a.addProperty("IsAuthenticatedVisitor", true);
            for (JsonObject d : Json.objects(Json.arr(a, "AuthVstrDoc"))) {
                s.ensureId(d, "AuthenticatedVisitorDocumentId", "authDoc");
                d.addProperty("AuthenticatedVisitorId", Json.num(a, "AuthenticatedVisitorId", 0));
            }
            s.authenticatedVisitors.add(a);
        }
        for (JsonObject a : Json.objects(Json.arr(root, "appointments"))) {
            s.loadAppointment(a);
        }
        for (JsonObject v : Json.objects(Json.arr(root, "vipRequests"))) {
            s.ensureId(v, "VIPVisitorRequestId", "vip");
            s.offset(v, "StartOffsetMin", "ApptStartDateTime");
            s.offset(v, "EndOffsetMin", "ApptEndDateTime");
            s.offset(v, "RequestedOffsetMin", "RequestedOn");
            for (JsonObject p : Json.objects(Json.arr(v, "VipVstrReqIdProofList"))) {
                s.ensureId(p, "VIPVisitorReqIdPrfId", "vipProof");
                p.addProperty("VIPVisitorRequestId", Json.num(v, "VIPVisitorRequestId", 0));
            }
            if (Json.arr(v, "VIPVisitorReqStatus").size() == 0) {
                v.add("VIPVisitorReqStatus", statusList(PENDING));
            }
            s.vipRequests.add(v);
        }
        for (JsonObject f : Json.objects(Json.arr(root, "favourites"))) {
            s.ensureId(f, "FavoriteVisitorId", "favourite");
            for (JsonObject p : Json.objects(Json.arr(f, "FavoriteVisitorIdProofs"))) {
                s.ensureId(p, "FavoriteVisitorProofId", "favProof");
                p.addProperty("FavoriteVisitorId", Json.num(f, "FavoriteVisitorId", 0));
            }
            s.favourites.add(f);
        }
        for (JsonObject n : Json.objects(Json.arr(root, "notifications"))) {
            s.ensureId(n, "NotificationId", "notification");
            if (Json.get(n, "ReceivedOffsetMin") != null) {
                n.addProperty("ReceivedDate", Json.local(s.at(n, "ReceivedOffsetMin"), "dd MMM yyyy"));
                n.remove("ReceivedOffsetMin");
            }
            s.notifications.add(n);
        }
        for (JsonObject p : Json.objects(Json.arr(root, "photos"))) {
            s.photos.add(new Blob(s.nextId("blob"), Json.str(p, "Kind"), Json.num(p, "Id", 0), Json.str(p, "FileName", "photo.png"),
                    Json.str(p, "ContentType", "image/png"), Base64.getDecoder().decode(Json.str(p, "Base64", "")), "seed", Json.utc(s.startedAt)));
        }
        for (JsonObject d : Json.objects(Json.arr(root, "documents"))) {
            s.documents.add(new Blob(s.nextId("blob"), "VIPVisitorRequestId", Json.num(d, "Id", 0), Json.str(d, "FileName", "document.pdf"),
                    Json.str(d, "ContentType", "application/pdf"), Base64.getDecoder().decode(Json.str(d, "Base64", "")), "seed", Json.utc(s.startedAt)));
        }
        return s;
    }

    private void loadAppointment(JsonObject a) {
        ensureId(a, "AppointmentId", "appointment");
        int apptId = Json.num(a, "AppointmentId", 0);
        offset(a, "StartOffsetMin", "ApptStartDateTime");
        offset(a, "EndOffsetMin", "ApptEndDateTime");
        offset(a, "RequestedOffsetMin", "ApptRequestedOn");
        Json.defaultText(a, "OnBehalfBDBId");
        for (JsonObject v : Json.objects(Json.arr(a, "AppointmentVstr"))) {
            ensureId(v, "AppointmentVisitorId", "visitor");
            v.addProperty("AppointmentId", apptId);
            int auth = Json.num(v, "_AuthenticatedVisitorId", 0);
            if (auth > 0) {
                v.addProperty("IsAuthenticatedVisitor", true);
            }
            for (JsonObject p : Json.objects(Json.arr(v, "ApptVstrIdProofs"))) {
                ensureId(p, "AppointmentVisitorProofId", "proof");
                p.addProperty("AppointmentVisitorId", Json.num(v, "AppointmentVisitorId", 0));
            }
            JsonObject visit = Json.obj(v, "Visit");
            if (visit != null) {
                v.remove("Visit");
                ensureId(visit, "VisitorLogId", "visit");
                visit.addProperty("AppointmentId", apptId);
                visit.addProperty("AppointmentVisitorId", Json.num(v, "AppointmentVisitorId", 0));
                offset(visit, "LoginOffsetMin", "LoginTime");
                offset(visit, "LogoutOffsetMin", "LogOutTime");
                offset(visit, "AllotteeLoginOffsetMin", "AllotteeLoginTime");
                offset(visit, "AllotteeLogoutOffsetMin", "AllotteeLogoutTime");
                visits.add(visit);
            }
        }
        appointments.add(a);
    }

    /** Replaces a minutes-from-start key by the UTC date-time it stands for. */
    private void offset(JsonObject o, String offsetKey, String key) {
        if (Json.get(o, offsetKey) != null) {
            o.addProperty(key, Json.utc(at(o, offsetKey)));
        }
        o.remove(offsetKey);
    }

    private Instant at(JsonObject o, String offsetKey) {
        return startedAt.plusSeconds(60L * Json.num(o, offsetKey, 0));
    }

    private void seeIds(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                seeIds(x);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                String kind = ID_KINDS.get(en.getKey());
                if (kind != null && en.getValue().isJsonPrimitive()) {
                    seen(kind, Json.num(e.getAsJsonObject(), en.getKey(), 0));
                } else {
                    seeIds(en.getValue());
                }
            }
        }
    }

    private void seen(String kind, int id) {
        lastIds.merge(kind, id, Math::max);
    }

    private void ensureId(JsonObject o, String key, String kind) {
        if (Json.num(o, key, 0) <= 0) {
            o.addProperty(key, nextId(kind));
        }
    }

    // ---------------------------------------------------------------- ids and sessions

    public int nextId(String kind) {
        int next = lastIds.getOrDefault(kind, 0) + 1;
        lastIds.put(kind, next);
        return next;
    }

    public Instant now() {
        return Instant.now();
    }

    public String newToken(String bdbId) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder("tok-");
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        sessions.put(sb.toString(), bdbId);
        return sb.toString();
    }

    public String randomText(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- look-ups

    public JsonObject member(String bdbId) {
        if (bdbId == null) {
            return null;
        }
        for (JsonObject m : members) {
            if (bdbId.trim().equalsIgnoreCase(Json.str(m, "BDBId", ""))) {
                return m;
            }
        }
        return null;
    }

    public JsonObject memberByUserId(int userId) {
        return byId(members, "UserId", userId);
    }

    public JsonObject appointment(int id) {
        return byId(appointments, "AppointmentId", id);
    }

    public JsonObject vipRequest(int id) {
        return byId(vipRequests, "VIPVisitorRequestId", id);
    }

    public JsonObject favourite(int id) {
        return byId(favourites, "FavoriteVisitorId", id);
    }

    public JsonObject authenticatedVisitor(int id) {
        return byId(authenticatedVisitors, "AuthenticatedVisitorId", id);
    }

    /** The authenticated visitor whose ISD code and mobile, run together, are the given digits (or whose mobile alone is). */
    public JsonObject authenticatedVisitorByMobile(String isdAndMobile) {
        String wanted = Json.digits(isdAndMobile);
        if (wanted.isEmpty()) {
            return null;
        }
        for (JsonObject a : authenticatedVisitors) {
            String mobile = Json.digits(Json.str(a, "Mobile"));
            if (wanted.equals(Json.digits(Json.str(a, "ISDCode")) + mobile) || wanted.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    /** An appointment's visitor by its AppointmentVisitorId, wherever it is. */
    public JsonObject visitor(int appointmentVisitorId) {
        for (JsonObject a : appointments) {
            JsonObject v = visitorOf(a, appointmentVisitorId);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    static JsonObject visitorOf(JsonObject appt, int appointmentVisitorId) {
        return appointmentVisitorId <= 0 ? null : byId(Json.objects(Json.arr(appt, "AppointmentVstr")), "AppointmentVisitorId", appointmentVisitorId);
    }

    public JsonObject visitOf(int appointmentVisitorId) {
        return byId(visits, "AppointmentVisitorId", appointmentVisitorId);
    }

    public Blob photo(String kind, int id) {
        for (int i = photos.size() - 1; i >= 0; i--) {
            Blob b = photos.get(i);
            if (b.kind.equalsIgnoreCase(kind) && b.id == id) {
                return b;
            }
        }
        return null;
    }

    public Blob document(int vipRequestId) {
        for (int i = documents.size() - 1; i >= 0; i--) {
            if (documents.get(i).id == vipRequestId) {
                return documents.get(i);
            }
        }
        return null;
    }

    public Blob addPhoto(String kind, int id, String fileName, String contentType, byte[] bytes, String by) {
        photos.removeIf(b -> b.kind.equalsIgnoreCase(kind) && b.id == id);
        Blob b = new Blob(nextId("blob"), kind, id, fileName, contentType, bytes, by, Json.utc(now()));
        photos.add(b);
        return b;
    }

    public Blob addDocument(int vipRequestId, String fileName, String contentType, byte[] bytes, String by) {
        documents.removeIf(b -> b.id == vipRequestId);
        Blob b = new Blob(nextId("blob"), "VIPVisitorRequestId", vipRequestId, fileName, contentType, bytes, by, Json.utc(now()));
        documents.add(b);
        return b;
    }

    /** The mails sent to an address, oldest first. */
    public List<JsonObject> mailsTo(String address) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : outbox) {
            for (JsonElement to : Json.arr(m, "To")) {
                if (to.getAsString().equalsIgnoreCase(address)) {
                    out.add(m);
                    break;
                }
            }
        }
        return out;
    }

    private static JsonObject byId(List<JsonObject> list, String key, int id) {
        if (id <= 0) {
            return null;
        }
        for (JsonObject o : list) {
            if (Json.num(o, key, 0) == id) {
                return o;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- appointment rules

    public static String status(JsonObject appt) {
        String s = Json.str(appt, "HostReqStatus");
        return Json.blank(s) ? PENDING : s.trim();
    }

    /** Whose decision the appointment waits for: the member it was made on behalf of, else its own member. */
    public static String host(JsonObject appt) {
        String onBehalf = Json.str(appt, "OnBehalfBDBId");
        return Json.blank(onBehalf) ? Json.str(appt, "BDBId", "") : onBehalf.trim();
    }

    public static boolean involves(JsonObject appt, String bdbId) {
        return bdbId != null && (bdbId.equalsIgnoreCase(Json.str(appt, "BDBId", "")) || bdbId.equalsIgnoreCase(host(appt)));
    }

    public static Instant start(JsonObject o) {
        return Json.parseUtc(Json.str(o, "ApptStartDateTime"));
    }

    public static Instant end(JsonObject o) {
        Instant e = Json.parseUtc(Json.str(o, "ApptEndDateTime"));
        return e == null ? start(o) : e;
    }

    static boolean live(JsonObject appt) {
        String s = status(appt);
        return s.equalsIgnoreCase(APPROVED) || s.equalsIgnoreCase(PENDING);
    }

    static List<JsonObject> liveVisitors(JsonObject appt) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : Json.objects(Json.arr(appt, "AppointmentVstr"))) {
            if (!Json.bool(v, "IsDeleted", false)) {
                out.add(v);
            }
        }
        return out;
    }

    /** True when [start, end] of the record touches the days from..to (either bound may be open). */
    static boolean overlaps(Instant start, Instant end, LocalDate from, LocalDate to) {
        if (start == null) {
            return from == null && to == null;
        }
        if (from != null && end.isBefore(Json.startOf(from))) {
            return false;
        }
        return to == null || start.isBefore(Json.startOf(to.plusDays(1)));
    }

    /** Requests waiting for this member's decision, earliest first. */
    public List<JsonObject> pendingFor(String bdbId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : appointments) {
            if (status(a).equalsIgnoreCase(PENDING) && bdbId != null && bdbId.equalsIgnoreCase(host(a))) {
                out.add(a);
            }
        }
        out.sort(Comparator.comparing(Store::startOrEpoch));
        return out;
    }

    /** The member's approved or pending appointments touching from..to, or, with no dates, not yet over; earliest first. */
    public List<JsonObject> upcomingFor(String bdbId, LocalDate from, LocalDate to) {
        List<JsonObject> out = new ArrayList<>();
        Instant now = now();
        for (JsonObject a : appointments) {
            if (!involves(a, bdbId) || !live(a)) {
                continue;
            }
            boolean inRange = from == null && to == null ? end(a) != null && end(a).isAfter(now) : overlaps(start(a), end(a), from, to);
            if (inRange) {
                out.add(a);
            }
        }
        out.sort(Comparator.comparing(Store::startOrEpoch));
        return out;
    }

    private static Instant startOrEpoch(JsonObject a) {
        Instant s = start(a);
        return s == null ? Instant.EPOCH : s;
    }

    static boolean sameCompany(JsonObject appt, int companyId) {
        return companyId <= 0 || Json.num(appt, "CompanyId", 0) == companyId;
    }

    /** Gate entries of the company's visitors inside now (entered, not yet out), on the days from..to if given. */
    public List<JsonObject> visitsInside(int companyId, LocalDate from, LocalDate to) {
        List<JsonObject> out = new ArrayList<>();
        Instant now = now();
        for (JsonObject v : visits) {
            Instant in = Json.parseUtc(Json.str(v, "LoginTime"));
            Instant gone = Json.parseUtc(Json.str(v, "LogOutTime"));
            JsonObject appt = appointment(Json.num(v, "AppointmentId", 0));
            if (appt != null && sameCompany(appt, companyId) && in != null && !in.isAfter(now)
                    && (gone == null || gone.isAfter(now)) && overlaps(in, now, from, to)) {
                out.add(v);
            }
        }
        out.sort(Comparator.comparing((JsonObject v) -> Json.str(v, "LoginTime", "")).reversed());
        return out;
    }

    /** Gate entries of the company's visitors who have left, on the days from..to if given; latest first. */
    public List<JsonObject> visitsLeft(int companyId, LocalDate from, LocalDate to) {
        List<JsonObject> out = new ArrayList<>();
        Instant now = now();
        for (JsonObject v : visits) {
            Instant gone = Json.parseUtc(Json.str(v, "LogOutTime"));
            JsonObject appt = appointment(Json.num(v, "AppointmentId", 0));
            if (appt != null && sameCompany(appt, companyId) && gone != null && !gone.isAfter(now) && overlaps(gone, gone, from, to)) {
                out.add(v);
            }
        }
        out.sort(Comparator.comparing((JsonObject v) -> Json.str(v, "LogOutTime", "")).reversed());
        return out;
    }

    // ---------------------------------------------------------------- VIP requests

    public static JsonArray statusList(String status) {
        JsonArray a = new JsonArray();
        JsonObject s = new JsonObject();
        s.addProperty("Status", status);
        a.add(s);
        return a;
    }

    /** The latest of a VIP request's statuses (the list is newest first). */
    public static String vipStatus(JsonObject req) {
        JsonArray list = Json.arr(req, "VIPVisitorReqStatus");
        return list.size() == 0 ? PENDING : Json.str(list.get(0).getAsJsonObject(), "Status", PENDING);
    }

    public static void pushVipStatus(JsonObject req, String status) {
        JsonArray list = new JsonArray();
        JsonObject s = new JsonObject();
        s.addProperty("Status", status);
        list.add(s);
        list.addAll(Json.arr(req, "VIPVisitorReqStatus"));
        req.add("VIPVisitorReqStatus", list);
    }

    /** The member's VIP requests still pending, earliest first. */
    public List<JsonObject> vipPendingFor(String bdbId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : vipRequests) {
            boolean mine = bdbId != null && (bdbId.equalsIgnoreCase(Json.str(r, "BDBId", "")) || bdbId.equalsIgnoreCase(Json.str(r, "OnBehalfBDBId", "")));
            if (mine && vipStatus(r).equalsIgnoreCase(PENDING)) {
                out.add(r);
            }
        }
        out.sort(Comparator.comparing(Store::startOrEpoch));
        return out;
    }

    // ---------------------------------------------------------------- counts

    /** The dashboard and drawer counters of a member, counted from the store. */
    public JsonObject counts(String bdbId, int companyId) {
        LocalDate today = LocalDate.now(Json.zone());
        int inside = visitsInside(companyId, today, today).size();
        int left = visitsLeft(companyId, today, today).size();
        JsonObject c = new JsonObject();
        c.addProperty("TotalScheduledAppointment", upcomingFor(bdbId, null, null).size());
        c.addProperty("TodaysAppointment", upcomingFor(bdbId, today, today).size());
        c.addProperty("RequestPending", pendingFor(bdbId).size());
        c.addProperty("TotalVisitorArrived", inside + left);
        c.addProperty("TotalVisitorInPremises", inside);
        c.addProperty("TotalVisitorLeftPremises", left);
        c.addProperty("VIPVisitorRequest", vipPendingFor(bdbId).size());
        return c;
    }

    // ---------------------------------------------------------------- mail and notifications

    /** Puts a mail in the outbox and logs it; addresses that are blank are left out. */
    public JsonObject mail(List<String> to, String subject, String body, String about) {
        JsonArray rcpt = new JsonArray();
        for (String t : to) {
            if (!Json.blank(t) && !contains(rcpt, t.trim())) {
                rcpt.add(new JsonPrimitive(t.trim()));
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("MailId", nextId("mail"));
        m.add("To", rcpt);
        m.addProperty("Subject", subject);
        m.addProperty("Body", body);
        m.addProperty("About", about);
        m.addProperty("SentOn", Json.utc(now()));
        outbox.add(m);
        System.out.println("MAIL #" + Json.str(m, "MailId") + " to " + rcpt + " subject \"" + subject + "\"\n  "
                + body.replace("\n", "\n  "));
        System.out.flush();
        return m;
    }

    private static boolean contains(JsonArray a, String s) {
        for (JsonElement e : a) {
            if (e.getAsString().equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    public void notify(String bdbId, String text) {
        if (Json.blank(bdbId) || member(bdbId) == null) {
            return;
        }
        JsonObject n = new JsonObject();
        n.addProperty("NotificationId", nextId("notification"));
        n.addProperty("Text", text);
        n.addProperty("IsRead", false);
        n.addProperty("BdbId", Json.str(member(bdbId), "BDBId"));
        n.addProperty("ReceivedDate", Json.local(now(), "dd MMM yyyy"));
        notifications.add(n);
    }
}
