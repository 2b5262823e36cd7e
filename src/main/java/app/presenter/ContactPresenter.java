/*
 * Loads one survey by id and submits a survey's answers as a JsonObject, both through ApiService
 * with the token. Each request shows loading, runs one asynchronous call, passes the HTTP code and
 * raw body text to the matching view callback and then hides loading. A request that never
 * completes reports (0, "").
 */
package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.network.ActivityApiClient;
import app.network.ApiService;
import com.google.gson.JsonObject;
import app.view.ContactView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

public class ContactPresenter extends BasePresenter {
    private ContactView view;
    private Activity activity;

    public ContactPresenter(ContactView view, Activity activity) {
        super(view, activity);
        this.view = view;
        this.activity = activity;
    }

    /**
     * surveyId is sent as given, and the reply, success or error, goes to onSurveyResponse.
     */
    public void loadSurvey(final String token, String surveyId){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).create(ApiService.class);
        api.getSurvey(token, surveyId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                int code = response.code();
                try {
                    // Error body is read when the call was not successful
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    // string() reads the whole body and closes it, so this text is the only copy
                    // the view receives.
                    result = body.string();
                    view.onSurveyResponse(code, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.onSurveyResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                view.onSurveyResponse(0, "");
                view.hideLoading();
            }
        });
    }

    /**
     * params is passed to submitSurvey unchanged. A reply such as status 422 with a JSON error
     * arrives as (422, that JSON), so the view must check the code before treating it as success.
     */
    public void submitSurvey(final String token, JsonObject params){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).create(ApiService.class);
        api.submitSurvey(token, params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                int code = response.code();
                try {
                    // Error body is read when the call was not successful
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    result = body.string();
                    view.onSubmitSurveyResponse(code, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.onSubmitSurveyResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                // No real HTTP reply has status 0, so the view can use it to tell this no-response
                // case apart from a server error.
                view.onSubmitSurveyResponse(0, "");
                view.hideLoading();
            }
        });
    }
}
