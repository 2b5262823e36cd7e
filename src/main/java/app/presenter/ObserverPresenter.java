/*
 * Loads the canvassing voter list for ObserverView. loadVoters enqueues getCanvassingVoters with
 * only the token. On a reply it passes the status code and the raw success or error text to
 * showVoters, then hides the indicator. A read error gives the code with an empty body, and a
 * transport failure gives code 0 with an empty body.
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
import app.view.ObserverView;

public class ObserverPresenter extends BasePresenter {

    private ObserverView view;
    private Activity activity;

    public ObserverPresenter(ObserverView view, Activity activity) {
        super(view, activity);

        this.view = view;
        this.activity = activity;
    }

    /**
     * Each call starts a new request, and each reply calls showVoters on its own.
     */
    public void loadVoters(String token) {
        view.showLoading();
        ApiService service = ActivityApiClient.getApi(activity).create(ApiService.class);
        Call<ResponseBody> call = service.getCanvassingVoters(token);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseBody = "";
                int responseCode = response.code();
                try {
                    responseBody = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                    view.showVoters(responseCode, responseBody);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.showVoters(responseCode, responseBody);
                }
                // Hidden only after showVoters returns, on either branch.
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                view.showVoters(0, "");
                view.hideLoading();
            }
        });
    }
}
