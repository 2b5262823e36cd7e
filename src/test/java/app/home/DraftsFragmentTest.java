/*
 * Robolectric UI tests of the incident drafts list, run against a stub server. One test drives
 * Retry through the S3 upload and the incident post, then inspects what the server stored. The
 * other checks the three refusals of Retry, opening a draft for edit, and deleting a draft only
 * after confirmation. setUp resets static state, installs the app and logs in an agent, so each
 * test starts from a known session.
 */
package app.home;

import static com.galviza.android.TestSupport.dialogMessage;
import static com.galviza.android.TestSupport.incidentDraft;
import static com.galviza.android.TestSupport.login;
import static com.galviza.android.TestSupport.offline;
import static com.galviza.android.TestSupport.openIncidents;
import static com.galviza.android.TestSupport.photo;
import static com.galviza.android.TestSupport.row;
import static com.galviza.android.TestSupport.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.galviza.android.R;
import com.galviza.android.TestSupport;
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
import app.election.DatabaseHelper;
import stubserver.StubServer;

/** Job 15: incident drafts listed; Retry uploads the media to S3 and posts the incident; its rules; edit; delete. */
@RunWith(RobolectricTestRunner.class)
public class DraftsFragmentTest {
    /**
     * Opened on the application context, so it sees the same drafts the fragment lists.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        login("agent@example.com", "agent123");
    }

    @Test
    public void retryUploadsTheImageThenPostsAndTheDraftGoesEvenIfAnotherWasDeletedMeanwhile() throws Exception {
        // The middle argument is the ready flag; a 0 draft is refused with "Please complete the
        // form first" in the second test.
        incidentDraft("deleted meanwhile", 0, photo("IMG_other.jpg"));
        incidentDraft("Resent from drafts", 1, photo("IMG_draft.jpg"));
        Fragment drafts = openIncidents(R.id.frag_sub_cat_ll_my_drafts_inc);
        RecyclerView rv = drafts.getView().findViewById(R.id.frag_pend_report_rv);
        // Rows follow insertion order, so row 1 is the ready draft "Resent from drafts".
        assertEquals("Ikeja Ward A PU 001", rowText(rv, 1, R.id.rt_pend_rep_tv_pu));
        // Retry starts first and the other draft is deleted and confirmed while the send is under
        // way; the sent draft must still be removed even though its position has shifted.
        row(rv, 1).findViewById(R.id.rt_pend_rep_ll_retry).performClick();
        row(rv, 0).findViewById(R.id.rt_pend_rep_ll_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits up to 30 s for the thank-you screen, which follows a successful post.
        assertEquals(ThankYouIncidentActivity.class.getName(), TestSupport.nextStartedActivity(30_000).getComponent().getClassName());
        // A sum of zero means both the database and the adapter are empty.
        assertEquals(0, db.getIncidents().size() + rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, drafts.getView().findViewById(R.id.frag_pend_report_tv_no_data).getVisibility());
        StubServer server = TestSupport.server();
        // The stub server's own thread writes to the store, so it is read under the same lock.
        synchronized (server.store()) {
            JsonObject posted = server.store().incidents.get(server.store().incidents.size() - 1);
            assertEquals("Resent from drafts pu01010101", posted.get("description").getAsString() + " "
                    + posted.getAsJsonObject("polling_unit").get("_id").getAsString());
            String key = posted.getAsJsonArray("images").get(0).getAsString();
            // The image key is the agent's user id, a slash, then the photo's file name.
            assertTrue(key.startsWith("usr-agent-0001/IMG_"));
            byte[] jpeg = server.store().objects.get("/election-media/" + key);
            // Checks the JPEG start marker. Bytes FF D8 give (0xD8 << 8) | 0xFF = 0xD8FF, so the
            // stored object is the photo itself.
            assertEquals(0xD8FF, (jpeg[1] & 0xff) << 8 | (jpeg[0] & 0xff));
        }
    }

    @Test
    public void retryNeedsAReadyFormItsMediaAndTheNetworkAndDeleteAsksFirst() throws Exception {
        incidentDraft("ready", 1, photo("IMG_ok.jpg"));
        // The delete() on what incidentDraft returns removes the photo after the draft is stored,
        // as the toast checked below confirms.
        incidentDraft("gone", 1, photo("IMG_gone.jpg")).delete();
        incidentDraft("half", 0, photo("IMG_half.jpg"));
        Fragment drafts = openIncidents(R.id.frag_sub_cat_ll_my_drafts_inc);
        RecyclerView rv = drafts.getView().findViewById(R.id.frag_pend_report_rv);
        // Row 2 is the draft that is not ready, and row 1 is the one without media; each is
        // refused with its own toast.
        row(rv, 2).findViewById(R.id.rt_pend_rep_ll_retry).performClick();
        assertEquals("Please complete the form first", ShadowToast.getTextOfLatestToast());
        row(rv, 1).findViewById(R.id.rt_pend_rep_ll_retry).performClick();
        assertEquals("Media file deleted from the device", ShadowToast.getTextOfLatestToast());
        // offline() cuts the network and returns the message the app is expected to show.
        String noNet = offline();
        row(rv, 0).findViewById(R.id.rt_pend_rep_ll_retry).performClick();
        assertEquals(noNet, dialogMessage());

        // Tapping the row body, not Retry, opens the edit screen with From "UnsavedIncident" and
        // the draft as a parcel.
        row(rv, 2).performClick();
        Intent edit = shadowOf(drafts.getActivity()).getNextStartedActivity();
        assertEquals("UnsavedIncident half", edit.getStringExtra("From") + " " + ((CreateIncident) edit.getParcelableExtra("CreateIncident")).getNote());
        row(rv, 1).findViewById(R.id.rt_pend_rep_ll_delete).performClick();
        assertEquals("Delete this incident.", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the deletion posted to the main thread run before the list is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("ready half", db.getIncidents().get(0).getNote() + " " + db.getIncidents().get(1).getNote());
    }
}
