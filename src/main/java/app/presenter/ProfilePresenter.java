/*
 * Asks the server, through hideAppUser, to hide the user given by userId, and reports the HTTP
 * status and raw body text to onHideUserResponse, or (0, "") when the request fails without a
 * response. The loading indicator is shown before the call and hidden after the view is told.
 */
package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.network.ActivityApiClient;
import app.network.ApiService;
import app.view.ProfileView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

public class ProfilePresenter extends BasePresenter {
    private ProfileView view;
    private Activity activity;

    public ProfilePresenter(ProfileView view, Activity activity) {
        super(view, activity);
        this.view = view;
        this.activity = activity;
    }

    /**
     * Both ids are Strings, so swapping them at a call site still compiles and would send the
     * token where the user id belongs.
     */
    public void hideUser(String userId, String token){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).create(ApiService.class);
        // This method takes userId before token, unlike the token-first calls in the other presenters.
        api.hideAppUser(token, userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                int code = response.code();
                try {
                    // Error body is read when the call was not successful
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    result = body.string();
                    // A refusal, such as status 403, still reaches the view here with the server's
                    // error text, so the view must branch on code.
                    view.onHideUserResponse(code, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.onHideUserResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                // No real HTTP reply has status 0, so it marks this no-response case for the view.
                view.onHideUserResponse(0, "");
                view.hideLoading();
            }
        });
    }
}
