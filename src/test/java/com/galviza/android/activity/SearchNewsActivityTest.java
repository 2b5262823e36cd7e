/*
 * Tests news search against the stub server. Typing text fills the list with matching news, and a
 * second text typed straight after a first still ends with its own matches. A blank search key is
 * rejected with a toast, and a search the server refuses shows a no-data text that a later
 * successful search hides. Results arrive asynchronously, so each check polls the list or the text
 * for up to 10 seconds.
 */
package com.galviza.android.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.election.SessionPrefs;

@RunWith(RobolectricTestRunner.class)
public class SearchNewsActivityTest {
    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
    }

    @Test
    public void typingShowsTheMatchingNews() throws Exception {
        // The search runs as the logged-in observer.
        TestSupport.login("observer@example.com", "observer123");
        SearchNewsActivity activity = Robolectric.buildActivity(SearchNewsActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.act_search_news_rv);
        ((EditText) activity.findViewById(R.id.act_search_news_et_search)).setText("kano");
        TestSupport.waitFor(() -> rv.getChildCount() > 0, 10_000);
        // Exactly one seeded news item matches "kano".
        assertEquals(1, rv.getChildCount());
        assertEquals("Security agents deployed in Kano",
                ((TextView) rv.getChildAt(0).findViewById(R.id.rowitem_news_tv_title)).getText().toString());
    }

    @Test
    public void textTypedWhileASearchRunsIsSearchedWhenItEnds() {
        TestSupport.login("observer@example.com", "observer123");
        SearchNewsActivity activity = Robolectric.buildActivity(SearchNewsActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.act_search_news_rv);
        EditText search = activity.findViewById(R.id.act_search_news_et_search);
        // The second setText follows at once, and the list must end with the match for "kano", not
        // with the result for "zzz".
        search.setText("zzz");
        search.setText("kano");
        TestSupport.waitFor(() -> rv.getChildCount() > 0, 10_000);
        assertEquals("Security agents deployed in Kano",
                ((TextView) rv.getChildAt(0).findViewById(R.id.rowitem_news_tv_title)).getText().toString());
    }

    @Test
    public void blankSearchKeyAsksForTextAndARejectedTokenShowsNoDataUntilNewsIsFound() {
        // A session is stored by hand with the bearer token string "expired", so the server is
        // expected to refuse searches made with it.
        SessionPrefs.getInstance(RuntimeEnvironment.getApplication()).saveLogin("usr-observer-0003", "Obi", "Observer", "obi", 1,
                "observer@example.com", "0800", "expired", "r");
        SearchNewsActivity activity = Robolectric.buildActivity(SearchNewsActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.act_search_news_et_search);
        // A key made only of a space counts as blank, so the search action shows a toast instead
        // of querying.
        search.setText(" ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please enter text to search.", ShadowToast.getTextOfLatestToast());

        search.setText("polls");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View noData = activity.findViewById(R.id.act_search_news_tv_no_data_found);
        TestSupport.waitFor(() -> noData.getVisibility() == View.VISIBLE, 10_000);
        assertEquals(View.VISIBLE, noData.getVisibility());
        RecyclerView rv = activity.findViewById(R.id.act_search_news_rv);
        // The refused search leaves the list empty and shows the no-data text.
        assertEquals(0, rv.getChildCount());

        // A later search that finds news hides the text again.
        TestSupport.login("observer@example.com", "observer123");
        // Logging in again replaces the stored token, so this search succeeds.
        search.setText("kano");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> rv.getChildCount() > 0, 10_000);
        assertEquals(View.GONE, noData.getVisibility());
    }
}
