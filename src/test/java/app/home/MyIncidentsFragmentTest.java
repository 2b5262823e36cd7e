package app.home;

import static com.galviza.android.activity.IncidentDetailActivityTest.postIncident;
import static com.galviza.android.activity.IncidentDetailActivityTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.TestSupport;
import com.galviza.android.activity.IncidentDetailActivity;
import com.galviza.android.activity.IncidentDetailActivityTest;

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
        token = IncidentDetailActivityTest.login();
        synchronized (server.store()) {
            server.store().incidents.clear();
        }
    }

    @Test
    public void myIncidentsAreListedAndOneTapOpensTheDetailOnce() throws Exception {
        postIncident(token, "it01", "it0101", "Lagos", "Ikeja", "First report", "", "");
        String newest = postIncident(token, "it02", "it0202", "Kano", "", "Reader failed", "", "");
        Fragment mine = IncidentListFragmentTest.open(R.id.frag_sub_cat_ll_my_incidents);
        RecyclerView rv = list(mine);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Reader failed", rowText(rv, 0, R.id.rowitem_incident_tv_desc));
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(mine.getActivity()).getNextStartedActivity();
        assertEquals(IncidentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest + " Card reader failure", detail.getStringExtra("incidentId") + " " + detail.getStringExtra("subIncidentTypeName"));
        assertNull(shadowOf(mine.getActivity()).getNextStartedActivity());
    }

    @Test
    public void noIncidentsShowsTheNoDataText() {
        Fragment mine = IncidentListFragmentTest.open(R.id.frag_sub_cat_ll_my_incidents);
        list(mine);
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.frag_posted_inc_tv_no_data).getVisibility());
    }

    private static RecyclerView list(Fragment mine) {
        TestSupport.waitFor(() -> mine.getView().findViewById(R.id.frag_posted_inc_rv) != null, 10_000);
        return mine.getView().findViewById(R.id.frag_posted_inc_rv);
    }
}
