/*
 * Keeps the user's session alive from an Activity by building two lazily created Retrofit clients
 * on the same base URL, each with its own response interceptor. Calls made through getApi pass
 * through TokenRefreshInterceptor. On a 401 it synchronously calls ApiService.refreshToken on the
 * second client, whose ProfileSyncInterceptor parses the returned user and tokens and hands them
 * to SessionPrefs before the first request is resent with a new Authorization header. A 406,
 * whether on the first call or on the refresh, shows the update dialog. Both interceptors read the
 * static activity and session fields, which every getApi or getRefreshApi call overwrites, so
 * dialogs and toasts appear on whichever Activity asked last.
 */
package app.network;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import app.election.DialogHelper;
import app.election.SessionPrefs;

import okio.BufferedSource;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ActivityApiClient {
    /**
     * Both interceptors use this to post dialogs and toasts; it is replaced on each getApi or
     * getRefreshApi call.
     */
    private static Activity activity;

    private static Retrofit refreshRetrofit;

    private static Retrofit retrofit;
    private static SessionPrefs session;

    /**
     * Updates activity and session on every call but builds the client only once, so the
     * interceptor, the 90-second read and connect timeouts and the base URL from the api.base.url
     * system property are fixed by the first caller.
     */
    public static Retrofit getApi(Activity currentActivity) {
        session = SessionPrefs.getInstance(currentActivity);
        activity = currentActivity;
        if (retrofit == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.addInterceptor(new TokenRefreshInterceptor());
            TimeUnit timeUnit = TimeUnit.SECONDS;
            OkHttpClient client = clientBuilder.readTimeout(90, timeUnit).connectTimeout(90, timeUnit).build();
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl(System.getProperty("api.base.url", "https://api.election-service.example/"));
            retrofitBuilder.client(client);
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
            retrofit = retrofitBuilder.build();
        }
        return retrofit;
    }

    /**
     * Separate client for the refresh request, with ProfileSyncInterceptor instead of
     * TokenRefreshInterceptor, so a 401 on the refresh itself does not start another refresh; no
     * timeouts are set, so OkHttp's defaults apply.
     */
    private static Retrofit getRefreshApi(Activity currentActivity) {
        session = SessionPrefs.getInstance(currentActivity);
        activity = currentActivity;
        if (refreshRetrofit == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.addInterceptor(new ProfileSyncInterceptor());
            OkHttpClient client = clientBuilder.build();
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl(System.getProperty("api.base.url", "https://api.election-service.example/"));
            retrofitBuilder.client(client);
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
            refreshRetrofit = retrofitBuilder.build();
        }
        return refreshRetrofit;
    }

    private static class ProfileSyncInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {

            Response originalResponse = chain.proceed(chain.request());
            int code = originalResponse.code();
            BufferedSource source = originalResponse.body().source();
            // request(Long.MAX_VALUE) loads the whole body into the buffer, and reading a clone of
            // that buffer leaves the original bytes unread, so the caller can still read the body
            // of the returned response.
            source.request(Long.MAX_VALUE);
            String jsonString = source.buffer().clone().readString(Charset.forName("UTF-8"));

            Log.e("Interce Refresh : CODE", ">>" + code);
            try {
                // Only a 200 is parsed; a missing key or wrong type among the fields below throws
                // JSONException, which skips saveLogin and leaves the stored session as it was.
                if (code == 200) {

                    JSONObject jsonObjectMain = new JSONObject(jsonString);

                    JSONObject jsonObjectMember = jsonObjectMain.getJSONObject("user");
                    JSONObject jsonObjectName = jsonObjectMember.getJSONObject("name");


                    String id = jsonObjectMember.get("_id").toString();
                    String firstName = jsonObjectName.get("first").toString();
                    String lastName = jsonObjectName.get("last").toString();
                    String anonymous = jsonObjectMember.get("anonymous").toString();
                    int role = jsonObjectMember.getInt("role");
                    String email = jsonObjectMember.get("email").toString();
                    // getLong accepts a number or a numeric string, turning 1234567890 into the
                    // text "1234567890"; anything else throws JSONException.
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
                    // Every status other than 200, 400 or 401, including other 2xx codes, ends
                    // here. runOnUiThread is needed because interceptors run on the thread
                    // executing the call, and toasts and dialogs need the UI thread.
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


    private static class TokenRefreshInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request original = chain.request();

            Response response = chain.proceed(original);
            final int code = response.code();
            Log.e("Interceptor : CODE", String.valueOf(code));


            // Only a 401 triggers a refresh; execute() blocks this network thread until the
            // refresh answers.
            if (code == 401) {
                ApiService apiService = getRefreshApi(activity).create(ApiService.class);

                Call<ResponseBody> refreshCall = apiService.refreshToken("Basic <CLIENT_CREDENTIALS>",
                        "refresh_token", session.getRefreshToken());
                int codeRefresh = refreshCall.execute().code();


                // Order matters: execute() returns only after ProfileSyncInterceptor has passed
                // the new tokens to session.saveLogin, so getBearerToken is read after that.
                // Removing before adding leaves one Authorization header; addHeader alone would
                // send the old value too.
                if (codeRefresh == 200) {
                    Request newRequest = original.newBuilder()
                            .removeHeader("Authorization")
                            .addHeader("Authorization", session.getBearerToken())
                            .build();

                    // The 401 is closed to release its connection before retrying. chain.proceed
                    // continues below this interceptor, so a second 401 on the retry is returned
                    // as is, without another refresh.
                    response.close();
                    return chain.proceed(newRequest);
                } else if (codeRefresh == 406) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.showUpdateDialog(activity);
                        }
                    });
                }

                // A refresh answered with anything but 200 leaves the caller with the original
                // 401.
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
