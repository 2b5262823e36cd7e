package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.network.ActivityApiClient;
import app.network.ApiService;
import app.view.OnboardingView;
import h7.b_2;
import h7.d_2;
import h7.m_2;
import v6.d0_2;

import java.io.IOException;

public class RegisterPresenter extends BasePresenter {
    private OnboardingView view;
    private Activity activity;

    public RegisterPresenter(OnboardingView view, Activity activity) {
        super(view, activity);
        this.activity = activity;
        this.view = view;
    }

    /**
     * Sends the sign-up fields as given. Nothing here checks them, including whether password
     * matches confirmPassword.
     */
    public void registerAccount(String fullName, String email, String phoneNo, String password, String confirmPassword, String referralCode){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).d(ApiService.class);
        // Unlike the other requests, this one carries no token.
        api.signUp(fullName, email, phoneNo, password, confirmPassword, referralCode).G(new d_2<d0_2>() {
            @Override
            public void a(b_2<d0_2> call, m_2<d0_2> response) {
                String result = "";
                int code = response.b();
                try {
                    // Error body is read when the call was not successful
                    d0_2 body = response.e() ? response.a() : response.d();
                    result = body.R();
                    view.onSignUpResponse(code, result);
                } catch (IOException e) {
                    // Reading the body failed. The real status is passed on with an empty result.
                    e.printStackTrace();
                    view.onSignUpResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void b(b_2<d0_2> call, Throwable t) {
                // No HTTP response arrived. Status 0 and "" mark that nothing came back.
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                view.onSignUpResponse(0, "");
                view.hideLoading();
            }
        });
    }
}
