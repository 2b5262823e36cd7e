package app.network;

import android.content.Context;
import android.util.Log;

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
 * Same flow as ActivityApiClient but with only a Context, so failures produce no dialog or toast,
 * and both values are 60 seconds.
 */
public class ContextApiClient {

    private static Context context;
    private static n_2 refreshRetrofit;
    private static n_2 retrofit;
    private static SessionPrefs session;


    public static n_2 getApi(Context context1) {
        session = SessionPrefs.getInstance(context1);
        context = context1;
        // The client is built only once; later calls only replace context and session.
        if (retrofit == null) {
            x_2.b_2 clientBuilder = new x_2.b_2();
            clientBuilder.a(new SessionRefreshInterceptor());
            TimeUnit timeUnit = TimeUnit.SECONDS;
            x_2 build = clientBuilder.e(60, timeUnit).d(60, timeUnit).b();
            n_2.b_2 retrofitBuilder = new n_2.b_2();
            retrofitBuilder.b("https://api.election-service.example/");
            retrofitBuilder.f(build);
            retrofitBuilder.a(i7.a_2.d());
            retrofit = retrofitBuilder.d();
        }
        return retrofit;
    }

    private static n_2 getRefreshApi(Context context1) {
        session = SessionPrefs.getInstance(context1);
        context = context1;
        if (refreshRetrofit == null) {
            x_2.b_2 clientBuilder = new x_2.b_2();
            // Only ProfileCacheInterceptor is attached here, so a 401 from the refresh call does
            // not trigger another refresh.
            clientBuilder.a(new ProfileCacheInterceptor());
            x_2 build = clientBuilder.b();
            n_2.b_2 retrofitBuilder = new n_2.b_2();
            retrofitBuilder.b("https://api.election-service.example/");
            retrofitBuilder.f(build);
            retrofitBuilder.a(i7.a_2.d());
            refreshRetrofit = retrofitBuilder.d();
        }
        return refreshRetrofit;
    }

    private static class ProfileCacheInterceptor implements u_2 {

        @Override
        public c0_2 a(u_2.a_2 chain) throws IOException {

            c0_2 originalResponse = chain.c(chain.d());
            int code = originalResponse.i();
            e_2 source = originalResponse.a().P();
            source.z(Long.MAX_VALUE);
            String jsonString = source.b().clone().w(Charset.forName("UTF-8"));

            Log.e("Interce Refresh : CODE", ">>" + code);

            try {
                // Non-200 refresh responses pass through silently. A JSONException from a missing
                // or mistyped key is logged and leaves the session untouched.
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


                }

            } catch (JSONException e) {
                Log.e("Refresh JsonException", e.getMessage());
                e.printStackTrace();
            }


            return originalResponse;
        }
    }


    private static class SessionRefreshInterceptor implements u_2 {


        @Override
        public c0_2 a(u_2.a_2 chain) throws IOException {
            a0_2 original = chain.d();

            c0_2 response = chain.c(original);
            final int code = response.i();
            Log.e("Interceptor : CODE", String.valueOf(code));


            // Unlike the Activity variant there is no 406 handling, and a failed refresh returns
            // the original 401 response.
            if (code == 401) {

                ApiService apiService = getRefreshApi(context).d(ApiService.class);

                h7.b_2<d0_2> refreshCall = apiService.refreshToken("Basic <CLIENT_CREDENTIALS>",
                        "refresh_token", session.getRefreshToken());
                int codeRefresh = refreshCall.a().b();

                if (codeRefresh == 200) {

                    // Authorization is read from session after the refresh call, so
                    // ProfileCacheInterceptor must already have saved the new tokens.
                    a0_2 newRequest = original.h()
                            .g("Authorization")
                            .a("Authorization", session.getBearerToken())
                            .b();

                    // The retry result is returned with no further refresh attempt.
                    return chain.c(newRequest);

                }

                return response;
            }

            return response;
        }
    }
}
