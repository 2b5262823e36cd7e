/*
 * Runs a news search for a user token with a map of parameters and reports to a SearchListener
 * through onSearchResult. It passes the HTTP code with the body or error text, or 0 with empty
 * text on network failure, and shows progress while the call is pending.
 */
package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.listener.SearchListener;
import app.network.ActivityApiClient;
import app.network.ApiService;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Map;

public class SearchRequest extends BasePresenter
{

    private Activity activity;
    private SearchListener listener;


    public SearchRequest(SearchListener listener, Activity activity) {
        super(listener, activity);
        this.listener = listener;
        this.activity = activity;
    }



    public void searchNews(String user_token, Map<String, String> params){
        listener.showProgress();

        ApiService apiService = ActivityApiClient.getApi(this.activity).create(ApiService.class);

        Call<ResponseBody> call =  apiService.getNewsFeed(user_token, params);

        // request() only builds the request without sending it, and a null body prints as "null"
        // through the string concatenation.
        Log.e("searchNewsAPI", "" + call.request().body());

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();
                String responseAsString = "";

                try {
                    responseAsString = response.isSuccessful() ? response.body().string() :
                            response.errorBody().string();
                    // Error statuses come here with the error text, e.g. onSearchResult(400, error
                    // text).
                    listener.onSearchResult(responseCode, responseAsString);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onSearchResult(responseCode, responseAsString);
                }

                listener.hideProgress();

            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if(t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());

                listener.onSearchResult(0, "");
                listener.hideProgress();
            }
        });
    }
}
