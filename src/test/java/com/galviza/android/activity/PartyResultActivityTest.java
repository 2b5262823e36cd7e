/*
 * Drives the party-result screen under Robolectric against a stub server seeded with results, and
 * checks the per-region percentage rows and the summary message it renders. Each test starts the
 * activity and waits for its dialog to close. It then picks the first party and, for the
 * governorship type, also a state returned by the state picker, and reads the list through spread.
 * tearDown empties the server's result store under the store's lock, so seeded results do not
 * carry into later tests. The last test checks that building new adapters leaves the item counts
 * of earlier adapters unchanged.
 */
package com.galviza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.TestSupport;
import com.galviza.android.model.PartyResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapter.LgaResultAdapter;
import app.adapter.StateResultAdapter;

/** Job 21: a party's share per state (presidential) or per LGA (governorship), from the results agents posted. */
@RunWith(RobolectricTestRunner.class)
public class PartyResultActivityTest {

    @Before
    public void setUp() throws Exception {
        // The server is obtained before statics are reset and the app is installed. seedResults
        // runs last, so the results exist before any test starts an activity.
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        TestSupport.seedResults();
    }

    @After
    public void tearDown() {
        // The store is locked while it is cleared, as the other tests here do when they read it,
        // so the clear does not interleave with other code holding the same lock.
        synchronized (TestSupport.server().store()) {
            TestSupport.server().store().results.clear();
        }
    }

    private static PartyResultActivity start(Intent intent) {
        PartyResultActivity a = Robolectric.buildActivity(PartyResultActivity.class, intent).setup().get();
        // setup() runs the activity through resume. The helper then blocks for up to 10 000 ms
        // until the latest dialog stops showing, so the test only goes on once the screen is free
        // of it.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10_000);
        return a;
    }

    /** Picks the first party (APC) in the party dialog. */
    private static void pickParty(PartyResultActivity a) {
        // The positive button is pressed with no item tapped, so the dialog's default choice is
        // taken. Idling the main looper then runs the work the click posted.
        a.findViewById(R.id.act_party_res_ll_party).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows "name result" and the message, once the list is shown. */
    private static String spread(PartyResultActivity a) {
        RecyclerView list = a.findViewById(R.id.act_party_res_rv);
        // The list is polled until it is visible and has an adapter. Measuring and laying it out
        // in a 1000 by 2000 box makes the RecyclerView create the row views that getChildCount and
        // getChildAt read.
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null, 10_000);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Each row becomes "name result;", and the message follows the last semicolon, e.g. "Lagos
        // 60.0 %;Kano 22.5 %;" followed by the message text.
        String rows = "";
        for (int i = 0; i < list.getChildCount(); i++)
            rows += TestSupport.text(list.getChildAt(i), R.id.rowitem_state_tv_name) + " "
                    + TestSupport.text(list.getChildAt(i), R.id.rowitem_state_tv_result) + ";";
        return rows + TestSupport.text(a, R.id.act_party_res_tv_mess);
    }

    @Test
    public void presidentialSpreadOfAPartyByState() {
        HomeActivity home = TestSupport.home();
        // The screen is reached the way a user reaches it, from the party-result entry on the
        // view-results fragment. The intent that click started is then run through start().
        TestSupport.viewResults(home).getView().findViewById(R.id.frag_view_result_tv_party_res).performClick();
        PartyResultActivity a = start(shadowOf(home).getNextStartedActivity());
        // A presidential spread needs no state choice, so the state row stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.act_party_res_ll_state).getVisibility());
        pickParty(a);
        assertEquals("APC", TestSupport.text(a, R.id.act_party_res_tv_party));
        // Lagos at 60.0 is above 25 and Kano at 22.5 is below, which gives 1/2 states above and
        // 1/2 below.
        assertEquals("Lagos 60.0 %;Kano 22.5 %;APC has > 25% in 1/2 State and < 25% in 1/2 State as at now", spread(a));
    }

    @Test
    public void governorshipSpreadNeedsPartyAndStateInEitherOrder() {
        // resultType 2 selects the governorship spread. The activity is started directly from an
        // intent rather than from the home screen.
        PartyResultActivity a = start(new Intent(RuntimeEnvironment.getApplication(), PartyResultActivity.class).putExtra("resultType", 2));
        pickParty(a);
        // With a party chosen but no state yet, the list stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.act_party_res_rv).getVisibility());
        a.findViewById(R.id.act_party_res_ll_state).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectStateActivity.class.getName(), pick.getComponent().getClassName());
        // This plays back the picker returning id st01 and name Lagos. Ikeja at 90.0 and Surulere
        // at 100.0 are both above 25, so the message reads 2/2 above and 0/2 below.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("id", "st01").putExtra("name", "Lagos"));
        assertEquals("Ikeja 90.0 %;Surulere 100.0 %;APC has > 25% in 2/2 LGA and < 25% in 0/2 LGA as at now", spread(a));
    }

    @Test
    public void offlineAsksForNetworkAndOffersNoParties() {
        // The network is turned off before the activity is built, so the check made during setup
        // already sees no connection.
        TestSupport.offline();
        PartyResultActivity a = Robolectric.buildActivity(PartyResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PartyResultActivity.class).putExtra("resultType", 1)).setup().get();
        assertTrue(TestSupport.dialogMessage().startsWith("A network connection is required"));
        a.findViewById(R.id.act_party_res_ll_party).performClick();
        // With no parties loaded, tapping the party row shows a toast instead of a list.
        assertEquals("No Parties Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewSpreadListLeavesAnEarlierListItsRows() {
        // Each adapter is built with one row, then new empty adapters of both kinds are built. The
        // first pair must still report 1 item each, so a later adapter's list must not replace the
        // rows an earlier one holds.
        StateResultAdapter states = new StateResultAdapter(Arrays.asList(new PartyResult.StateResult()), R.layout.rowitem_party_res, null);
        LgaResultAdapter lgas = new LgaResultAdapter(Arrays.asList(new PartyResult.LGAResult()), R.layout.rowitem_party_res, null);
        new StateResultAdapter(new ArrayList<>(), R.layout.rowitem_party_res, null);
        new LgaResultAdapter(new ArrayList<>(), R.layout.rowitem_party_res, null);
        assertEquals(1, states.getItemCount());
        assertEquals(1, lgas.getItemCount());
    }
}
