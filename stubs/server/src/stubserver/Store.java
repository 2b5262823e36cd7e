// Backend replacement (stand-in) for the app's REST API: the in-memory store of the stub server. It holds the seed's
// reference data (resources/seed.json), users and tokens, and every record the app posts; tests read it through
// StubServer.store() (synchronize on the store while reading, the server's threads write under that lock).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    /** Where a polling unit keeps the id of its area at result level 1 state, 2 LGA, 3 ward, 4 polling unit (0 = all). */
    static final String[] POLL_KEY = {null, "state_id", "lga_id", "ward_id", "_id"};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    public final JsonObject seed;
    public final Map<String, JsonObject> states = new LinkedHashMap<>(), lgas = new LinkedHashMap<>(),
            wards = new LinkedHashMap<>(), polls = new LinkedHashMap<>(), parties = new LinkedHashMap<>(),
            users = new LinkedHashMap<>();
    /** Records the app posted, oldest first. */
    public final List<JsonObject> incidents = new ArrayList<>(), comments = new ArrayList<>(), results = new ArrayList<>(),
            changeRequests = new ArrayList<>(), surveySubmissions = new ArrayList<>(), voters = new ArrayList<>(),
            contactMessages = new ArrayList<>(), outbox = new ArrayList<>();
    /** S3 objects by path-style key "/bucket/key". */
    public final Map<String, byte[]> objects = new LinkedHashMap<>();
    /** Every request received: "METHOD /path?query" on the API port, "S3 METHOD /path?query" on the S3 port. */
    public final List<String> requests = new ArrayList<>();
    final Map<String, Token> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    String baseUrl = "http://127.0.0.1:8080/";
    private long counter;

    record Token(String user, long expiresAt) {}

    Store(JsonObject seed) {
        this.seed = seed;
        index(states, "states");
        index(lgas, "lgas");
        index(wards, "wards");
        index(polls, "polls");
        index(parties, "parties");
        for (JsonObject w : wards.values()) w.addProperty("state_id", str(lgas.get(str(w, "lga_id")), "state_id"));
        for (JsonObject p : polls.values()) {
            JsonObject w = wards.get(str(p, "ward_id"));
            p.addProperty("lga_id", str(w, "lga_id"));
            p.addProperty("state_id", str(w, "state_id"));
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            setPassword(u, str(u, "password"));
            u.remove("password");
            users.put(str(u, "_id"), u);
        }
    }

    static JsonObject loadSeed() throws IOException {
        String file = System.getProperty("seed.file");
        InputStream in = file != null ? new FileInputStream(file) : Store.class.getResourceAsStream("/seed.json");
        if (in == null) in = new FileInputStream("stubs/server/resources/seed.json");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private void index(Map<String, JsonObject> map, String key) {
        for (JsonElement e : seed.getAsJsonArray(key)) map.put(str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
    }

    // ---- users and tokens

    public JsonObject userByLogin(String name) {
        String n = name == null ? "" : name.trim();
        for (JsonObject u : users.values())
            if (n.equalsIgnoreCase(str(u, "email")) || n.equalsIgnoreCase(str(u, "anonymous"))) return u;
        return null;
    }

    static boolean hidden(JsonObject u) {
        return u.has("hidden") && u.get("hidden").getAsBoolean();
    }

    void setPassword(JsonObject u, String password) {
        String salt = token();
        u.addProperty("salt", salt);
        u.addProperty("password_hash", sha256(salt + ":" + password));
    }

    boolean checkPassword(JsonObject u, String password) {
        return sha256(str(u, "salt") + ":" + (password == null ? "" : password.trim())).equals(str(u, "password_hash"));
    }

    /** New access + refresh token pair; lifetimes: system properties token.ttl.seconds (3600), refresh.ttl.seconds (30 days). */
    JsonObject issue(JsonObject u) {
        long now = System.currentTimeMillis();
        String access = token(), refresh = token();
        accessTokens.put(access, new Token(str(u, "_id"), now + 1000 * Long.getLong("token.ttl.seconds", 3600)));
        refreshTokens.put(refresh, new Token(str(u, "_id"), now + 1000 * Long.getLong("refresh.ttl.seconds", 30L * 24 * 3600)));
        return obj("accessToken", access, "refreshToken", refresh);
    }

    /** The user of a live access token, or null (unknown, expired, revoked, user hidden). */
    JsonObject userOfAccess(String token) {
        return live(token == null ? null : accessTokens.get(token));
    }

    /** The user of a live refresh token, which is used up (rotation), or null. */
    JsonObject useRefresh(String token) {
        return live(token == null ? null : refreshTokens.remove(token));
    }

    private JsonObject live(Token t) {
        if (t == null || t.expiresAt() <= System.currentTimeMillis()) return null;
        JsonObject u = users.get(t.user());
        return u == null || hidden(u) ? null : u;
    }

    void revokeTokens(String userId) {
        accessTokens.values().removeIf(t -> t.user().equals(userId));
        refreshTokens.values().removeIf(t -> t.user().equals(userId));
    }

    // ---- reference data

    /** state, LGA, ward and polling unit records for location names as the app posts them (trimmed, any case,
     *  each level within its parent); the entries from the first unknown level on are null. */
    JsonObject[] locate(String state, String lga, String ward, String pu) {
        JsonObject[] r = new JsonObject[4];
        r[0] = byName(states.values(), null, null, state);
        if (r[0] != null) r[1] = byName(lgas.values(), "state_id", str(r[0], "_id"), lga);
        if (r[1] != null) r[2] = byName(wards.values(), "lga_id", str(r[1], "_id"), ward);
        if (r[2] != null) r[3] = byName(polls.values(), "ward_id", str(r[2], "_id"), pu);
        return r;
    }

    private static JsonObject byName(Collection<JsonObject> all, String parentKey, String parentId, String name) {
        if (name == null || name.trim().isEmpty()) return null;
        for (JsonObject o : all)
            if ((parentKey == null || parentId.equals(str(o, parentKey))) && str(o, "name").trim().equalsIgnoreCase(name.trim())) return o;
        return null;
    }

    /** Polling units inside an area: level 0 all, 1 state, 2 LGA, 3 ward, 4 the polling unit itself. */
    List<JsonObject> pollsIn(int level, String areaId) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject p : polls.values()) if (level == 0 || str(p, POLL_KEY[level]).equals(areaId)) r.add(p);
        return r;
    }

    JsonObject party(String idOrShortName) {
        for (JsonObject p : parties.values())
            if (str(p, "_id").equals(idOrShortName) || str(p, "short_name").equalsIgnoreCase(idOrShortName)) return p;
        return null;
    }

    /** Absolute URL of an uploaded object key (served by GET /media/<key> from the S3 store). */
    String mediaUrl(String key) {
        return key == null || key.isEmpty() || key.startsWith("http") ? key : baseUrl + "media/" + key;
    }

    /** Absolute URL of a seed path relative to the server (static/..., files/...). */
    String url(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : baseUrl + path;
    }

    /** The S3 object stored under "/<any bucket>/<key>" (or "/<key>"). */
    byte[] media(String key) {
        for (Map.Entry<String, byte[]> e : objects.entrySet()) {
            String path = e.getKey();
            if (path.substring(1).equals(key) || path.substring(path.indexOf('/', 1) + 1).equals(key)) return e.getValue();
        }
        return null;
    }

    // ---- small helpers shared by the server classes

    synchronized String newId() {
        return String.format("%08x%016x", Instant.now().getEpochSecond(), ++counter);
    }

    static String now() {
        return ISO.format(Instant.now());
    }

    static String token() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** JSON object from key/value pairs; null values are left out (the app's has() checks need absent keys). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) o.add((String) kv[i], e);
            else if (v instanceof Number n) o.addProperty((String) kv[i], n);
            else if (v instanceof Boolean b) o.addProperty((String) kv[i], b);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    static JsonArray arr(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** {_id, name} of a reference record, or null. */
    static JsonObject ref(JsonObject o) {
        return o == null ? null : obj("_id", str(o, "_id"), "name", str(o, "name"));
    }
}
