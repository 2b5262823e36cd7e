package app.view;

import com.galviza.android.model.State;

import java.util.List;

/**
 * Callbacks of CommentPresenter: location and incident-type lookups from the network and from the
 * bundled database.
 */
public interface CommentView extends BaseView {

    void showLoading();
    void hideLoading();
    void onIncidentTypesResponse(int code, String body);
    void onPollsResponse(int code, String body);
    void onLgasResponse(int code, String body);
    void onWardsResponse(int code, String body);
    void onStatesResponse(int code, String body);
    void showStates(List<State> states);
    void showLgas(List<State> lgas);
    void showWards(List<State> wards);
    void showPollingUnits(List<State> pollingUnits);

}
