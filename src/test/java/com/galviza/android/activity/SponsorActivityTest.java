/*
 * Robolectric tests of the sponsor screen against the stub server. Online, the screen is expected
 * to show two sponsors in a three-column grid, with the logos loaded into each cell. Offline, it
 * is expected to show the network dialog and attach no adapter.
 */
package com.galviza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 32: the sponsors' logos in a three-column grid (reached from the menu's info icon, see HomeActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class SponsorActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        TestSupport.seedResults();
    }

    @Test
    public void sponsorsShowInAThreeColumnGrid() {
        SponsorActivity a = Robolectric.buildActivity(SponsorActivity.class).setup().get();
        RecyclerView grid = a.findViewById(R.id.act_info_rv);
        // Two child views are expected once the sponsor list has loaded.
        TestSupport.waitFor(() -> grid.getChildCount() == 2, 10_000);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Sponsors", TestSupport.text(a, R.id.toolbar_back_tv_title));
        View first = grid.getChildAt(0);
        // Equal tops put both cells on one row, which confirms a grid rather than a single column.
        assertEquals(first.getTop(), grid.getChildAt(1).getTop());
        TestSupport.waitFor(() -> ((ImageView) first.findViewById(R.id.rt_sponsor_iv)).getDrawable() != null, 10_000);
    }

    @Test
    public void offlineShowsNoSponsors() {
        // Set before the activity is built, so the load it starts on creation already sees no
        // network.
        TestSupport.offline();
        SponsorActivity a = Robolectric.buildActivity(SponsorActivity.class).setup().get();
        assertTrue(TestSupport.dialogMessage().startsWith("A network connection is required"));
        assertNull(((RecyclerView) a.findViewById(R.id.act_info_rv)).getAdapter());
    }
}
