package com.galviza.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.galviza.android.*;
import com.google.gson.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.nio.file.Files;
import app.home.DraftsFragmentTest;
import app.election.SessionPrefs;
import okhttp3.*;
import stubserver.StubServer;

/** Jobs 12, 13, 33: incident detail with media and paged comments, posting a comment, the media viewers. */
@RunWith(RobolectricTestRunner.class)
public class IncidentDetailActivityTest {
    private static final String NO_NET = "A network connection is required to access the app. Please connect to a Cellular or WiFi network.";
    private String token;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        token = login();
    }

    @Test
    public void detailShowsTheIncidentAndItsCommentsTenAtATimeNewestFirst() throws Exception {
        String id = postIncident(token, "it01", "it0101", "Lagos", "Ikeja", "Box snatched", "", "");
        for (int i = 1; i <= 12; i++) post("comment", new FormBody.Builder().add("incident", id).add("text", "c" + i).build(), token);
        IncidentDetailActivity a = open(id);
        RecyclerView rv = a.findViewById(R.id.act_incident_detail_rv);
        TestSupport.waitFor(() -> rv.getAdapter() != null, 10_000);
        assertEquals("Ikeja, Lagos|by Ada Obi|Violence - Ballot snatching|Box snatched|12", text(a, R.id.act_item_detail_tv_address)
                + "|" + text(a, R.id.act_item_detail_tv_user_name) + "|" + text(a, R.id.act_item_detail_tv_inci_type_name)
                + "|" + text(a, R.id.act_item_detail_tv_desc) + "|" + text(a, R.id.act_item_detail_tv_comm_count));
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("c12", rowText(rv, 0, R.id.rowitem_comment_tv_comment));
        a.findViewById(R.id.act_incident_detail_tv_more_comm).performClick();
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 12, 10_000);
        assertEquals("c1", rowText(rv, 11, R.id.rowitem_comment_tv_comment));
        assertEquals(View.GONE, a.findViewById(R.id.act_incident_detail_tv_more_comm).getVisibility());
    }

    @Test
    public void postedCommentIsStoredAndShownOnTop() throws Exception {
        String id = postIncident(token, "it02", "it0201", "Kano", "", "Materials late", "", "");
        IncidentDetailActivity a = open(id);
        TestSupport.waitFor(() -> text(a, R.id.act_item_detail_tv_comm_count).equals("0"), 10_000);
        ((TextView) a.findViewById(R.id.act_item_detail_et_comment)).setText(" Seen it too ");
        a.findViewById(R.id.act_item_detail_tv_send).performClick();
        RecyclerView rv = a.findViewById(R.id.act_incident_detail_rv);
        TestSupport.waitFor(() -> rv.getAdapter() != null, 10_000);
        assertEquals("Ada Obi: Seen it too", rowText(rv, 0, R.id.rowitem_comment_tv_name) + ": " + rowText(rv, 0, R.id.rowitem_comment_tv_comment));
        assertEquals("1", text(a, R.id.act_item_detail_tv_comm_count));
        StubServer server = TestSupport.server();
        synchronized (server.store()) {
            JsonObject c = server.store().comments.get(server.store().comments.size() - 1);
            assertEquals(id + " Seen it too", c.get("incident").getAsString() + " " + c.get("text").getAsString());
        }
    }

    @Test
    public void mediaTapOpensTheImageViewerOrTheVideoPlayer() throws Exception {
        StubServer server = TestSupport.server();
        synchronized (server.store()) {
            server.store().objects.put("/election-media/usr-agent-0001/IMG_d.jpg", Files.readAllBytes(DraftsFragmentTest.photo("d.jpg").toPath()));
        }
        Intent image = tapMedia(postIncident(token, "it01", "it0102", "Lagos", "", "Threats", "usr-agent-0001/IMG_d.jpg", ""));
        assertEquals(ViewImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(server.baseUrl() + "media/usr-agent-0001/IMG_d.jpg", image.getStringExtra("ImageUrl"));
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, image).setup().get();
        TestSupport.waitFor(() -> viewer.findViewById(R.id.act_view_image_pb).getVisibility() == View.GONE, 10_000);
        assertEquals(640, ((ImageView) viewer.findViewById(R.id.act_view_image_iv)).getDrawable().getIntrinsicWidth());   // the photo, served

        Intent video = tapMedia(postIncident(token, "it01", "it0102", "Lagos", "", "Video", "usr-agent-0001/t.png", "usr-agent-0001/V.mp4"));
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, video).setup().get();
        ShadowVideoView v = shadowOf((VideoView) player.findViewById(R.id.simpleVideoView));
        assertEquals(server.baseUrl() + "media/usr-agent-0001/V.mp4", v.getVideoURIString());
        v.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
        v.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(player.isFinishing());
    }

    @Test
    public void unknownIncidentShowsServerErrorAndOfflineShowsNoInternet() {
        open("no-such-incident");
        TestSupport.waitFor(() -> dialogMessage().equals("Server Error"), 10_000);
        assertEquals("Server Error", dialogMessage());
        offline();
        open("any");
        assertEquals(NO_NET, dialogMessage());
    }

    private static IncidentDetailActivity open(String id) {
        return Robolectric.buildActivity(IncidentDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), IncidentDetailActivity.class)
                .putExtra("incidentId", id).putExtra("subIncidentTypeName", "Ballot snatching")).setup().get();
    }

    private static Intent tapMedia(String id) {
        IncidentDetailActivity a = open(id);
        TestSupport.waitFor(() -> !text(a, R.id.act_item_detail_tv_desc).isEmpty(), 10_000);
        a.findViewById(R.id.act_incident_detail_rl_media).performClick();
        return TestSupport.nextStartedActivity(1_000);
    }

    // ---- shared by the incident tests of this branch

    /** Logs the seeded agent in and keeps the session as LoginActivity does; returns the bearer. */
    public static String login() throws Exception {
        JsonObject r = post("login", new FormBody.Builder().add("grant_type", "password").add("username", "agent@example.com")
                .add("password", "agent123").build(), "");
        SessionPrefs s = SessionPrefs.getInstance(RuntimeEnvironment.getApplication());
        s.saveLogin("usr-agent-0001", "Ada", "Obi", "Observer01", 2, "agent@example.com", "0800",
                r.get("accessToken").getAsString(), r.get("refreshToken").getAsString());
        s.setIncidentType(r.get("incident").toString());
        return s.getBearerToken();
    }

    /** POST incidents as the app sends it (location names, S3 keys); returns the id. */
    public static String postIncident(String token, String type, String sub, String state, String lga, String text, String image, String video) throws Exception {
        JsonObject b = new JsonObject();
        String[] kv = {"incident_type", type, "sub_categorie_id", sub, "state", state, "lga", lga, "description", text, "isAnonymous", "0",
                "image", image, "video", video};
        for (int i = 0; i < kv.length; i += 2) b.addProperty(kv[i], kv[i + 1]);
        return post("incidents", RequestBody.create(MediaType.get("application/json"), b.toString()), token).getAsJsonObject("data").get("_id").getAsString();
    }

    public static JsonObject post(String path, RequestBody body, String token) throws Exception {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(TestSupport.server().baseUrl() + path)
                .header("Authorization", token).post(body).build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    /** The row view the adapter binds at that position. */
    public static View row(RecyclerView rv, int position) {
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(position));
        rv.getAdapter().bindViewHolder(h, position);
        return h.itemView;
    }

    public static String rowText(RecyclerView rv, int position, int textId) {
        return ((TextView) row(rv, position).findViewById(textId)).getText().toString();
    }

    public static String dialogMessage() {
        TextView m = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    public static String offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        return NO_NET;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
