/*
 * Sends an election result to the server as a JSON object and reports back to a
 * ConditionalListener. submitResult uses the ordinary presidential and governor endpoints, and
 * submitSuperAgentResult uses the SuperAgent ones. Each call shows progress, builds an ApiService
 * from the activity's client and enqueues the request asynchronously. When Retrofit answers, it
 * passes the HTTP code, the body or error text, and the caller's id and position to
 * onSubmitResult, then hides progress.
 */
package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.election.DatabaseHelper;
import app.listener.ConditionalListener;
import com.google.gson.JsonObject;
import app.network.ActivityApiClient;
import app.network.ApiService;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

/**
 * Both senders report through onSubmitResult, so results are told apart only by the echoed id and
 * position.
 */
public class ConditionalRequest extends BasePresenter {

    /**
     * Activity used both to build the API client and to open the DatabaseHelper.
     */
    private Activity activity;
    private DatabaseHelper storage;
    /**
     * Typed reference to the listener that is also handed to BasePresenter; the callbacks call
     * onSubmitResult and the progress methods on it.
     */
    private ConditionalListener listener;


    /**
     * The listener and activity go up to BasePresenter first, and typed copies are kept here; the
     * DatabaseHelper is opened at construction from the same activity.
     */
    public ConditionalRequest(ConditionalListener listener, Activity activity) {
        super(listener, activity);
        this.listener = listener;
        this.activity = activity;
        storage = new DatabaseHelper(this.activity);
    }


    /**
     * electionType picks the endpoint: 1 and 2 are the only handled values, so callers must pass
     * one of them.
     */
    public void submitResult(String accessToken, int electionType, JsonObject params, final long id, final int position) {
        listener.showProgress();

        ApiService apiService = ActivityApiClient.getApi(this.activity).create(ApiService.class);
        Call<ResponseBody> call = null;

        if (electionType == 1) {
            call = apiService.submitPresidentialResult(accessToken, params);
        } else if (electionType == 2) {
            call = apiService.submitGovernorResult(accessToken, params);
        }

        // enqueue returns at once. The outcome arrives later in onResponse or onFailure, which
        // capture id and position from the final parameters.
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any HTTP status lands here, not only 2xx; a 422 with an error body, for example,
                // is reported as onSubmitResult(422, error text, id, position).
                int responseCode = response.code();
                String responseAsString = "";

                try {
                    // string() reads the whole body into memory and consumes it, so it is read
                    // once. If reading throws, responseAsString is still "" and the catch reports
                    // the real code with empty text.
                    responseAsString = response.isSuccessful() ? response.body().string() :
                            response.errorBody().string();
                    listener.onSubmitResult(responseCode, responseAsString, id, position);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onSubmitResult(responseCode, responseAsString, id, position);
                }

                listener.hideProgress();

            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());

                // Code 0 with "" means no HTTP response; id and position still come back for
                // matching.
                listener.onSubmitResult(0, "", id, position);
                listener.hideProgress();
            }
        });
    }

    /**
     * Same contract as submitResult (electionType 1 or 2), but it uses the SuperAgent endpoints.
     */
    public void submitSuperAgentResult(String accessToken, int electionType, JsonObject params, final long id, final int position) {
        listener.showProgress();

        ApiService apiService = ActivityApiClient.getApi(this.activity).create(ApiService.class);
        Call<ResponseBody> call = null;

        if (electionType == 1) {
            call = apiService.submitSuperAgentPresidentialResult(accessToken, params);
        } else if (electionType == 2) {
            call = apiService.submitSuperAgentGovernorResult(accessToken, params);
        }

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();
                String responseAsString = "";

                try {
                    responseAsString = response.isSuccessful() ? response.body().string() :
                            response.errorBody().string();
                    // Success and error text reach the listener the same way, so only the code
                    // tells them apart, e.g. 201 with the body text versus 401 with the error
                    // text.
                    listener.onSubmitResult(responseCode, responseAsString, id, position);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onSubmitResult(responseCode, responseAsString, id, position);
                }

                listener.hideProgress();

            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());

                listener.onSubmitResult(0, "", id, position);
                listener.hideProgress();
            }
        });
    }


}
