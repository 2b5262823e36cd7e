/*
 * Checks the result screen, which is built entirely from intent extras: a JSON array of parties, a
 * total vote count and a percentage. The first test reads the header and the rows and expects the
 * parties ordered by short name, each showing its votes and percent. The second test makes sure
 * that a later screen given an empty array leaves the first screen's list intact. No server is
 * involved, so there is no setUp.
 */
package com.galviza.android.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    @Test
    public void showsTotalsAndPartiesSortedByShortName() {
        // The parties are given out of order (PDP, APC, LP) so the assertion can show the sort. In
        // the JSON, vote is a number while percent is a string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("partiesData", "[{\"short_name\": \"PDP\", \"full_name\": \"Peoples Democratic Party\", \"vote\": 300, \"percent\": \"30\"},"
                        + " {\"short_name\": \"APC\", \"full_name\": \"All Progressives Congress\", \"vote\": 500, \"percent\": \"50\"},"
                        + " {\"short_name\": \"LP\", \"full_name\": \"Labour Party\", \"vote\": 200, \"percent\": \"20\"}]")
                .putExtra("totalVotes", "1000")
                .putExtra("percent", "45.5");
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        // The header joins totalVotes and percent, so 1000 and 45.5 become "1000 (45.5%)".
        assertEquals("1000 (45.5%)", ((TextView) activity.findViewById(R.id.act_res_tv_mess)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.act_res_rv);
        // Laying the list out in a 1000 by 2000 box makes the RecyclerView create its row views,
        // so they can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shortName = list.getChildAt(i).findViewById(R.id.rt_party_data_tv_short_name);
            TextView votes = list.getChildAt(i).findViewById(R.id.rt_party_data_tv_result);
            rows.append(shortName.getText()).append(' ').append(votes.getText()).append(';');
        }
        // Sorted ascending by short name: APC, LP, PDP. Each row shows the vote count followed by
        // the percent in parentheses.
        assertEquals("APC 500 (50%);LP 200 (20%);PDP 300 (30%);", rows.toString());
    }

    @Test
    public void aSecondResultScreenLeavesTheFirstItsParties() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("totalVotes", "500").putExtra("percent", "50")
                .putExtra("partiesData", "[{\"short_name\": \"APC\", \"full_name\": \"All Progressives Congress\", \"vote\": 500, \"percent\": \"50\"}]");
        ResultActivity first = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        // The second activity reuses the intent with partiesData replaced by an empty array. Only
        // the first activity's adapter count is checked afterwards.
        Robolectric.buildActivity(ResultActivity.class, new Intent(intent).putExtra("partiesData", "[]")).setup();
        assertEquals(1, ((RecyclerView) first.findViewById(R.id.act_res_rv)).getAdapter().getItemCount());
    }
}
