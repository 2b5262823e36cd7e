/*
 * Fetches the list of surveys with the token and passes the HTTP status and raw body text to
 * onSurveysResponse, or (0, "") when no response arrives; parsing the list is left to the view.
 * Loading is shown for the span of the request.
 */
package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.network.ActivityApiClient;
import app.network.ApiService;
import app.view.SubscribeView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

public class SubscribePresenter extends BasePresenter {
    private SubscribeView view;
    private Activity activity;

    public SubscribePresenter(SubscribeView view, Activity activity) {
        super(view, activity);
        this.view = view;
        this.activity = activity;
    }

    public void loadSurveys(final String token){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).create(ApiService.class);
        // Each call enqueues a new request; nothing tracks one already in flight, so repeated
        // calls give repeated onSurveysResponse callbacks.
        api.getSurveys(token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                int code = response.code();
                try {
                    // Error body is read when the call was not successful
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    result = body.string();
                    view.onSurveysResponse(code, result);
                } catch (IOException e) {
                    // result is still "" here, so a body that fails to read arrives as (code, "")
                    // with the real status.
                    e.printStackTrace();
                    view.onSurveysResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                view.onSurveysResponse(0, "");
                view.hideLoading();
            }
        });
    }
}
