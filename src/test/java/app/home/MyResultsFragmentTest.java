package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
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

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import app.election.SessionPrefs;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;

/** Job 19: Home > Results > My results lists the user's posted results; a row opens the change of that result. */
@RunWith(RobolectricTestRunner.class)
public class MyResultsFragmentTest {
    private StubServer server;
    private HomeActivity home;
    private String resultId;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        synchronized (server.store()) {
            server.store().results.clear();
            server.store().changeRequests.clear();
        }
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Logs in and posts one governorship result over HTTP, as the send-result screen would. */
    private void loginWithPostedResult(String email, String password, String path, String extra) throws Exception {
        OkHttpClient http = new OkHttpClient();
        JSONObject r = new JSONObject(http.newCall(new Request.Builder().url(server.baseUrl() + "login")
                .post(new FormBody.Builder().add("grant_type", "password").add("username", email)
                        .add("password", password).build()).build()).execute().body().string());
        JSONObject u = r.getJSONObject("user");
        SessionPrefs s = SessionPrefs.getInstance(RuntimeEnvironment.getApplication());
        s.saveLogin(u.getString("_id"), "F", "L", "a", u.getInt("role"), email, "0800", r.getString("accessToken"), "r");
        s.setParty(r.getJSONArray("party").toString());
        String body = "{\"results\":[{\"party\":\"pty-apc\",\"vote\":100},{\"party\":\"pty-pdp\",\"vote\":60},"
                + "{\"party\":\"pty-lp\",\"vote\":30}],\"location\":{\"state\":\"Lagos\",\"lga\":\"Ikeja\",\"ward\":\"Ikeja Ward A\","
                + "\"pu\":\"Ikeja Ward A PU 001\"},\"accredited\":200,\"valid\":190,\"note\":\"\",\"image\":\"x/IMG_1.jpg\"" + extra + "}";
        String posted = http.newCall(new Request.Builder().url(server.baseUrl() + path).header("Authorization", s.getBearerToken())
                .post(RequestBody.create(MediaType.get("application/json"), body)).build()).execute().body().string();
        resultId = new JSONObject(posted).getJSONObject("data").getString("_id");
    }

    /** App start > Home > Results > My results. */
    private void openMyResults() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        home = Robolectric.buildActivity(HomeActivity.class, TestSupport.nextStartedActivity(5_000)).setup().get();
        openMyResults(home);
    }

    private static void openMyResults(HomeActivity home) {
        home.findViewById(R.id.layout_nav_ll_results).performClick();
        TestSupport.waitFor(() -> home.findViewById(R.id.frag_sub_cat_ll_my_results) != null, 5_000);
        home.findViewById(R.id.frag_sub_cat_ll_my_results).performClick();
    }

    /** Taps the first governorship row, edits the APC votes, adds a photo and proceeds. */
    private Intent changeFirstRow() throws Exception {
        TestSupport.waitFor(() -> home.findViewById(R.id.frag_posted_res_rv_gov) != null, 10_000);
        RecyclerView gov = home.findViewById(R.id.frag_posted_res_rv_gov);
        gov.getChildAt(0).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertFalse(open.getBooleanExtra("showPopup", true));
        SendResultActivity a = Robolectric.buildActivity(SendResultActivity.class, open).setup().get();
        EditText accredited = a.findViewById(R.id.act_send_res_et_accredited);
        TestSupport.waitFor(() -> accredited.getText().length() > 0, 10_000);
        assertEquals("200", accredited.getText().toString());
        RecyclerView votes = a.findViewById(R.id.act_send_res_rv);
        EditText apc = votes.getChildAt(0).findViewById(R.id.rowitem_send_result_et_votes);
        assertEquals("100", apc.getText().toString());
        apc.setText("90");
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
        a.findViewById(R.id.act_send_res_bt_proceed).performClick();
        return TestSupport.nextStartedActivity(20_000);
    }

    @Test
    public void agentSeesPostedResultAndRequestsChange() throws Exception {
        loginWithPostedResult("agent@example.com", "agent123", "result/governor", "");
        openMyResults();
        TestSupport.waitFor(() -> home.findViewById(R.id.frag_posted_res_tv_not_found_pre) != null, 10_000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.frag_posted_res_tv_not_found_pre).getVisibility());
        assertEquals("Ikeja Ward A PU 001", ((TextView) home.findViewById(R.id.rt_my_res_tv_pu)).getText().toString());
        Intent next = changeFirstRow();
        assertEquals(ThankYouResultActivity.class.getName(), next.getComponent().getClassName());
        JsonObject request;
        synchronized (server.store()) {
            request = server.store().changeRequests.get(0).deepCopy();
        }
        assertEquals(resultId, request.get("result").getAsString());
        assertEquals("pu01010101", request.get("poll").getAsString());
        assertEquals("usr-agent-0001", request.get("user").getAsString());
        assertEquals(90, request.getAsJsonObject("payload").getAsJsonArray("results").get(0).getAsJsonObject().get("vote").getAsInt());
    }

    @Test
    public void superAgentChangesOwnResultAndOfflineAsksForNetwork() throws Exception {
        loginWithPostedResult("super@example.com", "super123", "result/super-agent/governor", ",\"result_level\":4");
        openMyResults();
        Intent next = changeFirstRow();
        assertEquals(ThankYouResultActivity.class.getName(), next.getComponent().getClassName());
        synchronized (server.store()) {
            assertEquals(0, server.store().changeRequests.size());
            JsonObject r = server.store().results.get(0);
            assertEquals(90, r.getAsJsonArray("results").get(0).getAsJsonObject().get("vote").getAsInt());
        }

        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openMyResults(Robolectric.buildActivity(HomeActivity.class).setup().get());
        TestSupport.waitFor(() -> false, 0);
        assertEquals("No Internet Connection",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }
}
