package app.listener;

import app.view.BaseView;

/**
 * Callbacks of SearchRequest (GET news).
 */
public interface SearchListener extends BaseView {

    void showProgress();
    void hideProgress();
    void onSearchResult(int code, String body);

}
