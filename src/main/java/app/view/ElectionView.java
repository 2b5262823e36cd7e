package app.view;

/**
 * Callbacks of ElectionPresenter: comments page (showCommentsLoading, hideCommentsLoading,
 * showComments), incident (showIncident), posted comment (showCommentResult).
 */
public interface ElectionView extends BaseView {

    void showCommentsLoading();
    void hideCommentsLoading();
    void showComments(int code, String body);
    void showLoading();
    void hideLoading();
    void showIncident(int code, String body);
    void showCommentResult(int code, String body);

}
