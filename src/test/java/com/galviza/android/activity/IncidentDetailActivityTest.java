package com.galviza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.TestSupport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import app.election.SessionPrefs;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;

/** Jobs 12, 13 and 33: incident detail with media and paged comments, posting a comment, the media viewers. */
@RunWith(RobolectricTestRunner.class)
public class IncidentDetailActivityTest {
    private String token;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        token = login();
    }

    @Test
    public void detailShowsIncidentAndCommentsTenAtATimeNewestFirst() throws Exception {
        String id = postIncident(token, "it01", "it0101", "Lagos", "Ikeja", "Box snatched at noon", "", "");
        for (int i = 1; i <= 12; i++) call("comment", new FormBody.Builder().add("incident", id).add("text", "c" + i).build());
        IncidentDetailActivity a = open(id);
        RecyclerView rv = a.findViewById(R.id.act_incident_detail_rv);
        TestSupport.waitFor(() -> rv.getAdapter() != null, 10_000);
        assertEquals("Ikeja, Lagos", text(a, R.id.act_item_detail_tv_address));
        assertEquals("by Ada Obi", text(a, R.id.act_item_detail_tv_user_name));
        assertEquals("Violence - Ballot snatching", text(a, R.id.act_item_detail_tv_inci_type_name));
        assertEquals("Box snatched at noon", text(a, R.id.act_item_detail_tv_desc));
        assertEquals("12", text(a, R.id.act_item_detail_tv_comm_count));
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
        ((TextView) a.findViewById(R.id.act_item_detail_et_comment)).setText("  Seen it too ");
        a.findViewById(R.id.act_item_detail_tv_send).performClick();
        RecyclerView rv = a.findViewById(R.id.act_incident_detail_rv);
        TestSupport.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1, 10_000);
        assertEquals("Seen it too", rowText(rv, 0, R.id.rowitem_comment_tv_comment));
        assertEquals("Ada Obi", rowText(rv, 0, R.id.rowitem_comment_tv_name));
        assertEquals("1", text(a, R.id.act_item_detail_tv_comm_count));
        StubServer server = TestSupport.server();
        synchronized (server.store()) {
            JsonObject last = server.store().comments.get(server.store().comments.size() - 1);
            assertEquals(id, last.get("incident").getAsString());
            assertEquals("Seen it too", last.get("text").getAsString());
        }
    }

    @Test
    public void mediaTapOpensImageViewerOrVideoPlayer() throws Exception {
        StubServer server = TestSupport.server();
        synchronized (server.store()) {
            server.store().objects.put("/election-media/usr-agent-0001/IMG_detail.png", png());
        }
        IncidentDetailActivity a = open(postIncident(token, "it01", "it0102", "Lagos", "", "Threats", "usr-agent-0001/IMG_detail.png", ""));
        TestSupport.waitFor(() -> !text(a, R.id.act_item_detail_tv_desc).isEmpty(), 10_000);
        a.findViewById(R.id.act_incident_detail_rl_media).performClick();
        Intent image = TestSupport.nextStartedActivity(1_000);
        assertEquals(ViewImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(server.baseUrl() + "media/usr-agent-0001/IMG_detail.png", image.getStringExtra("ImageUrl"));
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, image).setup().get();
        TestSupport.waitFor(() -> viewer.findViewById(R.id.act_view_image_pb).getVisibility() == View.GONE, 10_000);
        assertEquals(View.GONE, viewer.findViewById(R.id.act_view_image_pb).getVisibility());

        IncidentDetailActivity b = open(postIncident(token, "it01", "it0102", "Lagos", "", "Video", "usr-agent-0001/t.png", "usr-agent-0001/VID_1.mp4"));
        TestSupport.waitFor(() -> b.findViewById(R.id.act_incident_detail_im_play).getVisibility() == View.VISIBLE, 10_000);
        b.findViewById(R.id.act_incident_detail_rl_media).performClick();
        Intent video = TestSupport.nextStartedActivity(1_000);
        assertEquals(server.baseUrl() + "media/usr-agent-0001/VID_1.mp4", video.getStringExtra("VideoUrl"));
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, video).setup().get();
        ShadowVideoView shadow = shadowOf((VideoView) player.findViewById(R.id.simpleVideoView));
        assertEquals(video.getStringExtra("VideoUrl"), shadow.getVideoURIString());
        shadow.getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        shadow.getOnCompletionListener().onCompletion(new android.media.MediaPlayer());
        assertTrue(player.isFinishing());
    }

    @Test
    public void unknownIncidentShowsServerErrorAndOfflineShowsNoInternet() {
        open("no-such-incident");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogMessage().equals("Server Error"), 10_000);
        assertEquals("Server Error", dialogMessage());
        offline();
        open("any");
        assertEquals("A network connection is required to access the app. Please connect to a Cellular or WiFi network.", dialogMessage());
    }

    private static IncidentDetailActivity open(String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), IncidentDetailActivity.class)
                .putExtra("incidentId", id).putExtra("subIncidentTypeName", "Ballot snatching");
        return Robolectric.buildActivity(IncidentDetailActivity.class, i).setup().get();
    }

    // ---- shared by the incident tests of this branch

    /** Logs the seeded agent in at the backend replacement and keeps the session as LoginActivity does; returns the bearer. */
    public static String login() throws Exception {
        JsonObject r = JsonParser.parseString(new OkHttpClient().newCall(new Request.Builder().url(TestSupport.server().baseUrl() + "login")
                .post(new FormBody.Builder().add("grant_type", "password").add("username", "agent@example.com").add("password", "agent123").build())
                .build()).execute().body().string()).getAsJsonObject();
        SessionPrefs s = SessionPrefs.getInstance(RuntimeEnvironment.getApplication());
        s.saveLogin("usr-agent-0001", "Ada", "Obi", "Observer01", 2, "agent@example.com", "0800",
                r.get("accessToken").getAsString(), r.get("refreshToken").getAsString());
        s.setIncidentType(r.get("incident").toString());
        return s.getBearerToken();
    }

    /** POST incidents as the app sends it (names, object keys); returns the new incident's id. */
    public static String postIncident(String token, String type, String sub, String state, String lga, String text, String image, String video) throws Exception {
        JsonObject b = new JsonObject();
        String[][] f = {{"incident_type", type}, {"sub_categorie_id", sub}, {"state", state}, {"lga", lga}, {"ward", ""},
                {"polling_unit", ""}, {"description", text}, {"isAnonymous", "0"}, {"image", image}, {"video", video}};
        for (String[] kv : f) b.addProperty(kv[0], kv[1]);
        String body = new OkHttpClient().newCall(new Request.Builder().url(TestSupport.server().baseUrl() + "incidents").header("Authorization", token)
                .post(RequestBody.create(MediaType.get("application/json"), b.toString())).build()).execute().body().string();
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get("_id").getAsString();
    }

    private void call(String path, RequestBody body) throws Exception {
        new OkHttpClient().newCall(new Request.Builder().url(TestSupport.server().baseUrl() + path).header("Authorization", token)
                .post(body).build()).execute().close();
    }

    /** Text of one row as the adapter binds it. */
    public static String rowText(RecyclerView rv, int position, int id) {
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(position));
        rv.getAdapter().bindViewHolder(h, position);
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    public static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView m = d == null ? null : d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static byte[] png() {
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
