package app.view;

/**
 * Callbacks of SearchPresenter (GET incidents, GET slider/results).
 */
public interface ResponseView extends BaseView {

    void showLoading();
    void hideLoading();
    void showFilteredResults(int code, String body);
    void showSliderResults(int code, String body);

}
