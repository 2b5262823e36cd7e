/*
 * Fetches incident types, states, LGAs, wards and polls from ApiService and reads stored states,
 * LGAs, wards and polling units from ElectionDbHelper. Each network method wraps one asynchronous
 * call in showLoading and hideLoading and gives the view the HTTP code and raw body text, or (0,
 * "") when no response arrived; parsing is left to the view. The id parameters form a chain: a
 * stateId feeds loadLgas, an lgaId feeds loadWards and a wardId feeds loadPolls. Nothing here
 * writes fetched data into storage.
 */
package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.election.ElectionDbHelper;
import app.network.ActivityApiClient;
import app.network.ApiService;
import app.view.CommentView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

public class CommentPresenter extends BasePresenter {
    /**
     * Kept as CommentView rather than the base type so that the view-specific onXxxResponse and
     * showXxx callbacks can be called.
     */
    private CommentView view;
    private Activity activity;
    /**
     * Local database opened with this activity; only the showStored methods read it, synchronously
     * on the calling thread.
     */
    private ElectionDbHelper storage;

    public CommentPresenter(CommentView view, Activity activity) {
        super(view, activity);
        this.view = view;
        this.activity = activity;
        storage = new ElectionDbHelper(activity);
    }

    /**
     * Sends the token to getIncidentTypes and reports to onIncidentTypesResponse, then
     * hideLoading. For example, a 401 reply whose body is {"error":"x"} arrives as (401,
     * "{\"error\":\"x\"}"), because error bodies are passed on just like success bodies.
     */
    public void loadIncidentTypes(final String token){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).create(ApiService.class);
        api.getIncidentTypes(token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Read before the body, so a failure while reading still gives the view the real
                // status, with an empty result.
                int code = response.code();
                String result = "";
                try {
                    // Error body is read when the call was not successful
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    result = body.string();
                    view.onIncidentTypesResponse(code, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    // result is still "" here, because the assignment above completes only when
                    // string() returns.
                    view.onIncidentTypesResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                // t is only logged; the view cannot tell a timeout from a lost connection, since
                // both become (0, "").
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                view.onIncidentTypesResponse(0, "");
                // hideLoading runs after the view callback, so the loading state is still active
                // while the view handles the result.
                view.hideLoading();
            }
        });
    }

    /**
     * Fetches polls for wardId. It follows the same status and body contract as loadIncidentTypes.
     */
    public void loadPolls(final String token, String wardId){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).create(ApiService.class);
        api.getPolls(token, wardId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int code = response.code();
                String result = "";
                try {
                    // Error body is read when the call was not successful
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    result = body.string();
                    view.onPollsResponse(code, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.onPollsResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                view.onPollsResponse(0, "");
                view.hideLoading();
            }
        });
    }

    /**
     * Fetches LGAs for stateId and reports them through onLgasResponse.
     */
    public void loadLgas(final String token, String stateId){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).create(ApiService.class);
        // stateId is not checked here; whatever the server returns for it, error body included,
        // goes to onLgasResponse.
        api.getLgas(token, stateId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                int code = response.code();
                try {
                    // Error body is read when the call was not successful
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    result = body.string();
                    view.onLgasResponse(code, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.onLgasResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                view.onLgasResponse(0, "");
                view.hideLoading();
            }
        });
    }

    /**
     * Fetches wards for lgaId and reports them through onWardsResponse.
     */
    public void loadWards(final String token, String lgaId){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).create(ApiService.class);
        // Same flow as loadLgas, one level down; the reply goes to onWardsResponse.
        api.getWards(token, lgaId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                int code = response.code();
                try {
                    // Error body is read when the call was not successful
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    result = body.string();
                    view.onWardsResponse(code, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.onWardsResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                view.onWardsResponse(0, "");
                view.hideLoading();
            }
        });
    }

    /**
     * The top of the chain needs only the token, and the state ids it returns are the ones
     * loadLgas expects.
     */
    public void loadStates(final String token){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).create(ApiService.class);
        api.getStates(token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int code = response.code();
                String result = "";
                try {
                    // Error body is read when the call was not successful
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    result = body.string();
                    view.onStatesResponse(code, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.onStatesResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                view.onStatesResponse(0, "");
                view.hideLoading();
            }
        });
    }

    /**
     * Uses no network and no loading indicator; the view gets whatever ElectionDbHelper currently
     * holds for states.
     */
    public void showStoredStates(){
        view.showStates(storage.getStates());
    }

    /**
     * Same local read as showStoredStates, narrowed to the wards under lgaId.
     */
    public void showStoredWards(String lgaId){
        view.showWards(storage.getWards(lgaId));
    }

    public void showStoredLgas(String stateId){
        view.showLgas(storage.getLgas(stateId));
    }

    /**
     * Shows the stored polling units for wardId.
     */
    public void showStoredPollingUnits(String wardId){
        view.showPollingUnits(storage.getPollingUnits(wardId));
    }
}
