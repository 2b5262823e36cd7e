/*
 * Robolectric tests for the news screen opened from Home's navigation drawer, run against the stub
 * server with the observer account logged in. The first test waits for the latest-news list, the
 * category strip and the category grid to fill. It then filters the grid by tapping a category and
 * goes back to the first one. Last, it checks that tapping a grid card starts the details screen
 * showing that item's title, incident type and description. The second test binds a news card
 * adapter directly to one item whose image is null.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.TestSupport;
import com.galviza.android.activity.HomeActivity;
import com.galviza.android.activity.NewsDetailsActivity;
import com.galviza.android.model.News;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import app.adapter.NewsCardAdapter;
import com.google.gson.Gson;


@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    /**
     * Each test starts from a running stub server, cleared static state and a fresh install, and
     * only then logs in, so the session it creates is the one the test runs with.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        TestSupport.login("observer@example.com", "observer123");
    }

    /**
     * Child indexes count only rows that are laid out, not adapter positions, so this reads only
     * rows that are on screen.
     */
    private static String text(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Returns -1 while no adapter is attached yet, so the wait conditions below stay false instead
     * of throwing before the fragment sets its adapters.
     */
    private static int items(RecyclerView rv) {
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    @Test
    public void latestCategoriesAndGridThenDetailsOfATappedItem() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.toolbar_home_rl_nav).performClick();
        home.findViewById(R.id.layout_nav_ll_news).performClick();
        // The grid view existing only shows that the fragment's layout is inflated; its lists may
        // still be empty, which is why the next wait follows.
        TestSupport.waitFor(() -> home.findViewById(R.id.frag_news_rv_cat_news) != null, 5_000);
        RecyclerView latest = home.findViewById(R.id.frag_news_rv_latest_news);
        RecyclerView categories = home.findViewById(R.id.frag_news_rv_cat);
        RecyclerView grid = home.findViewById(R.id.frag_news_rv_cat_news);
        // The latest list and the categories are counted through their adapters, but the grid
        // through laid-out children, because the grid assertions below read child rows directly.
        TestSupport.waitFor(() -> items(latest) == 3 && items(categories) == 3 && grid.getChildCount() == 3, 10_000);
        assertEquals(3, items(latest));
        assertEquals("Collation begins in Ikeja", text(latest, 0, R.id.rowitem_latest_news_tv_title));
        assertEquals("All", text(categories, 0, R.id.rt_cat_tv_name));
        assertEquals("Security", text(categories, 2, R.id.rt_cat_tv_name));
        assertEquals(3, grid.getChildCount());

        // Category index 2 is "Security", which narrows the grid from 3 cards to 1; index 0,
        // "All", brings back all 3.
        categories.getChildAt(2).performClick();
        TestSupport.waitFor(() -> grid.getChildCount() == 1, 10_000);
        assertEquals(1, grid.getChildCount());
        assertEquals("Security agents deployed in Kano", text(grid, 0, R.id.rowitem_news_tv_title));
        categories.getChildAt(0).performClick();
        TestSupport.waitFor(() -> grid.getChildCount() == 3, 10_000);
        assertEquals(3, grid.getChildCount());

        // With "All" selected again, the card at index 1 is the security item, as the details
        // assertions below confirm.
        grid.getChildAt(1).performClick();
        Intent details = TestSupport.nextStartedActivity(2_000);
        assertEquals(NewsDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen is built from the captured intent, so it shows only what the grid
        // card put into that intent.
        NewsDetailsActivity detail = Robolectric.buildActivity(NewsDetailsActivity.class, details).setup().get();
        assertEquals("Security agents deployed in Kano",
                ((TextView) detail.findViewById(R.id.act_news_details_tv_title)).getText().toString());
        assertEquals("Violence", ((TextView) detail.findViewById(R.id.act_news_details_tv_inc_type)).getText().toString());
        assertEquals("Police units were deployed to every ward of Fagge and Nassarawa.",
                ((TextView) detail.findViewById(R.id.act_news_details_tv_desc)).getText().toString());
    }

    @Test
    public void newsCardWithoutAnImageShowsThePlaceholder() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ArrayList<News> news = new ArrayList<>(Collections.singletonList(new Gson().fromJson(
                "{\"title\":\"Polls open\",\"image\":null,\"createdAt\":\"2023-02-25T08:00:00.000Z\"}", News.class)));
        NewsCardAdapter adapter = new NewsCardAdapter(news, R.layout.rowitem_news, home);
        // A plain FrameLayout parent and view type 0 are enough to create and bind a holder
        // without any RecyclerView.
        NewsCardAdapter.NewsCardViewHolder h = adapter.createViewHolder(new FrameLayout(home), 0);
        adapter.bindViewHolder(h, 0);
        assertEquals("Polls open", TestSupport.text(h.itemView, R.id.rowitem_news_tv_title));
        // A non-null drawable shows that a null image still gets a placeholder instead of leaving
        // the image view empty.
        assertNotNull(((ImageView) h.itemView.findViewById(R.id.rowitem_news_iv)).getDrawable());
    }
}
