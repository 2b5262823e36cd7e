package app.view;

/**
 * Callbacks of StatusPresenter (GET contact-centers).
 */
public interface ContactCenterView extends BaseView {

    void showLoading();
    void hideLoading();
    void showStatus(int code, String body);

}
