/*
 * Robolectric tests of the voter list and the add-voter form as the observer user, against the
 * stub server. This user's voters are removed first, so the list starts empty. The tests add a
 * voter through the form and check the stored record and the list that reloads with its count.
 * They also check the form's validation order, the refusal of a duplicate voter id that differs
 * only in case, and that nothing is sent while offline.
 */
package com.galviza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Job 29: VoterListActivity is reached by nothing in the app, so the test starts it directly. */
@RunWith(RobolectricTestRunner.class)
public class VoterListActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        synchronized (server.store()) {
            // Removes every voter this user canvassed, so the count starts at "(0)".
            server.store().voters.removeIf(v -> v.get("canvasser").getAsString().equals("usr-observer-0003"));
        }
        TestSupport.login("observer@example.com", "observer123");
    }

    /**
     * Counts all stored voters while holding the store's lock. Tests compare this count before and
     * after a submit.
     */
    private int voters() {
        synchronized (server.store()) {
            return server.store().voters.size();
        }
    }

    /**
     * Types a last name and a voter id, then presses submit.
     */
    private static void submit(AddVoterActivity a, String lastName, String voterId) {
        ((EditText) a.findViewById(R.id.act_add_voter_et_last_name)).setText(lastName);
        ((EditText) a.findViewById(R.id.act_add_voter_et_voter_id)).setText(voterId);
        a.findViewById(R.id.act_add_voter_tv_submit).performClick();
    }

    @Test
    public void addedVoterIsStoredAndListedWithCount() {
        VoterListActivity list = Robolectric.buildActivity(VoterListActivity.class).setup().get();
        TextView count = list.findViewById(R.id.act_voter_list_tv_voter_count);
        TestSupport.waitFor(() -> count.getText().length() > 0, 10_000);
        assertEquals("(0)", count.getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.act_voter_list_tv_no_data_found).getVisibility());
        list.findViewById(R.id.act_voter_list_bt_add).performClick();
        Intent next = TestSupport.nextStartedActivity(1_000);
        assertEquals(AddVoterActivity.class.getName(), next.getComponent().getClassName());

        int before = voters();
        AddVoterActivity add = Robolectric.buildActivity(AddVoterActivity.class, next).setup().get();
        // Leading and trailing spaces are typed here, and the stored record checked below holds
        // both values without them.
        submit(add, " Obi ", " 90F5B1234 ");
        TestSupport.waitFor(() -> voters() > before, 10_000);
        synchronized (server.store()) {
            JsonObject v = server.store().voters.get(server.store().voters.size() - 1);
            assertEquals("usr-observer-0003 Obi 90F5B1234", v.get("canvasser").getAsString() + " "
                    + v.get("last_name").getAsString() + " " + v.get("voter_id").getAsString());
        }

        // A new list screen is built so that it reloads from the server and shows the added voter.
        VoterListActivity again = Robolectric.buildActivity(VoterListActivity.class).setup().get();
        TextView count2 = again.findViewById(R.id.act_voter_list_tv_voter_count);
        TestSupport.waitFor(() -> count2.getText().length() > 0, 10_000);
        assertEquals("(1)", count2.getText().toString());
        RecyclerView rv = again.findViewById(R.id.act_voter_list_rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        // The row shows the last name in upper case, a dash and the voter id.
        assertEquals("OBI - 90F5B1234", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.rt_voter_tv_name)).getText().toString());
    }

    @Test
    public void addVoterChecksFieldsInOrderRefusesDuplicateAndNeedsNetwork() {
        AddVoterActivity add = Robolectric.buildActivity(AddVoterActivity.class).setup().get();
        // With both fields blank, only the last-name message is expected, because that field is
        // checked first.
        submit(add, "", "");
        assertEquals("Please enter last name", ShadowToast.getTextOfLatestToast());
        submit(add, "Eze", "");
        assertEquals("Please enter voter Id", ShadowToast.getTextOfLatestToast());
        int before = voters();
        submit(add, "Eze", "77AB001");
        TestSupport.waitFor(() -> voters() > before, 10_000);
        // The same id in lower case must be refused as a duplicate. The count stays at before + 1.
        submit(add, "Eze", "77ab001");
        TestSupport.waitFor(() -> "Voter already added".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertEquals("Voter already added", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, voters());

        TestSupport.offline();
        // While offline, the submit must show the network dialog and store nothing.
        submit(add, "Eze", "88CD002");
        TestSupport.waitFor(() -> false, 200);
        assertEquals("A network connection is required to access the app. Please connect to a Cellular or WiFi network.",
                TestSupport.dialogMessage());
        assertEquals(before + 1, voters());
        VoterListActivity list = Robolectric.buildActivity(VoterListActivity.class).setup().get();
        // The offline list attaches no adapter.
        assertNull(((RecyclerView) list.findViewById(R.id.act_voter_list_rv)).getAdapter());
    }
}
