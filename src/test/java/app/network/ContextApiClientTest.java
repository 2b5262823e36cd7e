/*
 * Checks the Retrofit client from ContextApiClient. Signing in through the real login screen with
 * token.ttl.seconds set to 0 leaves an access token in SessionPrefs that has already expired. A
 * call made with that token must still return 200 with the terms body. Afterwards the session must
 * hold a different bearer token, and the stored role must still be 3.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.galviza.android.R;
import com.galviza.android.TestSupport;
import com.galviza.android.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.election.SessionPrefs;
import okhttp3.ResponseBody;
import retrofit2.Response;

/** Job 35, the client the background services use: an expired token is refreshed silently and the call retried. */
@RunWith(RobolectricTestRunner.class)
public class ContextApiClientTest {
    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
    }

    @Test
    public void expiredTokenIsRefreshedSilently() throws Exception {
        // The property is set only around the sign-in and is cleared in finally, so the refreshed
        // token, and any tokens issued to later tests, get the normal lifetime.
        System.setProperty("token.ttl.seconds", "0");
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.act_login_et_email)).setText("super@example.com");
            ((EditText) login.findViewById(R.id.act_login_et_password)).setText("super123");
            login.findViewById(R.id.act_login_tv_sign_in).performClick();
            // A started activity means sign-in has finished and the session, including the expired
            // token, has been saved.
            TestSupport.nextStartedActivity(10_000);
        } finally {
            System.clearProperty("token.ttl.seconds");
        }
        Context context = RuntimeEnvironment.getApplication();
        SessionPrefs session = SessionPrefs.getInstance(context);
        String expired = session.getBearerToken();
        Response<ResponseBody> r = ContextApiClient.getApi(context).create(ApiService.class).getTermsAndConditions(expired).execute();
        assertEquals(200, r.code());
        assertTrue(r.body().string().contains("description"));
        // A changed bearer token shows the refresh was written back to the session.
        assertNotEquals(expired, session.getBearerToken());
        assertEquals(3, session.getRole());
    }
}
