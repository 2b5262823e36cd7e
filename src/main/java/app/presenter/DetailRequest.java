/*
 * Sends a forgot-password request for an email address and reports the outcome to a
 * DetailListener: the HTTP code with the body or error text, or code 0 with empty text when no
 * response arrives. Progress is shown before the request is enqueued and hidden after the result
 * is delivered.
 */
package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.listener.DetailListener;
import app.network.ActivityApiClient;
import app.network.ApiService;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

public class DetailRequest extends BasePresenter {
    private Activity activity;
    private DetailListener listener;

    public DetailRequest(DetailListener listener, Activity activity) {
        super(listener, activity);
        this.listener = listener;
        this.activity = activity;
    }

    public void forgotPassword(String email) {
        listener.showProgress();
        ApiService apiService = ActivityApiClient.getApi(this.activity).create(ApiService.class);
        Call<ResponseBody> call = apiService.forgotPassword(email);

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();
                String responseAsString = "";

                // Here the listener call sits after the try, so a single call covers both the
                // normal read and the IOException case; on IOException the text stays "".
                try {
                    responseAsString = response.isSuccessful() ? response.body().string() :
                            response.errorBody().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                listener.onForgotPasswordResult(responseCode, responseAsString);
                listener.hideProgress();

            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());

                listener.onForgotPasswordResult(0, "");
                listener.hideProgress();
            }
        });


    }
}
