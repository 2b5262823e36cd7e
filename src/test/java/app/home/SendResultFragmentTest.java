package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.TestSupport;
import com.galviza.android.activity.HomeActivity;
import com.galviza.android.activity.SendResultActivity;
import com.galviza.android.activity.SplashActivity;
import com.galviza.android.activity.ThankYouResultActivity;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import app.election.DatabaseHelper;
import app.election.SessionPrefs;
import com.galviza.android.model.CreateResult;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

/** Job 17: send a result from Home > Results > Send result, through SendResultActivity and the S3 upload. */
@RunWith(RobolectricTestRunner.class)
public class SendResultFragmentTest {
    private StubServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        synchronized (server.store()) {
            server.store().results.clear();
        }
        // FileProvider keeps the first test's files directory for its authority.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Logs in over HTTP and keeps what LoginActivity keeps from the answer. */
    private void login(String email, String password) throws Exception {
        JSONObject r = new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "login")
                .post(new FormBody.Builder().add("grant_type", "password").add("username", email)
                        .add("password", password).build()).build()).execute().body().string());
        SessionPrefs s = SessionPrefs.getInstance(RuntimeEnvironment.getApplication());
        JSONObject loc = r.optJSONObject("user_location");
        if (loc != null) {
            s.setUserState(loc.getJSONObject("state").getString("_id"), loc.getJSONObject("state").getString("name"));
            s.setUserLga(loc.getJSONObject("lga").getString("_id"), loc.getJSONObject("lga").getString("name"));
            s.setUserWard(loc.getJSONObject("ward").getString("_id"), loc.getJSONObject("ward").getString("name"));
            s.setUserPu(loc.getJSONObject("pu").getString("_id"), loc.getJSONObject("pu").getString("name"));
        }
        JSONObject u = r.getJSONObject("user");
        s.saveLogin(u.getString("_id"), "F", "L", "a", u.getInt("role"), email, "0800", r.getString("accessToken"), "r");
        s.setParty(r.getJSONArray("party").toString());
    }

    /** App start (the splash puts the bundled database in place) > Home > Results > Send result. */
    private void openSendResult() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        home = Robolectric.buildActivity(HomeActivity.class, TestSupport.nextStartedActivity(5_000)).setup().get();
        home.findViewById(R.id.layout_nav_ll_results).performClick();
        TestSupport.waitFor(() -> home.findViewById(R.id.frag_sub_cat_ll_send_res) != null, 5_000);
        home.findViewById(R.id.frag_sub_cat_ll_send_res).performClick();
        TestSupport.waitFor(() -> home.findViewById(R.id.frag_send_res_bt_state_elec) != null, 5_000);
    }

    /** Proceed on the fragment, then the screen it started. */
    private SendResultActivity proceed() {
        home.findViewById(R.id.act_send_res_bt_proceed).performClick();
        Intent next = TestSupport.nextStartedActivity(2_000);
        return Robolectric.buildActivity(SendResultActivity.class, next).setup().get();
    }

    private void fill(SendResultActivity a, String accredited, String valid, String... votes) {
        RecyclerView rv = a.findViewById(R.id.act_send_res_rv);
        for (int i = 0; i < votes.length; i++) {
            ((EditText) rv.getChildAt(i).findViewById(R.id.rowitem_send_result_et_votes)).setText(votes[i]);
        }
        ((EditText) a.findViewById(R.id.act_send_res_et_accredited)).setText(accredited);
        ((EditText) a.findViewById(R.id.act_send_res_et_total_votes)).setText(valid);
    }

    /** Photo frame > "Take Image" > Ok; the camera writes a JPEG where the app asked. */
    private void takePhoto(SendResultActivity a) throws Exception {
        a.findViewById(R.id.act_send_res_fl).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().setItemChecked(1, true);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> false, 0);
        Intent camera = shadowOf(a).getNextStartedActivity();
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream f = new FileOutputStream(new File(a.getFilesDir(), "Reporter 2022/" + out.getLastPathSegment()))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Votes, counts, photo, then Proceed; returns the toast shown, if any, once the post is answered. */
    private void send(SendResultActivity a) throws Exception {
        fill(a, "200", "190", "100", "60", "30");
        takePhoto(a);
        ShadowToast.reset();
        a.findViewById(R.id.act_send_res_bt_proceed).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(a).peekNextStartedActivity() != null, 20_000);
    }

    /** A pick in SelectStateOfflineActivity, handed back to the fragment that asked for it. */
    private void pick(int layoutId, String id, String name) {
        home.findViewById(layoutId).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("id", id).putExtra("name", name));
        TestSupport.waitFor(() -> false, 0);
    }

    private JsonObject storedResult() {
        synchronized (server.store()) {
            return server.store().results.isEmpty() ? null : server.store().results.get(0).deepCopy();
        }
    }

    @Test
    public void agentSendsResultWithSheetPhotoAndItIsStored() throws Exception {
        login("agent@example.com", "agent123");
        openSendResult();
        SendResultActivity a = proceed();
        assertEquals("Governorship Election", ((TextView) a.findViewById(R.id.act_send_res_tv_elec_type)).getText().toString());
        assertEquals("Ikeja Ward A PU 001, Ikeja Ward A, Ikeja, Lagos",
                ((TextView) a.findViewById(R.id.act_send_res_tv_add)).getText().toString());
        fill(a, "240", "230", "120", "80", "30");
        assertEquals("Total party votes: 230", ((TextView) a.findViewById(R.id.act_send_res_tv_total_party_votes)).getText().toString());
        takePhoto(a);
        a.findViewById(R.id.act_send_res_bt_proceed).performClick();
        Intent next = TestSupport.nextStartedActivity(20_000);
        assertEquals(ThankYouResultActivity.class.getName(), next.getComponent().getClassName());
        JsonObject r = storedResult();
        assertEquals("usr-agent-0001", r.get("user").getAsString());
        assertEquals("governor", r.get("election").getAsString());
        assertEquals("pu01010101", r.getAsJsonObject("polling_unit").get("_id").getAsString());
        assertEquals("[{\"party\":\"pty-apc\",\"vote\":120},{\"party\":\"pty-pdp\",\"vote\":80},{\"party\":\"pty-lp\",\"vote\":30}]",
                r.get("results").toString());
        assertEquals(240, r.get("accredited").getAsLong());
        String image = r.get("image").getAsString();
        assertTrue(image, image.startsWith("usr-agent-0001/IMG_"));
        synchronized (server.store()) {
            assertTrue(server.store().objects.get("/election-media/" + image).length > 0);
        }
        String area = new OkHttpClient().newCall(new Request.Builder()
                .url(server.baseUrl() + "result/governor?poll=pu01010101").header("Authorization",
                        SessionPrefs.getInstance(a).getBearerToken()).build()).execute().body().string();
        assertTrue(area, area.contains("\"short_name\":\"APC\",\"full_name\":\"All Progressives Congress\",\"color_hash\":\"#1E90FF\",\"vote\":120"));
    }

    @Test
    public void formChecksInOrderOfflineAndDraftSaved() throws Exception {
        login("agent@example.com", "agent123");
        openSendResult();
        SendResultActivity a = proceed();
        a.findViewById(R.id.act_send_res_bt_proceed).performClick();
        assertEquals("Enter Accredited Voters", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.act_send_res_et_accredited)).setText("200");
        a.findViewById(R.id.act_send_res_bt_proceed).performClick();
        assertEquals("Enter Total Valid Votes", ShadowToast.getTextOfLatestToast());
        fill(a, "200", "190", "100", "60", "30");
        a.findViewById(R.id.act_send_res_bt_proceed).performClick();
        assertEquals("Please upload result sheet image", ShadowToast.getTextOfLatestToast());
        takePhoto(a);
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.findViewById(R.id.act_send_res_bt_proceed).performClick();
        assertEquals("No Internet Connection", dialogTitle());
        a.findViewById(R.id.act_send_res_bt_draft).performClick();
        assertEquals("Result Saved", dialogTitle());
        List<CreateResult> drafts = new DatabaseHelper(a).getResults();
        assertEquals(1, drafts.size());
        assertEquals(1, drafts.get(0).getIsReady());
        assertEquals("[{\"party\":\"pty-apc\",\"vote\":100},{\"party\":\"pty-pdp\",\"vote\":60},{\"party\":\"pty-lp\",\"vote\":30}]",
                drafts.get(0).getParties_data());
        assertEquals(null, storedResult());
    }

    @Test
    public void secondResultForSameUnitRefused() throws Exception {
        login("super@example.com", "super123");
        openSendResult();
        home.findViewById(R.id.act_send_res_bt_proceed).performClick();
        assertEquals("Please Select State Atleast", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.layout_add_ll_lga).performClick();
        assertEquals("Please select STATE first", ShadowToast.getTextOfLatestToast());
        pick(R.id.layout_add_ll_state, "st01", "Lagos");
        pick(R.id.layout_add_ll_lga, "lg0101", "Ikeja");
        pick(R.id.layout_add_ll_ward, "wd010101", "Ikeja Ward A");
        pick(R.id.layout_add_ll_poll_unit, "pu01010101", "Ikeja Ward A PU 001");
        SendResultActivity a = proceed();
        send(a);
        assertEquals(ThankYouResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, storedResult().get("result_level").getAsInt());
        send(proceed());
        assertEquals("You already posted result on this level", ShadowToast.getTextOfLatestToast());
        login("agent@example.com", "agent123");
        openSendResult();
        send(proceed());
        assertEquals("Result is already posted at this level", ShadowToast.getTextOfLatestToast());
        synchronized (server.store()) {
            assertEquals(1, server.store().results.size());
        }
    }

    private static String dialogTitle() {
        TestSupport.waitFor(() -> false, 0);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }
}
