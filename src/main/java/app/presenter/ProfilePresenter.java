package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.network.ActivityApiClient;
import app.network.ApiService;
import app.view.ProfileView;
import h7.b_2;
import h7.d_2;
import h7.m_2;
import v6.d0_2;

import java.io.IOException;

/**
 * Presenter for ProfileView, with a single call to hideAppUser.
 */
public class ProfilePresenter extends BasePresenter {
    private ProfileView view;
    private Activity activity;

    public ProfilePresenter(ProfileView view, Activity activity) {
        super(view, activity);
        this.view = view;
        this.activity = activity;
    }

    public void updateProfile(String token, String id){
        view.showLoading();
        final ApiService api = ActivityApiClient.getApi(activity).d(ApiService.class);
        // Here id comes before token, unlike the token-first calls in the other presenters.
        api.hideAppUser(id, token).G(new d_2<d0_2>() {
            @Override
            public void a(b_2<d0_2> call, m_2<d0_2> response) {
                String result = "";
                int code = response.b();
                try {
                    // Error body is read when the call was not successful
                    d0_2 body = response.e() ? response.a() : response.d();
                    result = body.R();
                    view.onHideUserResponse(code, result);
                } catch (IOException e) {
                    // Reading the body failed. The view gets the real status with an empty result.
                    e.printStackTrace();
                    view.onHideUserResponse(code, result);
                }
                view.hideLoading();
            }

            @Override
            public void b(b_2<d0_2> call, Throwable t) {
                // No HTTP response arrived, so the view gets status 0 and "".
                Log.e("OnFailure", "Yes");
                if (t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());
                view.onHideUserResponse(0, "");
                view.hideLoading();
            }
        });
    }
}
