package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.network.ActivityApiClient;
import app.network.ApiService;
import app.view.CheckpointView;
import h7.b_2;
import h7.d_2;
import h7.m_2;
import v6.d0_2;

import java.io.IOException;

/**
 * Does not extend BasePresenter and never shows or hides loading, so the view gets only
 * onSplashResponse.
 */
public class CheckpointPresenter {
    private CheckpointView view;
    private Activity activity;

    public CheckpointPresenter(CheckpointView view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    public void checkCheckpoint() {
        Log.e("Checkpoint", "3");
        ActivityApiClient.getApi(activity).d(ApiService.class)
                .getSplash().G(new d_2<d0_2>() {
            @Override
            public void a(b_2<d0_2> call, m_2<d0_2> response) {
                String result = "";
                // code is set only after the body is read. If the read fails, the view sees 0
                // instead of the HTTP status, unlike the other presenters.
                int code = 0;
                try {
                    d0_2 body;
                    if (response.e()) {
                        Log.e("isSuccessful", "Yes");
                        body = response.a();
                    } else {
                        Log.e("isSuccessful", "No");
                        body = response.d();
                    }
                    result = body.R();
                    code = response.b();
                    view.onSplashResponse(code, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.onSplashResponse(code, result);
                }
            }

            @Override
            public void b(b_2<d0_2> call, Throwable t) {
                // The Throwable is not logged here, and the view gets 0 and "".
                Log.e("OnFailure", "Yes");
                view.onSplashResponse(0, "");
            }
        });
    }
}
