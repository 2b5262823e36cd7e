package receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.galviza.android.TestSupport;
import com.galviza.android.activity.HomeActivity;
import com.galviza.android.model.CreateResult;
import com.galviza.android.service.IncidentAutoSynService;
import com.galviza.android.service.ResultAutoSynService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.election.DatabaseHelper;
import app.election.SessionPrefs;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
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
        synchronized (server.store()) {
            server.store().results.clear();
        }
        app = RuntimeEnvironment.getApplication();
        JSONObject r = new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "login")
                .post(new FormBody.Builder().add("grant_type", "password").add("username", "agent@example.com")
                        .add("password", "agent123").build()).build()).execute().body().string());
        SessionPrefs.getInstance(app).saveLogin("usr-agent-0001", "F", "L", "a", 2, "agent@example.com", "0800",
                r.getString("accessToken"), "r");
        drafts = new DatabaseHelper(app);
    }

    /** A governorship draft for Ikeja Ward A PU 001 as SendResultActivity stores it. */
    private void draft(int isReady) throws Exception {
        File photo = new File(app.getFilesDir(), "IMG_sync" + isReady + ".jpg");
        try (FileOutputStream f = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        CreateResult c = new CreateResult();
        c.setElection_type(2);
        c.setState_name("Lagos");
        c.setLga_name("Ikeja");
        c.setWard_name("Ikeja Ward A");
        c.setPolling_unit_name("Ikeja Ward A PU 001");
        c.setParties_data("[{\"party\":\"pty-apc\",\"vote\":100},{\"party\":\"pty-pdp\",\"vote\":60},{\"party\":\"pty-lp\",\"vote\":30}]");
        c.setAccredited_voters("200");
        c.setTotal_votes("190");
        c.setMedia_path(photo.getPath());
        c.setNote("");
        c.setIsReady(isReady);
        drafts.insertResult(c);
    }

    @Test
    public void readyDraftsSentWhenNetworkReturns() throws Exception {
        draft(1);
        draft(0);
        Robolectric.buildActivity(HomeActivity.class).setup();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> false, 0);
        assertEquals(IncidentAutoSynService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ResultAutoSynService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(ResultAutoSynService.class, start).create().startCommand(0, 1);
        TestSupport.waitFor(() -> drafts.getResults().size() == 1, 20_000);
        assertEquals(0, drafts.getResults().get(0).getIsReady());
        synchronized (server.store()) {
            assertEquals("usr-agent-0001/IMG_sync1.jpg", server.store().results.get(0).get("image").getAsString());
        }
    }

    @Test
    public void nothingStartsWhileOffline() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> false, 0);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
