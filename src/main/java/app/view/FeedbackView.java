package app.view;

/**
 * Callbacks of FeedbackPresenter (POST contact-us).
 */
public interface FeedbackView extends BaseView {

    void showLoading();
    void hideLoading();
    void onContactUsResponse(int code, String body);

}
