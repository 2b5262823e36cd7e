package app.view;

/**
 * Callbacks of ProfilePresenter (PUT appuser/hide/{userId}).
 */
public interface ProfileView extends BaseView {

    void showLoading();
    void hideLoading();
    void onHideUserResponse(int code, String body);

}
