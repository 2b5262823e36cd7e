package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.network.ActivityApiClient;
import app.network.ApiService;
import app.view.FeedbackView;
import h7.b_2;
import h7.d_2;
import h7.m_2;
import v6.d0_2;

import java.io.IOException;

public class FeedbackPresenter extends BasePresenter {
    private FeedbackView view;
    private Activity activity;

    public FeedbackPresenter(FeedbackView view, Activity activity) {
        super(view, activity);
        this.view = view;
        this.activity = activity;
    }

    /**
     * Posts params to postContactUs and reports the outcome through onContactUsResponse.
     */
    public void sendFeedback(String token, i5.m_2 params){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).d(ApiService.class);
        api.postContactUs(token, params).G(new d_2<d0_2>() {
            @Override
            public void a(b_2<d0_2> call, m_2<d0_2> response) {
                String result = "";
                int code = response.b();
                try {
                    // Error body is read when the call was not successful
                    d0_2 body = response.e() ? response.a() : response.d();
                    result = body.R();
                    view.onContactUsResponse(code, result);
                } catch (IOException e) {
                    // Reading the body failed. The real status is kept and the result is empty.
                    e.printStackTrace();
                    view.onContactUsResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void b(b_2<d0_2> call, Throwable t) {
                // No HTTP response arrived, so the view gets status 0 and "".
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                view.onContactUsResponse(0, "");
                view.hideLoading();
            }
        });
    }
}
