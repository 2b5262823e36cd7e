/*
 * Robolectric tests of the "my incidents" screen against a stub server, after clearing every
 * stored incident and logging in an agent. They check that the user's incidents are listed newest
 * first and that a single tap starts exactly one detail activity. They also check that an empty
 * answer shows the no-data text, and that detaching and reattaching the fragment lists each
 * incident once.
 */
package app.home;

import static com.galviza.android.TestSupport.login;
import static com.galviza.android.TestSupport.openIncidents;
import static com.galviza.android.TestSupport.postIncident;
import static com.galviza.android.TestSupport.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.galviza.android.R;
import com.galviza.android.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;

/** Job 16: my incidents, from GET user/incidents; one tap opens the detail once. */
@RunWith(RobolectricTestRunner.class)
public class MyIncidentsFragmentTest {
    private String token;

    @Before
    public void setUp() throws Exception {
        StubServer server = TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        token = login("agent@example.com", "agent123");
        synchronized (server.store()) {
            // Starting from an empty store makes the counts and the no-data case depend only on
            // this test's posts.
            server.store().incidents.clear();
        }
    }

    @Test
    public void myIncidentsAreListedAndOneTapOpensTheDetailOnce() throws Exception {
        postIncident(token, "it01", "it0101", "Lagos", "Ikeja", "First report", "", "");
        // Posted last, so it is expected at row 0; its id is kept to check the detail extras.
        String newest = postIncident(token, "it02", "it0202", "Kano", "", "Reader failed", "", "");
        Fragment mine = openIncidents(R.id.frag_sub_cat_ll_my_incidents);
        // The list lives in a child fragment, so the test waits for its RecyclerView to appear.
        TestSupport.waitFor(() -> mine.getView().findViewById(R.id.frag_posted_inc_rv) != null, 10_000);
        RecyclerView rv = mine.getView().findViewById(R.id.frag_posted_inc_rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Reader failed", rowText(rv, 0, R.id.rowitem_incident_tv_desc));
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        // A down event and an up event at the row's centre make a real tap through touch dispatch,
        // rather than a direct performClick.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            rv.dispatchTouchEvent(MotionEvent.obtain(0, 50, action, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(mine.getActivity()).getNextStartedActivity();
        // The extras carry the incident id and the name the server gives sub-type it0202.
        assertEquals(newest + " Card reader failure", detail.getStringExtra("incidentId") + " " + detail.getStringExtra("subIncidentTypeName"));
        // No second started activity means one tap opened the detail only once.
        assertNull(shadowOf(mine.getActivity()).getNextStartedActivity());
    }

    @Test
    public void noIncidentsShowsTheNoDataText() {
        Fragment mine = openIncidents(R.id.frag_sub_cat_ll_my_incidents);
        TestSupport.waitFor(() -> mine.getView().findViewById(R.id.frag_posted_inc_tv_no_data) != null, 10_000);
        // With no incidents on the server, the no-data text is visible.
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.frag_posted_inc_tv_no_data).getVisibility());
    }

    @Test
    public void aRecreatedViewListsEachIncidentOnce() throws Exception {
        postIncident(token, "it01", "it0101", "Lagos", "Ikeja", "First report", "", "");
        Fragment mine = openIncidents(R.id.frag_sub_cat_ll_my_incidents);
        TestSupport.waitFor(() -> mine.getView().findViewById(R.id.frag_posted_inc_rv) != null, 10_000);
        // Remembers the child fragment shown now, so a replacement can be detected after
        // re-creation.
        Fragment shown = mine.getChildFragmentManager().findFragmentById(R.id.frag_my_inc_fl_container);
        // Detaching and then attaching the fragment destroys and rebuilds its view.
        mine.getParentFragmentManager().beginTransaction().detach(mine).commitNow();
        mine.getParentFragmentManager().beginTransaction().attach(mine).commitNow();
        TestSupport.waitFor(() -> mine.getChildFragmentManager().findFragmentById(R.id.frag_my_inc_fl_container) != shown, 10_000);
        // After the rebuild the one incident appears once, not twice.
        assertEquals(1, ((RecyclerView) mine.getView().findViewById(R.id.frag_posted_inc_rv)).getAdapter().getItemCount());
    }
}
