package app.view;

/**
 * Callbacks of ReportPresenter (GET and PUT /user/profile).
 */
public interface ReportView extends BaseView {

    void showLoading();
    void hideLoading();
    void showProfile(int code, String body);
    void showSubmitResult(int code, String body);

}
