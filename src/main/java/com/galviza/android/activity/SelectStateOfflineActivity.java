/*
 * Shows the same searchable pick-one list and returns the chosen id and name in the same way, but
 * reads lists through CommentPresenter's stored-data calls instead of network requests. onCreate
 * picks the stored list from the launch extras, and the show callbacks copy it into the states
 * field and attach a StateAdapter. When electionType is nonzero, showStates routes the list
 * through showOfflineStates, which removes states already saved in SessionPrefs for that election.
 * The JSON response callbacks are empty.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class SelectStateOfflineActivity extends AppCompatActivity implements View.OnClickListener, CommentView, StateAdapter.StateSelectListener {

    private TextView titleView, noDataView;
    private RelativeLayout backLayout;
    private RecyclerView recyclerView;
    private StateAdapter adapter;
    private List<State> states;
    private Activity activity;
    private CommentPresenter presenter;
    private EditText searchField;
    /**
     * Set only from the electionType extra; any nonzero value makes showStates hide states saved
     * for that election.
     */
    private int electionType = 0;
    private Dialog progressDialog;
    private SessionPrefs session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_state);

        activity = this;
        presenter = new CommentPresenter(this, activity);
        session = SessionPrefs.getInstance(activity);

        Bundle bundle = getIntent().getExtras();

        initViews();

        // No network check is made here, since every branch asks the presenter for stored data.
        if (bundle != null) {
            // The first key found wins. Extras holding none of these four keys leave the layout's
            // title and load nothing, because this screen has no incident-type branch.
            if (bundle.containsKey("electionType")) {
                electionType = bundle.getInt("electionType");

                titleView.setText("Select State");
                presenter.showStoredStates();
            } else if (bundle.containsKey("stateId")) {
                // toString accepts any stored extra type, so an int id of 7 is passed as "7".
                String stateId = bundle.get("stateId").toString();

                titleView.setText("Select LGA");
                presenter.showStoredLgas(stateId);
            } else if (bundle.containsKey("lgaId")) {
                String lgaId = bundle.get("lgaId").toString();

                titleView.setText("Select Ward");
                presenter.showStoredWards(lgaId);
            } else if (bundle.containsKey("wardId")) {
                String wardId = bundle.get("wardId").toString();

                titleView.setText("Select Polling Unit");
                presenter.showStoredPollingUnits(wardId);
            }
        } else {
            titleView.setText("Select State");
            presenter.showStoredStates();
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

                // Filters case-insensitively on trimmed names against the unfiltered states field;
                // an empty query keeps every row.
                if (states != null) {
                    String query = s.toString().toLowerCase().trim();

                    List<State> filteredStates = new ArrayList();

                    for (int i = 0; i < states.size(); i++) {
                        String stateName = states.get(i).getName().toLowerCase().trim();
                        if (stateName.contains(query)) {
                            filteredStates.add(states.get(i));
                        }
                    }

                    // A fresh adapter over the filtered copy is set on each keystroke, leaving
                    // states as it was.
                    adapter = new StateAdapter(SelectStateOfflineActivity.this, filteredStates, R.layout.rowitem_state, activity);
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
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_back_rl_back) {
            // Finishing without setResult returns RESULT_CANCELED with no extras.
            AppStorage.clear(activity);
            finish();
        }
    }

    @Override
    public void onStateSelected(String id, String name) {

        AppStorage.clear(activity);
        Intent intent = new Intent();
        // Trimmed values are returned under the keys "id" and "name".
        intent.putExtra("id", id.trim());
        intent.putExtra("name", name.trim());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * onCreate starts no network loads, and these callbacks ignore anything they receive.
     */
    @Override
    public void onIncidentTypesResponse(int statusCode, String response) {
    }

    @Override
    public void onPollsResponse(int statusCode, String response) {
    }

    @Override
    public void onStatesResponse(int statusCode, String response) {
    }

    @Override
    public void onLgasResponse(int statusCode, String response) {
    }

    @Override
    public void onWardsResponse(int statusCode, String response) {
    }

    public void onSavedStatesResponse(int statusCode, String response) {
    }

    public void showAllStates(List<State> stateList) {
        states = new ArrayList<>(stateList);

        adapter = new StateAdapter(this, states, R.layout.rowitem_state, activity);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showStates(List<State> stateList) {
        if (electionType != 0) {
            // A picker opened for an election type drops the states saved for that election.
            showOfflineStates(stateList);
            return;
        }
        states = new ArrayList<>(stateList);

        adapter = new StateAdapter(this, states, R.layout.rowitem_state, activity);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Copies the list, loads the saved states for the current election from SessionPrefs, and
     * keeps only entries whose name matches none of them.
     */
    public void showOfflineStates(List<State> stateList) {
        states = new ArrayList<>(stateList);

        List<State> unsavedStates = new ArrayList<>();
        List<State> savedStates = new ArrayList<>();

        // Starting from "[]" means an electionType other than 1 or 2 yields an empty saved list,
        // so every state stays.
        String electionStates = "[]";
        if (electionType == 1) {
            electionStates = session.getPresidentialState();
        } else if (electionType == 2) {
            electionStates = session.getGovernorshipState();
        }

        // A saved value that fails to parse is caught, and any states read before the failure
        // still count as saved.
        try {
            //Load the states already saved for this election
            JSONArray savedStateArray = new JSONArray(electionStates);
            Gson mapper = new Gson();
            for (int i = 0; i < savedStateArray.length(); i++) {
                JSONObject obj = savedStateArray.getJSONObject(i);
                State state = mapper.fromJson(obj.toString(), State.class);
                savedStates.add(state);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //check for diff
        for (int i = 0; i < states.size(); i++) {
            boolean contain = false;
            for (int j = 0; j < savedStates.size(); j++) {
                // Names must match exactly. With Abia, Kano and Lagos stored and Kano saved, only
                // Abia and Lagos are listed.
                if (states.get(i).getName().equals(savedStates.get(j).getName())) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                unsavedStates.add(states.get(i));
            }
        }


        // states is replaced by the remainder so that searching only covers unsaved states.
        states = new ArrayList<>(unsavedStates);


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
        // LGAs, wards and polling units go through showAllStates, which never applies the
        // electionType filter.
        showAllStates(lgaList);
    }

    @Override
    public void showWards(List<State> wardList) {
        showAllStates(wardList);
    }

    @Override
    public void showPollingUnits(List<State> pollingUnitList) {
        showAllStates(pollingUnitList);
    }
}
