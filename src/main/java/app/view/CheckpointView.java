package app.view;

/**
 * Callback of CheckpointPresenter (GET splash).
 */
public interface CheckpointView extends BaseView {

    void onSplashResponse(int code, String body);

}
