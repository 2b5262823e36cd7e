package app.listener;

import app.view.BaseView;

/**
 * Callbacks of UploadRequest (GET parties; party results by state or LGA).
 */
public interface UploadListener extends BaseView {

    void showProgress();
    void hideProgress();
    void onPartiesResult(int code, String body);
    void onPartyResult(int code, String body);

}
