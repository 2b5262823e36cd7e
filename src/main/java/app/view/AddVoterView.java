package app.view;

/**
 * Callbacks of FormPresenter (POST canvasing/voters).
 */
public interface AddVoterView extends BaseView {

    void showLoading();
    void hideLoading();
    void showSubmitResult(int code, String body);

}
