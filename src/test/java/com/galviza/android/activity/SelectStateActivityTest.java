package com.galviza.android.activity;

import static com.galviza.android.activity.IncidentDetailActivityTest.dialogMessage;
import static com.galviza.android.activity.IncidentDetailActivityTest.rowText;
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
    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        IncidentDetailActivityTest.login();
    }

    @Test
    public void pickedIncidentTypeComesBackToTheFilter() {
        FilterActivity filter = filter();
        filter.findViewById(R.id.layout_add_ll_incident_type).performClick();
        String picked = pick(filter, "Logistics", 2);
        assertEquals("it02", picked);
        assertEquals("Logistics", ((TextView) filter.findViewById(R.id.layout_add_tv_incident_type)).getText().toString());
    }

    @Test
    public void eachLevelNeedsTheOneAboveAndListsItsChildren() {
        FilterActivity filter = filter();
        filter.findViewById(R.id.layout_add_ll_lga).performClick();
        assertEquals("Please select STATE first", ShadowToast.getTextOfLatestToast());
        filter.findViewById(R.id.layout_add_ll_state).performClick();
        assertEquals("st02", pick(filter, "Kano", 2));
        filter.findViewById(R.id.layout_add_ll_ward).performClick();
        assertEquals("Please select LGA first", ShadowToast.getTextOfLatestToast());
        filter.findViewById(R.id.layout_add_ll_lga).performClick();
        assertEquals("lg0201", pick(filter, "Fagge", 2));
        filter.findViewById(R.id.layout_add_ll_poll_unit).performClick();
        assertEquals("Please select WARD first", ShadowToast.getTextOfLatestToast());
        filter.findViewById(R.id.layout_add_ll_ward).performClick();
        String ward = pick(filter, null, 0);
        filter.findViewById(R.id.layout_add_ll_poll_unit).performClick();
        String pu = pick(filter, null, 0);
        assertEquals(ward.substring(2), pu.substring(2, 8));
        filter.findViewById(R.id.layout_filter_bt_apply).performClick();
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals("st02 lg0201 " + ward + " " + pu, result.getStringExtra("stateId") + " " + result.getStringExtra("lgaId")
                + " " + result.getStringExtra("wardId") + " " + result.getStringExtra("puId"));

        IncidentDetailActivityTest.offline();
        Robolectric.buildActivity(SelectStateActivity.class).setup();
        assertEquals("A network connection is required to access the app. Please connect to a Cellular or WiFi network.", dialogMessage());
    }

    private static FilterActivity filter() {
        return Robolectric.buildActivity(FilterActivity.class, new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("isRequired", true).putExtra("sortBy", 1)).setup().get();
    }

    /**
     * Opens the picker the filter started, waits for its list, types the name (if any) into the search box, taps
     * the first row and hands the result back to the filter; returns the picked id. expected: rows before the search (0 = any).
     */
    private static String pick(FilterActivity filter, String name, int expected) {
        Intent started = shadowOf(filter).getNextStartedActivity();
        SelectStateActivity picker = Robolectric.buildActivity(SelectStateActivity.class, started).setup().get();
        RecyclerView rv = picker.findViewById(R.id.act_select_state_rv);
        TestSupport.waitFor(() -> rv.getAdapter() != null, 10_000);
        if (expected > 0) assertEquals(expected, rv.getAdapter().getItemCount());
        if (name != null) {
            ((TextView) picker.findViewById(R.id.act_select_state_et_search)).setText(name.substring(1, 4).toUpperCase());
            assertEquals(name, rowText(rv, 0, R.id.rowitem_state_tv_name));
        }
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, 0);
        h.itemView.findViewById(R.id.rowitem_state_tv_name).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(filter).receiveResult(started, Activity.RESULT_OK, result);
        return result.getStringExtra("id");
    }
}
