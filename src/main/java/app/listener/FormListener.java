package app.listener;

import app.view.BaseView;

/**
 * Callbacks of FormRequest (POST login).
 */
public interface FormListener extends BaseView {

    void showProgress();
    void hideProgress();
    void onResult(int code, String body);

}
