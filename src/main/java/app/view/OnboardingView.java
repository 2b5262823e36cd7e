package app.view;

/**
 * Callbacks of RegisterPresenter (POST signup); OnboardingContent only holds the view.
 */
public interface OnboardingView extends BaseView {

    void showLoading();
    void hideLoading();
    void onSignUpResponse(int code, String body);

}
