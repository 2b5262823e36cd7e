/*
 * Fetches the sponsor list with the token and passes the HTTP status and raw body text to
 * onSponsorsResponse, or (0, "") when the request fails outright. The loading indicator stays up
 * for the length of the request.
 */
package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.network.ActivityApiClient;
import app.network.ApiService;
import app.view.LookupView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

public class LookupPresenter extends BasePresenter {
    private LookupView view;
    private Activity activity;

    public LookupPresenter(LookupView view, Activity activity) {
        super(view, activity);
        this.view = view;
        this.activity = activity;
    }

    public void loadSponsors(final String token){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).create(ApiService.class);
        api.getSponsors(token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                int code = response.code();
                try {
                    // Error body is read when the call was not successful
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    result = body.string();
                    view.onSponsorsResponse(code, result);
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    view.onSponsorsResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                view.onSponsorsResponse(0, "");
                // hideLoading comes last on both paths, so the indicator stays up while the view
                // processes the result.
                view.hideLoading();
            }
        });
    }
}
