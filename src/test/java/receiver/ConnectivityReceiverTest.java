/*
 * Tests what happens on a connectivity change while HomeActivity is open. When online, the
 * receiver first starts IncidentAutoSynService and then ResultAutoSynService. Running the result
 * service sends only the ready result draft to the StubServer and removes it locally. When
 * offline, no service is started at all. setUp resets the shared server and statics, empties the
 * server's results and logs in an agent before each test.
 */
package receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galviza.android.TestSupport;
import com.galviza.android.activity.HomeActivity;
import com.galviza.android.service.IncidentAutoSynService;
import com.galviza.android.service.ResultAutoSynService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.election.DatabaseHelper;
import stubserver.StubServer;

/** Job 34, result half: the network comes back while Home is open; the ready result drafts are sent. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {
    private StubServer server;
    private Application app;
    private DatabaseHelper drafts;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        // The store is emptied under its lock, so results.get(0) below can only be the result this
        // test sent.
        synchronized (server.store()) {
            server.store().results.clear();
        }
        app = RuntimeEnvironment.getApplication();
        TestSupport.login("agent@example.com", "agent123");
        drafts = new DatabaseHelper(app);
    }

    @Test
    public void readyDraftsSentWhenNetworkReturns() throws Exception {
        // Two drafts for the same polling unit differ only in the ready flag (1 and 0) and the
        // image path under the app's files directory.
        TestSupport.resultDraft(2, "pu01010101", 1, new File(app.getFilesDir(), "IMG_sync1.jpg").getPath());
        TestSupport.resultDraft(2, "pu01010101", 0, new File(app.getFilesDir(), "IMG_sync0.jpg").getPath());
        // HomeActivity is created after the drafts exist and before the broadcast, so its receiver
        // is registered when the broadcast is sent.
        Robolectric.buildActivity(HomeActivity.class).setup();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> false, 0);
        // getNextStartedService removes what it returns, so the incident service must be the first
        // recorded start and the result service the second.
        assertEquals(IncidentAutoSynService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ResultAutoSynService.class.getName(), start.getComponent().getClassName());
        // The result service is run with the exact intent the receiver recorded.
        Robolectric.buildService(ResultAutoSynService.class, start).create().startCommand(0, 1);
        // Waits up to 20 000 ms until one draft is left, the sign that the ready one was sent and
        // removed.
        TestSupport.waitFor(() -> drafts.getResults().size() == 1, 20_000);
        // The draft that stays is the one stored with ready flag 0.
        assertEquals(0, drafts.getResults().get(0).getIsReady());
        synchronized (server.store()) {
            // The server stores the image as the agent's user folder plus the ready draft's file
            // name.
            assertEquals("usr-agent-0001/IMG_sync1.jpg", server.store().results.get(0).get("image").getAsString());
        }
    }

    @Test
    public void nothingStartsWhileOffline() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The network goes offline only after HomeActivity is set up, so the receiver is
        // registered but must see no connection.
        TestSupport.offline();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> false, 0);
        // No start of any service may be recorded, not even the incident service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
