/*
 * Robolectric tests of the terms screen, which loads its text from the stub server under the saved
 * login. One test logs in normally. One forces the issued tokens to expire and expects a refresh
 * through POST /login, saved new tokens and a retried request. One saves unusable tokens and
 * expects the session-expired dialog, whose button logs out and opens login.
 */
package com.galviza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

import app.election.SessionPrefs;
import stubserver.StubServer;

/** Job 6b (TermsOfServiceActivity, reached by nothing, so started directly) and job 35 (token refresh on 401). */
@RunWith(RobolectricTestRunner.class)
public class TermsOfServiceActivityTest {
    /**
     * The text that the server's terms are expected to begin with.
     */
    private static final String TERMS = "By using this app you agree to report only what you have seen";
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
    }

    /** Logs in through the login screen, as the app does, and returns the session it saved. */
    private static SessionPrefs logIn(String email, String password) {
        LoginActivity login = TestSupport.signIn(email, password);
        // Waits up to 10 000 ms for the login screen to start its next activity, so the session is
        // saved before it is returned.
        TestSupport.nextStartedActivity(10_000);
        return SessionPrefs.getInstance(login);
    }

    private static String termsShown(TermsOfServiceActivity activity) {
        TextView text = activity.findViewById(R.id.act_terms_tv);
        // Waits for the text view to fill, because the terms arrive asynchronously.
        TestSupport.waitFor(() -> text.getText().length() > 0, 10_000);
        return text.getText().toString();
    }

    @Test
    public void showsTermsFromServer() {
        logIn("observer@example.com", "observer123");
        TermsOfServiceActivity activity = Robolectric.buildActivity(TermsOfServiceActivity.class).setup().get();
        assertEquals("Terms of Service", ((TextView) activity.findViewById(R.id.toolbar_back_tv_title)).getText().toString());
        assertTrue(termsShown(activity).startsWith(TERMS));
    }

    @Test
    public void expiredTokenIsRefreshedSavedAndRequestRetried() {
        // Set only around the login so the tokens issued there get a zero lifetime. The finally
        // block clears it even if login fails, so later tests get normal tokens.
        System.setProperty("token.ttl.seconds", "0");
        SessionPrefs session;
        try {
            session = logIn("observer@example.com", "observer123");
        } finally {
            System.clearProperty("token.ttl.seconds");
        }
        // Both tokens are kept so the test can show that each one was replaced.
        String expired = session.getBearerToken(), refresh = session.getRefreshToken();
        TermsOfServiceActivity activity = Robolectric.buildActivity(TermsOfServiceActivity.class).setup().get();
        assertTrue(termsShown(activity).startsWith(TERMS));
        assertNotEquals(expired, session.getBearerToken());
        assertNotEquals(refresh, session.getRefreshToken());
        synchronized (server.store()) {
            java.util.List<String> r = server.store().requests;
            // The last three requests must show the first terms request, the refresh through
            // login, and the retried terms request, in that order.
            assertEquals("[GET /terms-condition, POST /login, GET /terms-condition]", r.subList(r.size() - 3, r.size()).toString());
        }
    }

    @Test
    public void rejectedRefreshShowsSessionExpiredAndLoginAgainLogsOut() {
        SessionPrefs session = SessionPrefs.getInstance(RuntimeEnvironment.getApplication());
        // Both tokens are "stale" strings that were never issued, so both the request and its
        // refresh are expected to be refused.
        session.saveLogin("usr-observer-0003", "Chinedu", "Eze", "Observer03", 1, "observer@example.com", "8034567890", "stale", "stale");
        TermsOfServiceActivity activity = Robolectric.buildActivity(TermsOfServiceActivity.class).setup().get();
        TestSupport.waitFor(() -> TestSupport.dialogMessage() != null, 10_000);
        assertEquals("Your session has expired!", TestSupport.dialogMessage());
        // android.R.id.button1 is the AlertDialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Intent next = TestSupport.nextStartedActivity(1_000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(session.isLoggedIn());
        // The terms text must stay empty after the refusal.
        assertEquals("", ((TextView) activity.findViewById(R.id.act_terms_tv)).getText().toString());
    }
}
