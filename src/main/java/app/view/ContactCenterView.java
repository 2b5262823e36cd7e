package app.view;

/**
 * Callbacks of StatusPresenter (GET contact-centers).
 */
public interface ContactCenterView extends BaseView {

    void showLoading();
    void hideLoading();
    void showContactCenters(int code, String body);

}
