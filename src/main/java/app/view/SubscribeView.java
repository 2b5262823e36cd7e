package app.view;

/**
 * Callbacks of SubscribePresenter (GET surveys).
 */
public interface SubscribeView extends BaseView {

    void showLoading();
    void hideLoading();
    void onSurveysResponse(int code, String body);

}
