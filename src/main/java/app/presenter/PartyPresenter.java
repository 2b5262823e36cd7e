/*
 * Handles the result calls for a PartyView: fetching result details, submitting results,
 * super-agent submissions, change requests and changes. In each of these, type 1 selects a
 * presidential endpoint and type 2 a governor one. Every network method shows loading, enqueues
 * one ApiService call, gives the view the HTTP status and raw body text, or 0 and "" when no
 * response arrives, and then hides loading. It also rebuilds the party list from JSON held in
 * SessionPrefs and reads stored voter totals from ElectionDbHelper at four levels.
 */
package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.election.DatabaseHelper;
import app.election.ElectionDbHelper;
import app.election.SessionPrefs;
import app.network.ActivityApiClient;
import app.network.ApiService;
import com.google.gson.JsonObject;
import app.view.PartyView;
import com.galviza.android.model.Party;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.google.gson.Gson;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PartyPresenter extends BasePresenter {
    private PartyView view;
    private Activity activity;
    private DatabaseHelper cache;
    /**
     * Shared session store from SessionPrefs.getInstance; it supplies the party JSON and the
     * session id sent with change requests and changes.
     */
    private SessionPrefs preferences;
    /**
     * Local database read only by the four voter-total methods at the end of the class.
     */
    private ElectionDbHelper storage;

    public PartyPresenter(PartyView view, Activity activity) {
        super(view, activity);
        this.view = view;
        this.activity = activity;
        preferences = SessionPrefs.getInstance(activity);
        storage = new ElectionDbHelper(activity);
        cache = new DatabaseHelper(activity);
    }

    /**
     * parameters is passed straight to the detail call, with type 1 picking the presidential
     * endpoint and 2 the governor one; results arrive at onResultDetailResponse.
     */
    public void loadResultDetail(String token, Map<String, String> parameters, int type){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).create(ApiService.class);
        // Assigned in one of the two branches below, so a single enqueue serves both endpoints.
        Call<ResponseBody> call = null;
        if (type == 1){
            call = api.getPresidentialResultDetail(token, parameters);
        }else if (type == 2){
            call = api.getGovernorResultDetail(token, parameters);
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                // The status is known before the body is read, so a read failure still reports the
                // real code with an empty result.
                int code = response.code();
                try {
                    // Error body is read when the call was not successful
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    result = body.string();
                    view.onResultDetailResponse(code, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.onResultDetailResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                // The view receives only (0, ""); the token, parameters and type of the failed
                // request are not passed back to it.
                view.onResultDetailResponse(0, "");
                view.hideLoading();
            }
        });
    }

    /**
     * Sends a new result, with type 1 going to submitPresidentialResult and 2 to
     * submitGovernorResult, and params passed as given.
     */
    public void submitResult(String token, int type, JsonObject params){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).create(ApiService.class);
        Call<ResponseBody> call = null;
        if (type == 1){
            call = api.submitPresidentialResult(token, params);
        }else if (type == 2){
            call = api.submitGovernorResult(token, params);
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                int code = response.code();
                try {
                    // Error body is read when the call was not successful
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    result = body.string();
                    view.onSubmitResultResponse(code, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.onSubmitResultResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                view.onSubmitResultResponse(0, "");
                view.hideLoading();
            }
        });
    }

    /**
     * Super-agent variant of submitResult, with the same type values. All four submit methods
     * report through onSubmitResultResponse, so the callback alone does not say which one
     * finished.
     */
    public void submitSuperAgentResult(String token, int type, JsonObject params){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).create(ApiService.class);
        Call<ResponseBody> call = null;
        if (type == 1){
            call = api.submitSuperAgentPresidentialResult(token, params);
        }else if (type == 2){
            call = api.submitSuperAgentGovernorResult(token, params);
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                int code = response.code();
                try {
                    // Error body is read when the call was not successful
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    result = body.string();
                    view.onSubmitResultResponse(code, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.onSubmitResultResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                view.onSubmitResultResponse(0, "");
                view.hideLoading();
            }
        });
    }

    /**
     * Result change request. The session id is read from SessionPrefs when the call is made
     * and sent alongside resultId and pollId.
     */
    public void submitResultRequest(String token, int type, String resultId, String pollId, JsonObject params){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).create(ApiService.class);
        Call<ResponseBody> call = null;
        if (type == 1){
            // The argument order for the request endpoints is token, session id, resultId, pollId,
            // params.
            call = api.submitPresidentialResultRequest(token,
                    preferences.getId(), resultId, pollId, params);
        }else if (type == 2){
            call = api.submitGovernorResultRequest(token,
                    preferences.getId(), resultId, pollId, params);
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                int code = response.code();
                try {
                    // Error body is read when the call was not successful
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    result = body.string();
                    view.onSubmitResultResponse(code, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.onSubmitResultResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                view.onSubmitResultResponse(0, "");
                view.hideLoading();
            }
        });
    }

    /**
     * Changes an existing result identified by resultId for the session user, and it
     * also reports through onSubmitResultResponse.
     */
    public void changeResult(String token, int type, String resultId, String userId, JsonObject params){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).create(ApiService.class);
        Call<ResponseBody> call = null;
        if (type == 1){
            // Unlike submitResultRequest, resultId comes before the session id here, and no poll
            // id is sent.
            call = api.changePresidentialResult(token, resultId, preferences.getId(), params);
        }else if (type == 2){
            call = api.changeGovernorResult(token, resultId, preferences.getId(), params);
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                int code = response.code();
                try {
                    // Error body is read when the call was not successful
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    result = body.string();
                    view.onSubmitResultResponse(code, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.onSubmitResultResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                view.onSubmitResultResponse(0, "");
                view.hideLoading();
            }
        });
    }

    /**
     * Parses preferences.getParty() as a JSON array and maps each element to a Party with Gson,
     * and isStorable goes to showParties unchanged. For a stored array of two party objects the
     * view gets two Party items, each with votes "0"; for "[]" it gets an empty list.
     */
    public void loadCachedParties(boolean isStorable){
        String party = preferences.getParty();
        try {
            JSONArray array = new JSONArray(party);
            List<Party> parties = new ArrayList<Party>();
            Gson mapper = new Gson();
            for (int i = 0; i < array.length(); i++) {
                // Each element is turned back into a JSON string for Gson, because org.json
                // objects are not Gson's own tree type.
                Party one = mapper.fromJson(array.getJSONObject(i).toString(), Party.class);
                // Overwrites any votes value held in the stored JSON, so every party starts from
                // "0".
                one.setVotes("0");
                parties.add(one);
            }
            // Reached only when every element has parsed, so the view never gets a partial list.
            view.showParties(parties, isStorable);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONException", e.getMessage());
        }
    }

    /**
     * The four stored-total readers differ only in the level they read: ward here, then state,
     * polling unit and LGA. Each passes totalType through unchanged.
     */
    public void showWardVotersTotal(String resultLevelId, int totalType) {
        // Reads synchronously on the caller's thread with no loading indicator, unlike the network
        // methods above.
        view.showVotersTotal(storage.getWardVotersTotal(resultLevelId, totalType));
    }

    public void showStateVotersTotal(String resultLevelId, int totalType) {
        // The state level uses getVotersTotal, the only reader without a level prefix in its name.
        view.showVotersTotal(storage.getVotersTotal(resultLevelId, totalType));
    }

    public void showPollingUnitVotersTotal(String resultLevelId, int totalType) {
        view.showVotersTotal(storage.getPuVotersTotal(resultLevelId, totalType));
    }

    public void showLgaVotersTotal(String resultLevelId, int totalType) {
        view.showVotersTotal(storage.getLgaVotersTotal(resultLevelId, totalType));
    }
}
