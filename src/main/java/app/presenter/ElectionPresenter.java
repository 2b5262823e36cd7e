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
import app.view.ElectionView;

/**
 * Fetches one incident, posts a comment on it and pages through its comments, all for ElectionView.
 */
public class ElectionPresenter extends BasePresenter {

    private final ElectionView view;
    private final Activity activity;

    public ElectionPresenter(ElectionView view, Activity activity) {
        super(view, activity);
        this.view = view;
        this.activity = activity;
    }

    /**
     * Loads one page of comments through getComments. currentPage and pageSize are passed
     * unchanged, so paging rules are decided by the server.
     */
    public void submitElection(String token, String incidentId, int currentPage, int pageSize) {
        // Paired with hideSubmitLoading on every path, separate from showLoading and hideLoading.
        view.showSubmitLoading();
        ApiService service = ActivityApiClient.getApi(activity).create(ApiService.class);
        Call<ResponseBody> call = service.getComments(token, incidentId, currentPage, pageSize);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Empty fallback keeps the status code reportable if reading the body throws.
                String responseBody = "";
                int responseCode = response.code();
                try {
                    responseBody = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                    view.showSubmitResult(responseCode, responseBody);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.showSubmitResult(responseCode, responseBody);
                }
                view.hideSubmitLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                // Code 0 signals that no HTTP response arrived.
                view.showSubmitResult(0, "");
                view.hideSubmitLoading();
            }
        });
    }

    /**
     * id is sent to getIncident as given. The raw body, success or error, goes to showElection.
     */
    public void fetchElection(String token, String id) {
        view.showLoading();
        ApiService service = ActivityApiClient.getApi(activity).create(ApiService.class);
        Call<ResponseBody> call = service.getIncident(token, id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseBody = "";
                int responseCode = response.code();
                try {
                    responseBody = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                    view.showElection(responseCode, responseBody);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.showElection(responseCode, responseBody);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                view.showElection(0, "");
                view.hideLoading();
            }
        });
    }

    /**
     * status is the comment text, posted through postIncidentComment as a plain string; no check
     * on its value is made here.
     */
    public void updateElection(String token, String id, String status) {
        view.showLoading();
        ApiService service = ActivityApiClient.getApi(activity).create(ApiService.class);
        Call<ResponseBody> call = service.postIncidentComment(token, id, status);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseBody = "";
                int responseCode = response.code();
                try {
                    responseBody = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                    view.showUpdateResult(responseCode, responseBody);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.showUpdateResult(responseCode, responseBody);
                }
                // Hidden after showUpdateResult, so the indicator covers the view's handling.
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                // Code 0 with an empty body means the update got no HTTP response.
                view.showUpdateResult(0, "");
                view.hideLoading();
            }
        });
    }
}
