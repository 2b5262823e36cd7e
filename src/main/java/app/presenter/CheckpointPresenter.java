/*
 * Issues one asynchronous getSplash request and hands the view the HTTP status and the raw
 * response text, whether the server answered with success or with an error. Unlike the other
 * presenters, it shows no loading indicator and does not extend BasePresenter. A request that gets
 * no response at all reaches the view as status 0 with an empty string.
 */
package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.network.ActivityApiClient;
import app.network.ApiService;
import app.view.CheckpointView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

public class CheckpointPresenter {
    private CheckpointView view;
    private Activity activity;

    public CheckpointPresenter(CheckpointView view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    public void checkCheckpoint() {
        Log.e("Checkpoint", "3");
        ActivityApiClient.getApi(activity).create(ApiService.class)
                .getSplash().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                // Starts at 0 and is set only after body.string() returns, so a read failure
                // reports (0, "") just like onFailure, not the real status.
                int code = 0;
                try {
                    ResponseBody body;
                    if (response.isSuccessful()) {
                        Log.e("isSuccessful", "Yes");
                        body = response.body();
                    } else {
                        Log.e("isSuccessful", "No");
                        body = response.errorBody();
                    }
                    result = body.string();
                    code = response.code();
                    view.onSplashResponse(code, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.onSplashResponse(code, result);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                view.onSplashResponse(0, "");
            }
        });
    }
}
