package app.view;

/**
 * Callbacks of ContactPresenter (GET surveys/{id}, POST submit/surveys).
 */
public interface ContactView extends BaseView {

    void showLoading();
    void hideLoading();
    void onSurveyResponse(int code, String body);
    void onSubmitSurveyResponse(int code, String body);

}
