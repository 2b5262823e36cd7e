package app.view;

/**
 * Callbacks of IncidentApi (GET incidents).
 */
public interface IncidentView extends BaseView {

    void showProgress();
    void hideProgress();
    void onResponse(int code, String body);

}
