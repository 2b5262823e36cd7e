package app.listener;

import app.view.BaseView;

/**
 * Callbacks of MediaRequest (POST incidents); id and mediaType are echoed back.
 */
public interface MediaListener extends BaseView {

    void showProgress();
    void hideProgress();
    void onMediaResult(int code, String body, long id, int mediaType);

}
