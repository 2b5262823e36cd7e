/*
 * Fetches the terms and conditions over Retrofit and passes the HTTP status code and the raw body
 * text to TermsView, with showLoading before the request and hideLoading after the answer.
 * fetchTerms builds ApiService from the activity's configured client and enqueues the call. Either
 * the response callback or the failure callback then reports once to the view and hides the
 * loader.
 */
package app.presenter;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;

import app.network.ActivityApiClient;
import app.network.ApiService;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.view.TermsView;

/**
 * Loads the terms and conditions and reports the raw response to TermsView.
 */
public class TermsPresenter extends BasePresenter {

    private TermsView view;
    private Activity activity;

    public TermsPresenter(TermsView view, Activity activity) {
        super(view, activity);

        this.view = view;
        this.activity = activity;
    }

    public void fetchTerms(String token) {
        view.showLoading();

        ApiService service = ActivityApiClient.getApi(activity).create(ApiService.class);
        Call<ResponseBody> call = service.getTermsAndConditions(token);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseBody = "";
                int responseCode = response.code();
                try {
                    // Success reads body() and any other code reads errorBody(), so a 4xx or 5xx
                    // reply still reaches the view with its text; string() consumes the stream and
                    // can only be read once.
                    responseBody = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                    view.onTermsResponse(responseCode, responseBody);
                } catch (IOException e) {
                    // If reading fails, the view still gets the status code with an empty body, so
                    // it is not left waiting.
                    e.printStackTrace();
                    view.onTermsResponse(responseCode, responseBody);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                // Code 0 with an empty body tells the view that no HTTP reply arrived, for example
                // with no connection, a timeout or a cancelled call.
                view.onTermsResponse(0, "");
                view.hideLoading();
            }
        });
    }
}
