/*
 * Fetches terms-of-service text through TermsPresenter and shows it in a scrollable TextView under
 * a back toolbar. The request is made once in onCreate, so it is not repeated on resume. Without
 * network, a no-internet dialog is shown instead. The presenter reports progress through
 * showLoading and hideLoading, then calls onTermsResponse. On status 200, onTermsResponse puts the
 * response's "description" field into the text view.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galviza.android.R;

import app.election.DialogHelper;
import app.election.NetworkUtils;
import app.election.SessionPrefs;
import app.presenter.TermsPresenter;

import app.view.TermsView;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsOfServiceActivity extends AppCompatActivity implements View.OnClickListener, TermsView {

    private Activity activity;
    private RelativeLayout backLayout;
    private TextView titleView, contentView;
    private TermsPresenter presenter;
    private Dialog loadingDialog;
    private SessionPrefs session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_terms);

        activity = this;
        session = SessionPrefs.getInstance(activity);
        presenter = new TermsPresenter(this, activity);

        initViews();

        if (NetworkUtils.isNetworkAvailable(activity)){
            presenter.fetchTerms(session.getBearerToken());
        }else {
            DialogHelper.showNoInternetDialog(activity);
        }
    }

    private void initViews() {

        titleView = (TextView) findViewById(R.id.toolbar_back_tv_title);

        backLayout = (RelativeLayout) findViewById(R.id.toolbar_back_rl_back);
        backLayout.setOnClickListener(this);

        titleView.setText("Terms of Service");

        contentView = (TextView) findViewById(R.id.act_terms_tv);
        // Lets the TextView scroll its own content when the text is taller than the view, without
        // a surrounding ScrollView.
        contentView.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    public void showLoading() {
        // Guarded against a finishing or destroyed activity, and the loader is created once and
        // then reused.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = DialogHelper.createLoaderDialog(activity, false);
                loadingDialog.show();
            } else if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    @Override
    public void hideLoading() {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onTermsResponse(int code, String response) {
        Log.e("Response Code", ">>" + code);
        Log.e("Response Body", ">>" + response);

        if (code == 200) {
            try {
                JSONObject object = new JSONObject(response);
                // get(...).toString() accepts any JSON value type, so a number would show as its
                // text. A missing key throws a JSONException, which is only printed, and the text
                // view stays empty.
                String description = object.get("description").toString();
                contentView.setText(description);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else if (code == 401){

        }else if (code == 406){

        }else if (code == 500){
            DialogHelper.showServerErrorDialog(activity);
        }else {
            // Every code not matched above falls through to the timeout dialog, while 401 and 406
            // take no action.
            DialogHelper.showTimeoutDialog(activity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back_rl_back:
                finish();
                break;
        }
    }
}
