/*
 * Robolectric tests of the incident list against a stub server. One test loads the first page of
 * ten, then the next page when the scroll view reaches its end. It then picks a sort and a state
 * in FilterActivity and hands that activity's result back to the list, which reloads. The other
 * tests check that the list shows the no-internet dialog when offline, and that a failed next page
 * keeps the loaded rows and is requested again on the next scroll.
 */
package app.home;

import static com.galviza.android.TestSupport.dialogMessage;
import static com.galviza.android.TestSupport.login;
import static com.galviza.android.TestSupport.offline;
import static com.galviza.android.TestSupport.openIncidents;
import static com.galviza.android.TestSupport.post;
import static com.galviza.android.TestSupport.postIncident;
import static com.galviza.android.TestSupport.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.galviza.android.R;
import com.galviza.android.TestSupport;
import com.galviza.android.activity.FilterActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import okhttp3.FormBody;
import stubserver.StubServer;

/** Job 9: the incident list, ten at a time, the next ten at the end of the list, sort and filters from FilterActivity. */
@RunWith(RobolectricTestRunner.class)
public class IncidentListFragmentTest {
    /**
     * Bearer token of the logged-in agent, used to create incidents and comments on the server
     * directly.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        StubServer server = TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        token = login("agent@example.com", "agent123");
        synchronized (server.store()) {
            // The stored incidents are cleared, so counts depend only on what each test posts.
            server.store().incidents.clear();
        }
    }

    @Test
    public void tenThenTheNextPageAtTheEndThenTheFilteredSortedList() throws Exception {
        // postIncident returns the new incident's id; this one is kept so a comment can be
        // attached to it.
        String commented = postIncident(token, "it01", "it0101", "Lagos", "Ikeja", "Lagos 0", "", "");
        // Ten more Lagos incidents plus one Kano below make twelve in all: eleven Lagos, one Kano.
        for (int i = 1; i < 11; i++) postIncident(token, "it01", "it0101", "Lagos", "Ikeja", "Lagos " + i, "", "");
        postIncident(token, "it02", "it0201", "Kano", "Fagge", "Kano 1", "", "");
        // The single comment is what later puts "Lagos 0" first under Most Commented.
        post("comment", token, new FormBody.Builder().add("incident", commented).add("text", "hi").build());

        Fragment list = openIncidents(R.id.frag_sub_cat_ll_view_inci);
        RecyclerView rv = list.getView().findViewById(R.id.frag_view_inci_rv);
        TestSupport.waitFor(() -> rv.getAdapter() != null, 10_000);
        assertEquals(10, rv.getAdapter().getItemCount());
        // The newest incident comes first, so "Kano 1", posted last, heads the first page.
        assertEquals("Kano 1", rowText(rv, 0, R.id.rowitem_incident_tv_desc));
        NestedScrollView sv = list.getView().findViewById(R.id.frag_view_inci_nsv);
        // The child's height minus the viewport height is the largest scroll offset, so this
        // scrolls to the very end and asks for page two.
        sv.scrollTo(0, sv.getChildAt(0).getMeasuredHeight() - sv.getMeasuredHeight());
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 12, 10_000);
        // Page two adds the remaining two, leaving the oldest, "Lagos 0", at index 11.
        assertEquals("Lagos 0", rowText(rv, 11, R.id.rowitem_incident_tv_desc));

        list.getView().findViewById(R.id.toolbar_rl_filter).performClick();
        Intent toFilter = shadowOf(list.getActivity()).getNextStartedActivity();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, toFilter).setup().get();
        filter.findViewById(R.id.layout_add_ll_sort_by).performClick();
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the third choice of the sort dialog; the label asserted at the end shows it is
        // Most Commented.
        sort.getListView().setItemChecked(2, true);
        sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        filter.findViewById(R.id.layout_add_ll_state).performClick();
        shadowOf(filter).receiveResult(shadowOf(filter).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("id", "st01").putExtra("name", "Lagos"));   // the picker's answer (job 10)
        filter.findViewById(R.id.layout_filter_bt_apply).performClick();
        // FilterActivity's result is delivered to the list's activity as the answer to the intent
        // that opened it.
        shadowOf(list.getActivity()).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // With only Lagos kept and the most-commented sort, "Lagos 0" moves to the top. The eleven
        // matches still give a first page of ten.
        TestSupport.waitFor(() -> rowText(rv, 0, R.id.rowitem_incident_tv_desc).equals("Lagos 0"), 10_000);
        assertEquals("Lagos 0", rowText(rv, 0, R.id.rowitem_incident_tv_desc));
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("Most Commented", ((TextView) list.getView().findViewById(R.id.frag_view_inci_tv_sort_by)).getText().toString());
    }

    @Test
    public void offlineListShowsNoInternet() {
        String noNet = offline();
        Fragment list = openIncidents(R.id.frag_sub_cat_ll_view_inci);
        assertEquals(noNet, dialogMessage());
        // Offline, the list shows the dialog and never sets an adapter.
        assertNull(((RecyclerView) list.getView().findViewById(R.id.frag_view_inci_rv)).getAdapter());
    }

    @Test
    public void aFailedNextPageKeepsTheListAndTheNextScrollAsksAgain() throws Exception {
        // Twelve incidents: page one holds ten and page two the other two.
        for (int i = 0; i < 12; i++) postIncident(token, "it01", "it0101", "Lagos", "Ikeja", "Lagos " + i, "", "");
        Fragment list = openIncidents(R.id.frag_sub_cat_ll_view_inci);
        RecyclerView rv = list.getView().findViewById(R.id.frag_view_inci_rv);
        TestSupport.waitFor(() -> rv.getAdapter() != null, 10_000);
        NestedScrollView sv = list.getView().findViewById(R.id.frag_view_inci_nsv);
        // The end offset is measured while the first page is shown and reused for both scrolls.
        int bottom = sv.getChildAt(0).getMeasuredHeight() - sv.getMeasuredHeight();
        StubServer server = TestSupport.server();
        System.setProperty("app.version", "3");   // the server now answers 406
        try {
            sv.scrollTo(0, bottom);
            // Waits until the server has actually received the page=2 request.
            TestSupport.waitFor(() -> {
                synchronized (server.store()) {
                    return server.store().requests.toString().contains("page=2");
                }
            }, 10_000);
            // The condition never holds, so this only pauses for a second to let the failed reply
            // be handled before the property is cleared.
            TestSupport.waitFor(() -> false, 1_000);
        } finally {
            System.clearProperty("app.version");
        }
        // The failed page added nothing, and the ten rows stay.
        assertEquals(10, rv.getAdapter().getItemCount());
        // Scrolling away and back to the end asks for page two again; with normal answers
        // restored, this time it arrives.
        sv.scrollTo(0, 0);
        sv.scrollTo(0, bottom);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 12, 10_000);
        assertEquals(12, rv.getAdapter().getItemCount());
    }
}
