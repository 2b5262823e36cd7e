/*
 * One result callback per endpoint lets a single implementer tell incident, governor and
 * presidential replies apart; each passes a code and body.
 */
package app.listener;

import app.view.BaseView;

/**
 * Callbacks of ItemRequest (GET user/incidents, my-result/governor, my-result/presidential).
 */
public interface ItemListener extends BaseView {

    void showProgress();
    void hideProgress();
    void onMyIncidentsResult(int code, String body);
    void onMyGovernorResult(int code, String body);
    void onMyPresidentialResult(int code, String body);

}
