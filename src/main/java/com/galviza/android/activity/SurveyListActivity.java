/*
 * Shows the user's surveys in a vertical list and lets the user start one. Each time the screen
 * resumes, it checks connectivity and asks SubscribePresenter to load surveys with the session's
 * bearer token. The presenter calls back into showLoading, hideLoading and onSurveysResponse.
 * onSurveysResponse parses the JSON, merges pending and then completed entries into SurveyData
 * objects, and installs a new SurveyAdapter. showStartDialog opens a confirmation dialog whose
 * Start button launches SurveyActivity for the chosen survey. One loader dialog is created on
 * first use and reused for later loads.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.model.SurveyData;

import app.adapter.SurveyAdapter;
import app.election.DialogHelper;
import app.election.DividerItemDecoration;
import app.election.NetworkUtils;
import app.election.SessionPrefs;
import app.presenter.SubscribePresenter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.view.SubscribeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyListActivity extends AppCompatActivity implements SubscribeView, View.OnClickListener {

    private SessionPrefs session;
    /**
     * Holds this same Activity and serves as the Context for the session, presenter, dialogs and
     * intents.
     */
    private Activity activity;
    private SubscribePresenter presenter;
    private RecyclerView surveyRecyclerView;
    /**
     * Created lazily by the first showLoading call and reused afterwards, so repeated loads never
     * stack several loader dialogs.
     */
    private Dialog loadingDialog;

    private RelativeLayout backLayout;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_survey_list);

        activity = this;
        session = SessionPrefs.getInstance(activity);
        // Passing this as the SubscribeView routes the presenter's loading and response callbacks
        // back into this activity.
        presenter = new SubscribePresenter(this, activity);

        initViews();
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.toolbar_back_rl_back);
        backLayout.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.toolbar_back_tv_title);
        titleView.setText("Survey");

        surveyRecyclerView = (RecyclerView) findViewById(R.id.act_survey_list_rv);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        surveyRecyclerView.setLayoutManager(layoutManager);
        // The layout manager and divider are set once here; each response later swaps only the
        // adapter.
        surveyRecyclerView.addItemDecoration(new DividerItemDecoration(activity));
    }

    /**
     * Fetching here rather than in onCreate refetches the list every time the screen returns to
     * the foreground, for example after coming back from SurveyActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (NetworkUtils.isNetworkAvailable(activity)) {
            presenter.loadSurveys(session.getBearerToken());
        } else {
            DialogHelper.showNoInternetDialog(activity);
        }

    }

    /**
     * Builds a cancelable, untitled dialog with a transparent background that shows the survey
     * title; the id and title are passed on unchanged as the "id" and "title" extras.
     */
    public void showStartDialog(String id, String title) {
        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_survey_start);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // The window's current attributes are copied first so that only width and height change.
        // The result is applied only when R.bool.isTablet is false, so tablets keep the dialog's
        // default width.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (!activity.getResources().getBoolean(R.bool.isTablet)) {
            window.setAttributes(layoutParams);
        }
        // Keeps the soft keyboard hidden while the dialog is open.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        TextView startSurveyButton = (TextView) dialog.findViewById(R.id.dialog_survey_start_tv_start);
        TextView titleText = (TextView) dialog.findViewById(R.id.tv_survey_title);

        titleText.setText(title);

        startSurveyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list activity stays underneath SurveyActivity, and the dialog is dismissed
                // so it is gone when the user comes back.
                activity.startActivity(new Intent(activity, SurveyActivity.class).putExtra("id", id).putExtra("title", title));
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    public void showLoading() {
        // Skips all dialog work once the activity is finishing or destroyed, because a dialog
        // cannot be shown on a window that is going away.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back_rl_back:
                finish();
                break;
        }

    }

    /**
     * Dispatches on the HTTP status. 200 parses and shows the list, 400 shows a toast, 406 does
     * nothing, 500 shows the server-error dialog, and any other code shows the timeout dialog.
     */
    @Override
    public void onSurveysResponse(int code, String response) {

        Log.e("Response Code", ">>" + code);
        Log.e("Response Body", ">>" + response);

        try {
            if (code == 200) {
                // Expects {"data":{"docs":{"pending_survey":[...],"completed_survey":[...]}}}. A
                // missing key throws a JSONException, which is only logged, and the current list
                // stays as it was.
                JSONObject data = new JSONObject(response).getJSONObject("data");
                JSONObject docs = data.getJSONObject("docs");
                JSONArray pendingSurveyArray = docs.getJSONArray("pending_survey");
                JSONArray completedSurveyArray = docs.getJSONArray("completed_survey");

                // When both arrays are empty no adapter is set, so any previously shown list
                // remains. Example: 2 pending and 3 completed give 5 items, with pending at
                // positions 0–1 and completed at 2–4.
                if (completedSurveyArray.length() > 0 || pendingSurveyArray.length() > 0) {
                    Gson gsonMapper = new Gson();
                    List<SurveyData> surveys = new ArrayList<>();
                    for (int i = 0; i < pendingSurveyArray.length(); i++) {
                        // Each element is turned back into a JSON string and mapped onto
                        // SurveyData by Gson.
                        surveys.add(gsonMapper.fromJson(pendingSurveyArray.getJSONObject(i).toString(), SurveyData.class));

                    }
                    for (int i = 0; i < completedSurveyArray.length(); i++) {
                        surveys.add(gsonMapper.fromJson(completedSurveyArray.getJSONObject(i).toString(), SurveyData.class));
                    }
                    surveyRecyclerView.setAdapter(new SurveyAdapter(surveys, R.layout.rt_survey, activity));
                }
            } else if (code == 400) {
                Toast.makeText(activity, "Invalid Credentials", Toast.LENGTH_SHORT).show();
            } else if (code == 406) {
            } else if (code == 500) {
                DialogHelper.showServerErrorDialog(activity);
            } else {
                DialogHelper.showTimeoutDialog(activity);
            }


        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }

    }

}
