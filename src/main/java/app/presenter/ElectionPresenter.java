/*
 * Runs three asynchronous calls against ApiService for ElectionView: loading comments, loading an
 * incident and posting a comment. Each method shows an indicator, builds the service from
 * ActivityApiClient with the stored activity, and enqueues the call. In the callback it hands the
 * view the status code and the raw body text, then hides the indicator. Comment loading uses its
 * own show and hide pair, so it never toggles the indicator that the incident and post calls
 * share.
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
import app.view.ElectionView;

/**
 * Fetches one incident, posts a comment on it and pages through its comments, all for ElectionView.
 */
public class ElectionPresenter extends BasePresenter {

    /**
     * Typed as ElectionView rather than BaseView so the callbacks can reach its incident and
     * comment methods; BasePresenter's copy is private.
     */
    private final ElectionView view;
    /**
     * Used here only to build the API client for each request.
     */
    private final Activity activity;

    public ElectionPresenter(ElectionView view, Activity activity) {
        super(view, activity);
        this.view = view;
        this.activity = activity;
    }

    /**
     * Passes currentPage and pageSize straight to getComments with no bounds check; nothing here
     * advances the page, so the caller must track which page comes next.
     */
    public void loadComments(String token, String incidentId, int currentPage, int pageSize) {
        // Paired with hideCommentsLoading on every path, separate from showLoading and hideLoading.
        view.showCommentsLoading();
        // A new service is created on every call rather than kept in a field.
        ApiService service = ActivityApiClient.getApi(activity).create(ApiService.class);
        Call<ResponseBody> call = service.getComments(token, incidentId, currentPage, pageSize);
        // enqueue returns at once, and the view hears back only through this callback.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Stays empty if reading the body throws, so the catch branch reports the code
                // with an empty string.
                String responseBody = "";
                int responseCode = response.code();
                try {
                    // string() reads the body and closes it, so it is read only once; for a
                    // non-2xx code the error body is used, so a 404 reaches the view as (404,
                    // error text).
                    responseBody = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                    view.showComments(responseCode, responseBody);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The view still gets the status code even when the body read fails.
                    view.showComments(responseCode, responseBody);
                }
                // Runs after showComments on both branches, so the indicator goes only once the
                // view has the result.
                view.hideCommentsLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                // A transport failure reports code 0 and an empty body, which no HTTP response
                // produces, so the view can tell the two cases apart.
                view.showComments(0, "");
                view.hideCommentsLoading();
            }
        });
    }

    /**
     * id is sent to getIncident as given. The raw body, success or error, goes to showIncident.
     */
    public void loadIncident(String token, String id) {
        view.showLoading();
        ApiService service = ActivityApiClient.getApi(activity).create(ApiService.class);
        // token and id are forwarded together; the token is neither checked nor stored here.
        Call<ResponseBody> call = service.getIncident(token, id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseBody = "";
                int responseCode = response.code();
                try {
                    responseBody = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                    view.showIncident(responseCode, responseBody);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.showIncident(responseCode, responseBody);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                view.showIncident(0, "");
                view.hideLoading();
            }
        });
    }

    /**
     * commentText is posted through postIncidentComment as a plain string; no check
     * on its value is made here.
     */
    public void postComment(String token, String id, String commentText) {
        view.showLoading();
        ApiService service = ActivityApiClient.getApi(activity).create(ApiService.class);
        Call<ResponseBody> call = service.postIncidentComment(token, id, commentText);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseBody = "";
                int responseCode = response.code();
                try {
                    responseBody = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                    view.showCommentResult(responseCode, responseBody);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.showCommentResult(responseCode, responseBody);
                }
                // Hidden after showCommentResult, so the indicator covers the view's handling.
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null) {
                    Log.e("Throwable", ">>>" + t.getMessage());
                }
                // Code 0 with an empty body marks a post that never got an HTTP reply.
                view.showCommentResult(0, "");
                view.hideLoading();
            }
        });
    }
}
