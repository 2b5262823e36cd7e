/*
 * Collects a last name and a voter id, refuses to send while either field is empty, and posts them
 * with the stored bearer token only when a network is available. The reply arrives in
 * showSubmitResult. There, a 200 body's data.docs entries become SurveyData items for the list,
 * and other status codes map to a toast or a dialog. The loader dialog is created once and then
 * reused by showLoading and hideLoading.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.VoterAdapter;
import app.election.DialogHelper;
import app.election.NetworkUtils;
import app.election.SessionPrefs;
import app.presenter.FormPresenter;

import com.galviza.android.R;
import com.galviza.android.model.SurveyData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import app.view.AddVoterView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits a last name and voter id through FormPresenter. The presenter reports back through
 * showSubmitResult, showLoading and hideLoading.
 */
public class AddVoterActivity extends AppCompatActivity implements AddVoterView, View.OnClickListener {

    private SessionPrefs sessionManager;

    private Dialog progressDialog;

    private Activity activity;

    private FormPresenter voterPresenter;

    private RelativeLayout backLayout;

    private TextView titleText, submitText;

    private RecyclerView recyclerView;

    private EditText lastNameField, voterIdField;

    private void submitVoter() {

        // Both values are trimmed before they go into the request, so leading or trailing spaces
        // are never sent.
        JsonObject requestParams = new JsonObject();
        requestParams.addProperty("last_name", lastNameField.getText().toString().trim());
        requestParams.addProperty("voter_id", voterIdField.getText().toString().trim());

        // Without a network no request is made; only the no-internet dialog appears.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            voterPresenter.submitForm(sessionManager.getBearerToken(), requestParams);
        } else {
            DialogHelper.showNoInternetDialog(activity);
        }
    }

    /**
     * Fields are checked in order, so when both are empty only the last-name toast shows and false
     * is returned at once.
     */
    private boolean validateInput() {
        if (lastNameField.getText().toString().equals("")) {
            Toast.makeText(activity, "Please enter last name", Toast.LENGTH_SHORT).show();
            return false;
        } else if (voterIdField.getText().toString().equals("")) {
            Toast.makeText(activity, "Please enter voter Id", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.toolbar_back_rl_back);
        backLayout.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.toolbar_back_tv_title);
        titleText.setText("Add Voter");

        lastNameField = (EditText) findViewById(R.id.act_add_voter_et_last_name);
        voterIdField = (EditText) findViewById(R.id.act_add_voter_et_voter_id);

        submitText = (TextView) findViewById(R.id.act_add_voter_tv_submit);
        submitText.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.act_add_voter_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void showSubmitResult(int responseCode, String body) {

        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + body);

        // Starting from an empty object means a body that fails to parse still leaves something to
        // read. The later getJSONObject or getString then throws JSONException, which is caught
        // below, so nothing is shown.
        JSONObject responseObject = new JSONObject();
        try {
            responseObject = new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (responseCode == 200) {
                JSONArray docArray = responseObject.getJSONObject("data").getJSONArray("docs");
                // An empty docs array leaves the list and its adapter as they were; otherwise Gson
                // maps each doc, and a new VoterAdapter replaces the old one.
                if (docArray.length() > 0) {
                    Gson jsonMapper = new Gson();

                    List<SurveyData> surveyDataList = new ArrayList<>();
                    for (int i = 0; i < docArray.length(); i++) {
                        SurveyData surveyData = jsonMapper.fromJson(docArray.getJSONObject(i).toString(), SurveyData.class);
                        surveyDataList.add(surveyData);
                    }
                    recyclerView.setAdapter(new VoterAdapter(surveyDataList, R.layout.rt_voter, activity));
                }
            } else if (responseCode == 400) {
                // A 400 shows the body's own message field; a 406 is ignored, a 500 shows the
                // server error dialog, and every other non-200 code shows the timeout dialog.
                Toast.makeText(activity, responseObject.getString("message"), Toast.LENGTH_SHORT).show();
            } else if (responseCode == 406) {

            } else if (responseCode == 500) {
                DialogHelper.showServerErrorDialog(activity);
            } else {
                DialogHelper.showTimeoutDialog(activity);
            }
        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void showLoading() {
        // Nothing is shown once the activity is finishing or destroyed. The dialog is built on
        // first use and only re-shown later, so repeated calls never stack dialogs.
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

    @Override
    public void hideLoading() {
        // Uses the same lifecycle guard as showLoading; a call before any showLoading finds no
        // dialog and does nothing.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back_rl_back:
                finish();
                break;
            case R.id.act_add_voter_tv_submit:
                if (validateInput()) {
                    submitVoter();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_voter);
        // activity must be set before the presenter and initViews, since the layout manager,
        // toasts and dialogs all use it.
        activity = this;

        sessionManager = SessionPrefs.getInstance(this);
        voterPresenter = new FormPresenter(this, activity);

        initViews();
    }
}
