/*
 * Fetches three per-user lists for a token: the user's incidents, governor results and
 * presidential results. Each is reported to an ItemListener through its own callback. Every method
 * shows progress and enqueues one Retrofit call. On an HTTP response it passes the code with the
 * body or error text, and with no response it passes 0 and empty text. Because each fetch has a
 * separate callback, results from calls in flight at the same time reach different listener
 * methods.
 */
package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.listener.ItemListener;
import app.network.ActivityApiClient;
import app.network.ApiService;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

public class ItemRequest extends BasePresenter {

    private Activity activity;
    private ItemListener listener;

    public ItemRequest(ItemListener listener, Activity activity) {
        super(listener, activity);
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * token is passed to getUserIncidents as given; no check is made here for null or empty
     * values.
     */
    public void fetchMyIncidents(String token) {
        listener.showProgress();
        ApiService apiService = ActivityApiClient.getApi(this.activity).create(ApiService.class);
        Call<ResponseBody> call =  apiService.getUserIncidents(token);

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();
                String responseAsString = "";

                // An error status such as 403 is reported with the error body's text, not treated
                // as a failure; only onFailure uses code 0.
                try {
                    responseAsString = response.isSuccessful() ? response.body().string() :
                            response.errorBody().string();
                    listener.onMyIncidentsResult(responseCode, responseAsString);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onMyIncidentsResult(responseCode, responseAsString);
                }

                listener.hideProgress();

            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if(t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());

                // Code 0 never comes from a real HTTP response, so the listener can use it to tell
                // a network failure from a server answer.
                listener.onMyIncidentsResult(0, "");
                listener.hideProgress();
            }
        });


    }

    /**
     * Results arrive through onMyGovernorResult, not onMyIncidentsResult, even though the request
     * shape matches fetchMyIncidents.
     */
    public void fetchMyGovernorResult(String token) {
        listener.showProgress();
        ApiService apiService = ActivityApiClient.getApi(this.activity).create(ApiService.class);
        Call<ResponseBody> call =  apiService.getMyGovernorResult(token);

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();
                String responseAsString = "";

                try {
                    responseAsString = response.isSuccessful() ? response.body().string() :
                            response.errorBody().string();
                    // Reading the body consumes it, so the text is captured once and handed over;
                    // on IOException the listener gets the code with "".
                    listener.onMyGovernorResult(responseCode, responseAsString);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onMyGovernorResult(responseCode, responseAsString);
                }

                listener.hideProgress();

            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if(t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());

                listener.onMyGovernorResult(0, "");
                listener.hideProgress();
            }
        });


    }

    /**
     * Results arrive through onMyPresidentialResult; a failure here reports 0 and "" like the other
     * fetches.
     */
    public void fetchMyPresidentialResult(String token) {
        listener.showProgress();
        ApiService apiService = ActivityApiClient.getApi(this.activity).create(ApiService.class);
        Call<ResponseBody> call =  apiService.getMyPresidentialResult(token);

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();
                String responseAsString = "";

                try {
                    responseAsString = response.isSuccessful() ? response.body().string() :
                            response.errorBody().string();
                    // For example, a 200 with its response text reaches
                    // onMyPresidentialResult(200, text).
                    listener.onMyPresidentialResult(responseCode, responseAsString);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onMyPresidentialResult(responseCode, responseAsString);
                }

                listener.hideProgress();

            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if(t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());

                listener.onMyPresidentialResult(0, "");
                // Progress is hidden after the callback, so the listener runs while the indicator
                // is still visible.
                listener.hideProgress();
            }
        });



    }
}
