package app.listener;

import app.view.BaseView;

/**
 * Callbacks of ItemRequest (GET user/incidents, my-result/governor, my-result/presidential).
 */
public interface ItemListener extends BaseView {

    void showProgress();
    void hideProgress();
    void onItemResult(int code, String body);
    void onListResult(int code, String body);
    void onDetailResult(int code, String body);

}
