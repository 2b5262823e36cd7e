/*
 * Two independent requests share one loading indicator. loadProfile calls getProfile with the
 * token, and updateProfile sends a JsonObject through updateProfile. Each builds the service from
 * ActivityApiClient with the stored activity and enqueues the call. In the callback it reads the
 * success or error body as text, forwards it with the status code, then hides the indicator. If
 * both requests run at once, the first reply hides the shared indicator while the other is still
 * pending.
 */
package app.presenter;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;

import com.google.gson.JsonObject;
import app.network.ActivityApiClient;
import app.network.ApiService;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.view.ReportView;

/**
 * Loads and updates the profile behind the report screen. Loading reports through showProfile and
 * updating reports through showSubmitResult.
 */
public class ReportPresenter extends BasePresenter {

    /**
     * Typed as ReportView so the callbacks can reach showProfile and showSubmitResult.
     */
    private ReportView view;
    private Activity activity;

    public ReportPresenter(ReportView view, Activity activity) {
        super(view, activity);

        this.view = view;
        this.activity = activity;
    }

    /**
     * Success and error bodies both go to showProfile, so the view must branch on the status code.
     */
    public void loadProfile(String token) {
        view.showLoading();
        ApiService service = ActivityApiClient.getApi(activity).create(ApiService.class);
        Call<ResponseBody> call = service.getProfile(token);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Empty fallback, so a failed body read reports (code, "") to showProfile.
                String responseBody = "";
                int responseCode = response.code();
                try {
                    // body().string() reads the whole stream and closes it, so it can be called
                    // only once per response.
                    responseBody = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                    view.showProfile(responseCode, responseBody);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.showProfile(responseCode, responseBody);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                // Code 0 with no body stands for a request that never produced an HTTP status.
                view.showProfile(0, "");
                view.hideLoading();
            }
        });
    }

    /**
     * Sends the given JsonObject to updateProfile. The view sees any status together with the raw body.
     */
    public void updateProfile(String token, JsonObject profile) {
        view.showLoading();
        ApiService service = ActivityApiClient.getApi(activity).create(ApiService.class);
        // The token travels with every call; nothing here keeps it between a load and an update.
        Call<ResponseBody> call = service.updateProfile(token, profile);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseBody = "";
                int responseCode = response.code();
                try {
                    responseBody = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                    // A 400 reply reaches the view as (400, error body text), through the same
                    // method as a success.
                    view.showSubmitResult(responseCode, responseBody);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.showSubmitResult(responseCode, responseBody);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                view.showSubmitResult(0, "");
                view.hideLoading();
            }
        });
    }
}
