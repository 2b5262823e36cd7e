/*
 * Robolectric tests of where the splash screen routes. A new user is expected to have reference
 * data fetched from the stub server into the session prefs and the election database, then to be
 * sent to the walkthrough. A saved login goes to home instead. A splash destroyed early starts
 * nothing.
 */
package com.galviza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.galviza.android.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.election.ElectionDbHelper;
import app.election.SessionPrefs;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
    }

    @Test
    public void newUserGetsCheckpointStoredThenWalkthrough() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SessionPrefs session = SessionPrefs.getInstance(activity);
        // The party list arrives asynchronously, so the test polls for it for up to 10 000 ms
        // before asserting.
        TestSupport.waitFor(() -> session.getParty().contains("APC"), 10_000);
        assertTrue(session.getParty().contains("APC"));
        assertTrue(session.getGovernorshipState().contains("Kano"));
        // Entries for the two state ids together must number four. Each helper instance reads the
        // same database.
        assertEquals(4, new ElectionDbHelper(activity).getLgas("st01").size() + new ElectionDbHelper(activity).getLgas("st02").size());
        Intent next = TestSupport.nextStartedActivity(5_000);
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInUserGoesHome() {
        // The login is saved before the splash is built, so the splash sees a logged-in session
        // from its first check.
        SessionPrefs.getInstance(RuntimeEnvironment.getApplication())
                .saveLogin("usr-agent-0001", "Ada", "Agent", "ada", 2, "agent@example.com", "0800", "t", "r");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = TestSupport.nextStartedActivity(5_000);
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSplashClosedWithinTheDelayRoutesNowhere() {
        // The splash goes through its whole teardown at once. The check below then waits 4 000 ms
        // to make sure no delayed route fires afterward.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        assertNull(TestSupport.nextStartedActivity(4_000));
    }
}
