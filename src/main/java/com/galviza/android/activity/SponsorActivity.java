/*
 * Fetches the sponsor list with the session bearer token as soon as the screen opens and shows it
 * in a three-column grid. The presenter reports back through the loading callbacks and
 * onSponsorsResponse. onSponsorsResponse maps each JSON object to a Sponsors model with Gson and
 * installs a SponsorAdapter. Tapping the toolbar back area closes the screen.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.galviza.android.R;
import com.galviza.android.model.Sponsors;

import app.adapter.SponsorAdapter;
import app.election.DialogHelper;
import app.election.NetworkUtils;
import app.election.SessionPrefs;
import app.presenter.LookupPresenter;

import java.util.ArrayList;
import java.util.List;

import app.view.LookupView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponsorActivity extends AppCompatActivity implements LookupView, View.OnClickListener {

    private Dialog progressDialog;
    private SessionPrefs session;
    private LookupPresenter presenter;
    private Activity activity;
    private RelativeLayout backLayout;
    private TextView titleView;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_info);
        activity = this;
        session = SessionPrefs.getInstance(this);
        presenter = new LookupPresenter(this, activity);
        initViews();
        // When offline, only the no-internet dialog is shown and the request is not retried, so
        // the grid stays without an adapter.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            presenter.loadSponsors(session.getBearerToken());
        } else {
            DialogHelper.showNoInternetDialog(activity);
        }
    }

    /**
     * Set up views
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.toolbar_back_tv_title);
        backLayout = (RelativeLayout) findViewById(R.id.toolbar_back_rl_back);
        backLayout.setOnClickListener(this);
        titleView.setText("Sponsors");
        recyclerView = (RecyclerView) findViewById(R.id.act_info_rv);
        // Three items per row, scrolling vertically, not reversed.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Receive server response
     *
     * @param code Response code from server
     * @param body Response string from server
     */
    @Override
    public void onSponsorsResponse(int code, String body) {
        Log.e("Response Code", ">>" + code);
        Log.e("Response Body", ">>" + body);
        if (code == 200) {
            try {
                JSONArray jsonArray = new JSONArray(body);
                // An empty array sets no adapter, so the grid stays blank.
                if (jsonArray.length() > 0) {
                    Gson jsonMapper = new Gson();
                    List<Sponsors> sponsors = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each element is turned back into a string so Gson can map it onto
                        // Sponsors.
                        Sponsors sponsor = jsonMapper.fromJson(jsonObject.toString(), Sponsors.class);
                        sponsors.add(sponsor);
                    }
                    // Each successful non-empty response builds a new adapter that replaces any
                    // earlier one.
                    SponsorAdapter adapter = new SponsorAdapter(sponsors, R.layout.rt_sponsor, activity);
                    recyclerView.setAdapter(adapter);
                }
            } catch (JSONException e) {
                // A body that is not a JSON array, or that holds a non-object element, ends here
                // and the grid keeps its previous state.
                e.printStackTrace();
            }
        } else if (code == 401) {
        } else if (code == 406) {
        } else if (code == 500) {
            // Server error
            DialogHelper.showServerErrorDialog(activity);
        } else {
            // Codes other than 200, 401, 406 and 500 show the timeout dialog; 401 and 406 show
            // nothing.
            DialogHelper.showTimeoutDialog(activity);
        }
    }

    /**
     * Show loading dialog
     */
    @Override
    public void showLoading() {
        // Same lifecycle guard as hideLoading; one dialog is created and reused.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = DialogHelper.createLoaderDialog(activity, false);
                progressDialog.show();
            } else {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }
    }

    /**
     * Hide loading dialog
     */
    @Override
    public void hideLoading() {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the toolbar back area is registered with this listener.
            case R.id.toolbar_back_rl_back:
                finish();
                break;
        }
    }
}
