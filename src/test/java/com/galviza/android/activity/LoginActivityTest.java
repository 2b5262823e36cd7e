/*
 * Tests for the login screen against the stub server. A good sign-in stores the session and opens
 * home in a new task. Missing or wrong input gives toasts or dialogs, no network gives the
 * no-connection dialog, and an out-of-date app version gets an update prompt. Each test starts
 * from a freshly built login activity.
 */
package com.galviza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.galviza.android.R;
import com.galviza.android.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.election.SessionPrefs;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Waits for a message dialog other than before and returns "title|message" (or the message when untitled). */
    private static String nextDialogText(Dialog before) {
        // The check on identity matters because the previous dialog may still be the latest one
        // while the next request is running.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before && TestSupport.dialogMessage() != null, 10_000);
        String title = TestSupport.dialogTitle();
        // An empty title gives just the message, as in the unknown-user dialog.
        return (title.isEmpty() ? "" : title + "|") + TestSupport.dialogMessage();
    }

    @Test
    public void loginSavesSessionAndOpensHome() {
        // An email with surrounding spaces and mixed case still signs in.
        TestSupport.signIn(activity, " Agent@Example.com ", "agent123");
        Intent next = TestSupport.nextStartedActivity(10_000);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Masks out every flag but these two and checks that both are set, so home replaces the
        // task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        SessionPrefs session = SessionPrefs.getInstance(activity);
        assertTrue(session.isLoggedIn());
        assertEquals("usr-agent-0001", session.getId());
        assertTrue(session.getBearerToken().startsWith("Bearer ") && session.getBearerToken().length() > 20);
        assertEquals("Lagos", session.getUserStateName());
        // The party and incident-type lists from the login reply are stored in the session as
        // well.
        assertTrue(session.getParty().contains("pty-pdp"));
        assertTrue(session.getIncidentType().contains("it02"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checksFieldsThenTellsWrongPasswordUnknownUserAndOffline() {
        TestSupport.signIn(activity, "", "");
        assertEquals("Enter Email / Username Address", ShadowToast.getTextOfLatestToast());
        TestSupport.signIn(activity, "agent@example.com", "");
        assertEquals("Enter Password", ShadowToast.getTextOfLatestToast());

        TestSupport.signIn(activity, "agent@example.com", "wrong");
        TestSupport.waitFor(() -> "Invalid Credentials".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertEquals("Invalid Credentials", ShadowToast.getTextOfLatestToast());

        // Keeps the dialog shown so far, so nextDialogText waits for the next one instead of
        // reading this one.
        Dialog loader = ShadowDialog.getLatestDialog();
        TestSupport.signIn(activity, "nobody@example.com", "whatever");
        assertEquals("User not found", nextDialogText(loader));

        TestSupport.offline();
        TestSupport.signIn(activity, "agent@example.com", "agent123");
        assertEquals("No Internet Connection|A network connection is required to access the app. Please connect to a Cellular or WiFi network.",
                nextDialogText(loader));
        // A timeout of 0 checks that none of the failed attempts started an activity.
        assertNull(TestSupport.nextStartedActivity(0));
    }

    @Test
    public void outOfDateAppGetsUpdateDialog() {
        // Sets the app.version system property before sign-in and clears it in finally, so later
        // tests never see it.
        System.setProperty("app.version", "3");
        try {
            TestSupport.signIn(activity, "agent@example.com", "agent123");
            assertEquals("Update Info|Your version of Pollwatch is out of date. Please upgrade your app in the Play Store to use this app.",
                    nextDialogText(null));
        } finally {
            System.clearProperty("app.version");
        }
        // The positive button opens the store listing for the app and finishes the login screen.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals("market://details?id=com.galviza.android", TestSupport.nextStartedActivity(1_000).getDataString());
        assertTrue(activity.isFinishing());
    }
}
