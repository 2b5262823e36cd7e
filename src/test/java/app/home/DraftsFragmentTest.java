package app.home;

import static com.galviza.android.activity.IncidentDetailActivityTest.dialogMessage;
import static com.galviza.android.activity.IncidentDetailActivityTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.TestSupport;
import com.galviza.android.activity.IncidentDetailActivityTest;
import com.galviza.android.activity.ReportIncidentActivity;
import com.galviza.android.activity.ThankYouIncidentActivity;
import com.galviza.android.model.CreateIncident;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.election.DatabaseHelper;
import stubserver.StubServer;

/** Job 15: incident drafts listed; Retry uploads the media to S3 and posts the incident; rules; delete. */
@RunWith(RobolectricTestRunner.class)
public class DraftsFragmentTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        IncidentDetailActivityTest.login();
        ReportIncidentFragmentTest.forgetFileProviderRoots();
    }

    @Test
    public void retryUploadsTheImageThenPostsAndTheDraftGoesEvenIfAnotherWasDeletedMeanwhile() throws Exception {
        draft("deleted meanwhile", 0, photo("IMG_other.jpg"));
        draft("Resent from drafts", 1, photo("IMG_draft.jpg"));
        Fragment drafts = IncidentListFragmentTest.open(R.id.frag_sub_cat_ll_my_drafts_inc);
        RecyclerView rv = list(drafts);
        assertEquals("Ikeja Ward A PU 001", rowText(rv, 1, R.id.rt_pend_rep_tv_pu));
        click(rv, 1, R.id.rt_pend_rep_ll_retry);
        click(rv, 0, R.id.rt_pend_rep_ll_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = TestSupport.nextStartedActivity(30_000);
        assertEquals(ThankYouIncidentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, new DatabaseHelper(drafts.getActivity()).getIncidents().size());
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, drafts.getView().findViewById(R.id.frag_pend_report_tv_no_data).getVisibility());
        StubServer server = TestSupport.server();
        synchronized (server.store()) {
            JsonObject posted = server.store().incidents.get(server.store().incidents.size() - 1);
            assertEquals("Resent from drafts", posted.get("description").getAsString());
            assertEquals("pu01010101", posted.getAsJsonObject("polling_unit").get("_id").getAsString());
            String key = posted.getAsJsonArray("images").get(0).getAsString();
            assertTrue(key.startsWith("usr-agent-0001/IMG_"));
            byte[] jpeg = server.store().objects.get("/election-media/" + key);
            assertTrue(jpeg.length > 2 && (jpeg[0] & 0xff) == 0xFF && (jpeg[1] & 0xff) == 0xD8);
        }
    }

    @Test
    public void retryNeedsAReadyFormItsMediaAndTheNetworkAndDeleteAsksFirst() throws Exception {
        draft("ready", 1, photo("IMG_ok.jpg"));
        draft("gone", 1, photo("IMG_gone.jpg")).delete();
        draft("half", 0, photo("IMG_half.jpg"));
        Fragment drafts = IncidentListFragmentTest.open(R.id.frag_sub_cat_ll_my_drafts_inc);
        RecyclerView rv = list(drafts);
        click(rv, 2, R.id.rt_pend_rep_ll_retry);
        assertEquals("Please complete the form first", ShadowToast.getTextOfLatestToast());
        click(rv, 1, R.id.rt_pend_rep_ll_retry);
        assertEquals("Media file deleted from the device", ShadowToast.getTextOfLatestToast());
        IncidentDetailActivityTest.offline();
        click(rv, 0, R.id.rt_pend_rep_ll_retry);
        assertEquals("A network connection is required to access the app. Please connect to a Cellular or WiFi network.", dialogMessage());

        click(rv, 2, 0);
        Intent edit = shadowOf(drafts.getActivity()).getNextStartedActivity();
        assertEquals(ReportIncidentActivity.class.getName() + " UnsavedIncident half", edit.getComponent().getClassName() + " "
                + edit.getStringExtra("From") + " " + ((CreateIncident) edit.getParcelableExtra("CreateIncident")).getNote());

        click(rv, 1, R.id.rt_pend_rep_ll_delete);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete this incident.", dialogMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("ready|half", notes(drafts.getActivity()));
    }

    private static RecyclerView list(Fragment drafts) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = drafts.getView().findViewById(R.id.frag_pend_report_rv);
        assertEquals(View.GONE, drafts.getView().findViewById(R.id.frag_pend_report_tv_no_data).getVisibility());
        return rv;
    }

    /** Binds the row and taps the view (0: the row itself). */
    private static void click(RecyclerView rv, int position, int id) {
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, position);
        (id == 0 ? h.itemView : h.itemView.findViewById(id)).performClick();
    }

    private static String notes(Context c) {
        StringBuilder s = new StringBuilder();
        for (CreateIncident i : new DatabaseHelper(c).getIncidents()) s.append(s.length() == 0 ? "" : "|").append(i.getNote());
        return s.toString();
    }

    /** A photo the camera left in the app's media folder. */
    public static File photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Reporter 2022/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return f;
    }

    /** A report saved on the device as job 14 saves it (image, Lagos / Ikeja / Ikeja Ward A / PU 001). */
    public static File draft(String note, int ready, File media) {
        CreateIncident c = new CreateIncident();
        c.setState_name("Lagos");
        c.setLga_name("Ikeja");
        c.setWard_name("Ikeja Ward A");
        c.setPolling_unit_name("Ikeja Ward A PU 001");
        c.setIncident_type_id("it01");
        c.setSub_incident_type_id("it0101");
        c.setMedia_type(1);
        c.setMedia_path(media.getPath());
        c.setNote(note);
        c.setIsReady(ready);
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertIncident(c);
        return media;
    }
}
