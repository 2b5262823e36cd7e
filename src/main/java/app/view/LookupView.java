package app.view;

/**
 * Callbacks of LookupPresenter (GET sponsors).
 */
public interface LookupView extends BaseView {

    void showLoading();
    void hideLoading();
    void onSponsorsResponse(int code, String body);

}
