/*
 * Sends a login request with an authorization value, device token, grant type, user name, password
 * and scope. It reports to a FormListener through onResult: the HTTP code with the body or error
 * text, or 0 with empty text when no response arrives. Progress is shown while the call is
 * pending.
 */
package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.listener.FormListener;
import app.network.ActivityApiClient;
import app.network.ApiService;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

public class FormRequest extends BasePresenter {

    private Activity activity;
    private FormListener listener;


    public FormRequest(FormListener listener, Activity activity) {
        super(listener, activity);
        this.listener = listener;
        this.activity = activity;
    }


    public void login(String authorization, String deviceToken, String grantType, String userName, String password, String scope) {

        listener.showProgress();

        ApiService apiService = ActivityApiClient.getApi(this.activity).create(ApiService.class);

        // All six values go to ApiService.login unchanged; that interface decides how each is
        // placed in the request.
        Call<ResponseBody> call =  apiService.login(authorization, deviceToken, grantType, userName, password, scope);

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();
                String responseAsString = "";

                try {
                    responseAsString = response.isSuccessful() ? response.body().string() :
                            response.errorBody().string();
                    // A rejected login still arrives here with its status, e.g. onResult(401,
                    // error text), so the listener must check the code rather than assume success.
                    listener.onResult(responseCode, responseAsString);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onResult(responseCode, responseAsString);
                }

                listener.hideProgress();

            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if(t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());

                listener.onResult(0, "");
                listener.hideProgress();
            }
        });

    }
}
