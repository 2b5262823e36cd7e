/*
 * Tests the settings screen's logout and delete-account actions against the stub server. Both go
 * through a confirmation dialog, and each must then clear the session and open login with the task
 * cleared. Deleting the account also marks the user hidden in the server's store, after which
 * signing in with the same credentials reports the user as not found. The delete test first
 * creates a new user through the server's signup endpoint, and it attempts deletion offline first
 * to see the no-internet dialog.
 */
package com.galviza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.galviza.android.R;
import com.galviza.android.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.election.SessionPrefs;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Kept so the tests can post to signup and read users from the store.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
    }

    /** Clicks Yes (positive button) on the latest dialog after checking its message. */
    private static void confirm(String message) {
        assertEquals(message, TestSupport.dialogMessage());
        // button1 is the platform id of a dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        TestSupport.waitFor(() -> true, 0);
    }

    private static void assertLoginOpenedWithClearedTask() {
        Intent next = TestSupport.nextStartedActivity(10_000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the existing task when login starts, so the screens
        // behind it are removed.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(SessionPrefs.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void logoutAfterConfirmationClearsSessionAndOpensLogin() {
        SessionPrefs.getInstance(RuntimeEnvironment.getApplication())
                .saveLogin("usr-agent-0001", "Ada", "Obi", "Observer01", 2, "agent@example.com", "8012345678", "t", "r");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Settings", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        activity.findViewById(R.id.logout_button).performClick();
        confirm("Are you sure you want to logout?");
        assertLoginOpenedWithClearedTask();
        // After logout, the stored bearer token reads as the empty string.
        assertEquals("", SessionPrefs.getInstance(activity).getBearerToken());
    }

    @Test
    public void deleteAccountHidesUserSoLoginThenFails() throws IOException {
        // A new user is created by posting a form-encoded body to signup, and a 200 response means
        // signup succeeded.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "signup").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("first_name=Del&last_name=Me&anonymous=DelMe&email=delme@example.com&mobile_number=1&password=pw1234"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        TestSupport.signIn("delme@example.com", "pw1234");
        // Waiting for the activity started after sign-in means the session, and so the id read
        // below, has been saved.
        TestSupport.nextStartedActivity(10_000);
        String id = SessionPrefs.getInstance(RuntimeEnvironment.getApplication()).getId();

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after going offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        TestSupport.offline();
        activity.findViewById(R.id.delete_account_button).performClick();
        confirm("Are you sure you want to Delete Account?");
        assertEquals("No Internet Connection", TestSupport.dialogTitle());

        // Putting the saved network info back brings the device online again for the second
        // attempt.
        shadowOf(cm).setActiveNetworkInfo(online);
        activity.findViewById(R.id.delete_account_button).performClick();
        confirm("Are you sure you want to Delete Account?");
        assertLoginOpenedWithClearedTask();
        synchronized (server.store()) {
            // Deletion marks the stored user hidden rather than removing it, so the entry can
            // still be read from the users map under its id.
            assertTrue(server.store().users.get(id).get("hidden").getAsBoolean());
        }

        TestSupport.signIn("delme@example.com", "pw1234");
        TestSupport.waitFor(() -> TestSupport.dialogMessage() != null, 10_000);
        // Signing in as the hidden user ends in a dialog reporting that the user is not found.
        assertEquals("User not found", TestSupport.dialogMessage());
    }
}
