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
 * Both senders report through onFileResult, so results are told apart only by the echoed id and
 * recordId.
 */
public class ConditionalRequest extends BasePresenter {

    private Activity activity;
    private DatabaseHelper storage;
    private ConditionalListener listener;


    public ConditionalRequest(ConditionalListener listener, Activity activity) {
        super(listener, activity);
        this.listener = listener;
        this.activity = activity;
        storage = new DatabaseHelper(this.activity);
    }


    /**
     * filePicker picks the endpoint: 1 and 2 are the only handled values, so callers must pass one
     * of them.
     */
    public void sendFile(String accessToken, int filePicker, JsonObject params, final long id, final int recordId) {
        listener.showProgress();

        ApiService apiService = ActivityApiClient.getApi(this.activity).create(ApiService.class);
        Call<ResponseBody> call = null;

        if (filePicker == 1) {
            call = apiService.submitPresidentialResult(accessToken, params);
        } else if (filePicker == 2) {
            call = apiService.submitGovernorResult(accessToken, params);
        }

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The code is kept so it can still be reported when reading the body fails.
                int responseCode = response.code();
                String responseAsString = "";

                try {
                    // string() consumes the body, so it is read exactly once here.
                    responseAsString = response.isSuccessful() ? response.body().string() :
                            response.errorBody().string();
                    listener.onFileResult(responseCode, responseAsString, id, recordId);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onFileResult(responseCode, responseAsString, id, recordId);
                }

                listener.hideProgress();

            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());

                // Code 0 with "" means no HTTP response; id and recordId still come back for
                // matching.
                listener.onFileResult(0, "", id, recordId);
                listener.hideProgress();
            }
        });
    }

    /**
     * Same contract as sendFile (filePicker 1 or 2), but it uses the SuperAgent endpoints.
     */
    public void sendPayload(String accessToken, int filePicker, JsonObject params, final long id, final int recordId) {
        listener.showProgress();

        ApiService apiService = ActivityApiClient.getApi(this.activity).create(ApiService.class);
        Call<ResponseBody> call = null;

        if (filePicker == 1) {
            call = apiService.submitSuperAgentPresidentialResult(accessToken, params);
        } else if (filePicker == 2) {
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
                    listener.onFileResult(responseCode, responseAsString, id, recordId);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onFileResult(responseCode, responseAsString, id, recordId);
                }

                listener.hideProgress();

            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());

                listener.onFileResult(0, "", id, recordId);
                listener.hideProgress();
            }
        });
    }


}
