package app.view;

/**
 * Callbacks of ObserverPresenter (GET canvasing/voters).
 */
public interface ObserverView extends BaseView {

    void showLoading();
    void hideLoading();
    void showVoters(int code, String body);

}
