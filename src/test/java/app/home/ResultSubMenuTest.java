/*
 * Robolectric tests for Home's Results submenu, run against a StubServer whose shared store is
 * read and written under its own lock. open starts the app at the splash screen, reaches Home and
 * taps a Results item. proceed moves from the send-result fragment to SendResultActivity. There,
 * fill, takePhoto and proceedToSend enter the counts, attach a sheet photo and submit. The tests
 * cover a stored result and its uploaded image, form checks and an offline draft, refusing a
 * second result at the same level, and resending, keeping or deleting pending drafts. They also
 * cover change requests from My results and adapter rows rebound to another item. stored() reads
 * only the first posted result, so setUp empties the result and change-request lists first.
 */
package app.home;

import static com.galviza.android.TestSupport.VOTES;
import static com.galviza.android.TestSupport.dialogMessage;
import static com.galviza.android.TestSupport.dialogTitle;
import static com.galviza.android.TestSupport.login;
import static com.galviza.android.TestSupport.offline;
import static com.galviza.android.TestSupport.resultDraft;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.galviza.android.model.MyResult;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.adapter.MyResultAdapter;
import app.adapter.PartyVotesAdapter;
import app.election.DatabaseHelper;
import app.election.SessionPrefs;
import com.google.gson.Gson;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

/** Jobs 17-19, from Home > Results: send a result (photo through S3), result drafts, my results and their change. */
@RunWith(RobolectricTestRunner.class)
public class ResultSubMenuTest {
    /**
     * Returned by TestSupport.server(); its store is always touched inside synchronized blocks on
     * that store.
     */
    private StubServer server;
    /**
     * Replaced on every open, so helpers always act on the latest Home instance.
     */
    private HomeActivity home;
    /**
     * Reads the local result drafts through the application context, independent of any activity.
     */
    private DatabaseHelper drafts;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        // Clears the lists under the same lock that every store read in this class takes.
        synchronized (server.store()) {
            server.store().results.clear();
            server.store().changeRequests.clear();
        }
        drafts = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /** App start (the splash puts the bundled database in place) > Home > Results > the given item. */
    private void open(int item) {
        // Clearing queued intents means nextStartedActivity returns the Home intent started by
        // this splash, not one left over from an earlier screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Home is built from the intent the splash starts, waiting up to 5 seconds for it.
        home = Robolectric.buildActivity(HomeActivity.class, TestSupport.nextStartedActivity(5_000)).setup().get();
        navigate(item);
    }

    private void navigate(int item) {
        home.findViewById(R.id.layout_nav_ll_results).performClick();
        TestSupport.waitFor(() -> home.findViewById(item) != null, 5_000);
        home.findViewById(item).performClick();
        TestSupport.waitFor(() -> false, 0);
    }

    /** Proceed on Send result, then the screen it started. */
    private SendResultActivity proceed() {
        home.findViewById(R.id.act_send_res_bt_proceed).performClick();
        return Robolectric.buildActivity(SendResultActivity.class, TestSupport.nextStartedActivity(2_000)).setup().get();
    }

    /**
     * Votes go to rows by child index, so only rows that are laid out get filled. The call fill(a,
     * "200", "190", "100", "60", "30") sets three party rows, 200 accredited and 190 valid.
     */
    private static void fill(SendResultActivity a, String accredited, String valid, String... votes) {
        RecyclerView rv = a.findViewById(R.id.act_send_res_rv);
        for (int i = 0; i < votes.length; i++) {
            ((EditText) rv.getChildAt(i).findViewById(R.id.rowitem_send_result_et_votes)).setText(votes[i]);
        }
        ((EditText) a.findViewById(R.id.act_send_res_et_accredited)).setText(accredited);
        ((EditText) a.findViewById(R.id.act_send_res_et_total_votes)).setText(valid);
    }

    /** Photo frame > "Take Image" > Ok; the camera writes a JPEG where the app asked, unless it is cancelled. */
    private static void takePhoto(SendResultActivity a, int result) throws Exception {
        a.findViewById(R.id.act_send_res_fl).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this chooser, "Take Image" is item index 1, unlike index 2 on the incident form.
        choice.getListView().setItemChecked(1, true);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> false, 0);
        Intent camera = shadowOf(a).getNextStartedActivity();
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The JPEG is written under the output Uri's last path segment only for RESULT_OK; a
        // cancelled capture leaves no file.
        if (result == Activity.RESULT_OK) TestSupport.photo(out.getLastPathSegment());
        shadowOf(a).receiveResult(camera, result, null);
    }

    /** Photo, then Proceed, until a toast or the next screen shows. */
    private static void send(SendResultActivity a) throws Exception {
        takePhoto(a, Activity.RESULT_OK);
        proceedToSend(a);
    }

    private static void proceedToSend(SendResultActivity a) {
        // Resetting first means the wait below is not ended by a toast from an earlier tap.
        ShadowToast.reset();
        a.findViewById(R.id.act_send_res_bt_proceed).performClick();
        // The wait ends on whichever comes first, a toast or a started activity, for up to 20
        // seconds. Callers then check which one it was.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(a).peekNextStartedActivity() != null, 20_000);
    }

    private static String next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be read
        // only once.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** A pick in SelectStateOfflineActivity, handed back to the fragment that asked for it. */
    private void pick(int layoutId, String id, String name) {
        home.findViewById(layoutId).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        // Delivered through Home, since the fragment that started the picker is hosted there.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("id", id).putExtra("name", name));
        TestSupport.waitFor(() -> false, 0);
    }

    private JsonObject stored() {
        synchronized (server.store()) {
            // Returns a deep copy, so assertions read a snapshot outside the lock. It returns null
            // when nothing has been posted.
            return server.store().results.isEmpty() ? null : server.store().results.get(0).deepCopy();
        }
    }

    /** The row at an adapter position, scrolled into view. */
    private static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        TestSupport.waitFor(() -> false, 0);
        // findViewHolderForAdapterPosition finds only holders that are laid out, so the scroll
        // above must come first.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void agentSendsResultWithSheetPhotoAndItIsStored() throws Exception {
        login("agent@example.com", "agent123");
        open(R.id.frag_sub_cat_ll_send_res);
        SendResultActivity a = proceed();
        assertEquals("Governorship Election", ((TextView) a.findViewById(R.id.act_send_res_tv_elec_type)).getText().toString());
        assertEquals("Ikeja Ward A PU 001, Ikeja Ward A, Ikeja, Lagos", ((TextView) a.findViewById(R.id.act_send_res_tv_add)).getText().toString());
        fill(a, "200", "190", "100", "60", "30");
        // The three party rows, 100 + 60 + 30, give the 190 shown.
        assertEquals("Total party votes: 190", ((TextView) a.findViewById(R.id.act_send_res_tv_total_party_votes)).getText().toString());
        takePhoto(a, Activity.RESULT_OK);
        TestSupport.waitFor(() -> false, 1_000);   // so that the next capture gets a file name of its own
        takePhoto(a, Activity.RESULT_CANCELED);    // which, cancelled, leaves the photo taken
        proceedToSend(a);
        assertEquals(ThankYouResultActivity.class.getName(), next(a));
        JsonObject r = stored();
        assertEquals("usr-agent-0001", r.get("user").getAsString());
        assertEquals("governor", r.get("election").getAsString());
        assertEquals("pu01010101", r.getAsJsonObject("polling_unit").get("_id").getAsString());
        assertEquals(VOTES, r.get("results").toString());
        String image = r.get("image").getAsString();
        // The image key is the user id plus an "IMG_" file name; the object store holds its
        // non-empty bytes under "/election-media/" plus that key.
        assertTrue(image, image.startsWith("usr-agent-0001/IMG_"));
        synchronized (server.store()) {
            assertTrue(server.store().objects.get("/election-media/" + image).length > 0);
        }
        // The area result is fetched directly with the session's bearer token to check that the
        // stored vote of 100 appears with its party details.
        String area = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "result/governor?poll=pu01010101")
                .header("Authorization", SessionPrefs.getInstance(a).getBearerToken()).build()).execute().body().string();
        assertTrue(area, area.contains("\"short_name\":\"APC\",\"full_name\":\"All Progressives Congress\",\"color_hash\":\"#1E90FF\",\"vote\":100"));
    }

    @Test
    public void formChecksInOrderOfflineAndDraftSaved() throws Exception {
        login("agent@example.com", "agent123");
        open(R.id.frag_sub_cat_ll_send_res);
        SendResultActivity a = proceed();
        // Each Proceed tap shows only the first missing input: accredited voters, then total valid
        // votes, then the sheet image.
        a.findViewById(R.id.act_send_res_bt_proceed).performClick();
        assertEquals("Enter Accredited Voters", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.act_send_res_et_accredited)).setText("200");
        a.findViewById(R.id.act_send_res_bt_proceed).performClick();
        assertEquals("Enter Total Valid Votes", ShadowToast.getTextOfLatestToast());
        fill(a, "200", "190", "100", "60", "30");
        a.findViewById(R.id.act_send_res_bt_proceed).performClick();
        assertEquals("Please upload result sheet image", ShadowToast.getTextOfLatestToast());
        offline();
        // Offline, the send ends at a "No Internet Connection" dialog; Save then keeps the result
        // locally, ready (isReady 1) with the same votes, and nothing reaches the server.
        send(a);
        assertEquals("No Internet Connection", dialogTitle());
        a.findViewById(R.id.act_send_res_bt_draft).performClick();
        assertEquals("Result Saved", dialogTitle());
        List<CreateResult> saved = drafts.getResults();
        assertEquals(1, saved.size());
        assertEquals(1, saved.get(0).getIsReady());
        assertEquals(VOTES, saved.get(0).getParties_data());
        assertNull(stored());
    }

    @Test
    public void secondResultForSameUnitRefused() throws Exception {
        login("super@example.com", "super123");
        open(R.id.frag_sub_cat_ll_send_res);
        // With no location picked, a super agent is stopped at Proceed, and the LGA row refuses to
        // open before a state is picked.
        home.findViewById(R.id.act_send_res_bt_proceed).performClick();
        assertEquals("Please Select State Atleast", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.layout_add_ll_lga).performClick();
        assertEquals("Please select STATE first", ShadowToast.getTextOfLatestToast());
        pick(R.id.layout_add_ll_state, "st01", "Lagos");
        pick(R.id.layout_add_ll_lga, "lg0101", "Ikeja");
        pick(R.id.layout_add_ll_ward, "wd010101", "Ikeja Ward A");
        pick(R.id.layout_add_ll_poll_unit, "pu01010101", "Ikeja Ward A PU 001");
        SendResultActivity a = proceed();
        fill(a, "200", "190", "100", "60", "30");
        send(a);
        assertEquals(ThankYouResultActivity.class.getName(), next(a));
        // Picking down to the poll unit gives result level 4; the super-agent change test below
        // picks only a state and gets level 1.
        assertEquals(4, stored().get("result_level").getAsInt());
        // The same super agent sending again for the same unit gets one refusal message. The
        // agent, whose unit is the same pu01010101, gets a different one. Only the first result is
        // ever stored.
        a = proceed();
        fill(a, "200", "190", "100", "60", "30");
        send(a);
        assertEquals("You already posted result on this level", ShadowToast.getTextOfLatestToast());
        login("agent@example.com", "agent123");
        open(R.id.frag_sub_cat_ll_send_res);
        a = proceed();
        fill(a, "200", "190", "100", "60", "30");
        send(a);
        assertEquals("Result is already posted at this level", ShadowToast.getTextOfLatestToast());
        synchronized (server.store()) {
            assertEquals(1, server.store().results.size());
        }
    }

    @Test
    public void readyDraftResentIsPostedAndRemoved() throws Exception {
        login("agent@example.com", "agent123");
        // This ready draft's photo lives under the app's files directory; resending it is expected
        // to post a presidential result.
        resultDraft(1, "pu01010101", 1, new File(RuntimeEnvironment.getApplication().getFilesDir(), "IMG_draft.jpg").getPath());
        open(R.id.frag_sub_cat_ll_my_drafts_res);
        RecyclerView rv = home.findViewById(R.id.frag_pend_result_rv);
        assertEquals("Presidential", ((TextView) row(rv, 0).findViewById(R.id.rt_pend_res_tv_elec_type)).getText().toString());
        assertEquals("Ikeja Ward A PU 001", ((TextView) row(rv, 0).findViewById(R.id.rt_pend_res_tv_pu)).getText().toString());
        row(rv, 0).findViewById(R.id.rt_pend_res_ll_retry).performClick();
        // Waits for a started screen only, since a successful resend ends on the thank-you screen.
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 20_000);
        assertEquals(ThankYouResultActivity.class.getName(), next(home));
        // The draft is removed from the device once it is posted.
        assertEquals(0, drafts.getResults().size());
        JsonObject r = stored();
        assertEquals("presidential", r.get("election").getAsString());
        // The stored image key is the user id plus the draft's own file name, IMG_draft.jpg.
        assertEquals("usr-agent-0001/IMG_draft.jpg", r.get("image").getAsString());
        synchronized (server.store()) {
            assertTrue(server.store().objects.containsKey("/election-media/usr-agent-0001/IMG_draft.jpg"));
        }
    }

    @Test
    public void readyDraftWithAPartyLackingItsVoteIsKeptAndNotSent() throws Exception {
        login("agent@example.com", "agent123");
        CreateResult draft = resultDraft(1, "pu01010101", 1, new File(RuntimeEnvironment.getApplication().getFilesDir(), "IMG_draft.jpg").getPath());
        // The second party entry has no vote field. This alone makes the ready draft fail its
        // check, so it is kept and nothing is posted.
        draft.setParties_data("[{\"party\":\"pty-apc\",\"vote\":100},{\"party\":\"pty-pdp\"}]");
        drafts.updateResult(draft);
        open(R.id.frag_sub_cat_ll_my_drafts_res);
        // Reset so the wait below sees only a toast caused by this retry.
        ShadowToast.reset();
        row(home.findViewById(R.id.frag_pend_result_rv), 0).findViewById(R.id.rt_pend_res_ll_retry).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(home).peekNextStartedActivity() != null, 20_000);
        assertEquals("Your result may be invalid or incomplete!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, drafts.getResults().size());
        assertNull(stored());
    }

    @Test
    public void draftsIncompleteMissingPhotoOfflineEditAndDelete() throws Exception {
        login("agent@example.com", "agent123");
        String photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "IMG_ready.jpg").getPath();
        // Four drafts appear in insertion order: row 0 not ready with no photo, row 1 pointing at
        // a ".gone" path with no file, row 2 ready with its photo, and row 3 like row 2.
        resultDraft(2, "pu01010101", 0, "");
        resultDraft(2, "pu01010102", 1, photo + ".gone");
        resultDraft(2, "pu01010101", 1, photo);
        CreateResult huge = resultDraft(2, "pu01010102", 1, photo);
        // Row 3's 20-digit accredited count, beyond the range of a Java long, is reported as
        // invalid, just like the incomplete row 0.
        huge.setAccredited_voters("99999999999999999999");
        drafts.updateResult(huge);
        open(R.id.frag_sub_cat_ll_my_drafts_res);
        RecyclerView rv = home.findViewById(R.id.frag_pend_result_rv);
        row(rv, 0).findViewById(R.id.rt_pend_res_ll_retry).performClick();
        assertEquals("Your result may be invalid or incomplete!", ShadowToast.getTextOfLatestToast());
        // The incomplete draft is opened in the form, tagged as coming from the pending-result
        // list.
        assertEquals("PendingResult", shadowOf(home).getNextStartedActivity().getStringExtra("From"));
        row(rv, 1).findViewById(R.id.rt_pend_res_ll_retry).performClick();
        assertEquals("Media file deleted from the device", ShadowToast.getTextOfLatestToast());
        offline();
        // Row 2 passes its checks, so offline it reaches the network step and shows the
        // no-connection dialog instead of a toast.
        row(rv, 2).findViewById(R.id.rt_pend_res_ll_retry).performClick();
        assertEquals("No Internet Connection", dialogTitle());
        row(rv, 3).findViewById(R.id.rt_pend_res_ll_retry).performClick();
        assertEquals("Your result may be invalid or incomplete!", ShadowToast.getTextOfLatestToast());

        // A tapped row opens the draft with its votes and counts; a change is saved over the same row.
        row(rv, 2).performClick();
        SendResultActivity a = Robolectric.buildActivity(SendResultActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        EditText apc = ((RecyclerView) a.findViewById(R.id.act_send_res_rv)).getChildAt(0).findViewById(R.id.rowitem_send_result_et_votes);
        assertEquals("100", apc.getText().toString());
        assertEquals("200", ((EditText) a.findViewById(R.id.act_send_res_et_accredited)).getText().toString());
        apc.setText("110");
        a.findViewById(R.id.act_send_res_bt_draft).performClick();
        // The count stays at 4 and row index 2 carries the new vote of 110, so the edit replaced
        // that draft in place and it stays ready.
        assertEquals(4, drafts.getResults().size());
        assertTrue(drafts.getResults().get(2).getParties_data().contains("{\"party\":\"pty-apc\",\"vote\":110}"));
        assertEquals(1, drafts.getResults().get(2).getIsReady());

        row(rv, 0).findViewById(R.id.rt_pend_res_ll_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete this result.", dialogMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> false, 0);
        // Both the database and the list adapter drop from 4 to 3 after the delete is confirmed.
        assertEquals(3, drafts.getResults().size());
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    /** Sends a result through the app, opens My results, taps the governorship row and sends a changed APC vote. */
    private void sendThenChange(boolean superAgent) throws Exception {
        open(R.id.frag_sub_cat_ll_send_res);
        // A super agent must pick at least a state; the agent's unit is filled in without any
        // pick.
        if (superAgent) {
            pick(R.id.layout_add_ll_state, "st01", "Lagos");
        }
        SendResultActivity a = proceed();
        fill(a, "200", "190", "100", "60", "30");
        send(a);
        open(R.id.frag_sub_cat_ll_my_results);
        TestSupport.waitFor(() -> home.findViewById(R.id.rt_my_res_tv_state) != null, 10_000);
        // Only a governorship result was sent, so the presidential section shows its not-found
        // view.
        assertEquals(View.VISIBLE, home.findViewById(R.id.frag_posted_res_tv_not_found_pre).getVisibility());
        assertEquals("Lagos", ((TextView) home.findViewById(R.id.rt_my_res_tv_state)).getText().toString());
        ((RecyclerView) home.findViewById(R.id.frag_posted_res_rv_gov)).getChildAt(0).performClick();
        Intent change = shadowOf(home).getNextStartedActivity();
        // The default true makes this check fail unless the row explicitly passes showPopup as
        // false.
        assertFalse(change.getBooleanExtra("showPopup", true));
        a = Robolectric.buildActivity(SendResultActivity.class, change).setup().get();
        EditText accredited = a.findViewById(R.id.act_send_res_et_accredited);
        // The accredited count arrives after the form opens, so the test waits for it before
        // comparing.
        TestSupport.waitFor(() -> accredited.getText().length() > 0, 10_000);
        assertEquals("200", accredited.getText().toString());
        // Only the first party row is changed, to 90, and the valid total to 180.
        fill(a, "200", "180", "90");
        send(a);
        assertEquals(ThankYouResultActivity.class.getName(), next(a));
    }

    @Test
    public void agentSeesPostedResultAndRequestsChange() throws Exception {
        login("agent@example.com", "agent123");
        sendThenChange(false);
        JsonObject request;
        synchronized (server.store()) {
            request = server.store().changeRequests.get(0).deepCopy();
        }
        // For an agent, the change becomes a request tied to the stored result's id, carrying the
        // new vote of 90, while the stored result keeps 100.
        assertEquals(stored().get("_id").getAsString(), request.get("result").getAsString());
        assertEquals("pu01010101", request.get("poll").getAsString());
        assertEquals("usr-agent-0001", request.get("user").getAsString());
        assertEquals(90, request.getAsJsonObject("payload").getAsJsonArray("results").get(0).getAsJsonObject().get("vote").getAsInt());
        assertEquals(100, stored().getAsJsonArray("results").get(0).getAsJsonObject().get("vote").getAsInt());
    }

    @Test
    public void superAgentChangesOwnResultAndOfflineAsksForNetwork() throws Exception {
        login("super@example.com", "super123");
        sendThenChange(true);
        // For a super agent, the change is applied to the stored result itself: level 1 from the
        // state-only pick, vote 90 and valid 180.
        assertEquals(1, stored().get("result_level").getAsInt());
        assertEquals(90, stored().getAsJsonArray("results").get(0).getAsJsonObject().get("vote").getAsInt());
        assertEquals(180, stored().get("valid").getAsInt());
        offline();
        // A fresh Home after going offline shows that opening My results needs the network.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        navigate(R.id.frag_sub_cat_ll_my_results);
        assertEquals("No Internet Connection", dialogTitle());
    }

    @Test
    public void recycledMyResultRowHidesTheLevelsItsResultLacks() {
        login("agent@example.com", "agent123");
        home = TestSupport.home();
        Gson json = new Gson();
        MyResultAdapter adapter = new MyResultAdapter(Arrays.asList(json.fromJson("{\"state\":{\"name\":\"Lagos\"},\"lga\":{\"name\":\"Ikeja\"},"
                + "\"ward\":{\"name\":\"Ikeja Ward A\"},\"polling_unit\":{\"name\":\"Ikeja Ward A PU 001\"}}", MyResult.class),
                json.fromJson("{\"state\":{\"name\":\"Kano\"}}", MyResult.class)), R.layout.rt_my_res, home);
        MyResultAdapter.MyResultViewHolder h = adapter.createViewHolder(new FrameLayout(home), 0);
        // Binding the full item and then the state-only item onto the same holder checks that the
        // rebind hides the LGA, ward and unit rows left visible from the first bind.
        adapter.bindViewHolder(h, 0);
        adapter.bindViewHolder(h, 1);
        for (int level : new int[] {R.id.rt_my_res_ll_lga, R.id.rt_my_res_ll_ward, R.id.rt_my_res_ll_pu}) {
            assertEquals(View.GONE, h.itemView.findViewById(level).getVisibility());
        }
    }

    @Test
    public void recycledVoteRowWritesOnlyTheVotesOfItsParty() {
        login("agent@example.com", "agent123");
        open(R.id.frag_sub_cat_ll_send_res);
        SendResultActivity a = proceed();
        PartyVotesAdapter adapter = (PartyVotesAdapter) ((RecyclerView) a.findViewById(R.id.act_send_res_rv)).getAdapter();
        PartyVotesAdapter.PartyVotesViewHolder h = adapter.createViewHolder(new FrameLayout(a), 0);
        adapter.bindViewHolder(h, 0);
        // The holder is bound to party 0 and then party 1. Typing 60 must change only party 1,
        // leaving party 0 at 0, so the "0 60" result shows the edit follows the latest bind.
        adapter.bindViewHolder(h, 1);
        ((EditText) h.itemView.findViewById(R.id.rowitem_send_result_et_votes)).setText("60");
        assertEquals("0 60", adapter.parties.get(0).getVotes() + " " + adapter.parties.get(1).getVotes());
    }

    @Test
    public void aRecreatedMyResultsViewListsEachResultOnce() throws Exception {
        TestSupport.seedResults();
        home = TestSupport.home();
        navigate(R.id.frag_sub_cat_ll_my_results);
        MyResultsFragment mine = (MyResultsFragment) TestSupport.current(home);
        // The seeded results give 2 governorship and 2 presidential entries before the view is
        // recreated.
        TestSupport.waitFor(() -> mine.getGovernorResults().size() == 2 && mine.getPresidentialResults().size() == 2, 10_000);
        synchronized (server.store()) {
            // The request log is cleared so the wait below counts only requests made after
            // recreation.
            server.store().requests.clear();
        }
        // Detaching and reattaching recreates the fragment's view but keeps the same fragment
        // instance and its lists.
        mine.getParentFragmentManager().beginTransaction().detach(mine).commitNow();
        mine.getParentFragmentManager().beginTransaction().attach(mine).commitNow();
        // Two fresh requests show the recreated view loaded again. The extra second gives any late
        // response time to land before the counts are checked.
        TestSupport.waitFor(() -> {
            synchronized (server.store()) {
                return server.store().requests.size() == 2;
            }
        }, 10_000);
        TestSupport.waitFor(() -> false, 1_000);
        // The counts are still 2 and 2, so reloading replaced the lists instead of appending to
        // them.
        assertEquals("2 2", mine.getGovernorResults().size() + " " + mine.getPresidentialResults().size());
    }
}
