package app.view;

/**
 * Callbacks of ResultsPresenter (GET result/governor, result/presidential).
 */
public interface ResultsView extends BaseView {

    void showLoading();
    void hideLoading();
    void showResults(int code, String body);

}
