/*
 * Exercises the password-reset screen against the stub server. Local input checks answer with
 * toasts, and a known email swaps the screen to its confirmation state and adds a mail to the
 * server's outbox. An unknown email and a request made offline are also covered. setUp builds a
 * fresh activity after statics are reset and the app is installed.
 */
package com.galviza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galviza.android.R;
import com.galviza.android.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {
    /**
     * Kept so the tests can read the server's store, such as its outbox.
     */
    private StubServer server;
    private ResetPasswordActivity activity;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
    }

    /**
     * Types the address and presses send. The work started by the click may finish later, so
     * callers wait for its visible effect.
     */
    private void send(String email) {
        ((EditText) activity.findViewById(R.id.act_reset_pass_et_email)).setText(email);
        activity.findViewById(R.id.act_reset_pass_bt_send).performClick();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.act_reset_pass_tv_title)).getText().toString();
    }

    @Test
    public void knownEmailGetsResetMailAndCheckYourEmail() {
        // The trailing space is deliberate: the outbox check expects the address without it, so
        // the input must be trimmed before it is sent.
        send("super@example.com ");
        // The reset call completes outside the test's own steps, so the title is polled for up to
        // 10 seconds before the asserts run.
        TestSupport.waitFor(() -> "Check Your Email".equals(title()), 10_000);
        assertEquals("Check Your Email", title());
        assertEquals("We just sent you email with instructions to reset your password",
                ((TextView) activity.findViewById(R.id.act_reset_pass_tv_msg)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.act_reset_pass_bt_send).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.act_reset_pass_bt_sign_in).getVisibility());
        synchronized (server.store()) {
            // The newest outbox entry, at the last index, is read under the store's lock, and its
            // "to" field must hold the trimmed address.
            assertEquals("super@example.com", server.store().outbox.get(server.store().outbox.size() - 1).get("to").getAsString());
        }
    }

    @Test
    public void checksEmailThenTellsUnknownEmailAndOffline() {
        // Empty and malformed addresses are rejected locally with a toast, before any request is
        // made.
        send("");
        assertEquals("Enter Email Address", ShadowToast.getTextOfLatestToast());
        send("someone@");
        assertEquals("Enter Valid Email Address", ShadowToast.getTextOfLatestToast());
        send("nobody@example.com");
        TestSupport.waitFor(() -> "Invalid Credentials".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertEquals("Invalid Credentials", ShadowToast.getTextOfLatestToast());
        // After a failed lookup the send button stays shown, so the user can try again.
        assertTrue(activity.findViewById(R.id.act_reset_pass_bt_send).isShown());

        // With no network, a no-internet dialog appears instead of the request going out.
        TestSupport.offline();
        send("agent@example.com");
        assertEquals("No Internet Connection", TestSupport.dialogTitle());
    }
}
