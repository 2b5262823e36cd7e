/*
 * Tests for the incident detail screen against the stub server. Incidents and comments are created
 * through the server's API with an agent's token, and then the activity is opened on an incident
 * id. The tests cover the header fields and paged comments, posting a comment, opening the image
 * or video viewer from the media area, and the error and offline dialogs. The open helper builds
 * the activity from an intent, and tapMedia waits for the details to load before tapping the
 * media.
 */
package com.galviza.android.activity;

import static com.galviza.android.TestSupport.dialogMessage;
import static com.galviza.android.TestSupport.login;
import static com.galviza.android.TestSupport.offline;
import static com.galviza.android.TestSupport.post;
import static com.galviza.android.TestSupport.postIncident;
import static com.galviza.android.TestSupport.rowText;
import static com.galviza.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.recyclerview.widget.RecyclerView;
import com.galviza.android.R;
import com.galviza.android.TestSupport;
import com.google.gson.JsonObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;
import java.nio.file.Files;
import okhttp3.FormBody;
import stubserver.StubServer;

/** Jobs 12, 13, 33: incident detail with media and paged comments, posting a comment, the media viewers. */
@RunWith(RobolectricTestRunner.class)
public class IncidentDetailActivityTest {
    /**
     * The agent's bearer token, fetched in setUp and used for every request that creates data.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        token = login("agent@example.com", "agent123");
    }

    @Test
    public void detailShowsTheIncidentAndItsCommentsTenAtATimeNewestFirst() throws Exception {
        String id = postIncident(token, "it01", "it0101", "Lagos", "Ikeja", "Box snatched", "", "");
        // Twelve comments, c1 to c12, are posted in order so paging can be checked: ten appear on
        // the first page and two more after loading more.
        for (int i = 1; i <= 12; i++) post("comment", token, new FormBody.Builder().add("incident", id).add("text", "c" + i).build());
        IncidentDetailActivity a = open(id);
        RecyclerView rv = a.findViewById(R.id.act_incident_detail_rv);
        TestSupport.waitFor(() -> rv.getAdapter() != null, 10_000);
        // The type line joins the type name from the server with the sub-type name passed as an
        // intent extra. The count shows all twelve comments even though only ten are loaded.
        assertEquals("Ikeja, Lagos|by Ada Obi|Violence - Ballot snatching|Box snatched|12", text(a, R.id.act_item_detail_tv_address)
                + "|" + text(a, R.id.act_item_detail_tv_user_name) + "|" + text(a, R.id.act_item_detail_tv_inci_type_name)
                + "|" + text(a, R.id.act_item_detail_tv_desc) + "|" + text(a, R.id.act_item_detail_tv_comm_count));
        assertEquals(10, rv.getAdapter().getItemCount());
        // Newest first: c12 is at row 0. After loading more, the oldest, c1, is at row 11, and the
        // "more" link hides once nothing is left.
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
        // Reads the store under its lock. The newest stored comment is the last in the list and
        // must point to this incident.
        synchronized (server.store()) {
            JsonObject c = server.store().comments.get(server.store().comments.size() - 1);
            assertEquals(id + " Seen it too", c.get("incident").getAsString() + " " + c.get("text").getAsString());
        }
    }

    @Test
    public void mediaTapOpensTheImageViewerOrTheVideoPlayer() throws Exception {
        StubServer server = TestSupport.server();
        synchronized (server.store()) {
            // Serves real image bytes at the object path the incident's media refers to, so the
            // viewer can decode a photo of known width.
            server.store().objects.put("/election-media/usr-agent-0001/IMG_d.jpg", Files.readAllBytes(TestSupport.photo("d.jpg").toPath()));
        }
        Intent image = tapMedia(postIncident(token, "it01", "it0102", "Lagos", "", "Threats", "usr-agent-0001/IMG_d.jpg", ""));
        assertEquals(ViewImageActivity.class.getName(), image.getComponent().getClassName());
        // The viewer is handed a URL built from the server's base URL and the media path.
        assertEquals(server.baseUrl() + "media/usr-agent-0001/IMG_d.jpg", image.getStringExtra("ImageUrl"));
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, image).setup().get();
        TestSupport.waitFor(() -> viewer.findViewById(R.id.act_view_image_pb).getVisibility() == View.GONE, 10_000);
        // 640 is the intrinsic width of the served photo.
        assertEquals(640, ((ImageView) viewer.findViewById(R.id.act_view_image_iv)).getDrawable().getIntrinsicWidth());   // the photo, served

        // An incident with a video path opens the player instead, on that video's URL.
        Intent video = tapMedia(postIncident(token, "it01", "it0102", "Lagos", "", "Video", "usr-agent-0001/t.png", "usr-agent-0001/V.mp4"));
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, video).setup().get();
        ShadowVideoView v = shadowOf((VideoView) player.findViewById(R.id.simpleVideoView));
        assertEquals(server.baseUrl() + "media/usr-agent-0001/V.mp4", v.getVideoURIString());
        // Being prepared starts playback, and completion finishes the player activity.
        v.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
        v.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(player.isFinishing());
    }

    @Test
    public void unknownIncidentShowsServerErrorAndOfflineShowsNoInternet() {
        open("no-such-incident");
        TestSupport.waitFor(() -> "Server Error".equals(dialogMessage()), 10_000);
        assertEquals("Server Error", dialogMessage());
        // offline() returns the no-connection message that the next screen is expected to show.
        String noNet = offline();
        open("any");
        assertEquals(noNet, dialogMessage());
    }

    /**
     * Opens the detail screen for an id. The sub-type name is passed as an extra and appears in
     * the type line.
     */
    private static IncidentDetailActivity open(String id) {
        return Robolectric.buildActivity(IncidentDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), IncidentDetailActivity.class)
                .putExtra("incidentId", id).putExtra("subIncidentTypeName", "Ballot snatching")).setup().get();
    }

    private static Intent tapMedia(String id) {
        IncidentDetailActivity a = open(id);
        // Waits until the description is filled, which shows the details have loaded, before
        // tapping the media area. The started intent is then picked up within 1 s.
        TestSupport.waitFor(() -> !text(a, R.id.act_item_detail_tv_desc).isEmpty(), 10_000);
        a.findViewById(R.id.act_incident_detail_rl_media).performClick();
        return TestSupport.nextStartedActivity(1_000);
    }
}
