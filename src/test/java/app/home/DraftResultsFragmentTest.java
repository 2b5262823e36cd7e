package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.TestSupport;
import com.galviza.android.activity.HomeActivity;
import com.galviza.android.activity.SendResultActivity;
import com.galviza.android.activity.SplashActivity;
import com.galviza.android.activity.ThankYouResultActivity;
import com.galviza.android.model.CreateResult;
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

import app.election.DatabaseHelper;
import app.election.SessionPrefs;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

/** Job 18: result drafts listed under Home > Results > My drafts; edit, resend, delete. */
@RunWith(RobolectricTestRunner.class)
public class DraftResultsFragmentTest {
    private StubServer server;
    private HomeActivity home;
    private DatabaseHelper drafts;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        synchronized (server.store()) {
            server.store().results.clear();
        }
        JSONObject r = new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "login")
                .post(new FormBody.Builder().add("grant_type", "password").add("username", "agent@example.com")
                        .add("password", "agent123").build()).build()).execute().body().string());
        SessionPrefs s = SessionPrefs.getInstance(RuntimeEnvironment.getApplication());
        s.saveLogin("usr-agent-0001", "F", "L", "a", 2, "agent@example.com", "0800", r.getString("accessToken"), "r");
        s.setParty(r.getJSONArray("party").toString());
        drafts = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /** A draft as SendResultActivity stores it; photo "" for none, a missing path for a deleted one. */
    private CreateResult draft(int type, String pu, int isReady, String photo) throws Exception {
        if (photo.endsWith(".jpg")) {
            try (FileOutputStream f = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
            }
        }
        CreateResult c = new CreateResult();
        c.setElection_type(type);
        c.setState_id("st01");
        c.setState_name("Lagos");
        c.setLga_id("lg0101");
        c.setLga_name("Ikeja");
        c.setWard_id("wd010101");
        c.setWard_name("Ikeja Ward A");
        c.setPolling_unit_id(pu);
        c.setPolling_unit_name(pu.equals("pu01010101") ? "Ikeja Ward A PU 001" : "Ikeja Ward A PU 002");
        c.setParties_data("[{\"party\":\"pty-apc\",\"vote\":100},{\"party\":\"pty-pdp\",\"vote\":60},{\"party\":\"pty-lp\",\"vote\":30}]");
        c.setTotal_reg_voters("500");
        c.setAccredited_voters("200");
        c.setTotal_votes("190");
        c.setMedia_path(photo);
        c.setNote("calm");
        c.setIsReady(isReady);
        c.setId((int) drafts.insertResult(c));
        return c;
    }

    /** App start > Home > Results > My drafts; the list of drafts. */
    private RecyclerView openDrafts() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        home = Robolectric.buildActivity(HomeActivity.class, TestSupport.nextStartedActivity(5_000)).setup().get();
        home.findViewById(R.id.layout_nav_ll_results).performClick();
        TestSupport.waitFor(() -> home.findViewById(R.id.frag_sub_cat_ll_my_drafts_res) != null, 5_000);
        home.findViewById(R.id.frag_sub_cat_ll_my_drafts_res).performClick();
        TestSupport.waitFor(() -> home.findViewById(R.id.frag_pend_result_rv) != null, 5_000);
        return home.findViewById(R.id.frag_pend_result_rv);
    }

    /** The row at an adapter position, scrolled into view. */
    private static android.view.View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        TestSupport.waitFor(() -> false, 0);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }

    @Test
    public void readyDraftResentIsPostedAndRemoved() throws Exception {
        String photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "IMG_draft.jpg").getPath();
        draft(1, "pu01010101", 1, photo);
        RecyclerView rv = openDrafts();
        assertEquals("Presidential", text(rv, 0, R.id.rt_pend_res_tv_elec_type));
        assertEquals("Ikeja Ward A PU 001", text(rv, 0, R.id.rt_pend_res_tv_pu));
        row(rv, 0).findViewById(R.id.rt_pend_res_ll_retry).performClick();
        Intent next = TestSupport.nextStartedActivity(20_000);
        assertEquals(ThankYouResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, drafts.getResults().size());
        JsonObject stored;
        synchronized (server.store()) {
            stored = server.store().results.get(0).deepCopy();
            assertTrue(server.store().objects.containsKey("/election-media/usr-agent-0001/IMG_draft.jpg"));
        }
        assertEquals("presidential", stored.get("election").getAsString());
        assertEquals("usr-agent-0001/IMG_draft.jpg", stored.get("image").getAsString());
        assertEquals(190, stored.get("valid").getAsLong());
    }

    @Test
    public void incompleteMissingPhotoOfflineEditAndDelete() throws Exception {
        String photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "IMG_ready.jpg").getPath();
        draft(2, "pu01010101", 0, "");
        draft(2, "pu01010102", 1, photo + ".gone");
        draft(2, "pu01010101", 1, photo);
        CreateResult huge = draft(2, "pu01010102", 1, photo);
        huge.setAccredited_voters("99999999999999999999");
        drafts.updateResult(huge);
        RecyclerView rv = openDrafts();
        row(rv, 0).findViewById(R.id.rt_pend_res_ll_retry).performClick();
        assertEquals("Your result may be invalid or incomplete!", ShadowToast.getTextOfLatestToast());
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals("PendingResult", edit.getStringExtra("From"));
        row(rv, 1).findViewById(R.id.rt_pend_res_ll_retry).performClick();
        assertEquals("Media file deleted from the device", ShadowToast.getTextOfLatestToast());
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(rv, 2).findViewById(R.id.rt_pend_res_ll_retry).performClick();
        TestSupport.waitFor(() -> false, 0);
        assertEquals("No Internet Connection",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        row(rv, 3).findViewById(R.id.rt_pend_res_ll_retry).performClick();
        assertEquals("Your result may be invalid or incomplete!", ShadowToast.getTextOfLatestToast());

        // Tapping a row opens the draft with its votes and counts; a change is saved over the same row.
        row(rv, 2).performClick();
        SendResultActivity a = Robolectric.buildActivity(SendResultActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView votes = a.findViewById(R.id.act_send_res_rv);
        EditText apc = votes.getChildAt(0).findViewById(R.id.rowitem_send_result_et_votes);
        assertEquals("100", apc.getText().toString());
        assertEquals("200", ((EditText) a.findViewById(R.id.act_send_res_et_accredited)).getText().toString());
        assertEquals("Total party votes: 190", ((TextView) a.findViewById(R.id.act_send_res_tv_total_party_votes)).getText().toString());
        apc.setText("110");
        a.findViewById(R.id.act_send_res_bt_draft).performClick();
        assertEquals(4, drafts.getResults().size());
        assertTrue(drafts.getResults().get(2).getParties_data().contains("{\"party\":\"pty-apc\",\"vote\":110}"));
        assertEquals(1, drafts.getResults().get(2).getIsReady());

        row(rv, 0).findViewById(R.id.rt_pend_res_ll_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete this result.", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> false, 0);
        assertEquals(3, drafts.getResults().size());
        assertEquals(3, rv.getAdapter().getItemCount());
    }
}
