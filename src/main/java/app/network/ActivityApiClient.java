package app.network;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import app.election.DialogHelper;
import app.election.SessionPrefs;

import g7.e_2;

import h7.n_2;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import v6.a0_2;
import v6.c0_2;
import v6.d0_2;
import v6.u_2;
import v6.x_2;

/**
 * All state is static: every getApi or getRefreshApi call overwrites activity and session, so the
 * interceptors show dialogs and toasts on the most recently passed Activity.
 */
public class ActivityApiClient {
    private static Activity activity;

    private static n_2 refreshRetrofit;

    private static n_2 retrofit;
    private static SessionPrefs session;

    public static n_2 getApi(Activity currentActivity) {
        session = SessionPrefs.getInstance(currentActivity);
        activity = currentActivity;
        // The client is built only once, so the interceptor and both 90-second values are fixed by
        // the first call. Later calls only replace activity and session.
        if (retrofit == null) {
            x_2.b_2 clientBuilder = new x_2.b_2();
            clientBuilder.a(new TokenRefreshInterceptor());
            TimeUnit timeUnit = TimeUnit.SECONDS;
            x_2 build = clientBuilder.e(90, timeUnit).d(90, timeUnit).b();
            n_2.b_2 retrofitBuilder = new n_2.b_2();
            retrofitBuilder.b("https://api.election-service.example/");
            retrofitBuilder.f(build);
            retrofitBuilder.a(i7.a_2.d());
            retrofit = retrofitBuilder.d();
        }
        return retrofit;
    }

    private static n_2 getRefreshApi(Activity currentActivity) {
        session = SessionPrefs.getInstance(currentActivity);
        activity = currentActivity;
        if (refreshRetrofit == null) {
            x_2.b_2 clientBuilder = new x_2.b_2();
            // Only ProfileSyncInterceptor is attached here, so a 401 from the refresh call cannot
            // start another refresh.
            clientBuilder.a(new ProfileSyncInterceptor());
            x_2 build = clientBuilder.b();
            n_2.b_2 retrofitBuilder = new n_2.b_2();
            retrofitBuilder.b("https://api.election-service.example/");
            retrofitBuilder.f(build);
            retrofitBuilder.a(i7.a_2.d());
            refreshRetrofit = retrofitBuilder.d();
        }
        return refreshRetrofit;
    }

    private static class ProfileSyncInterceptor implements u_2 {

        @Override
        public c0_2 a(u_2.a_2 chain) throws IOException {

            c0_2 originalResponse = chain.c(chain.d());
            int code = originalResponse.i();
            e_2 source = originalResponse.a().P();
            source.z(Long.MAX_VALUE);
            // The text is read from a clone, and originalResponse itself is returned unchanged at
            // the end.
            String jsonString = source.b().clone().w(Charset.forName("UTF-8"));

            Log.e("Interce Refresh : CODE", ">>" + code);
            try {
                // A missing key or a non-numeric role or mobile_number throws JSONException, which
                // is only logged. The session is then left unchanged and the response is still
                // returned.
                if (code == 200) {

                    JSONObject jsonObjectMain = new JSONObject(jsonString);

                    JSONObject jsonObjectMember = jsonObjectMain.getJSONObject("user");
                    JSONObject jsonObjectFirstName = jsonObjectMember.getJSONObject("name");


                    String id = jsonObjectMember.get("_id").toString();
                    String firstName = jsonObjectFirstName.get("first").toString();
                    String lastName = jsonObjectFirstName.get("last").toString();
                    String anonymous = jsonObjectMember.get("anonymous").toString();
                    int role = jsonObjectMember.getInt("role");
                    String email = jsonObjectMember.get("email").toString();
                    String mobileNumber = String.valueOf(jsonObjectMember.getLong("mobile_number"));
                    String accessToken = jsonObjectMain.get("accessToken").toString();
                    String refreshToken = jsonObjectMain.get("refreshToken").toString();

                    session.saveLogin(id, firstName, lastName, anonymous, role, email, mobileNumber, accessToken, refreshToken);


                } else if (code == 401 || code == 400) {

                    // Refresh was rejected: the session is no longer valid
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.showSessionExpiredDialog(activity, session);
                        }
                    });


                } else {
                    // Any other status shows a generic toast. runOnUiThread moves the UI work onto
                    // the main thread whichever thread runs the interceptor.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Server Error", Toast.LENGTH_SHORT).show();
                        }
                    });

                }


            } catch (JSONException e) {
                Log.e("Refresh JsonException", e.getMessage());
                e.printStackTrace();
            }
            return originalResponse;
        }
    }


    private static class TokenRefreshInterceptor implements u_2 {

        @Override
        public c0_2 a(u_2.a_2 chain) throws IOException {
            a0_2 original = chain.d();

            c0_2 response = chain.c(original);
            final int code = response.i();
            Log.e("Interceptor : CODE", String.valueOf(code));


            // On a 401 the refresh call runs inline, and its status decides whether the original
            // request is retried.
            if (code == 401) {
                ApiService apiService = getRefreshApi(activity).d(ApiService.class);

                h7.b_2<d0_2> refreshCall = apiService.refreshToken("Basic <CLIENT_CREDENTIALS>",
                        "refresh_token", session.getRefreshToken());
                int codeRefresh = refreshCall.a().b();


                if (codeRefresh == 200) {
                    // The new Authorization value is read from session, so this relies on
                    // ProfileSyncInterceptor having saved the new tokens during the refresh call.
                    a0_2 newRequest = original.h()
                            .g("Authorization")
                            .a("Authorization", session.getBearerToken())
                            .b();

                    // The retry's response is returned as it is; a second 401 is not refreshed
                    // again.
                    return chain.c(newRequest);
                } else if (codeRefresh == 406) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.showUpdateDialog(activity);
                        }
                    });
                }

                // When refresh fails the original 401 response is returned. A 400 or 401 from the
                // refresh has already queued the expired-session dialog.
                return response;
            } else if (code == 406) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.showUpdateDialog(activity);
                    }
                });
            }

            return response;
        }
    }
}
