/*
 * Pairs the progress toggles with one result callback that carries a status code and the body
 * text.
 */
package app.listener;

import app.view.BaseView;

/**
 * Callbacks of DetailRequest (GET forget-password/{email}).
 */
public interface DetailListener extends BaseView {

    void showProgress();
    void hideProgress();
    void onForgotPasswordResult(int code, String body);

}
