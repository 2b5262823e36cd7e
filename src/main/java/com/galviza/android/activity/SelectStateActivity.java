/*
 * Shows a searchable list of places or incident types, lets the user pick one, and returns that
 * item's id and name to the caller. onCreate reads the launch extras to decide what to load (an
 * election type, a state, LGA or ward id, or an incident-type flag). It then sets the title and
 * asks CommentPresenter to fetch that list when a network is available. The CommentView callbacks
 * turn a status code and JSON body into State objects, keep them in the states field and attach a
 * new StateAdapter. The search watcher filters that field, and a row tap ends in onStateSelected,
 * which sets the result and finishes.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StateAdapter;
import app.election.AppStorage;
import app.election.DialogHelper;
import app.election.DividerItemDecoration;
import app.election.NetworkUtils;
import app.election.SessionPrefs;
import app.presenter.CommentPresenter;
import com.google.gson.Gson;
import app.view.CommentView;

import com.galviza.android.R;
import com.galviza.android.model.State;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectStateActivity extends AppCompatActivity implements View.OnClickListener, CommentView, StateAdapter.StateSelectListener {

    private TextView titleView, noDataView;
    private RelativeLayout backLayout;
    private RecyclerView recyclerView;
    private StateAdapter adapter;
    /**
     * The full list from the latest response or show call, null until one arrives. The search
     * filter reads it but never narrows it, so clearing the query brings back every row.
     */
    private List<State> states;
    private Activity activity;
    private CommentPresenter presenter;
    private SessionPrefs session;
    private EditText searchField;
    private int electionType = 0;
    /**
     * Created lazily by showLoading and kept after dismissal, so later loads reuse the same
     * dialog.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_state);

        activity = this;
        presenter = new CommentPresenter(this, activity);
        session = SessionPrefs.getInstance(activity);

        // Null when the activity was started without extras, which sends control to the final else
        // and loads all states.
        Bundle bundle = getIntent().getExtras();

        // Must run before the extras are read, because every branch below writes to titleView.
        initViews();

        // Only the first key found in this chain is used, so extras holding both stateId and lgaId
        // load the LGAs of that state.
        if (bundle != null) {
            if (bundle.containsKey("electionType")) {
                // electionType sends the states response to onSavedStatesResponse, which picks the
                // saved list to exclude. The other branches leave it at 0.
                electionType = bundle.getInt("electionType");

                titleView.setText("Select State");
                // Without a network nothing is requested, so the list stays empty behind the
                // dialog.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    presenter.loadStates(session.getBearerToken());
                } else {
                    DialogHelper.showNoInternetDialog(activity);

                }
            } else if (bundle.containsKey("stateId")) {
                // get(...).toString() accepts whatever type the caller stored, so an int extra of
                // 7 is sent as "7".
                String stateId = bundle.get("stateId").toString();

                titleView.setText("Select LGA");
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    presenter.loadLgas(session.getBearerToken(), stateId);
                } else {
                    DialogHelper.showNoInternetDialog(activity);

                }

            } else if (bundle.containsKey("lgaId")) {
                String lgaId = bundle.get("lgaId").toString();

                titleView.setText("Select Ward");
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    presenter.loadWards(session.getBearerToken(), lgaId);
                } else {
                    DialogHelper.showNoInternetDialog(activity);

                }
            } else if (bundle.containsKey("wardId")) {
                String wardId = bundle.get("wardId").toString();

                titleView.setText("Select Polling Unit");
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    presenter.loadPolls(session.getBearerToken(), wardId);
                } else {
                    DialogHelper.showNoInternetDialog(activity);

                }
            } else if (bundle.containsKey("incidentTypeId")) {
                titleView.setText("Select Incident Type");
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    presenter.loadIncidentTypes(session.getBearerToken());
                } else {
                    DialogHelper.showNoInternetDialog(activity);

                }
            }
        } else {
            // Same request as the electionType branch, but electionType stays 0, so
            // onStatesResponse shows every state without dropping saved ones.
            titleView.setText("Select State");
            if (NetworkUtils.isNetworkAvailable(activity)) {
                presenter.loadStates(session.getBearerToken());
            } else {
                DialogHelper.showNoInternetDialog(activity);

            }
        }
    }

    private void initViews() {

        titleView = findViewById(R.id.toolbar_back_tv_title);
        backLayout = findViewById(R.id.toolbar_back_rl_back);
        noDataView = findViewById(R.id.act_select_state_tv_no_data);
        searchField = findViewById(R.id.act_select_state_et_search);

        backLayout.setOnClickListener(this);
        recyclerView = findViewById(R.id.act_select_state_rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity));

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Typing before the first list arrives does nothing.
                if (states != null) {
                    // Both sides are lowercased and trimmed, so " La " becomes "la" and matches
                    // "Lagos" and "Plateau". An empty query is contained in every name, so it
                    // keeps all rows.
                    String query = s.toString().toLowerCase().trim();

                    List<State> filteredStates = new ArrayList();

                    for (int i = 0; i < states.size(); i++) {
                        String stateName = states.get(i).getName().toLowerCase().trim();
                        if (stateName.contains(query)) {
                            filteredStates.add(states.get(i));
                        }
                    }

                    // A new adapter is built over the filtered copy on each keystroke, leaving
                    // states untouched for the next query.
                    adapter = new StateAdapter(SelectStateActivity.this, filteredStates, R.layout.rowitem_state, activity);
                    recyclerView.setAdapter(adapter);
                    adapter.refresh();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void showLoading() {
        // Showing or dismissing a dialog on a destroyed or finishing activity can fail, so both
        // calls are skipped then. Reusing one dialog keeps repeated showLoading calls from
        // stacking loaders.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = DialogHelper.createLoaderDialog(activity, false);
                progressDialog.show();
            } else if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void hideLoading() {
        // Dismissing rather than dropping the dialog keeps it for the next showLoading call.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_back_rl_back) {
            // Finishing without setResult gives the caller RESULT_CANCELED and no extras.
            AppStorage.clear(activity);
            finish();
        }
    }

    @Override
    public void onStateSelected(String id, String name) {

        AppStorage.clear(activity);
        Intent intent = new Intent();
        // Both values are trimmed, so a name of " Abc " comes back as "Abc".
        intent.putExtra("id", id.trim());
        intent.putExtra("name", name.trim());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPollsResponse(int statusCode, String response) {
        Log.e("Response Code", ">>" + statusCode);
        Log.e("Response Body", ">>" + response);

        try {
            if (statusCode == 200) {
                JSONObject jsonRes = new JSONObject(response);
                // A body without a "docs" array throws here and ends in the catch, so nothing from
                // this response is shown.
                JSONArray statesArray = jsonRes.getJSONArray("docs");

                if (statesArray.length() > 0) {
                    states = new ArrayList<>();

                    for (int i = 0; i < statesArray.length(); i++) {
                        JSONObject obj = statesArray.getJSONObject(i);

                        State state = new State();
                        // get throws JSONException when a row lacks "_id" or "name", which skips
                        // the adapter update below.
                        state.set_id(obj.get("_id").toString());
                        state.setName(obj.get("name").toString());

                        states.add(state);
                    }

                    adapter = new StateAdapter(this, states, R.layout.rowitem_state, activity);
                    recyclerView.setAdapter(adapter);

                } else {
                    // A successful but empty array shows the no-data message.
                    noDataView.setVisibility(View.VISIBLE);
                }
            } else if (statusCode == 401) {
                //unauthorized
                noDataView.setVisibility(View.VISIBLE);

            } else if (statusCode == 406) {

                //bad request or validation error
                noDataView.setVisibility(View.VISIBLE);

            } else if (statusCode == 500) {
                DialogHelper.showServerErrorDialog(activity);
                noDataView.setVisibility(View.VISIBLE);

            } else {
                // Any status not listed above, such as 404, is treated as a timeout.
                DialogHelper.showTimeoutDialog(activity);
                noDataView.setVisibility(View.VISIBLE);

            }

        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onStatesResponse(int statusCode, String response) {
        // Checked before logging, so a delegated response is logged only once, by
        // onSavedStatesResponse.
        if (electionType != 0) {
            // A picker opened for an election type drops the states saved for that election.
            onSavedStatesResponse(statusCode, response);
            return;
        }
        Log.e("Response Code", ">>" + statusCode);
        Log.e("Response Body", ">>" + response);

        try {
            if (statusCode == 200) {
                // States arrive as a bare JSON array; an object body throws and lands in the
                // catch.
                JSONArray statesArray = new JSONArray(response);

                if (statesArray.length() > 0) {
                    states = new ArrayList<>();

                    for (int i = 0; i < statesArray.length(); i++) {
                        JSONObject obj = statesArray.getJSONObject(i);

                        State state = new State();
                        state.set_id(obj.get("_id").toString());
                        state.setName(obj.get("name").toString());

                        states.add(state);
                    }

                    adapter = new StateAdapter(this, states, R.layout.rowitem_state, activity);
                    recyclerView.setAdapter(adapter);

                }
            } else if (statusCode == 401) {
                //unauthorized


            } else if (statusCode == 406) {

                //bad request or validation error


            } else if (statusCode == 500) {
                DialogHelper.showServerErrorDialog(activity);
                noDataView.setVisibility(View.VISIBLE);

            } else {
                DialogHelper.showTimeoutDialog(activity);
                noDataView.setVisibility(View.VISIBLE);

            }

        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onLgasResponse(int statusCode, String response) {
        Log.e("Response Code", ">>" + statusCode);
        Log.e("Response Body", ">>" + response);

        try {
            if (statusCode == 200) {
                JSONArray statesArray = new JSONArray(response);

                if (statesArray.length() > 0) {
                    states = new ArrayList<>();

                    for (int i = 0; i < statesArray.length(); i++) {
                        JSONObject obj = statesArray.getJSONObject(i);

                        State state = new State();
                        state.set_id(obj.get("_id").toString());
                        state.setName(obj.get("name").toString());

                        states.add(state);
                    }

                    adapter = new StateAdapter(this, states, R.layout.rowitem_state, activity);
                    recyclerView.setAdapter(adapter);

                } else {
                    noDataView.setVisibility(View.VISIBLE);
                }
            } else if (statusCode == 401) {
                //unauthorized
                noDataView.setVisibility(View.VISIBLE);

            } else if (statusCode == 406) {

                //bad request or validation error
                noDataView.setVisibility(View.VISIBLE);

            } else if (statusCode == 500) {
                DialogHelper.showServerErrorDialog(activity);
                noDataView.setVisibility(View.VISIBLE);

            } else {
                DialogHelper.showTimeoutDialog(activity);
                noDataView.setVisibility(View.VISIBLE);

            }

        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onWardsResponse(int statusCode, String response) {
        Log.e("Response Code", ">>" + statusCode);
        Log.e("Response Body", ">>" + response);

        try {
            if (statusCode == 200) {
                JSONArray statesArray = new JSONArray(response);

                if (statesArray.length() > 0) {
                    states = new ArrayList<>();

                    for (int i = 0; i < statesArray.length(); i++) {
                        JSONObject obj = statesArray.getJSONObject(i);

                        State state = new State();
                        state.set_id(obj.get("_id").toString());
                        state.setName(obj.get("name").toString());

                        states.add(state);
                    }

                    adapter = new StateAdapter(this, states, R.layout.rowitem_state, activity);
                    recyclerView.setAdapter(adapter);

                } else {
                    noDataView.setVisibility(View.VISIBLE);
                }
            } else if (statusCode == 401) {
                //unauthorized
                noDataView.setVisibility(View.VISIBLE);

            } else if (statusCode == 406) {

                //bad request or validation error
                noDataView.setVisibility(View.VISIBLE);

            } else if (statusCode == 500) {
                DialogHelper.showServerErrorDialog(activity);
                noDataView.setVisibility(View.VISIBLE);

            } else {
                DialogHelper.showTimeoutDialog(activity);
                noDataView.setVisibility(View.VISIBLE);

            }

        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onIncidentTypesResponse(int statusCode, String response) {
        // Incident types come as the same bare array of "_id" and "name" objects as the LGAs.
        onLgasResponse(statusCode, response);
    }

    /**
     * Parses the fetched states, reads the states already saved for the current election from
     * SessionPrefs, and shows only fetched states whose name is not among the saved ones. For
     * example, fetched Abia, Kano and Lagos with Kano saved leaves Abia and Lagos.
     */
    public void onSavedStatesResponse(int statusCode, String response) {
        Log.e("Response Code", ">>" + statusCode);
        Log.e("Response Body", ">>" + response);

        try {
            if (statusCode == 200) {
                JSONArray statesArray = new JSONArray(response);

                if (statesArray.length() > 0) {
                    states = new ArrayList<>();

                    for (int i = 0; i < statesArray.length(); i++) {
                        JSONObject obj = statesArray.getJSONObject(i);

                        State state = new State();
                        state.set_id(obj.get("_id").toString());
                        state.setName(obj.get("name").toString());

                        states.add(state);
                    }

                    List<State> unsavedStates = new ArrayList<>();
                    List<State> savedStates = new ArrayList<>();

                    String electionStates = "";
                    // Type 1 reads the presidential list and 2 the governorship list; any other
                    // nonzero value falls back to the presidential list.
                    if (electionType == 1) {
                        electionStates = session.getPresidentialState();
                    } else if (electionType == 2) {
                        electionStates = session.getGovernorshipState();
                    } else {
                        electionStates = session.getPresidentialState();
                    }

                    // The inner try keeps a saved value that is not a JSON array from aborting the
                    // display. savedStates then holds whatever was read before the failure, and
                    // every other fetched state stays listed.
                    try {
                        //Load the states already saved for this election
                        JSONArray savedStateArray = new JSONArray(electionStates);
                        Gson mapper = new Gson();
                        for (int i = 0; i < savedStateArray.length(); i++) {
                            JSONObject obj = savedStateArray.getJSONObject(i);
                            // Gson maps each saved object to a State, but only its name is used in
                            // the comparison below.
                            State savedState = mapper.fromJson(obj.toString(), State.class);
                            savedStates.add(savedState);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //check for diff
                    for (int i = 0; i < states.size(); i++) {
                        boolean contain = false;
                        for (int j = 0; j < savedStates.size(); j++) {
                            // Exact, case-sensitive name match with ids ignored, so a saved "kano"
                            // does not hide a fetched "Kano".
                            if (states.get(i).getName().equals(savedStates.get(j).getName())) {
                                contain = true;
                                break;
                            }
                        }
                        if (!contain) {
                            unsavedStates.add(states.get(i));
                        }
                    }


                    // states becomes the remainder, so the search filter also works only over
                    // unsaved states.
                    states = new ArrayList<>(unsavedStates);

                    adapter = new StateAdapter(this, states, R.layout.rowitem_state, activity);
                    recyclerView.setAdapter(adapter);

                } else {
                    noDataView.setVisibility(View.VISIBLE);
                }
            } else if (statusCode == 401) {
                //unauthorized
                noDataView.setVisibility(View.VISIBLE);

            } else if (statusCode == 406) {

                //bad request or validation error
                noDataView.setVisibility(View.VISIBLE);

            } else if (statusCode == 500) {
                DialogHelper.showServerErrorDialog(activity);
                noDataView.setVisibility(View.VISIBLE);

            } else {
                DialogHelper.showTimeoutDialog(activity);
                noDataView.setVisibility(View.VISIBLE);

            }

        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }

    public void showAllStates(List<State> stateList) {
        // Copying into a new list keeps later changes to states separate from the caller's list.
        states = new ArrayList<>(stateList);

        adapter = new StateAdapter(this, states, R.layout.rowitem_state, activity);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showStates(List<State> stateList) {
        // Shows the list as given; no saved-state filtering happens on this path, whatever
        // electionType holds.
        states = new ArrayList<>(stateList);

        adapter = new StateAdapter(this, states, R.layout.rowitem_state, activity);
        recyclerView.setAdapter(adapter);
    }

    public void showOfflineStates(List<State> stateList) {
        states = new ArrayList<>(stateList);

        adapter = new StateAdapter(this, states, R.layout.rowitem_state, activity);
        recyclerView.setAdapter(adapter);
    }

    public void showDefaultStates(List<State> defaultStates) {
        states = new ArrayList<>(defaultStates);

        adapter = new StateAdapter(this, states, R.layout.rowitem_state, activity);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showLgas(List<State> lgaList) {
        // LGAs, wards and polling units all go through showStates, so they render the same way as
        // states.
        showStates(lgaList);
    }

    @Override
    public void showWards(List<State> wardList) {
        showStates(wardList);
    }

    @Override
    public void showPollingUnits(List<State> pollingUnitList) {
        showStates(pollingUnitList);
    }
}
