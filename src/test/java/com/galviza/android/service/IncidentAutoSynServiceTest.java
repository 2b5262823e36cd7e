package com.galviza.android.service;

import static app.home.DraftsFragmentTest.draft;
import static app.home.DraftsFragmentTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.galviza.android.TestSupport;
import com.galviza.android.activity.HomeActivity;
import com.galviza.android.activity.IncidentDetailActivityTest;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.election.DatabaseHelper;
import stubserver.StubServer;

/** Job 34, incident half: the network comes back, the receiver starts the service, which sends the ready drafts. */
@RunWith(RobolectricTestRunner.class)
public class IncidentAutoSynServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        IncidentDetailActivityTest.login();
    }

    @Test
    public void networkBackSendsTheReadyDraftsAndKeepsTheOthers() throws Exception {
        draft("Synced in the background", 1, photo("IMG_sync.jpg"));
        draft("not ready", 0, photo("IMG_wait.jpg"));
        draft("media gone", 1, photo("IMG_lost.jpg")).delete();
        Robolectric.buildActivity(HomeActivity.class).setup();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = started(IncidentAutoSynService.class);

        ServiceController<IncidentAutoSynService> service = Robolectric.buildService(IncidentAutoSynService.class, start).create().startCommand(0, 1);
        DatabaseHelper db = new DatabaseHelper(app);
        TestSupport.waitFor(() -> shadowOf(service.get()).isStoppedBySelf(), 30_000);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(2, db.getIncidents().size());
        assertEquals("not ready", db.getIncidents().get(0).getNote());
        StubServer server = TestSupport.server();
        synchronized (server.store()) {
            JsonObject posted = server.store().incidents.get(server.store().incidents.size() - 1);
            assertEquals("Synced in the background", posted.get("description").getAsString());
            assertTrue(server.store().objects.containsKey("/election-media/" + posted.getAsJsonArray("images").get(0).getAsString()));
        }
    }

    @Test
    public void noServiceWhileOffline() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        IncidentDetailActivityTest.offline();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started(IncidentAutoSynService.class));
    }

    private Intent started(Class<?> service) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) return i;
        }
        return null;
    }
}
