package app.view;

/**
 * Callbacks of FileDownloadRequest (file download, GET resource-centers).
 */
public interface DownloadView extends BaseView {

    void showProgress();
    void hideProgress();
    void onDownloadResult(boolean success, int request);
    void onResourceCentersResult(int code, String body);

}
