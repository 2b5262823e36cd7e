/*
 * Tests the online picker as the filter screen uses it. Each filter row starts the picker, and the
 * test builds the picker from that intent, waits for its list, may narrow it with search text,
 * taps row 0 and hands the picker's result back to the filter. The location test walks state, LGA,
 * ward and polling unit in order, checking that each row refuses to open until the level above has
 * been picked. It ends by opening the picker offline and expecting the no-network dialog.
 */
package com.galviza.android.activity;

import static com.galviza.android.TestSupport.dialogMessage;
import static com.galviza.android.TestSupport.login;
import static com.galviza.android.TestSupport.offline;
import static com.galviza.android.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.galviza.android.R;
import com.galviza.android.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the online picker, started from FilterActivity, lists from the backend replacement and returns id and name. */
@RunWith(RobolectricTestRunner.class)
public class SelectStateActivityTest {
    /**
     * Built in setUp after logging in as the agent, with isRequired true and sortBy 1. Each test
     * picks through this one instance, so earlier picks stay in effect for later levels.
     */
    private FilterActivity filter;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        login("agent@example.com", "agent123");
        filter = Robolectric.buildActivity(FilterActivity.class, new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("isRequired", true).putExtra("sortBy", 1)).setup().get();
    }

    @Test
    public void pickedIncidentTypeComesBackToTheFilter() {
        // The incident-type list has two items, and searching "gis" leaves one: id it02, whose
        // name Logistics then shows on the filter.
        assertEquals("it02", pick(R.id.layout_add_ll_incident_type, "gis", 2));
        assertEquals("Logistics", ((TextView) filter.findViewById(R.id.layout_add_tv_incident_type)).getText().toString());
    }

    @Test
    public void eachLevelNeedsTheOneAboveAndListsItsChildren() {
        // gates[i] is the toast shown when row i+1 is clicked before row i has been picked, so
        // each next row is tried before the pick above it.
        String[] gates = {"Please select STATE first", "Please select LGA first", "Please select WARD first"};
        int[] rows = {R.id.layout_add_ll_state, R.id.layout_add_ll_lga, R.id.layout_add_ll_ward, R.id.layout_add_ll_poll_unit};
        // The state and LGA lists are searched down to one row. The ward and polling-unit lists
        // take row 0 with no search.
        String[] search = {"KAN", "fag", null, null}, ids = new String[4];
        for (int i = 0; i < 4; i++) {
            if (i < 3) {
                filter.findViewById(rows[i + 1]).performClick();
                assertEquals(gates[i], ShadowToast.getTextOfLatestToast());
            }
            // Only the state list has a known size (2); the other levels pass 0 so the count is
            // not checked.
            ids[i] = pick(rows[i], search[i], i == 0 ? 2 : 0);
        }
        assertEquals("st02 lg0201", ids[0] + " " + ids[1]);
        // The ward id without its first two characters must equal characters 2 to 7 of the unit
        // id. For example, wd010101 gives "010101", and pu01010102 gives substring(2, 8) =
        // "010101".
        assertEquals(ids[2].substring(2), ids[3].substring(2, 8));
        // offline() returns the message the no-network dialog should show, which is compared with
        // the dialog from a picker built afterwards with no extras.
        String noNet = offline();
        Robolectric.buildActivity(SelectStateActivity.class).setup();
        assertEquals(noNet, dialogMessage());
    }

    /** Filter row, then the picker it started: its list (expected rows, 0 = any), search, tap on row 0. */
    private String pick(int row, String search, int expected) {
        filter.findViewById(row).performClick();
        // The intent the filter started is used as-is, so the picker gets the same extras a real
        // launch would give it.
        Intent started = shadowOf(filter).getNextStartedActivity();
        SelectStateActivity picker = Robolectric.buildActivity(SelectStateActivity.class, started).setup().get();
        RecyclerView rv = picker.findViewById(R.id.act_select_state_rv);
        TestSupport.waitFor(() -> rv.getAdapter() != null, 10_000);
        if (expected > 0) assertEquals(expected, rv.getAdapter().getItemCount());
        if (search != null) ((TextView) picker.findViewById(R.id.act_select_state_et_search)).setText(search);
        // The search narrows the adapter at once, and exactly one row must remain.
        if (search != null) assertEquals(1, rv.getAdapter().getItemCount());
        row(rv, 0).findViewById(R.id.rowitem_state_tv_name).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        // Delivering the picker's result to the filter with RESULT_OK, as the system would, is
        // what updates the filter for the next level.
        shadowOf(filter).receiveResult(started, Activity.RESULT_OK, result);
        return result.getStringExtra("id");
    }
}
