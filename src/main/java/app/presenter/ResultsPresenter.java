/*
 * Fetches governor or presidential results for ResultsView, each with the token and a map of
 * search parameters passed to ApiService. Both methods enqueue the call and pass the status code
 * and the raw success or error text to showResults. On a reply the indicator is hidden before
 * showResults runs, while on failure it is hidden after. A missing body also leads to the
 * empty-body branch, because NullPointerException is caught along with IOException.
 */
package app.presenter;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

import app.network.ActivityApiClient;
import app.network.ApiService;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.view.ResultsView;

public class ResultsPresenter extends BasePresenter {

    private ResultsView view;
    private Activity activity;

    public ResultsPresenter(ResultsView view, Activity activity) {
        super(view, activity);

        this.view = view;
        this.activity = activity;
    }

    /**
     * searchParams goes to getGovernorResult unchanged, so handling of null or empty maps is left
     * to ApiService.
     */
    public void loadGovernorResults(String token, Map<String, String> searchParams) {
        view.showLoading();
        ApiService service = ActivityApiClient.getApi(activity).create(ApiService.class);
        Call<ResponseBody> call = service.getGovernorResult(token, searchParams);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Hidden first here, so the indicator is already gone while showResults handles
                // the data.
                view.hideLoading();
                String responseBody = "";
                int responseCode = response.code();
                try {
                    // If body() is null, as with a 204 reply, calling string() throws
                    // NullPointerException, and the catch below turns it into (204, "").
                    responseBody = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                    view.showResults(responseCode, responseBody);
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    view.showResults(responseCode, responseBody);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                view.showResults(0, "");
                view.hideLoading();
            }
        });
    }

    public void loadPresidentialResults(String token, Map<String, String> searchParams) {
        view.showLoading();
        ApiService service = ActivityApiClient.getApi(activity).create(ApiService.class);
        Call<ResponseBody> call = service.getPresidentialResult(token, searchParams);

        // call.request() builds the request without sending it, so the full URL with its encoded
        // search parameters can be logged before enqueue.
        Log.e("getResultsPresidential", call.request().url().toString());

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                view.hideLoading();
                String responseBody = "";
                int responseCode = response.code();
                Log.e("responseCode", String.valueOf(responseCode));
                try {
                    responseBody = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                    view.showResults(responseCode, responseBody);
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    view.showResults(responseCode, responseBody);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                // Code 0 with an empty body signals a transport failure rather than an HTTP
                // status.
                view.showResults(0, "");
                view.hideLoading();
            }
        });
    }
}
