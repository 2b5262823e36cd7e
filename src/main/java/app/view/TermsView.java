package app.view;

/**
 * Callbacks of TermsPresenter (GET terms-condition).
 */
public interface TermsView extends BaseView {

    void showLoading();
    void hideLoading();
    void onTermsResponse(int code, String body);

}
