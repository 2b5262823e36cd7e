/*
 * Loads contact centers for ContactCenterView in one asynchronous call. loadContactCenters shows
 * the indicator, enqueues getContactCenters with the token, and reports the status code and raw
 * body before hiding the indicator. A transport failure reports code 0 with an empty body.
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
import app.view.ContactCenterView;

/**
 * Loads contact centers and passes the raw response to ContactCenterView.showContactCenters.
 */
public class StatusPresenter extends BasePresenter {

    /**
     * Typed as ContactCenterView to reach showContactCenters; the base field is private.
     */
    private ContactCenterView view;
    private Activity activity;

    public StatusPresenter(ContactCenterView view, Activity activity) {
        super(view, activity);

        this.view = view;
        this.activity = activity;
    }

    public void loadContactCenters(String token) {
        view.showLoading();
        ApiService service = ActivityApiClient.getApi(activity).create(ApiService.class);
        Call<ResponseBody> call = service.getContactCenters(token);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Empty fallback so showContactCenters still gets the code when the body read
                // throws.
                String responseBody = "";
                int responseCode = response.code();
                try {
                    // A non-2xx reply passes its error body text, so a 401 reaches the view as
                    // (401, error text).
                    responseBody = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                    view.showContactCenters(responseCode, responseBody);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.showContactCenters(responseCode, responseBody);
                }
                // Runs after showContactCenters on both branches, so the view has its data before
                // the indicator is hidden.
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                // Code 0 stands for a request that got no HTTP reply at all.
                view.showContactCenters(0, "");
                view.hideLoading();
            }
        });
    }
}
