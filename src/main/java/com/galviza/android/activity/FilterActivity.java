/*
 * Lets the user pick filter values and hands them back to the calling screen as result extras. The
 * values are a sort order, an incident type, and a chain of state, LGA, ward and polling unit.
 * onCreate reads the current values from the starting intent, and initViews shows them. Each
 * picker row opens SelectStateActivity with a request code from 11 to 15, and onActivityResult
 * stores the chosen id and name, clearing every level below the one changed. Apply returns the
 * current values, reset returns empty values with sort order 1, and back leaves without setting a
 * result.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galviza.android.R;

import app.election.AppStorage;

/**
 * The activity itself is the click listener for all nine clickable views, and onClick tells them
 * apart by view id.
 */
public class FilterActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;

    private LinearLayout sortByLayout, incidentTypeLayout, stateLayout, lgaLayout, wardLayout, pollUnitLayout;

    private TextView titleText, sortByText, incidentTypeText, stateText, lgaText, wardText, pollUnitText;

    private RelativeLayout backLayout;

    private Button resetButton, applyButton;

    /**
     * An empty string means nothing is chosen; every visibility and prerequisite check compares
     * the id, never the name, with "".
     */
    private String pollUnitName = "", pollUnitId = "", wardName = "", wardId = "", lgaName = "", lgaId = "", stateName = "", stateId = "",
            incidentTypeName = "", incidentTypeId = "";

    /**
     * sortBy runs from 1 to 3 and becomes a list index as sortBy - 1; electionType stays 0 unless
     * the caller passes one.
     */
    private int electionType = 0, sortBy = 1;

    /**
     * isRequired brings in the sort and incident type rows; isMandatory hides reset and requires a
     * state before apply.
     */
    private boolean isRequired = false, isMandatory = false;


    private void initViews() {

        backLayout = (RelativeLayout) findViewById(R.id.toolbar_back_rl_back);
        titleText = (TextView) findViewById(R.id.toolbar_back_tv_title);
        titleText.setText("Filter");

        applyButton = (Button) findViewById(R.id.layout_filter_bt_apply);
        resetButton = (Button) findViewById(R.id.layout_filter_bt_reset);

        sortByLayout = (LinearLayout) findViewById(R.id.layout_add_ll_sort_by);
        incidentTypeLayout = (LinearLayout) findViewById(R.id.layout_add_ll_incident_type);
        stateLayout = (LinearLayout) findViewById(R.id.layout_add_ll_state);
        lgaLayout = (LinearLayout) findViewById(R.id.layout_add_ll_lga);
        wardLayout = (LinearLayout) findViewById(R.id.layout_add_ll_ward);
        pollUnitLayout = (LinearLayout) findViewById(R.id.layout_add_ll_poll_unit);

        sortByText = (TextView) findViewById(R.id.layout_add_tv_sort_by);
        incidentTypeText = (TextView) findViewById(R.id.layout_add_tv_incident_type);
        stateText = (TextView) findViewById(R.id.layout_add_tv_state);
        lgaText = (TextView) findViewById(R.id.layout_add_tv_lga);
        wardText = (TextView) findViewById(R.id.layout_add_tv_ward);
        pollUnitText = (TextView) findViewById(R.id.layout_add_tv_poll_unit);

        backLayout.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        sortByLayout.setOnClickListener(this);
        incidentTypeLayout.setOnClickListener(this);
        stateLayout.setOnClickListener(this);
        lgaLayout.setOnClickListener(this);
        wardLayout.setOnClickListener(this);
        pollUnitLayout.setOnClickListener(this);

        // With isMandatory set, the reset button is both disabled and invisible.
        if (isMandatory) {
            resetButton.setEnabled(false);
            resetButton.setVisibility(View.INVISIBLE);
        } else {
            resetButton.setEnabled(true);
            resetButton.setVisibility(View.VISIBLE);
        }

        // The sort and incident rows are made visible only here, when isRequired is set; for
        // example, sortBy 2 shows SORT_BY_OPTIONS[1].
        if (isRequired) {
            incidentTypeLayout.setVisibility(View.VISIBLE);
            if (!incidentTypeId.equals("")) {
                incidentTypeText.setText(incidentTypeName);
                incidentTypeText.setVisibility(View.VISIBLE);
            }
            sortByLayout.setVisibility(View.VISIBLE);
            sortByText.setVisibility(View.VISIBLE);
            sortByText.setText(AppStorage.SORT_BY_OPTIONS[sortBy - 1]);
        }

        // Each location label is shown only when its id is set, and it shows the name that was
        // passed in.
        if (!stateId.equals("")) {
            Log.e("stateName", ">>" + stateName);
            stateText.setText(stateName);
            stateText.setVisibility(View.VISIBLE);
        }
        if (!lgaId.equals("")) {
            Log.e("stateName", ">>" + lgaName);
            lgaText.setText(lgaName);
            lgaText.setVisibility(View.VISIBLE);
        }
        if (!wardId.equals("")) {
            Log.e("stateName", ">>" + wardName);
            wardText.setText(wardName);
            wardText.setVisibility(View.VISIBLE);
        }
        if (!pollUnitId.equals("")) {
            Log.e("stateName", ">>" + pollUnitName);
            pollUnitText.setText(pollUnitName);
            pollUnitText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker leaves every stored value and label as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // An incident type choice touches nothing else.
                case 11:
                    incidentTypeId = data.getStringExtra("id");
                    incidentTypeName = data.getStringExtra("name");
                    incidentTypeText.setText(incidentTypeName);
                    incidentTypeText.setVisibility(View.VISIBLE);
                    break;
                // Choosing a state clears LGA, ward and polling unit, since each was chosen under
                // the previous parent. For example, with all four levels set, a new state leaves
                // only stateId and stateName.
                case 12:
                    stateId = data.getStringExtra("id");
                    stateName = data.getStringExtra("name");
                    stateText.setText(stateName);
                    stateText.setVisibility(View.VISIBLE);

                    lgaId = "";
                    lgaName = "";
                    lgaText.setVisibility(View.GONE);

                    wardId = "";
                    wardName = "";
                    wardText.setVisibility(View.GONE);

                    pollUnitId = "";
                    pollUnitName = "";
                    pollUnitText.setVisibility(View.GONE);
                    break;
                // A new LGA clears ward and polling unit but keeps the state.
                case 13:
                    lgaId = data.getStringExtra("id");
                    lgaName = data.getStringExtra("name");
                    lgaText.setText(lgaName);
                    lgaText.setVisibility(View.VISIBLE);

                    wardId = "";
                    wardName = "";
                    wardText.setVisibility(View.GONE);

                    pollUnitId = "";
                    pollUnitName = "";
                    pollUnitText.setVisibility(View.GONE);
                    break;
                // A new ward clears only the polling unit.
                case 14:
                    wardId = data.getStringExtra("id");
                    wardName = data.getStringExtra("name");
                    wardText.setText(wardName);
                    wardText.setVisibility(View.VISIBLE);

                    pollUnitId = "";
                    pollUnitName = "";
                    pollUnitText.setVisibility(View.GONE);
                    break;
                // The polling unit is the last level, so nothing below it is cleared.
                case 15:
                    pollUnitId = data.getStringExtra("id");
                    pollUnitName = data.getStringExtra("name");
                    pollUnitText.setText(pollUnitName);
                    pollUnitText.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves without setResult, so the caller receives RESULT_CANCELED.
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    public void onClick(View v) {
        // Starts as an empty intent, which the apply and reset branches fill with extras before
        // returning it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout_add_ll_sort_by:
                // The choice list has no listener, so taps only move the check mark. The pick is
                // read from the list's checked position when Ok is pressed, and the list opens
                // preselected at sortBy - 1.
                new AlertDialog.Builder(activity).setTitle("Sort By").setSingleChoiceItems(AppStorage.SORT_BY_OPTIONS, sortBy - 1, null).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        final int itemPosition = ((AlertDialog) dialogInterface).getListView().getCheckedItemPosition();
                        sortByText.setText(AppStorage.SORT_BY_OPTIONS[itemPosition]);
                        // Positions 0, 1 and 2 map back to sortBy 1, 2 and 3.
                        if (itemPosition == 0) {
                            sortBy = 1;
                        } else if (itemPosition == 1) {
                            sortBy = 2;
                        } else if (itemPosition == 2) {
                            sortBy = 3;
                        }
                    }
                }).show();
                break;
            case R.id.layout_add_ll_state:
                // The election type extra is sent only when the caller supplied a non-zero one.
                if (electionType == 0) {
                    intent = new Intent(activity, SelectStateActivity.class);
                } else {
                    intent = new Intent(activity, SelectStateActivity.class).putExtra("electionType", electionType);
                }
                startActivityForResult(intent, 12);
                break;
            case R.id.layout_add_ll_incident_type:
                // The incident picker is given the current incident id, which is "" when none is
                // chosen.
                intent = new Intent(activity, SelectStateActivity.class).putExtra("incidentTypeId", incidentTypeId);
                startActivityForResult(intent, 11);
                break;
            case R.id.layout_add_ll_lga:
                // Each level needs its parent: LGA needs a state, ward needs an LGA, and polling
                // unit needs a ward. Otherwise a toast asks for the parent and no picker opens.
                if (!stateId.equals("")) {
                    intent = new Intent(activity, SelectStateActivity.class).putExtra("stateId", stateId);
                    startActivityForResult(intent, 13);
                } else {
                    Toast.makeText(activity, "Please select STATE first", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_add_ll_ward:
                if (!lgaId.equals("")) {
                    intent = new Intent(activity, SelectStateActivity.class).putExtra("lgaId", lgaId);
                    startActivityForResult(intent, 14);
                } else {
                    Toast.makeText(activity, "Please select LGA first", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_add_ll_poll_unit:
                if (!wardId.equals("")) {
                    intent = new Intent(activity, SelectStateActivity.class).putExtra("wardId", wardId);
                    startActivityForResult(intent, 15);
                } else {
                    Toast.makeText(activity, "Please select WARD first", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_filter_bt_apply:
                // When isMandatory is set, apply stops here with a toast until a state is chosen.
                if (isMandatory) {
                    if (stateId.equals("")) {
                        Toast.makeText(activity, "State is mandatory for Governorship Election. Please select state", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent = new Intent();
                }

                // The extras use the same keys that onCreate reads, with puId and puName for the
                // polling unit.
                intent.putExtra("sortBy", sortBy);
                intent.putExtra("incidentTypeId", incidentTypeId);
                intent.putExtra("incidentTypeName", incidentTypeName);
                intent.putExtra("stateId", stateId);
                intent.putExtra("stateName", stateName);
                intent.putExtra("lgaId", lgaId);
                intent.putExtra("lgaName", lgaName);
                intent.putExtra("wardId", wardId);
                intent.putExtra("wardName", wardName);
                intent.putExtra("puId", pollUnitId);
                intent.putExtra("puName", pollUnitName);
                setResult(Activity.RESULT_OK, intent);
                this.finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                break;
            case R.id.layout_filter_bt_reset:
                // Reset returns RESULT_OK with sortBy 1 and every id and name empty. This
                // activity's own fields are left unchanged, since it finishes straight away.
                intent.putExtra("sortBy", 1);
                intent.putExtra("incidentTypeId", "");
                intent.putExtra("incidentTypeName", "");
                intent.putExtra("stateId", "");
                intent.putExtra("stateName", "");
                intent.putExtra("lgaId", "");
                intent.putExtra("lgaName", "");
                intent.putExtra("wardId", "");
                intent.putExtra("wardName", "");
                intent.putExtra("puId", "");
                intent.putExtra("puName", "");
                setResult(Activity.RESULT_OK, intent);
                this.finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                break;
            case R.id.toolbar_back_rl_back:
                // The toolbar back button finishes without setResult, like the system back key,
                // and uses the same slide animation.
                this.finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_filter);
        activity = this;

        // With no extras, every field keeps its default: sortBy 1, all ids and names empty, and
        // both flags false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only the key's presence counts; even a false value turns isMandatory on.
            if (bundle.containsKey("isMandatory")) {
                isMandatory = true;
            }
            isRequired = bundle.getBoolean("isRequired");
            // Sort order and incident type are read only when isRequired is set; otherwise they
            // stay at 1 and "".
            if (isRequired) {
                sortBy = bundle.getInt("sortBy");
                incidentTypeId = bundle.getString("incidentTypeId", "");
                incidentTypeName = bundle.getString("incidentTypeName", "");
            }
            if (bundle.containsKey("electionType")) {
                electionType = bundle.getInt("electionType");
            }
            // Location values are read whether or not isRequired is set, and each defaults to ""
            // when absent.
            stateId = bundle.getString("stateId", "");
            stateName = bundle.getString("stateName", "");
            lgaId = bundle.getString("lgaId", "");
            lgaName = bundle.getString("lgaName", "");
            wardId = bundle.getString("wardId", "");
            wardName = bundle.getString("wardName", "");
            pollUnitId = bundle.getString("puId", "");
            pollUnitName = bundle.getString("puName", "");
        }
        // initViews runs after the fields are read, because it shows their values and sets the
        // visibility of the reset button and the rows from the flags.
        initViews();
    }
}
