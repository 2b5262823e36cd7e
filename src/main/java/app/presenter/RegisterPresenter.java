/*
 * Sends a sign-up request built from six string fields and passes the HTTP status and raw body
 * text to onSignUpResponse, with (0, "") when no response arrives. Unlike the other network calls
 * here, it needs no token. The loading indicator covers the request from start to callback.
 */
package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.network.ActivityApiClient;
import app.network.ApiService;
import app.view.OnboardingView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

public class RegisterPresenter extends BasePresenter {
    private OnboardingView view;
    private Activity activity;

    public RegisterPresenter(OnboardingView view, Activity activity) {
        super(view, activity);
        this.activity = activity;
        this.view = view;
    }

    /**
     * Sends the sign-up fields as given. Nothing here checks them.
     */
    public void registerAccount(String firstName, String lastName, String anonymous, String email, String mobileNumber, String password){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).create(ApiService.class);
        // The six fields go to signUp in the order they arrive; all of them are Strings, so a
        // caller that swaps, say, email and mobileNumber still compiles.
        api.signUp(firstName, lastName, anonymous, email, mobileNumber, password).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                int code = response.code();
                try {
                    // Error body is read when the call was not successful
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    // A rejected sign-up, such as status 400, still reaches the view with its
                    // error text, so the view must check code before treating this as success.
                    result = body.string();
                    view.onSignUpResponse(code, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.onSignUpResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                // Status 0 with an empty string is the only signal the view gets that no reply
                // arrived.
                view.onSignUpResponse(0, "");
                view.hideLoading();
            }
        });
    }
}
