/*
 * Two incident queries for ResponseView. searchWithFilters sends the token with a String-valued
 * filter map and an Integer-valued parameter map, and loadSliderResults sends only the token. Each
 * enqueues its call, then passes the status code and the raw success or error text to its own view
 * method, showFilteredResults or showSliderResults. The shared loading indicator is hidden after
 * that. A read error or missing body gives the code with an empty string, and a transport failure
 * gives code 0 with an empty string.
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
import app.view.ResponseView;

public class SearchPresenter extends BasePresenter {

    private ResponseView view;
    private Activity activity;

    public SearchPresenter(ResponseView view, Activity activity) {
        super(view, activity);

        this.view = view;
        this.activity = activity;
    }

    /**
     * Both maps go to getIncidents unchanged, with String values in incidentFilters and Integer
     * values in searchParams, so each value must go in the map that matches its type.
     */
    public void searchWithFilters(String token, Map<String, String> incidentFilters,
                                  Map<String, Integer> searchParams) {
        view.showLoading();

        ApiService service = ActivityApiClient.getApi(activity).create(ApiService.class);
        Call<ResponseBody> call = service.getIncidents(token, incidentFilters, searchParams);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Stays empty when the read fails or a reply has no body (such as 204), so
                // showFilteredResults still gets the code.
                String responseBody = "";
                int responseCode = response.code();
                try {
                    responseBody = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                    view.showFilteredResults(responseCode, responseBody);
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    // Called again from the catch so a failed read still reaches the view with its
                    // code.
                    view.showFilteredResults(responseCode, responseBody);
                }
                // Hidden after the view has handled the result, on both branches.
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                // 0 is never an HTTP status, so it marks a request that got no reply.
                view.showFilteredResults(0, "");
                view.hideLoading();
            }
        });
    }

    /**
     * Unlike the filtered search, this call sends only the token.
     */
    public void loadSliderResults(String token) {
        view.showLoading();
        ApiService service = ActivityApiClient.getApi(activity).create(ApiService.class);
        Call<ResponseBody> call = service.getSliderResults(token);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseBody = "";
                int responseCode = response.code();
                try {
                    // For a non-2xx code the error body text is passed, so showSliderResults must
                    // check the code before it parses.
                    responseBody = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                    view.showSliderResults(responseCode, responseBody);
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    view.showSliderResults(responseCode, responseBody);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                view.showSliderResults(0, "");
                view.hideLoading();
            }
        });
    }
}
