package app.listener;

import app.view.BaseView;

/**
 * Callbacks of UploadRequest (GET parties; party results by state or LGA).
 */
public interface UploadListener extends BaseView {

    void showProgress();
    void hideProgress();
    void onUploadResult(int code, String body);
    void onPaymentResult(int code, String body);

}
