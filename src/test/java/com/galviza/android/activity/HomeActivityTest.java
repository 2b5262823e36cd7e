/*
 * Robolectric tests for the home activity against the stub server. They cover the home screen with
 * recent incidents and result pies, its shortcut buttons, the slide-in menu and its sub-menus,
 * state kept across recreation, and the results screen with its state filter and party breakdown.
 * setUp seeds results in the server store, and tearDown removes them along with the one incident a
 * test posts, so each test starts from the same data. Screens are reached through helpers such as
 * home(), current() and viewResults(), and settle() lets pending requests finish before a screen
 * is left or rebuilt.
 */
package com.galviza.android.activity;

import static com.galviza.android.TestSupport.current;
import static com.galviza.android.TestSupport.dialogMessage;
import static com.galviza.android.TestSupport.home;
import static com.galviza.android.TestSupport.offline;
import static com.galviza.android.TestSupport.post;
import static com.galviza.android.TestSupport.seedResults;
import static com.galviza.android.TestSupport.text;
import static com.galviza.android.TestSupport.viewResults;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galviza.android.R;
import com.galviza.android.TestSupport;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.home.DraftResultsFragment;
import app.home.DraftsFragment;
import app.home.HomeFragment;
import app.home.IncidentListFragment;
import app.home.MyIncidentsFragment;
import app.home.MyResultsFragment;
import app.home.NewsFragment;
import app.home.ReportIncidentFragment;
import app.home.ResultFragment;
import app.home.SendResultFragment;
import app.home.SubCategoryFragment;
import app.home.SupportCenterFragment;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import stubserver.StubServer;

/** Jobs 7 (home), 8 (slide-in menu), 20 (view results) and 22 (sub-menus), all inside HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The stub server, kept so tearDown can reach its store.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        seedResults();
    }

    @After
    public void tearDown() {
        // Locks the store object, the same one settle() locks to count requests. It clears the
        // results and drops the posted incident by matching its description.
        synchronized (server.store()) {
            server.store().results.clear();
            server.store().incidents.removeIf(i -> i.get("description").getAsString().equals("Ballot box snatched"));
        }
    }

    /** The pie's slices as "label value" pairs. */
    static String slices(PieChart chart) {
        // Joins the entries as "label value;" in data-set order. With no chart data the loop never
        // runs and the result is empty, which the waits treat as "not loaded yet".
        StringBuilder s = new StringBuilder();
        PieDataSet set = chart.getData() == null ? null : chart.getData().getDataSet();
        for (int i = 0; set != null && i < set.getEntryCount(); i++)
            s.append(set.getEntryForIndex(i).getLabel()).append(' ').append(set.getEntryForIndex(i).getValue()).append(';');
        return s.toString();
    }

    /** Lets the screen's requests come back before it is left (the server has seen no new request for 300 ms). */
    private static void settle() {
        Object store = TestSupport.server().store();
        // last[0] holds the request count last seen and starts at -1, so the first poll always
        // counts as a change. last[1] holds the time of that change in nanoseconds.
        long[] last = {-1, System.nanoTime()};
        TestSupport.waitFor(() -> {
            long n;
            synchronized (store) {
                n = TestSupport.server().store().requests.size();
            }
            if (n != last[0]) {
                last[0] = n;
                last[1] = System.nanoTime();
            }
            // Returns true once 300 ms (300,000,000 ns) pass with no change in the count. If
            // requests keep coming, waitFor stops after 5 s.
            return System.nanoTime() - last[1] > 300_000_000L;
        }, 5_000);
    }

    @Test
    public void homeShowsRecentIncidentsThenOnePiePerResult() throws Exception {
        // Logs in as the observer to get an access token, then posts one incident so the
        // recent-incidents grid has a known first row.
        post("incidents", "Bearer " + new JSONObject(post("login", null, new FormBody.Builder().add("grant_type", "password")
                .add("username", "observer@example.com").add("password", "observer123").build())).getString("accessToken"),
                RequestBody.create(MediaType.get("application/json"), "{\"incident_type\":\"it01\",\"sub_categorie_id\":\"it0101\","
                        + "\"description\":\"Ballot box snatched\",\"state\":\"Lagos\",\"lga\":\"Ikeja\",\"isAnonymous\":\"0\"}"));
        HomeActivity home = home();
        RecyclerView grid = home.findViewById(R.id.act_home_rv);
        ViewPager pager = home.findViewById(R.id.act_item_detail_vp);
        // Waits until the grid has rows and the pager holds both result pages.
        TestSupport.waitFor(() -> grid.getChildCount() > 0 && pager.getChildCount() == 2, 10_000);
        View row = grid.getChildAt(0);
        assertEquals("Ballot box snatched", text(row, R.id.rowitem_incident_tv_desc));
        assertEquals("Ikeja, Lagos", text(row, R.id.rowitem_incident_tv_address));
        assertEquals("Chinedu Eze", text(row, R.id.rowitem_incident_tv_name));
        assertEquals(View.VISIBLE, home.findViewById(R.id.act_item_detail_rl_size).getVisibility());
        StringBuilder pages = new StringBuilder();
        View lagos = null;
        // Reads the pages from child 1 down to child 0, which puts the national page before the
        // state page in the expected text. The state page is kept for the click below.
        for (int i = 1; i >= 0; i--) {
            View page = pager.getChildAt(i);
            pages.append(text(page, R.id.rowitem_result_tv_title)).append(": ").append(slices(page.findViewById(R.id.rowitem_result_pc)))
                    .append(((PieChart) page.findViewById(R.id.rowitem_result_pc)).getCenterText()).append('\n');
            if (text(page, R.id.rowitem_result_tv_title).equals("Lagos")) lagos = page;
        }
        // The slices add up to 100. For example, with 900 valid votes, APC 390, PDP 440 and LP 70
        // give 43.33, 48.89 and 7.78 percent. On the state page, every party other than APC is
        // grouped into one OTHERS slice.
        assertEquals("Presidential Election: APC 43.33;PDP 48.89;LP 7.78;12.5% Result Collated\n"
                + "Lagos: APC 94.44;OTHERS 5.56;25% Result Collated\n", pages.toString());
        // Only checks that a typeface is set on the menu description, not which one.
        assertTrue(((TextView) home.findViewById(R.id.frag_new_home_tv_menu_desc)).getTypeface() != null);

        // a governorship page leads to the results of its state
        lagos.findViewById(R.id.rowitem_result_tv_detail).performClick();
        assertEquals(ResultFragment.class, current(home).getClass());
        View result = current(home).getView();
        TestSupport.waitFor(() -> slices(result.findViewById(R.id.frag_view_result_chart)).length() > 0, 10_000);
        assertEquals("Governorship Election Lagos APC 94.44;OTHERS 5.56;", text(result, R.id.toolbar_four_tv_title) + " "
                + text(result, R.id.frag_view_result_tv_add) + " " + slices(result.findViewById(R.id.frag_view_result_chart)));
    }

    @Test
    public void homeButtonsLeadToIncidentsReportingAndSendingResults() {
        HomeActivity home = home();
        home.findViewById(R.id.frag_new_home_ll_view_all).performClick();
        assertEquals(IncidentListFragment.class, current(home).getClass());
        home.getSupportFragmentManager().popBackStack();
        assertEquals(HomeFragment.class, current(home).getClass());
        home.findViewById(R.id.fab).performClick();
        // The fab reveals the panel that holds the report and send shortcuts, so it must be
        // visible before they can be clicked.
        assertEquals(View.VISIBLE, home.findViewById(R.id.frag_new_home_rl_magic).getVisibility());
        home.findViewById(R.id.frag_new_home_ll_repo_inci).performClick();
        assertEquals(ReportIncidentFragment.class, current(home).getClass());
        home.getSupportFragmentManager().popBackStack();
        // After popping back from the report screen, the panel the fab opened is hidden again, so
        // the fab must be pressed once more below.
        assertEquals(View.GONE, home.findViewById(R.id.frag_new_home_rl_magic).getVisibility());
        home.findViewById(R.id.fab).performClick();
        home.findViewById(R.id.frag_new_home_ll_send_res).performClick();
        assertEquals(SendResultFragment.class, current(home).getClass());
    }

    @Test
    public void menuEntriesOpenTheirScreensAndBackClosesTheMenuFirst() {
        HomeActivity home = home();
        View nav = home.findViewById(R.id.act_homt_rl_nav_lay);
        // The toolbar menu icon shows the menu. Back then closes the menu and leaves the home
        // fragment in place.
        home.findViewById(R.id.toolbar_home_rl_nav).performClick();
        assertEquals(View.VISIBLE, nav.getVisibility());
        home.onBackPressed();
        assertEquals(View.GONE, nav.getVisibility());
        assertEquals(HomeFragment.class, current(home).getClass());

        // These entries start separate activities. Each launch is read from the shadow's
        // started-activity queue, and the menu must be hidden afterwards.
        int[] starts = {R.id.layout_nav_rl_info, R.id.layout_nav_ll_res_cen, R.id.layout_nav_ll_survey, R.id.layout_nav_ll_con_cen,
                R.id.layout_nav_ll_obs_tag, R.id.layout_nav_ll_settings};
        Class<?>[] activities = {SponsorActivity.class, ResourceCenterActivity.class, SurveyListActivity.class,
                ContactCenterActivity.class, VolunteerTagActivity.class, SettingActivity.class};
        for (int i = 0; i < starts.length; i++) {
            // toggleNav reopens the menu before each entry, because every click closes it.
            home.toggleNav();
            home.findViewById(starts[i]).performClick();
            assertEquals(activities[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertEquals(View.GONE, nav.getVisibility());
        }
        // These entries swap fragments inside the activity. The results and incidents entries both
        // open the sub-category fragment and are told apart by their toolbar titles, which join to
        // "ResultIncident".
        int[] entries = {R.id.layout_nav_ll_results, R.id.layout_nav_ll_news, R.id.layout_nav_ll_incdidents, R.id.layout_nav_ll_sup_cen,
                R.id.layout_nav_ll_home};
        Class<?>[] fragments = {SubCategoryFragment.class, NewsFragment.class, SubCategoryFragment.class, SupportCenterFragment.class,
                HomeFragment.class};
        String titles = "";
        for (int i = 0; i < entries.length; i++) {
            home.toggleNav();
            home.findViewById(entries[i]).performClick();
            assertEquals(fragments[i], current(home).getClass());
            assertEquals(View.GONE, nav.getVisibility());
            if (fragments[i] == SubCategoryFragment.class) titles += text(current(home).getView(), R.id.toolbar_back_tv_title);
        }
        assertEquals("ResultIncident", titles);
        // Each of the five fragment entries, the home entry included, added one back-stack entry.
        // So five Back presses return to home, and the sixth offers to close the app.
        assertEquals(5, home.getSupportFragmentManager().getBackStackEntryCount());
        for (int i = 0; i < 5; i++) home.onBackPressed();
        assertEquals(HomeFragment.class, current(home).getClass());
        home.onBackPressed();
        assertEquals("Are you sure you want to close the app?", dialogMessage());
    }

    @Test
    public void aRecreatedHomeKeepsTheScreenItShowed() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().toggleNav();
        controller.get().findViewById(R.id.layout_nav_ll_news).performClick();
        assertEquals(NewsFragment.class, current(controller.get()).getClass());
        // Waits for the news screen's requests to finish before recreating, and again at the end
        // so none run on into the next test.
        settle();
        HomeActivity again = controller.recreate().get();
        assertEquals(NewsFragment.class, current(again).getClass());
        // After recreation, the news fragment and its single back-stack entry are restored rather
        // than the screen starting from home.
        assertEquals(1, again.getSupportFragmentManager().getBackStackEntryCount());
        settle();
    }

    @Test
    public void subMenusOpenEachOfTheirScreens() {
        HomeActivity home = home();
        // Results items map to the four result screens and incidents items to the four incident
        // screens, in the same order in items and screens.
        int[] menus = {R.id.layout_nav_ll_results, R.id.layout_nav_ll_incdidents};
        int[][] items = {{R.id.frag_sub_cat_ll_view_res, R.id.frag_sub_cat_ll_my_results, R.id.frag_sub_cat_ll_send_res,
                R.id.frag_sub_cat_ll_my_drafts_res}, {R.id.frag_sub_cat_ll_view_inci, R.id.frag_sub_cat_ll_my_incidents,
                R.id.frag_sub_cat_ll_repo_inci, R.id.frag_sub_cat_ll_my_drafts_inc}};
        Class<?>[][] screens = {{ResultFragment.class, MyResultsFragment.class, SendResultFragment.class, DraftResultsFragment.class},
                {IncidentListFragment.class, MyIncidentsFragment.class, ReportIncidentFragment.class, DraftsFragment.class}};
        for (int m = 0; m < 2; m++) {
            home.toggleNav();
            home.findViewById(menus[m]).performClick();
            View sub = current(home).getView();
            // Each sub-menu hides the other's section: the results menu hides the incident items,
            // and the incidents menu hides the result items.
            assertEquals(View.GONE, sub.findViewById(m == 0 ? R.id.frag_sub_cat_ll_incident : R.id.frag_sub_cat_ll_results).getVisibility());
            for (int i = 0; i < 4; i++) {
                sub.findViewById(items[m][i]).performClick();
                assertEquals(screens[m][i], current(home).getClass());
                // Lets the opened screen's requests complete before popping back to the sub-menu.
                settle();
                home.getSupportFragmentManager().popBackStack();
                assertEquals(SubCategoryFragment.class, current(home).getClass());
            }
            // The toolbar back control leaves the sub-menu for home, ready for the next menu.
            sub.findViewById(R.id.toolbar_back_rl_back).performClick();
            assertEquals(HomeFragment.class, current(home).getClass());
        }
    }

    @Test
    public void viewResultsShowsSummedSharesAndTotalsThenAStatesGroupOfParties() {
        HomeActivity home = home();
        ResultFragment fragment = viewResults(home);
        View v = fragment.getView();
        PieChart chart = v.findViewById(R.id.frag_view_result_chart);
        TestSupport.waitFor(() -> slices(chart).length() > 0, 10_000);
        // The centre text and totals come after the slices. Counts are shown with a thousands
        // separator, as in 6,300 registered voters against 910 accredited and 900 valid votes.
        assertEquals("APC 43.33;PDP 48.89;LP 7.78;12.5% Result Collated 6,300 910 900", slices(chart) + chart.getCenterText() + " "
                + text(v, R.id.frag_view_result_tv_reg_voters) + " " + text(v, R.id.frag_view_result_tv_acc_voters) + " "
                + text(v, R.id.frag_view_result_tv_val_votes));
        // Selecting the first slice toasts that party's vote total: 43.33 percent of 900 valid
        // votes is 390.
        fragment.onValueSelected(chart.getData().getDataSet().getEntryForIndex(0), null);
        assertEquals("Total votes on All Progressives Congress = 390", ShadowToast.getTextOfLatestToast());

        // governorship: the filter screen asks for a state, Lagos is chosen
        ((Spinner) v.findViewById(R.id.toolbar_four_spn)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent toFilter = shadowOf(home).getNextStartedActivity();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, toFilter).setup().get();
        // The state row starts a picker whose result is faked with the state's id and name. Apply
        // then hands the filter's result intent back to home as the answer to the original
        // request.
        filter.findViewById(R.id.layout_add_ll_state).performClick();
        shadowOf(filter).receiveResult(shadowOf(filter).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("id", "st01").putExtra("name", "Lagos"));
        filter.findViewById(R.id.layout_filter_bt_apply).performClick();
        shadowOf(home).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // The chart counts as reloaded once its first slice shows the state's figure.
        TestSupport.waitFor(() -> slices(chart).startsWith("APC 94.44"), 10_000);
        assertEquals("Lagos APC 94.44;OTHERS 5.56;25% Result Collated", text(v, R.id.frag_view_result_tv_add) + " " + slices(chart)
                + chart.getCenterText());

        // Selecting the grouped OTHERS slice opens a party breakdown activity for that group.
        fragment.onValueSelected(chart.getData().getDataSet().getEntryForIndex(1), null);
        ResultActivity parties = Robolectric.buildActivity(ResultActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = parties.findViewById(R.id.act_res_rv);
        // The list is measured and laid out by hand before its children are read. The 1000 by 2000
        // box is large enough for every row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        String rows = text(parties, R.id.act_res_tv_mess);
        for (int i = 0; i < list.getChildCount(); i++)
            rows += ";" + text(list.getChildAt(i), R.id.rt_party_data_tv_short_name) + " " + text(list.getChildAt(i), R.id.rt_party_data_tv_result);
        // The header gives the group total: 50 votes, or 5.56 percent of 900. Then come the
        // parties in it, LP 20 (2.22%) and PDP 30 (3.33%), whose 20 plus 30 make the 50.
        assertEquals("50 (5.56%);LP 20 (2.22%);PDP 30 (3.33%)", rows);
    }

    @Test
    public void viewResultsWithoutResultsShowsNoDataAndOfflineAsksForNetwork() {
        // Calling tearDown first empties the seeded results, so the screen has nothing to show.
        tearDown();
        HomeActivity home = home();
        View v = viewResults(home).getView();
        TestSupport.waitFor(() -> v.findViewById(R.id.frag_view_result_tv_no_data).getVisibility() == View.VISIBLE, 10_000);
        assertEquals(View.GONE, v.findViewById(R.id.frag_view_result_ll).getVisibility());

        // With the network off, a second home activity shows the no-connection dialog and leaves
        // the chart without data.
        offline();
        View off = viewResults(home()).getView();
        assertTrue(dialogMessage().startsWith("A network connection is required"));
        assertEquals(null, ((PieChart) off.findViewById(R.id.frag_view_result_chart)).getData());
    }

    @Test
    public void resultScreenWithAStateNameButNoStateIdShowsGovernorshipResults() {
        HomeActivity home = home();
        // Builds the results screen with only a state name argument and shows it directly, to
        // check that a name alone selects that state's governorship election.
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putString("stateName", "Lagos");
        fragment.setArguments(args);
        home.showFragment(fragment);
        View v = current(home).getView();
        TestSupport.waitFor(() -> slices(v.findViewById(R.id.frag_view_result_chart)).length() > 0, 10_000);
        assertEquals("Governorship Election Lagos", text(v, R.id.toolbar_four_tv_title) + " " + text(v, R.id.frag_view_result_tv_add));
    }
}
