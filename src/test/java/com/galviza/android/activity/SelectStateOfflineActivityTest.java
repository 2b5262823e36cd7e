/*
 * Checks the offline picker reading the bundled location database with the network off. Each level
 * is opened with its parent's id as an extra and must list exactly that parent's children, in
 * order. Tapping a polling unit must return that unit's id and name. The database is copied into
 * place before any picker opens.
 */
package com.galviza.android.activity;

import static com.galviza.android.TestSupport.offline;
import static com.galviza.android.TestSupport.row;
import static com.galviza.android.TestSupport.rowText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.galviza.android.R;
import com.galviza.android.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import app.election.ElectionDbHelper;

/** Job 11: the offline picker reads each level from the bundled PU.sqlite, with no network. */
@RunWith(RobolectricTestRunner.class)
public class SelectStateOfflineActivityTest {
    @Test
    public void eachLevelListsTheChildrenOfThePickedParentAndReturnsThePick() {
        TestSupport.resetStatics();
        TestSupport.installApp();
        offline();
        new ElectionDbHelper(RuntimeEnvironment.getApplication()).copyDatabase(RuntimeEnvironment.getApplication());   // the splash's part
        // With no extra, the picker lists every state. Each later call passes the key for the
        // level above together with an id from that level.
        assertEquals("Kano|Lagos", names(open(null, null)));
        assertEquals("Ikeja|Surulere", names(open("stateId", "st01")));
        assertEquals("Ikeja Ward A|Ikeja Ward B", names(open("lgaId", "lg0101")));
        SelectStateOfflineActivity units = open("wardId", "wd010101");
        assertEquals("Ikeja Ward A PU 001|Ikeja Ward A PU 002", names(units));
        // Row 1 is tapped rather than row 0, which shows that the returned id and name belong to
        // the row actually tapped.
        row(units.findViewById(R.id.act_select_state_rv), 1).findViewById(R.id.rowitem_state_tv_name).performClick();
        Intent result = shadowOf(units).getResultIntent();
        assertEquals("pu01010102 Ikeja Ward A PU 002", result.getStringExtra("id") + " " + result.getStringExtra("name"));
    }

    /**
     * A null key means no extra is added, which opens the top level, the states.
     */
    private static SelectStateOfflineActivity open(String key, String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectStateOfflineActivity.class);
        return Robolectric.buildActivity(SelectStateOfflineActivity.class, key == null ? i : i.putExtra(key, id)).setup().get();
    }

    /**
     * Joins every adapter item's name with "|", e.g. "Kano|Lagos". It counts items from the
     * adapter rather than from laid-out children.
     */
    private static String names(SelectStateOfflineActivity a) {
        RecyclerView rv = a.findViewById(R.id.act_select_state_rv);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) s.append(i == 0 ? "" : "|").append(rowText(rv, i, R.id.rowitem_state_tv_name));
        return s.toString();
    }
}
