// Backend replacement (stand-in) for the app's REST API (the real backend cannot be had): every endpoint of
// app/network/ApiService.java in the shapes shared/catalog/api.md gives, over an in-memory Store seeded from
// resources/seed.json, plus the S3 listener (HTTPS, see S3.java) and GET /media/<key> for uploaded objects.
// Start: mvn -B -q test-compile exec:java@server [-Dserver.port=8080] [-Ds3.port=18443] [-Dtoken.ttl.seconds=3600] [-Dapp.version=2]
// Tests: StubServer s = StubServer.start(0, 0); ... s.baseUrl(), s.s3Port(), s.store() ...; s.stop();
package stubserver;

import static stubserver.Store.arr;
import static stubserver.Store.now;
import static stubserver.Store.obj;
import static stubserver.Store.ref;
import static stubserver.Store.str;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** 1x1 PNG served for every static/ image of the seed (news, categories, sponsors). */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private final Store store;
    private final Results results;
    private final HttpServer api;
    private final HttpsServer s3;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });

    /** Starts the REST listener on apiPort and the S3 HTTPS listener on s3Port (0 = any free port; s3Port < 0 or no
     *  system property local.s3.keystore = no S3 listener), both on 127.0.0.1, with a fresh store from the seed. */
    public static StubServer start(int apiPort, int s3Port) throws IOException {
        return new StubServer(apiPort, s3Port);
    }

    private StubServer(int apiPort, int s3Port) throws IOException {
        store = new Store(Store.loadSeed());
        results = new Results(store);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        api = HttpServer.create(new InetSocketAddress(loopback, apiPort), 0);
        api.createContext("/", this::handle);
        api.setExecutor(pool);
        api.start();
        store.baseUrl = "http://127.0.0.1:" + api.getAddress().getPort() + "/";
        String keystore = System.getProperty("local.s3.keystore");
        if (s3Port >= 0 && keystore != null) {
            s3 = HttpsServer.create(new InetSocketAddress(loopback, s3Port), 0);
            s3.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
            s3.createContext("/", new S3(store));
            s3.setExecutor(pool);
            s3.start();
        } else {
            s3 = null;
        }
        System.out.println("StubServer: REST API at " + baseUrl() + (s3 == null
                ? " (no S3 listener: system property local.s3.keystore not set)" : ", S3 (HTTPS, path style) at https://127.0.0.1:" + s3Port()));
    }

    private static SSLContext sslContext(String keystore) throws IOException {
        char[] password = System.getProperty("local.s3.keystore.password", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException("S3 keystore " + keystore + ": " + e, e);
        }
    }

    /** "http://127.0.0.1:PORT/", the value for the app's system property api.base.url. */
    public String baseUrl() {
        return store.baseUrl;
    }

    public int port() {
        return api.getAddress().getPort();
    }

    /** Port of the S3 HTTPS listener, -1 when it was not started. */
    public int s3Port() {
        return s3 == null ? -1 : s3.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        api.stop(0);
        if (s3 != null) s3.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("server.port", 8080), Integer.getInteger("s3.port", 18443));
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing

    /** A handler's answer: status, body bytes (null = none) and content type. */
    record Res(int code, byte[] body, String type) {}

    /** Thrown by handlers for an error answer {"message": ...}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static Res ok(JsonElement e) {
        return new Res(200, GSON.toJson(e).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static Res msg(int code, String message) {
        return new Res(code, GSON.toJson(obj("message", message)).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** Query string or form body -> map ('+' and %xx decoded). */
    static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String part : s.split("&")) {
            int eq = part.indexOf('=');
            m.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static final class Req {
        final String method, path;
        final Map<String, String> query;
        final HttpExchange ex;
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            query = parse(ex.getRequestURI().getRawQuery());
            body = ex.getRequestBody().readAllBytes();
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        Map<String, String> form() {
            return parse(new String(body, StandardCharsets.UTF_8));
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
            throw new Fail(400, "A JSON object body is required");
        }

        int num(String key, int def) {
            try {
                return Math.max(1, Integer.parseInt(query.getOrDefault(key, String.valueOf(def))));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Res r;
        try {
            Req q = new Req(ex);
            synchronized (store) {
                store.requests.add(q.method + " " + ex.getRequestURI());
                r = route(q);
            }
        } catch (Fail f) {
            r = msg(f.code, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = msg(500, "Server error");
        }
        try (ex) {
            if (r.type() != null) ex.getResponseHeaders().set("Content-Type", r.type());
            boolean none = r.body() == null || r.body().length == 0 || r.code() == 204;
            ex.sendResponseHeaders(r.code(), none ? -1 : r.body().length);
            if (!none) ex.getResponseBody().write(r.body());
        }
    }

    // ---- routes (api.md §0.7)

    private Res route(Req q) {
        String m = q.method, p = q.path;
        String[] s = p.split("/");
        if (m.equals("GET")) {
            if (p.startsWith("files/")) {                                        // downloadFile (§41): public, no headers
                String content = str(store.seed.getAsJsonObject("files"), p);
                return content == null ? msg(404, "No such file") : new Res(200, content.getBytes(StandardCharsets.UTF_8), S3.contentType(p));
            }
            if (p.startsWith("media/")) {                                        // uploaded objects (§54)
                byte[] b = store.media(p.substring(6));
                return b == null ? msg(404, "No such object") : new Res(200, b, S3.contentType(p));
            }
            if (p.startsWith("static/")) return new Res(200, PNG, "image/png");
        }
        String version = q.header("version");
        // The app version this server serves is a setting (system property app.version, read per request): others get 406.
        if (version != null && !version.trim().equals(System.getProperty("app.version", "2"))) return msg(406, "This version of the app is out of date");
        switch (m + " " + p) {
            case "POST login": return login(q);
            case "POST signup": return signUp(q.form());
            case "GET splash": return ok(splash());
            default: break;
        }
        if (m.equals("GET") && s.length == 2 && s[0].equals("forget-password")) return forgotPassword(s[1]);
        JsonObject u = auth(q);
        switch (m + " " + p) {
            case "GET user/profile": return ok(profile(u));
            case "PUT user/profile": return updateProfile(u, q.json());
            case "GET slider/results": return results.slider();
            case "GET states": return ok(refs(store.states.values(), x -> true, true));
            case "GET lgas": return ok(refs(store.lgas.values(), x -> str(x, "state_id").equals(q.query.get("state_id")), false));
            case "GET wards": return ok(refs(store.wards.values(), x -> str(x, "lga_id").equals(q.query.get("lga_id")), false));
            case "GET polls": {
                JsonArray docs = refs(store.polls.values(), x -> str(x, "ward_id").equals(q.query.get("ward_id")), false);
                return ok(obj("docs", docs, "total", docs.size(), "page", 1, "pages", 1, "limit", docs.size()));
            }
            case "GET categories": return ok(obj("data", withUrls(store.seed.getAsJsonArray("categories"), "image")));
            case "GET result/governor": return results.area("governor", q.query);
            case "GET result/presidential": return results.area("presidential", q.query);
            case "POST result/governor": return results.submit(u, "governor", false, q.json());
            case "POST result/presidential": return results.submit(u, "presidential", false, q.json());
            case "POST result/super-agent/governor": return results.submit(u, "governor", true, q.json());
            case "POST result/super-agent/presidential": return results.submit(u, "presidential", true, q.json());
            case "GET my-result/governor": return results.mine(u, "governor");
            case "GET my-result/presidential": return results.mine(u, "presidential");
            case "GET user/governor/result/detail": return results.detail(u, "governor", q.query);
            case "GET user/presidential/result/detail": return results.detail(u, "presidential", q.query);
            case "GET canvasing/voters": return voters(u);
            case "POST canvasing/voters": return addVoter(u, q.json());
            case "GET surveys": return surveys(u);
            case "POST submit/surveys": return submitSurvey(u, q.json());
            case "GET latest/news": return ok(obj("data", arr(news(n -> true).subList(0, Math.min(10, news(n -> true).size())))));
            case "GET news": return newsFeed(q);
            case "POST incidents": return createIncident(u, q.json());
            case "GET incidents": return incidents(q);
            case "GET user/incidents": return userIncidents(u);
            case "GET contact-centers": return ok(obj("docs", store.seed.getAsJsonArray("contact_centers").deepCopy()));
            case "GET resource-centers": return ok(obj("data", withUrls(store.seed.getAsJsonArray("resource_centers"), "resource")));
            case "GET sponsors": return ok(withUrls(store.seed.getAsJsonArray("sponsors"), "image_URL"));
            case "POST comment": return postComment(u, q.form());
            case "GET incident-types": return ok(store.seed.getAsJsonArray("incident_types").deepCopy());
            case "GET terms-condition": return ok(obj("description", str(store.seed, "terms")));
            case "GET parties": return ok(parties());
            case "POST contact-us": return contactUs(u, q.json());
            default: break;
        }
        if (m.equals("PUT") && s.length == 3 && p.startsWith("appuser/hide/")) return hide(u, s[2]);
        if (m.equals("GET") && s.length == 2 && s[0].equals("surveys")) return survey(u, s[1]);
        if (m.equals("GET") && s.length == 2 && s[0].equals("incidents")) return incident(s[1]);
        if (m.equals("GET") && s.length == 2 && s[0].equals("comment")) return comments(s[1], q);
        if (m.equals("GET") && s.length == 3 && s[0].equals("party") && s[2].equals("result")) return results.partyByState(s[1]);
        if (m.equals("GET") && s.length == 5 && s[0].equals("state") && s[2].equals("party") && s[4].equals("result"))
            return results.partyByLga(s[1], s[3]);
        if (m.equals("PUT") && s.length == 6 && s[0].matches("(governor|presidential)-result") && s[1].equals("user") && s[5].equals("requests"))
            return results.changeRequest(u, s[0].substring(0, s[0].indexOf('-')), s[2], s[3], s[4], q.json());
        if (m.equals("PUT") && s.length == 5 && s[0].equals("result-change") && s[2].equals("user") && s[4].matches("governor|presidential"))
            return results.change(u, s[4], s[1], s[3], q.json());
        return msg(404, "Not found");
    }

    /** The user of the Authorization header ("Bearer <t>" or the bare token); 401 when missing, unknown or expired. */
    private JsonObject auth(Req q) {
        String a = q.header("Authorization");
        if (a != null && a.startsWith("Bearer ")) a = a.substring(7);
        JsonObject u = store.userOfAccess(a == null ? null : a.trim());
        if (u == null) throw new Fail(401, "Invalid or expired token");
        return u;
    }

    // ---- accounts (§1-4, §24, §25, §42)

    private Res login(Req q) {
        Map<String, String> f = q.form();
        String grant = f.getOrDefault("grant_type", "");
        JsonObject u;
        if (grant.equals("refresh_token")) {
            u = store.useRefresh(f.get("refresh_token"));
            if (u == null) return msg(401, "Invalid or expired refresh token");
        } else if (grant.equals("password")) {
            u = store.userByLogin(f.get("username"));
            if (u == null || Store.hidden(u)) return msg(404, "User not found");
            if (!store.checkPassword(u, f.get("password"))) return msg(400, "Invalid credentials");
            if (q.header("device_token") != null) u.addProperty("device_token", q.header("device_token"));
        } else {
            return msg(400, "Unsupported grant_type");
        }
        JsonObject r = store.issue(u);
        r.add("user", obj("_id", str(u, "_id"), "name", obj("first", str(u, "first_name"), "last", str(u, "last_name")),
                "anonymous", str(u, "anonymous"), "role", u.get("role"), "email", str(u, "email"), "mobile_number", u.get("mobile_number")));
        JsonObject lists = splash();
        r.add("party", lists.get("party"));
        r.add("incident", lists.get("incident_type"));
        r.add("state_presidential", lists.get("state_presidential"));
        r.add("state_governor", lists.get("state_governor"));
        JsonObject loc = u.getAsJsonObject("user_location");
        if (loc != null) r.add("user_location", obj("state", ref(store.states.get(str(loc, "state"))),
                "lga", ref(store.lgas.get(str(loc, "lga"))), "ward", ref(store.wards.get(str(loc, "ward"))),
                "pu", ref(store.polls.get(str(loc, "pu")))));
        return ok(r);
    }

    private Res signUp(Map<String, String> f) {
        for (String k : new String[] {"first_name", "last_name", "anonymous", "email", "password"})
            if (f.getOrDefault(k, "").trim().isEmpty()) return msg(400, k + " is required");
        String email = f.get("email").trim().toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return msg(400, "Invalid email");
        if (store.userByLogin(email) != null) return msg(400, "Email Already Exists.");
        if (store.userByLogin(f.get("anonymous")) != null) return msg(400, "Anonymous name already taken");
        String digits = f.getOrDefault("mobile_number", "").replaceAll("\\D", "");
        if (digits.length() > 15) digits = digits.substring(digits.length() - 15);
        JsonObject u = obj("_id", store.newId(), "first_name", f.get("first_name").trim(), "last_name", f.get("last_name").trim(),
                "anonymous", f.get("anonymous").trim(), "email", email, "mobile_number", digits.isEmpty() ? 0L : Long.parseLong(digits),
                "role", 1, "createdAt", now());
        store.setPassword(u, f.get("password").trim());
        store.users.put(str(u, "_id"), u);
        return ok(obj("message", "Registration successful"));
    }

    private Res forgotPassword(String email) {
        JsonObject u = null;
        for (JsonObject x : store.users.values()) if (email.trim().equalsIgnoreCase(str(x, "email")) && !Store.hidden(x)) u = x;
        if (u == null) return msg(400, "No account with this email");
        String token = Store.token();
        store.outbox.add(obj("to", str(u, "email"), "user", str(u, "_id"), "token", token, "createdAt", now()));
        return ok(obj("message", "Reset instructions sent"));
    }

    private JsonObject profile(JsonObject u) {
        return obj("_id", str(u, "_id"), "name", obj("first", str(u, "first_name"), "last", str(u, "last_name")),
                "anonymous", str(u, "anonymous"), "email", str(u, "email"), "mobile_number", u.get("mobile_number"),
                "role", u.get("role"), "image", store.mediaUrl(str(u, "image")));
    }

    private Res updateProfile(JsonObject u, JsonObject b) {
        for (String k : new String[] {"image", "anonymous"})
            if (str(b, k) != null && !str(b, k).trim().isEmpty()) u.addProperty(k, str(b, k).trim());
        return ok(profile(u));
    }

    private Res hide(JsonObject u, String userId) {
        if (!userId.equals(str(u, "_id"))) return msg(400, "Not allowed");
        u.addProperty("hidden", true);
        store.revokeTokens(userId);
        return ok(obj("message", "Account deleted"));
    }

    // ---- reference data (§9-13, §31, §36-38, §47-50)

    private JsonObject splash() {
        List<JsonObject> noGovernorship = new ArrayList<>();
        for (JsonObject s : store.states.values()) if (!s.get("governorship").getAsBoolean()) noGovernorship.add(ref(s));
        return obj("party", parties(), "incident_type", store.seed.getAsJsonArray("incident_types").deepCopy(),
                "state_presidential", new JsonArray(), "state_governor", arr(noGovernorship),
                "app_permissions", store.seed.getAsJsonObject("app_permissions").deepCopy(), "sms_number", str(store.seed, "sms_number"));
    }

    private JsonArray parties() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : store.parties.values()) l.add(p.deepCopy());
        return arr(l);
    }

    private static JsonArray refs(Iterable<JsonObject> all, Predicate<JsonObject> keep, boolean byName) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : all) if (keep.test(o)) l.add(ref(o));
        if (byName) l.sort(Comparator.comparing(o -> str(o, "name")));
        return arr(l);
    }

    /** Copies of seed records with the named path turned into an absolute URL of this server. */
    private JsonArray withUrls(JsonArray items, String key) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty(key, store.url(str(o, key)));
            a.add(o);
        }
        return a;
    }

    /** Seed news matching a filter, newest first, image as URL. */
    private List<JsonObject> news(Predicate<JsonObject> keep) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : withUrls(store.seed.getAsJsonArray("news"), "image")) if (keep.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
        l.sort(Comparator.comparing((JsonObject o) -> str(o, "createdAt")).reversed());
        return l;
    }

    private Res newsFeed(Req q) {
        String category = q.query.getOrDefault("category", ""), text = q.query.getOrDefault("q", "").trim().toLowerCase();
        return ok(obj("data", page(news(n -> (category.isEmpty() || category.equals(str(n, "category")))
                && (str(n, "title") + "\n" + str(n, "description")).toLowerCase().contains(text)), q, 20)));
    }

    /** {docs, total, page, pages, limit} of one page (query page, limit). */
    private static JsonObject page(List<JsonObject> all, Req q, int defaultLimit) {
        int limit = q.num("limit", defaultLimit), page = q.num("page", 1);
        int from = Math.min(all.size(), (page - 1) * limit);
        return obj("docs", arr(all.subList(from, Math.min(all.size(), from + limit))), "total", all.size(), "page", page,
                "pages", Math.max(1, (all.size() + limit - 1) / limit), "limit", limit);
    }

    // ---- incidents and comments (§32-35, §39, §40)

    private static JsonObject byId(JsonArray a, String id) {
        for (JsonElement e : a) if (str(e.getAsJsonObject(), "_id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private Res createIncident(JsonObject u, JsonObject b) {
        JsonObject type = byId(store.seed.getAsJsonArray("incident_types"), String.valueOf(str(b, "incident_type")));
        JsonObject sub = type == null ? null : byId(type.getAsJsonArray("subCategories"), String.valueOf(str(b, "sub_categorie_id")));
        if (sub == null) return msg(400, "Unknown incident type or sub category");
        String description = String.valueOf(str(b, "description")).trim(), state = str(b, "state");
        if (str(b, "description") == null || description.isEmpty() || state == null || state.trim().isEmpty())
            return msg(400, "State and description are required");
        String[] names = {state, str(b, "lga"), str(b, "ward"), str(b, "polling_unit")};
        JsonObject[] at = store.locate(names[0], names[1], names[2], names[3]);
        String anonymous = String.valueOf(str(b, "isAnonymous"));
        JsonObject inc = obj("_id", store.newId(), "user", str(u, "_id"), "incident_type", str(type, "_id"),
                "sub_categorie_id", str(sub, "_id"), "description", description,
                "short_description", description.length() > 100 ? description.substring(0, 100) : description,
                "isAnonymous", anonymous.equals("1") || anonymous.equalsIgnoreCase("true"),
                "images", keys(str(b, "image")), "video", keys(str(b, "video")),
                "location", obj("lat", coordinate(str(b, "lat")), "lon", coordinate(str(b, "lon"))),
                "comments", 0, "view", 0, "createdAt", now());
        String[] keys = {"state", "lga", "ward", "polling_unit"};
        for (int i = 0; i < 4; i++)
            if (at[i] != null) inc.add(keys[i], ref(at[i]));
            else if (names[i] != null && !names[i].trim().isEmpty()) inc.add(keys[i], obj("name", names[i].trim()));
        store.incidents.add(inc);
        return ok(obj("message", "Incident reported", "data", incidentDoc(inc)));
    }

    private static JsonArray keys(String key) {
        JsonArray a = new JsonArray();
        if (key != null && !key.trim().isEmpty()) a.add(key.trim());
        return a;
    }

    private static double coordinate(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A stored incident as the app reads it: user, type and sub type populated, media keys as URLs. */
    private JsonObject incidentDoc(JsonObject inc) {
        JsonObject d = inc.deepCopy(), u = store.users.get(str(inc, "user"));
        JsonObject type = byId(store.seed.getAsJsonArray("incident_types"), str(inc, "incident_type"));
        JsonObject sub = byId(type.getAsJsonArray("subCategories"), str(inc, "sub_categorie_id"));
        d.add("user", obj("_id", str(u, "_id"), "anonymous", str(u, "anonymous"),
                "name", obj("first", str(u, "first_name"), "last", str(u, "last_name"))));
        d.add("incident_type", obj("_id", str(type, "_id"), "name", str(type, "name"), "hash", str(type, "hash")));
        d.add("sub_categorie_id", obj("_id", str(sub, "_id"), "name", str(sub, "name")));
        for (String k : new String[] {"images", "video"}) {
            JsonArray urls = new JsonArray();
            for (JsonElement e : inc.getAsJsonArray(k)) urls.add(store.mediaUrl(e.getAsString()));
            d.add(k, urls);
        }
        return d;
    }

    private boolean visible(JsonObject inc) {
        JsonObject u = store.users.get(str(inc, "user"));
        return u != null && !Store.hidden(u);
    }

    private static String placeId(JsonObject inc, String key) {
        return inc.has(key) ? str(inc.getAsJsonObject(key), "_id") : null;
    }

    /** GET incidents: filters type, state_id, lga_id, ward_id, pu_id; sort 1 newest, 2 most viewed, 3 most commented. */
    private Res incidents(Req q) {
        String[][] filters = {{"type", "incident_type"}, {"state_id", "state"}, {"lga_id", "lga"}, {"ward_id", "ward"}, {"pu_id", "polling_unit"}};
        List<JsonObject> l = new ArrayList<>();
        next:
        for (int i = store.incidents.size() - 1; i >= 0; i--) {
            JsonObject inc = store.incidents.get(i);
            if (!visible(inc)) continue;
            for (String[] f : filters) {
                String want = q.query.get(f[0]);
                String have = f[1].equals("incident_type") ? str(inc, f[1]) : placeId(inc, f[1]);
                if (want != null && !want.isEmpty() && !want.equals(have)) continue next;
            }
            l.add(inc);
        }
        String sort = q.query.getOrDefault("sort", "1");
        if (sort.equals("2") || sort.equals("3")) l.sort(Comparator.comparingInt((JsonObject o) -> -o.get(sort.equals("2") ? "view" : "comments").getAsInt()));
        List<JsonObject> docs = new ArrayList<>();
        for (JsonObject inc : l) docs.add(incidentDoc(inc));
        return ok(page(docs, q, 10));
    }

    private Res userIncidents(JsonObject u) {
        List<JsonObject> docs = new ArrayList<>();
        for (int i = store.incidents.size() - 1; i >= 0; i--)
            if (str(store.incidents.get(i), "user").equals(str(u, "_id"))) docs.add(incidentDoc(store.incidents.get(i)));
        return ok(obj("docs", arr(docs), "total", docs.size(), "page", 1, "pages", 1, "limit", Math.max(1, docs.size())));
    }

    private JsonObject findIncident(String id) {
        for (JsonObject inc : store.incidents) if (str(inc, "_id").equals(id) && visible(inc)) return inc;
        return null;
    }

    private Res incident(String id) {
        JsonObject inc = findIncident(id);
        if (inc == null) return msg(404, "Incident not found");
        inc.addProperty("view", inc.get("view").getAsInt() + 1);
        return ok(incidentDoc(inc));
    }

    private Res postComment(JsonObject u, Map<String, String> f) {
        JsonObject inc = findIncident(f.getOrDefault("incident", ""));
        String text = f.getOrDefault("text", "").trim();
        if (inc == null || text.isEmpty()) return msg(400, "Unknown incident or empty text");
        JsonObject c = obj("_id", store.newId(), "incident", str(inc, "_id"), "user", str(u, "_id"), "text", text, "createdAt", now());
        store.comments.add(c);
        inc.addProperty("comments", inc.get("comments").getAsInt() + 1);
        return ok(obj("message", "Comment added", "data", c));
    }

    /** GET comment/{incidentId}?page&limit: newest first, user name populated. */
    private Res comments(String incidentId, Req q) {
        if (findIncident(incidentId) == null) return msg(404, "Incident not found");
        List<JsonObject> l = new ArrayList<>();
        for (int i = store.comments.size() - 1; i >= 0; i--) {
            JsonObject c = store.comments.get(i), u = store.users.get(str(c, "user"));
            if (str(c, "incident").equals(incidentId)) l.add(obj("_id", str(c, "_id"), "incident", incidentId, "text", str(c, "text"),
                    "createdAt", str(c, "createdAt"), "user", obj("_id", str(u, "_id"), "name", obj("first", str(u, "first_name"), "last", str(u, "last_name")))));
        }
        return ok(page(l, q, 10));
    }

    // ---- surveys, voters, contact (§26-30, §51)

    private boolean submitted(JsonObject u, String surveyId) {
        for (JsonObject s : store.surveySubmissions) if (str(s, "user").equals(str(u, "_id")) && str(s, "survey").equals(surveyId)) return true;
        return false;
    }

    private Res surveys(JsonObject u) {
        JsonArray pending = new JsonArray(), completed = new JsonArray();
        for (JsonElement e : store.seed.getAsJsonArray("surveys")) {
            JsonObject s = e.getAsJsonObject();
            if (!s.get("active").getAsBoolean()) continue;
            boolean done = submitted(u, str(s, "_id"));
            (done ? completed : pending).add(obj("_id", str(s, "_id"), "title", str(s, "title"), "isSubmitted", done));
        }
        return ok(obj("data", obj("docs", obj("pending_survey", pending, "completed_survey", completed))));
    }

    private Res survey(JsonObject u, String id) {
        JsonObject s = byId(store.seed.getAsJsonArray("surveys"), id);
        if (s == null) return msg(404, "Survey not found");
        JsonArray questions = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("questions")) {
            JsonObject qu = e.getAsJsonObject();
            questions.add(obj("_id", str(qu, "_id"), "survey_id", id, "question", str(qu, "question"), "createdAt", "2023-02-01T00:00:00.000Z",
                    "updatedAt", "2023-02-01T00:00:00.000Z", "options", qu.getAsJsonArray("options").deepCopy()));
        }
        return ok(obj("data", obj("survey", obj("_id", id, "title", str(s, "title"), "isSubmitted", submitted(u, id)),
                "surveyQuestions", questions)));
    }

    private Res submitSurvey(JsonObject u, JsonObject b) {
        String id = String.valueOf(str(b, "survey_id"));
        JsonObject s = byId(store.seed.getAsJsonArray("surveys"), id);
        if (s == null) return msg(400, "Unknown survey");
        if (submitted(u, id)) return msg(400, "You already have submitted this Survey.");
        if (!b.has("answers") || !b.get("answers").isJsonArray()) return msg(400, "answers missing");
        for (JsonElement e : b.getAsJsonArray("answers")) {
            JsonObject question = e.isJsonObject() ? byId(s.getAsJsonArray("questions"), String.valueOf(str(e.getAsJsonObject(), "question"))) : null;
            if (question == null || byId(question.getAsJsonArray("options"), String.valueOf(str(e.getAsJsonObject(), "options"))) == null)
                return msg(400, "Unknown question or option");
        }
        store.surveySubmissions.add(obj("_id", store.newId(), "user", str(u, "_id"), "survey", id, "answers", b.get("answers").deepCopy(), "createdAt", now()));
        return ok(obj("message", "Survey submitted"));
    }

    private Res voters(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (int i = store.voters.size() - 1; i >= 0; i--)
            if (str(store.voters.get(i), "canvasser").equals(str(u, "_id"))) l.add(store.voters.get(i).deepCopy());
        return ok(obj("data", arr(l)));
    }

    private Res addVoter(JsonObject u, JsonObject b) {
        String last = String.valueOf(str(b, "last_name")).trim(), voterId = String.valueOf(str(b, "voter_id")).trim();
        if (str(b, "last_name") == null || str(b, "voter_id") == null || last.isEmpty() || voterId.isEmpty())
            return msg(400, "Last name and voter ID are required");
        for (JsonObject v : store.voters) if (str(v, "voter_id").equalsIgnoreCase(voterId)) return msg(400, "Voter already added");
        store.voters.add(obj("_id", store.newId(), "canvasser", str(u, "_id"), "last_name", last, "voter_id", voterId,
                "title", last.toUpperCase() + " - " + voterId, "isSubmitted", false, "createdAt", now()));
        return ok(obj("message", "Voter added", "data", obj("docs", new JsonArray())));
    }

    private Res contactUs(JsonObject u, JsonObject b) {
        for (String k : new String[] {"email", "subject", "description"})
            if (str(b, k) == null || str(b, k).trim().isEmpty()) return msg(400, k + " is required");
        store.contactMessages.add(obj("_id", store.newId(), "user", str(u, "_id"), "email", str(b, "email").trim(),
                "subject", str(b, "subject").trim(), "description", str(b, "description").trim(), "createdAt", now()));
        return ok(obj("message", "Thank you, we will get back to you."));
    }
}
