/*
 * Fetches party data for an access token and reports to an UploadListener. A filtered, paginated
 * party list goes through onPartiesResult. Party results, either for one party or for one party
 * within a state, go through onPartyResult. Each method shows progress and enqueues one Retrofit
 * call. It then passes the HTTP code with the body or error text, or 0 with empty text when no
 * response arrives, before hiding progress.
 */
package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.listener.UploadListener;
import app.network.ActivityApiClient;
import app.network.ApiService;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Map;

public class UploadRequest extends BasePresenter {

    private Activity activity;
    private UploadListener listener;


    public UploadRequest(UploadListener listener, Activity activity) {
        super(listener, activity);
        this.listener = listener;
        this.activity = activity;
    }


    /**
     * filter holds string values and pagination integer ones; both maps go to getParties as given.
     */
    public void fetchParties(String accessToken, Map<String, String> filter, Map<String, Integer> pagination) {
        listener.showProgress();

        ApiService apiService = ActivityApiClient.getApi(this.activity).create(ApiService.class);

        // A new ApiService is built for each call from the activity's client.
        Call<ResponseBody> call =  apiService.getParties(accessToken, filter, pagination);

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();
                String responseAsString = "";

                try {
                    // Success text comes from body() and error text from errorBody(), both through
                    // onPartiesResult.
                    responseAsString = response.isSuccessful() ? response.body().string() :
                            response.errorBody().string();
                    listener.onPartiesResult(responseCode, responseAsString);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On IOException the listener still gets the real code, with "" as the text.
                    listener.onPartiesResult(responseCode, responseAsString);
                }

                // Progress is hidden only after the listener has the result.
                listener.hideProgress();


            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if(t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());

                listener.onPartiesResult(0, "");
                listener.hideProgress();
            }
        });
    }

    public void fetchStatePartyResult(String accessToken, String stateId, String partyId){
        listener.showProgress();
        ApiService apiService = ActivityApiClient.getApi(this.activity).create(ApiService.class);
        Call<ResponseBody> call =  apiService.getStatePartyResult(accessToken, stateId, partyId);

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The code is logged before reading, so it is recorded even if the read below
                // fails.
                final int responseCode = response.code();
                String responseAsString = "";
                Log.e("responseCode", String.valueOf(responseCode) );

                try {
                    // This catch also takes NullPointerException, so a missing success body (e.g.
                    // a 204 with no content) is reported as the code with "" instead of escaping
                    // the callback.
                    responseAsString = response.isSuccessful() ? response.body().string() :
                            response.errorBody().string();
                    listener.onPartyResult(responseCode, responseAsString);
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    listener.onPartyResult(responseCode, responseAsString);
                }

                listener.hideProgress();

            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if(t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());

                // A real HTTP status is never 0, so 0 with "" unambiguously marks that no response
                // arrived.
                listener.onPartyResult(0, "");
                listener.hideProgress();
            }
        });
    }

    /**
     * Shares onPartyResult with fetchStatePartyResult, so a listener that issues both must track
     * which call is pending.
     */
    public void fetchPartyResult(String accessToken, String partyId) {
        listener.showProgress();
        ApiService apiService = ActivityApiClient.getApi(this.activity).create(ApiService.class);
        // This request takes no stateId; otherwise it matches fetchStatePartyResult.
        Call<ResponseBody> call =  apiService.getPartyResult(accessToken, partyId);

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                final int responseCode = response.code();
                String responseAsString = "";
                Log.e("responseCode", String.valueOf(responseCode) );

                try {
                    // A null success body is caught as with fetchStatePartyResult, and the code is
                    // reported with "".
                    responseAsString = response.isSuccessful() ? response.body().string() :
                            response.errorBody().string();
                    listener.onPartyResult(responseCode, responseAsString);
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    listener.onPartyResult(responseCode, responseAsString);
                }

                listener.hideProgress();

            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if(t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());

                // Same no-response signal, through the shared onPartyResult.
                listener.onPartyResult(0, "");
                listener.hideProgress();
            }
        });

    }

}
