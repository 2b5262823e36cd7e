/*
 * Starts WalkthroughActivity under Robolectric and checks its five-page pager. The title and
 * description must follow the current page. The sign-in and sign-up buttons must start
 * LoginActivity and SignUpActivity in turn.
 */
package com.galviza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galviza.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalkthroughActivityTest {
    @Test
    public void pagesChangeTitlesAndButtonsOpenSignInAndSignUp() {
        WalkthroughActivity activity = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.act_walkthrough_vp);
        TextView title = activity.findViewById(R.id.act_walkthrough_tv_title);
        // The adapter has five pages, so 4 is the last valid index for setCurrentItem below.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Election Monitoring", title.getText().toString());
        // Changing the page in code must update the title and description shown, with no swipe
        // involved.
        pager.setCurrentItem(4);
        assertEquals("Use fast and better methods", title.getText().toString());
        assertEquals("Fast and better methods of collating election results.",
                ((TextView) activity.findViewById(R.id.act_walkthrough_tv_desc)).getText().toString());

        activity.findViewById(R.id.act_walkthrough_bt_sign_in).performClick();
        // getNextStartedActivity removes the intent it returns, so the check after the sign-up
        // click sees only that click's intent.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.act_walkthrough_bt_sign_up).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
