package com.galviza.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.activity.HomeActivity;
import com.galviza.android.activity.LoginActivity;
import com.galviza.android.model.CreateIncident;
import com.galviza.android.model.CreateResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.election.DatabaseHelper;
import app.election.SessionPrefs;
import app.home.ResultFragment;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.StubServer;

/** Test glue: the backend replacement started once per sandbox, and the main-looper wait loop. */
public final class TestSupport {
    /** The message of the app's no-network dialog. */
    public static final String NO_NETWORK = "A network connection is required to access the app. Please connect to a Cellular or WiFi network.";
    /** The party votes of a result form filled 100 / 60 / 30, as the app sends and stores them. */
    public static final String VOTES = "[{\"party\":\"pty-apc\",\"vote\":100},{\"party\":\"pty-pdp\",\"vote\":60},{\"party\":\"pty-lp\",\"vote\":30}]";
    private static StubServer server;

    private TestSupport() {
    }

    /** Starts the backend replacement on a free port (S3 on local.s3.port) and points api.base.url at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0, Integer.getInteger("local.s3.port", 18443));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            System.setProperty("api.base.url", server.baseUrl());
        }
        return server;
    }

    /** The host's part: permissions a device grants at install time, and the provider Picasso needs. */
    public static void installApp() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The app's FileProvider, declared in the manifest; it caches its roots statically, from the
        // folders of an earlier test.
        try {
            Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        android.content.pm.ProviderInfo info = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.galviza.android.provider", android.content.pm.PackageManager.GET_META_DATA);
        org.robolectric.Robolectric.buildContentProvider(androidx.core.content.FileProvider.class).create(info);
        if (Boolean.getBoolean("app.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
    }

    /** Forgets the singletons that survive between tests in one sandbox. */
    public static void resetStatics() {
        for (Class<?> c : new Class<?>[] {app.election.SessionPrefs.class, app.election.DatabasePrefs.class}) {
            try {
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, waiting for it up to the time-out; null if none. */
    public static Intent nextStartedActivity(long timeoutMillis) {
        ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = app.getNextStartedActivity()) != null, timeoutMillis);
        return next[0];
    }

    /** Runs the main looper (and Robolectric's clock) until done holds or the time-out passes. */
    public static void waitFor(BooleanSupplier done, long timeoutMillis) {
        long deadline = System.nanoTime() + timeoutMillis * 1_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- shared by the test classes

    /** POSTs to the backend replacement, with that Authorization value unless null; returns the body of its 200 answer. */
    public static String post(String path, String authorization, RequestBody body) throws IOException {
        Request.Builder b = new Request.Builder().url(server().baseUrl() + path).post(body);
        if (authorization != null) b.header("Authorization", authorization);
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            assertEquals(path, 200, r.code());
            return r.body().string();
        }
    }

    /** Logs a seeded user in over HTTP and keeps in SessionPrefs what LoginActivity.onResult keeps; returns the bearer value. */
    public static String login(String email, String password) {
        try {
            JSONObject r = new JSONObject(post("login", null, new FormBody.Builder().add("grant_type", "password")
                    .add("username", email).add("password", password).build()));
            SessionPrefs s = SessionPrefs.getInstance(RuntimeEnvironment.getApplication());
            JSONObject loc = r.optJSONObject("user_location");
            if (loc != null && loc.length() > 0) {
                s.setUserState(loc.getJSONObject("state").getString("_id"), loc.getJSONObject("state").getString("name"));
                s.setUserLga(loc.getJSONObject("lga").getString("_id"), loc.getJSONObject("lga").getString("name"));
                s.setUserWard(loc.getJSONObject("ward").getString("_id"), loc.getJSONObject("ward").getString("name"));
                s.setUserPu(loc.getJSONObject("pu").getString("_id"), loc.getJSONObject("pu").getString("name"));
            }
            JSONObject u = r.getJSONObject("user");
            s.saveLogin(u.getString("_id"), u.getJSONObject("name").getString("first"), u.getJSONObject("name").getString("last"),
                    u.getString("anonymous"), u.getInt("role"), u.getString("email"), String.valueOf(u.getLong("mobile_number")),
                    r.getString("accessToken"), r.getString("refreshToken"));
            s.setIncidentType(r.getJSONArray("incident").toString());
            s.setParty(r.getJSONArray("party").toString());
            s.setPresidentialState(r.getJSONArray("state_presidential").toString());
            s.setGovernorshipState(r.getJSONArray("state_governor").toString());
            return s.getBearerToken();
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Fills the login screen and taps Sign in. */
    public static LoginActivity signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.act_login_et_email)).setText(email);
        ((EditText) login.findViewById(R.id.act_login_et_password)).setText(password);
        login.findViewById(R.id.act_login_tv_sign_in).performClick();
        return login;
    }

    /** Opens the login screen, fills it and taps Sign in. */
    public static LoginActivity signIn(String email, String password) {
        return signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), email, password);
    }

    /** Takes the network away; returns the message the app shows for it. */
    public static String offline() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        return NO_NETWORK;
    }

    /** The message of the latest dialog; null if there is none or it has no message. */
    public static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView m = d == null ? null : d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    /** The title of the latest dialog, once the main looper has run. */
    public static String dialogTitle() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row view the adapter binds at that position. */
    public static View row(RecyclerView rv, int position) {
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(position));
        rv.getAdapter().bindViewHolder(h, position);
        return h.itemView;
    }

    public static String rowText(RecyclerView rv, int position, int textId) {
        return text(row(rv, position), textId);
    }

    /** A 640x480 JPEG written to that file. */
    public static File jpeg(File f) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return f;
    }

    /** A photo the camera left in the app's media folder. */
    public static File photo(String name) throws IOException {
        return jpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Reporter 2022/" + name));
    }

    /** POST incidents as the app sends it (location names, S3 keys); returns the id. */
    public static String postIncident(String bearer, String type, String sub, String state, String lga, String text, String image, String video)
            throws IOException {
        JsonObject b = new JsonObject();
        String[] kv = {"incident_type", type, "sub_categorie_id", sub, "state", state, "lga", lga, "description", text, "isAnonymous", "0",
                "image", image, "video", video};
        for (int i = 0; i < kv.length; i += 2) b.addProperty(kv[i], kv[i + 1]);
        return JsonParser.parseString(post("incidents", bearer, RequestBody.create(MediaType.get("application/json"), b.toString())))
                .getAsJsonObject().getAsJsonObject("data").get("_id").getAsString();
    }

    /** An incident report saved on the device as job 14 saves it (image, or video for VID_*; Lagos / Ikeja / Ikeja Ward A / PU 001). */
    public static File incidentDraft(String note, int ready, File media) {
        CreateIncident c = new CreateIncident();
        c.setState_name("Lagos");
        c.setLga_name("Ikeja");
        c.setWard_name("Ikeja Ward A");
        c.setPolling_unit_name("Ikeja Ward A PU 001");
        c.setIncident_type_id("it01");
        c.setSub_incident_type_id("it0101");
        c.setMedia_type(media.getName().startsWith("VID") ? 2 : 1);
        c.setMedia_path(media.getPath());
        c.setNote(note);
        c.setIsReady(ready);
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertIncident(c);
        return media;
    }

    /** An Ikeja Ward A result draft (votes VOTES) as SendResultActivity stores it; a photo path ending in .jpg is written, "" for none. */
    public static CreateResult resultDraft(int type, String pu, int isReady, String photo) throws IOException {
        if (photo.endsWith(".jpg")) {
            jpeg(new File(photo));
        }
        CreateResult c = new CreateResult();
        c.setElection_type(type);
        c.setState_name("Lagos");
        c.setLga_name("Ikeja");
        c.setWard_name("Ikeja Ward A");
        c.setPolling_unit_id(pu);
        c.setPolling_unit_name("Ikeja Ward A PU 00" + pu.charAt(9));
        c.setParties_data(VOTES);
        c.setAccredited_voters("200");
        c.setTotal_votes("190");
        c.setMedia_path(photo);
        c.setNote("");
        c.setIsReady(isReady);
        c.setId((int) new DatabaseHelper(RuntimeEnvironment.getApplication()).insertResult(c));
        return c;
    }

    /** Logs the agent in and posts, through the server's own result endpoints, presidential results at a Lagos and a
     *  Kano polling unit and governorship results at two Lagos LGAs (earlier results cleared). */
    public static void seedResults() throws IOException {
        synchronized (server().store()) {
            server().store().results.clear();
        }
        String bearer = login("agent@example.com", "agent123");
        result(bearer, "presidential", "Lagos\",\"lga\":\"Ikeja\",\"ward\":\"Ikeja Ward A\",\"pu\":\"Ikeja Ward A PU 001", 300, 150, 50, 500);
        result(bearer, "presidential", "Kano\",\"lga\":\"Fagge\",\"ward\":\"Fagge Ward A\",\"pu\":\"Fagge Ward A PU 001", 90, 290, 20, 410);
        result(bearer, "governor", "Lagos\",\"lga\":\"Ikeja\",\"ward\":\"Ikeja Ward A\",\"pu\":\"Ikeja Ward A PU 001", 450, 30, 20, 500);
        result(bearer, "governor", "Lagos\",\"lga\":\"Surulere\",\"ward\":\"Surulere Ward A\",\"pu\":\"Surulere Ward A PU 001", 400, 0, 0, 420);
    }

    private static void result(String bearer, String election, String location, int apc, int pdp, int lp, int accredited) throws IOException {
        post("result/" + election, bearer, RequestBody.create(MediaType.get("application/json"), "{\"location\":{\"state\":\"" + location
                + "\"},\"results\":[{\"party\":\"pty-apc\",\"vote\":" + apc + "},{\"party\":\"pty-pdp\",\"vote\":" + pdp
                + "},{\"party\":\"pty-lp\",\"vote\":" + lp + "}],\"accredited\":" + accredited + ",\"valid\":" + (apc + pdp + lp) + "}"));
    }

    public static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The fragment Home shows, once the main looper has run. */
    public static Fragment current(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.act_home_two_fl_container);
    }

    /** Drawer "Results", then "View results". */
    public static ResultFragment viewResults(HomeActivity home) {
        home.toggleNav();
        home.findViewById(R.id.layout_nav_ll_results).performClick();
        current(home).getView().findViewById(R.id.frag_sub_cat_ll_view_res).performClick();
        return (ResultFragment) current(home);
    }

    /** A new Home, drawer "Incidents", then the sub-menu entry; returns the fragment it shows. */
    public static Fragment openIncidents(int entry) {
        HomeActivity home = home();
        home.findViewById(R.id.layout_nav_ll_incdidents).performClick();
        current(home).getView().findViewById(entry).performClick();
        return current(home);
    }
}
