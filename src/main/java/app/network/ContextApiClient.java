/*
 * Gives Context-based callers a Retrofit client that renews an expired access token and repeats
 * the request once, without showing any UI. On a 401, SessionRefreshInterceptor runs
 * ApiService.refreshToken through a second client. That client's ProfileCacheInterceptor stores
 * the returned user and tokens via SessionPrefs.saveLogin, and the first request is then resent
 * with session.getBearerToken(). The static context and session fields are replaced by each getApi
 * or getRefreshApi call and read by both interceptors; they and the cached clients are separate
 * from ActivityApiClient's.
 */
package app.network;

import android.content.Context;
import android.util.Log;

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

public class ContextApiClient {

    private static Context context;
    private static Retrofit refreshRetrofit;
    private static Retrofit retrofit;
    private static SessionPrefs session;


    /**
     * Builds the client only on the first call, with 60-second read and connect timeouts and the
     * api.base.url system property or its default as base URL. Later calls only update context and
     * session and return the cached instance.
     */
    public static Retrofit getApi(Context currentContext) {
        session = SessionPrefs.getInstance(currentContext);
        context = currentContext;
        if (retrofit == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.addInterceptor(new SessionRefreshInterceptor());
            TimeUnit timeUnit = TimeUnit.SECONDS;
            OkHttpClient client = clientBuilder.readTimeout(60, timeUnit).connectTimeout(60, timeUnit).build();
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl(System.getProperty("api.base.url", "https://api.election-service.example/"));
            retrofitBuilder.client(client);
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
            retrofit = retrofitBuilder.build();
        }
        return retrofit;
    }

    /**
     * The refresh client uses ProfileCacheInterceptor rather than SessionRefreshInterceptor, so a
     * 401 on the refresh does not start another refresh; OkHttp's default timeouts apply.
     */
    private static Retrofit getRefreshApi(Context currentContext) {
        session = SessionPrefs.getInstance(currentContext);
        context = currentContext;
        if (refreshRetrofit == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.addInterceptor(new ProfileCacheInterceptor());
            OkHttpClient client = clientBuilder.build();
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl(System.getProperty("api.base.url", "https://api.election-service.example/"));
            retrofitBuilder.client(client);
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
            refreshRetrofit = retrofitBuilder.build();
        }
        return refreshRetrofit;
    }

    private static class ProfileCacheInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {

            Response originalResponse = chain.proceed(chain.request());
            int code = originalResponse.code();
            BufferedSource source = originalResponse.body().source();
            // Buffers the whole body and reads from a clone of the buffer, so the caller can still
            // read the body of the returned response.
            source.request(Long.MAX_VALUE);
            String jsonString = source.buffer().clone().readString(Charset.forName("UTF-8"));

            Log.e("Interce Refresh : CODE", ">>" + code);

            try {
                // Any code other than 200 is passed back with no action. A 200 lacking user, name
                // or any listed field throws JSONException, which is only logged, leaving the
                // session untouched.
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
                    String mobileNumber = String.valueOf(jsonObjectMember.getLong("mobile_number"));
                    String accessToken = jsonObjectMain.get("accessToken").toString();
                    String refreshToken = jsonObjectMain.get("refreshToken").toString();

                    session.saveLogin(id, firstName, lastName, anonymous, role, email, mobileNumber, accessToken, refreshToken);


                }

            } catch (JSONException e) {
                Log.e("Refresh JsonException", e.getMessage());
                e.printStackTrace();
            }


            return originalResponse;
        }
    }


    private static class SessionRefreshInterceptor implements Interceptor {


        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request original = chain.request();

            Response response = chain.proceed(original);
            final int code = response.code();
            Log.e("Interceptor : CODE", String.valueOf(code));


            if (code == 401) {

                ApiService apiService = getRefreshApi(context).create(ApiService.class);

                Call<ResponseBody> refreshCall = apiService.refreshToken("Basic <CLIENT_CREDENTIALS>",
                        "refresh_token", session.getRefreshToken());
                // Blocks the network thread until the refresh answers. saveLogin has already run
                // in ProfileCacheInterceptor by then, which is why getBearerToken is read only
                // afterwards.
                int codeRefresh = refreshCall.execute().code();

                if (codeRefresh == 200) {

                    Request newRequest = original.newBuilder()
                            .removeHeader("Authorization")
                            .addHeader("Authorization", session.getBearerToken())
                            .build();

                    // Closing the 401 releases its connection before the retry. The retry goes
                    // down the rest of the chain, not back through this interceptor, so it happens
                    // once; if the refresh fails, the caller gets the original 401.
                    response.close();
                    return chain.proceed(newRequest);

                }

                return response;
            }

            return response;
        }
    }
}
