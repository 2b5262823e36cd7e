/*
 * Runs IncidentAutoSynService against the StubServer after an agent has logged in and HomeActivity
 * is open. The test stores four incident drafts: ready with a photo, ready with a video, not
 * ready, and ready with its media file deleted. It broadcasts a connectivity change and takes the
 * service start intent that HomeActivity's receiver records. It then runs the service with that
 * intent and waits until the service stops itself. Last, it checks that only the two sendable
 * drafts left the local database, and that the server store holds their incidents and uploaded
 * media. Both the TestSupport statics and the server store are shared, which is why setUp resets
 * them and the store is read under its lock.
 */
package com.galviza.android.service;

import static com.galviza.android.TestSupport.incidentDraft;
import static com.galviza.android.TestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import com.galviza.android.TestSupport;
import com.galviza.android.activity.HomeActivity;
import com.google.gson.JsonObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.nio.file.Files;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import app.election.DatabaseHelper;
import stubserver.StubServer;

/** Job 34, incident half: the network comes back, the receiver starts the service, which sends the ready drafts. */
@RunWith(RobolectricTestRunner.class)
public class IncidentAutoSynServiceTest {
    /**
     * The one application context, used both for the broadcast and the started-service record in
     * networkBack and for the DatabaseHelper that reads the drafts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The server comes first and the statics are reset before install and login, so that no
        // state from an earlier test leaks into this one.
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        TestSupport.login("agent@example.com", "agent123");
        // HomeActivity must be set up before networkBack runs, since its receiver is what turns
        // the broadcast into a service start.
        Robolectric.buildActivity(HomeActivity.class).setup();
    }

    @Test
    public void networkBackSendsTheReadyDraftsAndKeepsTheOthers() throws Exception {
        // The second argument is the ready flag: 1 marks a draft to send, 0 one to keep.
        incidentDraft("Synced in the background", 1, photo("IMG_sync.jpg"));
        incidentDraft("a video", 1, video());
        incidentDraft("not ready", 0, photo("IMG_wait.jpg"));
        // incidentDraft returns a File here; deleting it leaves a ready draft whose media cannot
        // be uploaded, and which the assertions below expect to stay local.
        incidentDraft("media gone", 1, photo("IMG_lost.jpg")).delete();
        // startCommand(0, 1) delivers the found intent with no flags and start id 1, as a first
        // start would.
        IncidentAutoSynService service = Robolectric.buildService(IncidentAutoSynService.class, networkBack()).create().startCommand(0, 1).get();
        // The service stops itself only when its work is over, so this waits up to 30 000 ms for
        // that; the next assertion fails if the wait ran out first.
        TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf(), 30_000);
        assertTrue(shadowOf(service).isStoppedBySelf());
        DatabaseHelper db = new DatabaseHelper(app);
        // Only the two unsent drafts are left, read back in this order: index 0 is "not ready" and
        // index 1 is "media gone".
        assertEquals("not ready media gone", db.getIncidents().get(0).getNote() + " " + db.getIncidents().get(1).getNote());
        StubServer server = TestSupport.server();
        // The server's handlers share the store, so it is read while holding its lock.
        synchronized (server.store()) {
            // The photo incident is second to last and the video incident last in the store,
            // matching the order in which the drafts were stored.
            JsonObject image = server.store().incidents.get(server.store().incidents.size() - 2);
            JsonObject video = server.store().incidents.get(server.store().incidents.size() - 1);
            assertEquals("Synced in the background", image.get("description").getAsString());
            assertTrue(server.store().objects.containsKey("/election-media/" + image.getAsJsonArray("images").get(0).getAsString()));
            assertTrue(server.store().objects.containsKey("/election-media/" + video.getAsJsonArray("images").get(0).getAsString()));   // its thumbnail
            // The uploaded object keeps the 1000 bytes written by video(), under the agent's user
            // folder followed by the file name.
            assertEquals(1000, server.store().objects.get("/election-media/usr-agent-0001/VID_sync.mp4").length);
            assertEquals("usr-agent-0001/VID_sync.mp4", video.getAsJsonArray("video").get(0).getAsString());
        }
    }

    /** A recorded video whose frames the platform's retriever can read. */
    private static File video() throws Exception {
        // The video goes in the same folder as the photos by taking the parent directory of a
        // photo file.
        File v = new File(photo("x.jpg").getParentFile(), "VID_sync.mp4");
        Files.write(v.toPath(), new byte[1000]);
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_DURATION};
        // Pairs each key with the value at the same index: width 64, height 48, duration 1000 ms.
        for (int i = 0; i < 3; i++) ShadowMediaMetadataRetriever.addMetadata(v.getPath(), keys[i], new String[] {"64", "48", "1000"}[i]);
        // The frame time is in microseconds: 500 000 µs is 0.5 s, half of the 1000 ms duration, so
        // a thumbnail request can find this 64x48 bitmap.
        ShadowMediaMetadataRetriever.addFrame(v.getPath(), 500_000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return v;
    }

    /** The connectivity broadcast HomeActivity's receiver gets; returns the start of the incident service, if any. */
    private Intent networkBack() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper; idling it runs the receiver before the
        // recorded service starts are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each call removes one recorded start, so the loop skips starts of other services and
        // returns the first start of the incident service, or null when there is none.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(IncidentAutoSynService.class.getName())) return i;
        }
        return null;
    }
}
