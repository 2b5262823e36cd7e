/*
 * Lists the voters returned for the session's bearer token. onCreate binds the views and asks
 * ObserverPresenter for the list, and showVoters maps each element of the response's data array to
 * a SurveyData with Gson and hands the list to a VoterAdapter. An empty array shows the no-data
 * text and a count of zero instead. The list is requested only in onCreate; the add button opens
 * AddVoterActivity and the back area finishes the screen.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.model.SurveyData;

import app.adapter.VoterAdapter;
import app.election.DialogHelper;
import app.election.DividerItemDecoration;
import app.election.NetworkUtils;
import app.election.SessionPrefs;
import app.presenter.ObserverPresenter;
import com.google.gson.Gson;
import app.view.ObserverView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ObserverView, so showVoters, showLoading and hideLoading are its callbacks.
 */
public class VoterListActivity extends AppCompatActivity implements ObserverView, View.OnClickListener {

    /*Handling the back press listeners of this activity*/
    private RelativeLayout backLayout;
    /*Handling the text view and pseudo header*/
    private TextView titleView;
    private RecyclerView voterRecyclerView;
    private TextView noDataView;
    private TextView voterCountView;
    private Button addButton;
    /*Handling the session prefs*/
    private SessionPrefs session;
    private Activity activity;
    /*Handling the presenter of the current activity*/
    private ObserverPresenter presenter;
    /*Handles the dialog for showing the loading option*/
    private Dialog progressDialog;

    /*Handling the click views of the activity*/
    private void initViews() {
        backLayout = findViewById(R.id.toolbar_back_rl_back);
        backLayout.setOnClickListener(this);

        titleView = findViewById(R.id.toolbar_back_tv_title);
        titleView.setText("Voter List");

        voterCountView = findViewById(R.id.act_voter_list_tv_voter_count);
        noDataView = findViewById(R.id.act_voter_list_tv_no_data_found);

        voterRecyclerView = findViewById(R.id.act_voter_list_rv);
        // Vertical and not reversed, with a divider decoration between rows.
        LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        voterRecyclerView.setLayoutManager(manager);
        voterRecyclerView.addItemDecoration(new DividerItemDecoration(activity));

        addButton = findViewById(R.id.act_voter_list_bt_add);
        addButton.setOnClickListener(this);
    }


    @Override
    public void showVoters(int code, String response) {
        Log.e("Response Code", ">>" + code);
        Log.e("Response Body", ">>" + response);
        try {
            // Only a 200 body is parsed, and it must hold a data array. A missing key throws
            // JSONException, which is logged and leaves the current list unchanged.
            if (code == 200) {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Each element is turned back into a JSON string and mapped by Gson, so the
                // SurveyData fields must line up with the element keys.
                if (jsonArray.length() > 0) {
                    /*Initialize the json mapper*/
                    Gson jsonMapper = new Gson();
                    /*Initialize the list of voters*/
                    List<SurveyData> voters = new ArrayList<SurveyData>();
                    /*Map each json object of the array and add it to the list*/
                    for (int i = 0; i < jsonArray.length(); i++) {
                        /*Map the json object*/
                        SurveyData voter = jsonMapper.fromJson(jsonArray.getJSONObject(i).toString(), SurveyData.class);
                        /*Add the object to the list*/
                        voters.add(voter);
                    }
                    // The count is wrapped in parentheses, so three voters show (3).
                    voterCountView.setText("(" + voters.size() + ")");
                    noDataView.setVisibility(View.GONE);
                    voterRecyclerView.setVisibility(View.VISIBLE);
                    // A new adapter replaces any previous one on each successful load.
                    VoterAdapter adapter = new VoterAdapter(voters, R.layout.rt_voter, activity);
                    voterRecyclerView.setAdapter(adapter);
                } else {
                    // INVISIBLE keeps the list's space in the layout, unlike GONE.
                    voterRecyclerView.setVisibility(View.INVISIBLE);
                    noDataView.setVisibility(View.VISIBLE);
                    voterCountView.setText("(0)");
                }
            } else if (code == 400) {
                Toast.makeText(activity, "Invalid Credentials", Toast.LENGTH_SHORT).show();
            } else if (code == 406) {

            } else if (code == 500) {
                DialogHelper.showServerErrorDialog(activity);
            } else {
                DialogHelper.showServerErrorDialog(activity);
            }
        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }

    /*Display the loading message*/
    @Override
    public void showLoading() {
        // Skipped once the activity is finishing or destroyed. The dialog is created once and
        // reused, and a call while it is visible does nothing.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = DialogHelper.createLoaderDialog(activity, false);
                progressDialog.show();
            } else if (progressDialog.isShowing()) {
                return;
            } else {
                progressDialog.show();
            }
        }
    }

    /*Hide the loading dialog when the request is completed*/
    @Override
    public void hideLoading() {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.act_voter_list_bt_add:
                // AddVoterActivity opens on top, and this list keeps what it loaded in onCreate.
                startActivity(new Intent(activity, AddVoterActivity.class));
                break;
            case R.id.toolbar_back_rl_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_voter_list);

        // activity is assigned first because the presenter and initViews use it as their Context.
        activity = this;
        session = SessionPrefs.getInstance(this);
        presenter = new ObserverPresenter(this, activity);
        // Views are bound before loadVoters so that showVoters has views to fill.
        initViews();

        if (NetworkUtils.isNetworkAvailable(activity)) {
            presenter.loadVoters(session.getBearerToken());
        } else {
            DialogHelper.showNoInternetDialog(activity);
        }
    }
}
