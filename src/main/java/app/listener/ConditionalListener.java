package app.listener;

import app.view.BaseView;

/**
 * Callbacks of ConditionalRequest (result submissions); id and position are echoed back.
 */
public interface ConditionalListener extends BaseView {

    void showProgress();
    void hideProgress();
    void onSubmitResult(int code, String body, long id, int position);

}
