/*
 * Checks that pressing Back on the home screen asks whether to close the app. The negative button
 * leaves the activity running and the positive one finishes it. The home activity is built from
 * the intent that signing in starts, so a real session exists.
 */
package com.galviza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.galviza.android.R;
import com.galviza.android.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 37: Back on Home with nothing pushed offers to close the app. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityExitTest {
    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
    }

    /**
     * Each press must raise a new confirmation. The helper asserts its message and returns the
     * dialog so the caller can press one of its buttons.
     */
    private static Dialog pressBack(HomeActivity home) {
        home.onBackPressed();
        assertEquals("Are you sure you want to close the app?", TestSupport.dialogMessage());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void backOffersExitAndYesClosesApp() {
        TestSupport.signIn("agent@example.com", "agent123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, TestSupport.nextStartedActivity(10_000)).setup().get();

        // button2 is the dialog's negative button; button1, used below, is its positive button.
        pressBack(home).findViewById(android.R.id.button2).performClick();
        TestSupport.waitFor(() -> true, 0);
        assertFalse(home.isFinishing());
        pressBack(home).findViewById(android.R.id.button1).performClick();
        TestSupport.waitFor(home::isFinishing, 1_000);
        assertTrue(home.isFinishing());
    }
}
