/*
 * Posts feedback, given as a JsonObject, through postContactUs and reports the HTTP status and raw
 * body text to onContactUsResponse, with (0, "") when no response arrives. The loading indicator
 * is shown before the request and hidden after the view has been told the result.
 */
package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.network.ActivityApiClient;
import app.network.ApiService;
import com.google.gson.JsonObject;
import app.view.FeedbackView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

public class FeedbackPresenter extends BasePresenter {
    private FeedbackView view;
    private Activity activity;

    public FeedbackPresenter(FeedbackView view, Activity activity) {
        super(view, activity);
        this.view = view;
        this.activity = activity;
    }

    /**
     * Each call starts a new request; nothing here tracks one already in flight, so two quick
     * calls send the feedback twice.
     */
    public void sendFeedback(String token, JsonObject params){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).create(ApiService.class);
        api.postContactUs(token, params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                int code = response.code();
                try {
                    // Error body is read when the call was not successful
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    result = body.string();
                    view.onContactUsResponse(code, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.onContactUsResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                // An empty string here matches the read-failure path, so both cases reach the view
                // as an empty result.
                view.onContactUsResponse(0, "");
                view.hideLoading();
            }
        });
    }
}
