package app.view;

/**
 * Callbacks of ElectionPresenter: comments page (showSubmit*), incident (showElection), posted
 * comment (showUpdateResult).
 */
public interface ElectionView extends BaseView {

    void showSubmitLoading();
    void hideSubmitLoading();
    void showSubmitResult(int code, String body);
    void showLoading();
    void hideLoading();
    void showElection(int code, String body);
    void showUpdateResult(int code, String body);

}
