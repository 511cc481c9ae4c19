/*
 * Stand-in for the exchange's member API server, for development and tests only.
 * Small JSON, text and date helpers shared by the store and the request handlers.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Json {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** The server's own date-time text: UTC, as the app parses and sends it. */
    static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    /** Local date-time of the history report rows. */
    static final String HISTORY_PATTERN = "dd MMM yyyy hh:mm a";
    /** Local date-time the premises lists show as they are. */
    static final String DISPLAY_PATTERN = "dd MMM yyyy - hh:mm a";

    private static final String[] DAY_PATTERNS = {"dd-MMM-yyyy", "dd MMM yyyy", "yyyy-MM-dd", "dd/MM/yyyy", "dd-MM-yyyy"};

    /** Keys whose values the app reads into String fields: a JSON number there would come back as "91.0". */
    private static final Set<String> TEXT_KEYS = new HashSet<>(Arrays.asList(
            "ISDCode", "Mobile", "PinCode", "BDBId", "BdbId", "OnBehalfBDBId", "Rate", "CountryDailingCode",
            "STDCode", "Phone", "VstrISDCode", "VstrMobileNo", "VstrPincode", "HostMobile", "HostISDCode",
            "HostMobileNo", "IdProofNo", "DocumentNo", "VehicleRegistrationNo", "Password", "OldPassword",
            "ConfirmPassword", "QRCode", "OTP", "HostBDBId", "LogInBDBId", "LogOutBDBId"));

    private Json() {
    }

    static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    /** The value under key, matched exactly first and then ignoring case; null for absent or JSON null. */
    static JsonElement get(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        if (e == null) {
            for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                if (en.getKey().equalsIgnoreCase(key)) {
                    e = en.getValue();
                    break;
                }
            }
        }
        return e == null || e.isJsonNull() ? null : e;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = get(o, key);
        if (e == null) {
            return null;
        }
        return e.isJsonPrimitive() ? text(e.getAsJsonPrimitive()) : e.toString();
    }

    static String str(JsonObject o, String key, String def) {
        String s = str(o, key);
        return s == null ? def : s;
    }

    static String text(JsonPrimitive p) {
        if (p.isNumber()) {
            BigDecimal bd = p.getAsBigDecimal();
            try {
                return bd.toBigIntegerExact().toString();
            } catch (ArithmeticException notWhole) {
                return bd.stripTrailingZeros().toPlainString();
            }
        }
        return p.getAsString();
    }

    static int num(JsonObject o, String key, int def) {
        JsonElement e = get(o, key);
        if (e == null || !e.isJsonPrimitive()) {
            return def;
        }
        try {
            return new BigDecimal(e.getAsString().trim()).intValue();
        } catch (RuntimeException notNumber) {
            return def;
        }
    }

    static boolean bool(JsonObject o, String key, boolean def) {
        JsonElement e = get(o, key);
        if (e == null || !e.isJsonPrimitive()) {
            return def;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        String s = p.getAsString().trim();
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            if (e != null && e.isJsonObject()) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** A deep copy without the server's own keys (those starting with "_"). */
    static JsonElement pub(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return e;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (!en.getKey().startsWith("_")) {
                    out.add(en.getKey(), pub(en.getValue()));
                }
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(pub(x));
            }
            return out;
        }
        return e;
    }

    static JsonObject pub(JsonObject o) {
        return (JsonObject) pub((JsonElement) o);
    }

    /** Turns numbers under text keys into JSON strings, all through the tree. */
    static void textify(JsonElement e) {
        if (e == null) {
            return;
        }
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                textify(x);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                JsonElement v = en.getValue();
                if (TEXT_KEYS.contains(en.getKey()) && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                    en.setValue(new JsonPrimitive(text(v.getAsJsonPrimitive())));
                } else {
                    textify(v);
                }
            }
        }
    }

    /** Copies the listed keys that the source carries (an explicit null stays null). */
    static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            JsonElement e = get(from, k);
            if (e != null && e.isJsonPrimitive()) {
                to.add(k, e.getAsJsonPrimitive().isNumber() ? new JsonPrimitive(text(e.getAsJsonPrimitive())) : e);
            } else if (e == null && hasKey(from, k)) {
                to.add(k, com.google.gson.JsonNull.INSTANCE);
            }
        }
    }

    /** Copies the listed keys whose values are not blank. */
    static void copyFilled(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            String v = str(from, k);
            if (!blank(v)) {
                to.addProperty(k, v);
            }
        }
    }

    static boolean hasKey(JsonObject o, String key) {
        for (String k : o.keySet()) {
            if (k.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    static void defaultText(JsonObject o, String... keys) {
        for (String k : keys) {
            if (str(o, k) == null) {
                o.addProperty(k, "");
            }
        }
    }

    // ---------------------------------------------------------------- dates

    static String utc(Instant t) {
        return t == null ? null : UTC.format(LocalDateTime.ofInstant(t.truncatedTo(ChronoUnit.SECONDS), ZoneOffset.UTC));
    }

    static String local(Instant t, String pattern) {
        return t == null ? null : DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).format(LocalDateTime.ofInstant(t, zone()));
    }

    /** A server UTC date-time (a trailing Z or fraction allowed), else a local "dd MMM yyyy hh:mm a"; null when unreadable. */
    static Instant parseUtc(String s) {
        if (blank(s)) {
            return null;
        }
        String v = s.trim();
        try {
            if (v.endsWith("Z")) {
                v = v.substring(0, v.length() - 1);
            }
            return LocalDateTime.parse(v).toInstant(ZoneOffset.UTC);
        } catch (RuntimeException notIso) {
            try {
                return LocalDateTime.parse(v, ci(HISTORY_PATTERN)).atZone(zone()).toInstant();
            } catch (RuntimeException unreadable) {
                return null;
            }
        }
    }

    /** A filter date as the screens send it: "dd-MMM-yyyy", "dd MMM yyyy", or a UTC date-time (its local day); null when blank or unreadable. */
    static LocalDate day(String s) {
        if (blank(s)) {
            return null;
        }
        String v = s.trim();
        if (v.contains("T")) {
            Instant t = parseUtc(v);
            return t == null ? null : LocalDateTime.ofInstant(t, zone()).toLocalDate();
        }
        for (String p : DAY_PATTERNS) {
            try {
                return LocalDate.parse(v, ci(p));
            } catch (RuntimeException tryNext) {
                // next pattern
            }
        }
        return null;
    }

    static Instant startOf(LocalDate d) {
        return d.atStartOfDay(zone()).toInstant();
    }

    private static DateTimeFormatter ci(String pattern) {
        return new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(pattern).toFormatter(Locale.ENGLISH);
    }

    /** True when the needle is blank or any of the texts contains it, ignoring case. */
    static boolean matches(String needle, String... texts) {
        if (blank(needle)) {
            return true;
        }
        String n = needle.trim().toLowerCase(Locale.ROOT);
        for (String t : texts) {
            if (t != null && t.toLowerCase(Locale.ROOT).contains(n)) {
                return true;
            }
        }
        return false;
    }
}
