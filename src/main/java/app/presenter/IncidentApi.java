package app.presenter;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

import app.network.ActivityApiClient;
import app.network.ApiService;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.view.IncidentView;

/**
 * Loads one page of incidents for the incident list and reports the raw response to IncidentView.
 */
public class IncidentApi extends BasePresenter {

    private IncidentView view;
    private Activity activity;

    public IncidentApi(IncidentView view, Activity activity) {
        super(view, activity);

        this.view = view;
        this.activity = activity;
    }

    /**
     * filters carries sort, type and location ids; pagination carries limit and page.
     */
    public void getIncidents(String token, Map<String, String> filters, Map<String, Integer> pagination) {
        view.showProgress();

        ApiService service = ActivityApiClient.getApi(activity).create(ApiService.class);
        Call<ResponseBody> call = service.getIncidents(token, filters, pagination);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseBody = "";
                int responseCode = response.code();
                try {
                    responseBody = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                    view.onResponse(responseCode, responseBody);
                } catch (IOException | NullPointerException e) {
                    // A reply with no body (such as 204) reaches the view as an empty string.
                    e.printStackTrace();
                    view.onResponse(responseCode, responseBody);
                }
                view.hideProgress();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                view.onResponse(0, "");
                view.hideProgress();
            }
        });
    }
}
