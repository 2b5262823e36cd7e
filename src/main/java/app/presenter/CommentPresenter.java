package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.election.ElectionDbHelper;
import app.network.ActivityApiClient;
import app.network.ApiService;
import app.view.CommentView;
import h7.b_2;
import h7.d_2;
import h7.m_2;
import v6.d0_2;

import java.io.IOException;

/**
 * Presenter for CommentView. Four network lookups hand the raw status code and body text to the
 * view. The show* methods read location lists already stored in ElectionDbHelper.
 */
public class CommentPresenter extends BasePresenter {
    private CommentView view;
    private Activity activity;
    private ElectionDbHelper storage;

    public CommentPresenter(CommentView view, Activity activity) {
        super(view, activity);
        this.view = view;
        this.activity = activity;
        // One helper per presenter, shared by the four show* readers below.
        storage = new ElectionDbHelper(activity);
    }

    /**
     * Fetches incident types. Loading is shown first, and every outcome path ends in hideLoading,
     * so the indicator is cleared once per request.
     */
    public void loadComments(final String token){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).d(ApiService.class);
        api.getIncidentTypes(token).G(new d_2<d0_2>() {
            @Override
            public void a(b_2<d0_2> call, m_2<d0_2> response) {
                int code = response.b();
                String result = "";
                try {
                    // Error body is read when the call was not successful
                    d0_2 body = response.e() ? response.a() : response.d();
                    result = body.R();
                    view.onIncidentTypesResponse(code, result);
                } catch (IOException e) {
                    // Reading the body failed. The view still gets the real status code, but with
                    // an empty result.
                    e.printStackTrace();
                    view.onIncidentTypesResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void b(b_2<d0_2> call, Throwable t) {
                // No HTTP response arrived. Status 0 with empty text tells the view that nothing
                // came back, which no HTTP status can be confused with.
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                view.onIncidentTypesResponse(0, "");
                view.hideLoading();
            }
        });
    }

    /**
     * Fetches polls for stateId. It follows the same status and body contract as loadComments.
     */
    public void updateComment(final String token, String stateId){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).d(ApiService.class);
        api.getPolls(token, stateId).G(new d_2<d0_2>() {
            @Override
            public void a(b_2<d0_2> call, m_2<d0_2> response) {
                int code = response.b();
                String result = "";
                try {
                    // Error body is read when the call was not successful
                    d0_2 body = response.e() ? response.a() : response.d();
                    result = body.R();
                    view.onPollsResponse(code, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.onPollsResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void b(b_2<d0_2> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                view.onPollsResponse(0, "");
                view.hideLoading();
            }
        });
    }

    /**
     * Fetches LGAs for partyId and reports them through onLgasResponse.
     */
    public void postComment(final String token, String partyId){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).d(ApiService.class);
        api.getLgas(token, partyId).G(new d_2<d0_2>() {
            @Override
            public void a(b_2<d0_2> call, m_2<d0_2> response) {
                String result = "";
                int code = response.b();
                try {
                    // Error body is read when the call was not successful
                    d0_2 body = response.e() ? response.a() : response.d();
                    result = body.R();
                    view.onLgasResponse(code, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.onLgasResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void b(b_2<d0_2> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                view.onLgasResponse(0, "");
                view.hideLoading();
            }
        });
    }

    /**
     * Fetches wards for partyId and reports them through onWardsResponse.
     */
    public void reportComment(final String token, String partyId){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).d(ApiService.class);
        api.getWards(token, partyId).G(new d_2<d0_2>() {
            @Override
            public void a(b_2<d0_2> call, m_2<d0_2> response) {
                String result = "";
                int code = response.b();
                try {
                    // Error body is read when the call was not successful
                    d0_2 body = response.e() ? response.a() : response.d();
                    result = body.R();
                    view.onWardsResponse(code, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.onWardsResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void b(b_2<d0_2> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                view.onWardsResponse(0, "");
                view.hideLoading();
            }
        });
    }

    /**
     * Fetches states and reports them through onStatesResponse.
     */
    public void deleteComment(final String token){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).d(ApiService.class);
        api.getStates(token).G(new d_2<d0_2>() {
            @Override
            public void a(b_2<d0_2> call, m_2<d0_2> response) {
                int code = response.b();
                String result = "";
                try {
                    // Error body is read when the call was not successful
                    d0_2 body = response.e() ? response.a() : response.d();
                    result = body.R();
                    view.onStatesResponse(code, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.onStatesResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void b(b_2<d0_2> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                view.onStatesResponse(0, "");
                view.hideLoading();
            }
        });
    }

    /**
     * Reads from local storage at once, with no network call and no loading indicator.
     */
    public void showStoredItems(){
        view.showStates(storage.getStates());
    }

    /**
     * Shows the stored wards that belong to lgaId.
     */
    public void showEncodedText(String lgaId){
        view.showWards(storage.getWards(lgaId));
    }

    /**
     * Shows the stored LGAs that belong to stateId.
     */
    public void showSavedText(String stateId){
        view.showLgas(storage.getLgas(stateId));
    }

    /**
     * Shows the stored polling units for lgaId, the same key that showEncodedText uses.
     */
    public void showFormattedText(String lgaId){
        view.showPollingUnits(storage.getPollingUnits(lgaId));
    }
}
