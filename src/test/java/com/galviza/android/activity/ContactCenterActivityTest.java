/*
 * Robolectric tests for the contact list screen. A signed-in observer sees two contacts loaded
 * from the stub server, and the search box narrows that list as text is typed. With the network
 * off, the screen shows the no-connection dialog and no list. Before each test, setUp starts the
 * server, clears static state, installs the app and logs in, in that order.
 */
package com.galviza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ContactCenterActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        TestSupport.login("observer@example.com", "observer123");
    }

    /**
     * Reads the name label of a row by its child index in the RecyclerView, so only rows that have
     * been laid out can be read.
     */
    private static String name(RecyclerView rv, int row) {
        return ((TextView) rv.getChildAt(row).findViewById(R.id.rt_con_cen_tv_name)).getText().toString();
    }

    @Test
    public void listIsFilteredByNameAsTheUserTypes() {
        ContactCenterActivity activity = Robolectric.buildActivity(ContactCenterActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.act_new_con_cen_rv);
        TestSupport.waitFor(() -> rv.getChildCount() == 2, 10_000);
        assertEquals("Adaeze Okafor", name(rv, 0));
        assertEquals("Musa Bello", name(rv, 1));

        EditText search = activity.findViewById(R.id.act_new_con_cen_et_search);
        // Upper-case text with a trailing space still matches one contact, so the filter ignores
        // case and surrounding blanks.
        search.setText("MUSA ");
        TestSupport.waitFor(() -> rv.getChildCount() == 1, 2_000);
        assertEquals(1, rv.getChildCount());
        assertEquals("Musa Bello", name(rv, 0));
        assertEquals("8059876543", ((TextView) rv.getChildAt(0).findViewById(R.id.rt_con_cen_tv_mobile)).getText().toString());

        // Text made only of blanks counts as no filter and brings back both rows.
        search.setText("  ");
        TestSupport.waitFor(() -> rv.getChildCount() == 2, 2_000);
        assertEquals(2, rv.getChildCount());
    }

    @Test
    public void offlineShowsTheNoInternetDialogAndNoList() {
        TestSupport.offline();
        ContactCenterActivity activity = Robolectric.buildActivity(ContactCenterActivity.class).setup().get();
        // The predicate never holds, so nothing ends this wait early; it only gives the screen its
        // 300 ms to react before the checks.
        TestSupport.waitFor(() -> false, 300);
        assertTrue(TestSupport.dialogMessage().startsWith("A network connection is required"));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.act_new_con_cen_rv)).getChildCount());
    }
}
