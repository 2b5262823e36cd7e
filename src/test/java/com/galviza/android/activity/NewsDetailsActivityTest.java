/*
 * Checks that the news detail screen shows the title, description, incident type name, and
 * formatted date and time of a news item passed in its intent. The item is parsed from JSON with
 * Gson and put in the intent as an extra.
 */
package com.galviza.android.activity;

import static com.galviza.android.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.galviza.android.R;
import com.galviza.android.TestSupport;
import com.galviza.android.model.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import com.google.gson.Gson;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailsActivityTest {

    @Test
    public void showsTheNewsPassedToIt() {
        TestSupport.installApp();
        // The default zone is UTC only while the activity is set up, so the UTC timestamp is
        // formatted as 09:15 AM on any machine. The finally block restores the old zone even if
        // setup throws.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        News news = new Gson().fromJson("{\"title\": \"Polls open across Lagos\", \"description\": \"Voting started on time.\","
                + " \"createdAt\": \"2023-02-25T09:15:00.000Z\", \"incident_type\": {\"_id\": \"it02\", \"name\": \"Logistics\"}}", News.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class).putExtra("news", news);
        NewsDetailsActivity activity;
        try {
            activity = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
        } finally {
            TimeZone.setDefault(zone);
        }
        // The views were filled during setup, so checking them after the zone is restored still
        // sees the UTC values.
        assertEquals("Polls open across Lagos", text(activity, R.id.act_news_details_tv_title));
        assertEquals("Voting started on time.", text(activity, R.id.act_news_details_tv_desc));
        assertEquals("Logistics", text(activity, R.id.act_news_details_tv_inc_type));
        assertEquals("Feb 25, 2023", text(activity, R.id.act_news_details_tv_date));
        assertEquals("09:15 AM", text(activity, R.id.act_news_details_tv_time));
    }
}
