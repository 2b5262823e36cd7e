/*
 * Fetches news-related data for a user token and reports to a QueryListener: categories, the
 * latest news feed, and a news feed filtered by caller-supplied parameters. Each method shows
 * progress, builds an ApiService and enqueues one call. It then passes the HTTP code with the body
 * or error text, or 0 with empty text on network failure, to a callback specific to that method
 * before hiding progress.
 */
package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.listener.QueryListener;
import app.network.ActivityApiClient;
import app.network.ApiService;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;

public class QueryRequest extends BasePresenter {

    private Activity activity;
    private QueryListener listener;


    public QueryRequest(QueryListener listener, Activity activity) {
        super(listener, activity);
        this.listener = listener;
        this.activity = activity;
    }


    public void fetchCategories(String user_token){
        listener.showProgress();

        ApiService apiService = ActivityApiClient.getApi(this.activity).create(ApiService.class);

        Call<ResponseBody> call =  apiService.getCategories(user_token);

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();
                String responseAsString = "";

                // string() buffers the entire body and consumes it; if that throws, the code is
                // still reported, with responseAsString left as "".
                try {
                    responseAsString = response.isSuccessful() ? response.body().string() :
                            response.errorBody().string();
                    listener.onCategoriesResult(responseCode, responseAsString);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onCategoriesResult(responseCode, responseAsString);
                }

                // Hiding progress comes after the listener call, so the listener handles the
                // result while progress still shows.
                listener.hideProgress();

            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if(t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());

                // 0 marks that no HTTP response was received, e.g. no connection.
                listener.onCategoriesResult(0, "");
                listener.hideProgress();
            }
        });


    }

    /**
     * Same token-only request shape as fetchCategories, but results come back through onFeedResult.
     */
    public void fetchFeed(String user_token) {
        listener.showProgress();
        ApiService apiService = ActivityApiClient.getApi(this.activity).create(ApiService.class);
        Call<ResponseBody> call =  apiService.getLatestNews(user_token);

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();
                String responseAsString = "";

                try {
                    responseAsString = response.isSuccessful() ? response.body().string() :
                            response.errorBody().string();
                    // A non-2xx answer also lands here, with the error text, e.g.
                    // onFeedResult(500, error text).
                    listener.onFeedResult(responseCode, responseAsString);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onFeedResult(responseCode, responseAsString);
                }

                listener.hideProgress();

            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if(t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());

                listener.onFeedResult(0, "");
                listener.hideProgress();
            }
        });


    }

    /**
     * The map is passed to getNewsFeed as given, so its entries shape the search. Results come
     * back through onSearchResult, while fetchFeed uses getLatestNews and onFeedResult instead.
     */
    public void searchWithParams(String user_token, HashMap<String, String> params){
        listener.showProgress();
        ApiService apiService = ActivityApiClient.getApi(this.activity).create(ApiService.class);
        Call<ResponseBody> call =  apiService.getNewsFeed(user_token, params);

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();
                String responseAsString = "";

                try {
                    responseAsString = response.isSuccessful() ? response.body().string() :
                            response.errorBody().string();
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

                // Same no-response signal as the other fetches: code 0 and empty text.
                listener.onSearchResult( 0, "");
                listener.hideProgress();
            }
        });
    }
}
