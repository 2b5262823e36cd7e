package app.view;

import com.galviza.android.model.Party;

import java.util.List;

/**
 * Callbacks of PartyPresenter (result detail, result submission and change, cached parties, stored
 * voter totals).
 */
public interface PartyView extends BaseView {

    void showLoading();
    void hideLoading();
    void onResultDetailResponse(int code, String body);
    void onSubmitResultResponse(int code, String body);
    void showParties(List<Party> parties, boolean isStorable);
    void showVotersTotal(String total);

}
