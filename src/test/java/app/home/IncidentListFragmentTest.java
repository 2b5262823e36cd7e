package app.home;

import static com.galviza.android.activity.IncidentDetailActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.galviza.android.*;
import com.galviza.android.activity.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import okhttp3.FormBody;
import stubserver.StubServer;

/** Job 9: the incident list, ten at a time, the next ten at the end of the list, sort and filters from FilterActivity. */
@RunWith(RobolectricTestRunner.class)
public class IncidentListFragmentTest {
    private String token;

    @Before
    public void setUp() throws Exception {
        StubServer server = TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        token = login();
        synchronized (server.store()) {
            server.store().incidents.clear();
        }
    }

    @Test
    public void tenThenTheNextPageAtTheEndThenTheFilteredSortedList() throws Exception {
        String commented = postIncident(token, "it01", "it0101", "Lagos", "Ikeja", "Lagos 0", "", "");
        for (int i = 1; i < 11; i++) postIncident(token, "it01", "it0101", "Lagos", "Ikeja", "Lagos " + i, "", "");
        postIncident(token, "it02", "it0201", "Kano", "Fagge", "Kano 1", "", "");
        post("comment", new FormBody.Builder().add("incident", commented).add("text", "hi").build(), token);

        Fragment list = open(R.id.frag_sub_cat_ll_view_inci);
        RecyclerView rv = list.getView().findViewById(R.id.frag_view_inci_rv);
        TestSupport.waitFor(() -> rv.getAdapter() != null, 10_000);
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("Kano 1", rowText(rv, 0, R.id.rowitem_incident_tv_desc));
        NestedScrollView sv = list.getView().findViewById(R.id.frag_view_inci_nsv);
        sv.scrollTo(0, sv.getChildAt(0).getMeasuredHeight() - sv.getMeasuredHeight());
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 12, 10_000);
        assertEquals("Lagos 0", rowText(rv, 11, R.id.rowitem_incident_tv_desc));

        list.getView().findViewById(R.id.toolbar_rl_filter).performClick();
        Intent toFilter = shadowOf(list.getActivity()).getNextStartedActivity();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, toFilter).setup().get();
        filter.findViewById(R.id.layout_add_ll_sort_by).performClick();
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        sort.getListView().setItemChecked(2, true);
        sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        filter.findViewById(R.id.layout_add_ll_state).performClick();
        shadowOf(filter).receiveResult(shadowOf(filter).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("id", "st01").putExtra("name", "Lagos"));   // the picker's answer (job 10)
        filter.findViewById(R.id.layout_filter_bt_apply).performClick();
        shadowOf(list.getActivity()).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        TestSupport.waitFor(() -> rowText(rv, 0, R.id.rowitem_incident_tv_desc).equals("Lagos 0"), 10_000);
        assertEquals("Lagos 0", rowText(rv, 0, R.id.rowitem_incident_tv_desc));
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("Most Commented", ((TextView) list.getView().findViewById(R.id.frag_view_inci_tv_sort_by)).getText().toString());
    }

    @Test
    public void offlineListShowsNoInternet() {
        String noNet = offline();
        Fragment list = open(R.id.frag_sub_cat_ll_view_inci);
        assertEquals(noNet, dialogMessage());
        assertNull(((RecyclerView) list.getView().findViewById(R.id.frag_view_inci_rv)).getAdapter());
    }

    /** Home, drawer "Incidents", then the sub-menu entry; returns the fragment it shows. */
    public static Fragment open(int entry) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layout_nav_ll_incdidents).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.getSupportFragmentManager().findFragmentById(R.id.act_home_two_fl_container).getView().findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.act_home_two_fl_container);
    }
}
