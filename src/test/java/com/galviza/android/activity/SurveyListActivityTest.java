/*
 * Robolectric tests walk through the survey flow as the observer user. The list opens a start
 * dialog, and SurveyActivity then pages through the questions in a ViewPager. Submitting records
 * the answers in the stub server, and the list is expected to reload afterward with the completed
 * survey moved down and its start button hidden. A second, concurrent submission of the same
 * survey is refused. Offline, the list attaches no adapter. The helpers force layout so that
 * RecyclerView rows exist to be read and clicked.
 */
package com.galviza.android.activity;

import static com.galviza.android.TestSupport.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galviza.android.R;
import com.galviza.android.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyListActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        // Removes this user's earlier submissions from the store, so every survey starts out
        // unanswered.
        synchronized (server.store()) {
            server.store().surveySubmissions.removeIf(s -> s.get("user").getAsString().equals("usr-observer-0003"));
        }
        TestSupport.login("observer@example.com", "observer123");
    }

    /**
     * MeasureSpec 0 means unspecified. Laying out at 480×800 makes the RecyclerView bind its rows,
     * so findViewHolderForAdapterPosition returns holders instead of null.
     */
    private static RecyclerView list(SurveyListActivity a) {
        RecyclerView rv = a.findViewById(R.id.act_survey_list_rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    /**
     * Returns "-" for any row view that is not visible, so a hidden start button reads as "-".
     */
    private static String row(RecyclerView rv, int i, int id) {
        View v = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "-";
    }

    /**
     * Takes the pager child at the current item index as the current page and lays out its option
     * list. A negative option only lays the page out and clicks nothing.
     */
    private static ViewPager answer(SurveyActivity a, int option) {
        ViewPager pager = a.findViewById(R.id.pager);
        View page = pager.getChildAt(pager.getCurrentItem());
        RecyclerView options = page.findViewById(R.id.frag_ques_rv_options);
        options.measure(0, 0);
        options.layout(0, 0, 480, 800);
        if (option >= 0) options.findViewHolderForAdapterPosition(option).itemView.performClick();
        return pager;
    }

    @Test
    public void surveyAnsweredPageByPageThenListedAsCompleted() {
        // The controller is kept so the list can be paused and resumed after the survey finishes.
        ActivityController<SurveyListActivity> controller = Robolectric.buildActivity(SurveyListActivity.class).setup();
        SurveyListActivity list = controller.get();
        TestSupport.waitFor(() -> list(list).getAdapter() != null, 10_000);
        RecyclerView rv = list(list);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Polling unit setup", row(rv, 0, R.id.rt_survey_tv_name));
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rt_survey_tv_start).performClick();
        Dialog start = ShadowDialog.getLatestDialog();
        assertEquals("Polling unit setup", ((TextView) start.findViewById(R.id.tv_survey_title)).getText().toString());
        start.findViewById(R.id.dialog_survey_start_tv_start).performClick();
        Intent next = TestSupport.nextStartedActivity(1_000);
        assertEquals(SurveyActivity.class.getName(), next.getComponent().getClassName());

        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, next).setup().get();
        TextView counter = survey.findViewById(R.id.act_survey_tv_ques_counter);
        // "1/2" shows that the two questions have loaded and the first one is on screen.
        TestSupport.waitFor(() -> "1/2".equals(counter.getText().toString()), 10_000);
        ViewPager pager = answer(survey, -1);
        pager.getChildAt(0).findViewById(R.id.frag_ques_tv_next).performClick();
        // Pressing next without choosing an option must show a toast and keep the pager on page 0.
        assertEquals("Please select an option", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());
        answer(survey, 1);
        pager.getChildAt(0).findViewById(R.id.frag_ques_tv_next).performClick();
        // The condition is never true, so this only lets 100 ms pass for the page change to
        // settle.
        TestSupport.waitFor(() -> false, 100);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", counter.getText().toString());
        answer(survey, 2);
        // The second question is the pager's child 1, and its submit button ends the survey.
        pager.getChildAt(1).findViewById(R.id.frag_ques_tv_submit).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_survey_comp_tv_done) != null, 10_000);
        synchronized (server.store()) {
            JsonObject s = server.store().surveySubmissions.get(server.store().surveySubmissions.size() - 1);
            assertEquals("sv01", s.get("survey").getAsString());
            // Answers are recorded in page order as question/option id pairs. The option ids are
            // those of the clicked positions 1 and 2.
            assertEquals("[{\"question\":\"sq0101\",\"options\":\"so010102\"},{\"question\":\"sq0102\",\"options\":\"so010203\"}]",
                    s.get("answers").toString());
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_survey_comp_tv_done).performClick();
        assertTrue(survey.isFinishing());

        // Pausing and resuming the list is expected to reload it. The wait ends once a new adapter
        // instance is attached.
        controller.pause().resume();
        TestSupport.waitFor(() -> list(list).getAdapter() != rv.getAdapter(), 10_000);
        RecyclerView after = list(list);
        // The unanswered survey moves to the top. The completed one drops to position 1 and shows
        // no start button.
        assertEquals("Voter turnout", row(after, 0, R.id.rt_survey_tv_name));
        assertEquals("Start", row(after, 0, R.id.rt_survey_tv_start));
        assertEquals("Polling unit setup", row(after, 1, R.id.rt_survey_tv_name));
        assertEquals("-", row(after, 1, R.id.rt_survey_tv_start));
    }

    @Test
    public void secondSubmissionIsRefusedAndOfflineListAsksForNetwork() {
        // Both screens are opened on the same survey before either one submits, so the refusal can
        // only come from the server at submit time.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class).putExtra("id", "sv02").putExtra("title", "Voter turnout");
        SurveyActivity first = Robolectric.buildActivity(SurveyActivity.class, open).setup().get();
        SurveyActivity second = Robolectric.buildActivity(SurveyActivity.class, open).setup().get();
        TextView counter = second.findViewById(R.id.act_survey_tv_ques_counter);
        // Waiting for the second screen's counter means its question has loaded before the first
        // screen submits.
        TestSupport.waitFor(() -> "1/1".equals(counter.getText().toString()), 10_000);
        answer(first, 0).getChildAt(0).findViewById(R.id.frag_ques_tv_submit).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_survey_comp_tv_done) != null, 10_000);
        answer(second, 1).getChildAt(0).findViewById(R.id.frag_ques_tv_submit).performClick();
        TestSupport.waitFor(() -> dialogMessage() != null, 10_000);
        assertEquals("You already have submitted this Survey.", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.waitFor(second::isFinishing, 1_000);
        assertTrue(second.isFinishing());

        TestSupport.offline();
        SurveyListActivity list = Robolectric.buildActivity(SurveyListActivity.class).setup().get();
        // Lets 200 ms pass so the network dialog can appear.
        TestSupport.waitFor(() -> false, 200);
        assertTrue(dialogMessage().startsWith("A network connection is required"));
        assertEquals(null, list(list).getAdapter());
        synchronized (server.store()) {
            // Exactly one stored submission proves that the refused attempt added nothing.
            assertEquals(1, server.store().surveySubmissions.stream().filter(x -> x.get("user").getAsString().equals("usr-observer-0003")).count());
        }
    }
}
