package app.listener;

import app.view.BaseView;

/**
 * Callbacks of MediaRequest (POST incidents); id and position are echoed back.
 */
public interface MediaListener extends BaseView {

    void showProgress();
    void hideProgress();
    void onIncidentResult(int code, String body, long id, int position);

}
