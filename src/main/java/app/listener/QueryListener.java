package app.listener;

import app.view.BaseView;

/**
 * Callbacks of QueryRequest (GET categories, /latest/news, news).
 */
public interface QueryListener extends BaseView {

    void showProgress();
    void hideProgress();
    void onCategoriesResult(int code, String body);
    void onFeedResult(int code, String body);
    void onSearchResult(int code, String body);

}
