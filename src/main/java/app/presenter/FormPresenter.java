/*
 * Submits one voter profile for AddVoterView by enqueueing postCanvassingVoters with the token and
 * the JsonObject. On a reply it hands the status code and the raw success or error text to
 * showSubmitResult, then hides the loading indicator. A transport failure reports code 0 with an
 * empty body.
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
import app.view.AddVoterView;

public class FormPresenter extends BasePresenter {

    /**
     * Typed as AddVoterView so the callback can call showSubmitResult; the base field is private.
     */
    private AddVoterView view;
    private Activity activity;

    public FormPresenter(AddVoterView view, Activity activity) {
        super(view, activity);

        this.view = view;
        this.activity = activity;
    }

    /**
     * profile is sent as given, so any checks on its fields must happen before this call.
     */
    public void submitForm(String token, JsonObject profile) {
        view.showLoading();
        ApiService service = ActivityApiClient.getApi(activity).create(ApiService.class);
        Call<ResponseBody> call = service.postCanvassingVoters(token, profile);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Left empty when the body read throws, so showSubmitResult gets (code, "").
                String responseBody = "";
                int responseCode = response.code();
                try {
                    responseBody = response.isSuccessful() ? response.body().string() : response.errorBody().string();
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
                // Code 0 never comes from an HTTP reply, so the view can tell a request that
                // failed to arrive from one the server rejected.
                view.showSubmitResult(0, "");
                view.hideLoading();
            }
        });
    }
}
