package app.listener;

import app.view.BaseView;

/**
 * Callbacks of ConditionalRequest (result submissions); id and recordId are echoed back.
 */
public interface ConditionalListener extends BaseView {

    void showProgress();
    void hideProgress();
    void onFileResult(int code, String body, long id, int recordId);

}
