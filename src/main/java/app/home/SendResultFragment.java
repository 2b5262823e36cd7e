/*
 * Collects an election type and a four-level location (state, LGA, ward and polling unit) for a
 * new result, then hands a prefilled CreateResult to SendResultActivity. Two buttons toggle
 * electionType between 2 and 1, and 2 is chosen while the view is built. If the session already
 * stores a state name, the whole location is loaded from the session and the pickers get no click
 * listener. Otherwise each picker opens SelectStateOfflineActivity, and its answer comes back
 * through onActivityResult, clearing the levels beneath it. What proceeding requires depends on
 * the session role.
 */
package app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.election.DatabaseHelper;
import app.election.SessionPrefs;

import com.galviza.android.R;
import com.galviza.android.activity.SelectStateOfflineActivity;
import com.galviza.android.activity.SendResultActivity;
import com.galviza.android.model.CreateResult;

public class SendResultFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private DatabaseHelper dbHelper;
    /**
     * Source of the stored user location and of the role checked on proceed.
     */
    private SessionPrefs session;

    private TextView titleView;
    private RelativeLayout backLayout;
    private LinearLayout stateLayout, lgaLayout, wardLayout, pollUnitLayout;
    private TextView stateView, lgaView, wardView, pollUnitView;
    private Button proceedButton, stateElectionButton, presidentElectionButton;

    /**
     * One instance per fragment with id -1, refilled on every proceed and sent as the CreateResult
     * extra.
     */
    private CreateResult result;

    /**
     * An empty string means unpicked; the lower pickers and both validators test the names against
     * it.
     */
    private String stateName = "", lgaName = "", wardName = "", pollUnitName = "";
    private String stateId = "", lgaId = "", wardId = "", pollUnitId = "";
    /**
     * 0 means no type is chosen. onCreateView clicks the state button, so by the time any other
     * control can be tapped this is already 2 or 1.
     */
    private int electionType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        session = SessionPrefs.getInstance(activity);
        dbHelper = new DatabaseHelper(activity);
        result = new CreateResult();
        result.setId(-1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.frag_send_res, container, false);
        titleView = inflate.findViewById(R.id.toolbar_back_tv_title);
        backLayout = inflate.findViewById(R.id.toolbar_back_rl_back);
        proceedButton = inflate.findViewById(R.id.act_send_res_bt_proceed);
        stateElectionButton = inflate.findViewById(R.id.frag_send_res_bt_state_elec);
        presidentElectionButton = inflate.findViewById(R.id.frag_send_res_bt_pres_elec);

        stateElectionButton.setOnClickListener(this);
        presidentElectionButton.setOnClickListener(this);
        // This must follow setOnClickListener, or the click would do nothing. It runs onClick's
        // state-election branch now, which touches only the two buttons and activity, all of which
        // are already set. The result is a highlighted state button and electionType 2.
        stateElectionButton.performClick();

        stateLayout = inflate.findViewById(R.id.layout_add_ll_state);
        lgaLayout = inflate.findViewById(R.id.layout_add_ll_lga);
        wardLayout = inflate.findViewById(R.id.layout_add_ll_ward);
        pollUnitLayout = inflate.findViewById(R.id.layout_add_ll_poll_unit);
        stateView = inflate.findViewById(R.id.layout_add_tv_state);
        lgaView = inflate.findViewById(R.id.layout_add_tv_lga);
        wardView = inflate.findViewById(R.id.layout_add_tv_ward);
        pollUnitView = inflate.findViewById(R.id.layout_add_tv_poll_unit);

        titleView.setText("Send Result");
        proceedButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        // With a location stored in the session the pickers stay disabled
        if (!session.getUserStateName().equals("")) {
            // restoreSelections uses all four text views, so it has to stay after their
            // findViewById calls.
            restoreSelections();
        } else {
            // Listeners are attached only in this branch, so when a location is stored, taps on
            // the pickers do nothing.
            stateLayout.setOnClickListener(this);
            lgaLayout.setOnClickListener(this);
            wardLayout.setOnClickListener(this);
            pollUnitLayout.setOnClickListener(this);
        }
        return inflate;
    }

    /**
     * Used for role 2: it needs an election type and a polling unit name. In the picker flow each
     * level is gated on the one above, so a polling unit name means the state, LGA and ward were
     * picked as well.
     */
    private boolean validateAllFields() {
        if (electionType == 0) {
            Toast.makeText(activity, "Please Select Election Type", Toast.LENGTH_SHORT).show();
            return false;
        } else if (pollUnitName.equals("")) {
            Toast.makeText(activity, "Please Select All Fields To Proceed", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Used for role 3: only the type and a state are needed, so LGA, ward and unit may go out
     * empty.
     */
    private boolean validateStateSelected() {
        if (electionType == 0) {
            Toast.makeText(activity, "Please Select Election Type", Toast.LENGTH_SHORT).show();
            return false;
        } else if (stateName.equals("")) {
            Toast.makeText(activity, "Please Select State Atleast", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Copies all four ids and names from the session and makes every view visible, whatever the
     * session holds for each level.
     */
    private void restoreSelections() {
        stateId = session.getUserStateId();
        stateName = session.getUserStateName();
        stateView.setText(stateName);
        stateView.setVisibility(View.VISIBLE);
        lgaId = session.getUserLgaId();
        lgaName = session.getUserLgaName();
        lgaView.setText(lgaName);
        lgaView.setVisibility(View.VISIBLE);
        wardId = session.getUserWardId();
        wardName = session.getUserWardName();
        wardView.setText(wardName);
        wardView.setVisibility(View.VISIBLE);
        pollUnitId = session.getUserPuId();
        pollUnitName = session.getUserPuName();
        pollUnitView.setText(pollUnitName);
        pollUnitView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode", ">>>" + requestCode);

        switch (requestCode) {
            // 12 answers the state picker. A new state empties LGA, ward and unit and also clears
            // the text of their views; this matters because proceed reads the names from the
            // views.
            case 12:
                // Any other result code, such as a cancel, leaves the current picks untouched.
                if (resultCode == Activity.RESULT_OK) {
                    stateId = data.getStringExtra("id");
                    stateName = data.getStringExtra("name");
                    stateView.setText(stateName);
                    stateView.setVisibility(View.VISIBLE);
                    Log.e("State_Name", stateName);

                    lgaId = "";
                    lgaName = "";
                    lgaView.setText("");
                    lgaView.setVisibility(View.GONE);
                    wardId = "";
                    wardName = "";
                    wardView.setText("");
                    wardView.setVisibility(View.GONE);
                    pollUnitId = "";
                    pollUnitName = "";
                    pollUnitView.setText("");
                    pollUnitView.setVisibility(View.GONE);
                }
                break;

            // 13 answers the LGA picker; ward and polling unit are reset, both in the fields and
            // in the view text.
            case 13:
                if (resultCode == Activity.RESULT_OK) {
                    lgaId = data.getStringExtra("id");
                    lgaName = data.getStringExtra("name");
                    lgaView.setText(lgaName);
                    lgaView.setVisibility(View.VISIBLE);

                    wardId = "";
                    wardName = "";
                    wardView.setText("");
                    wardView.setVisibility(View.GONE);
                    pollUnitId = "";
                    pollUnitName = "";
                    pollUnitView.setText("");
                    pollUnitView.setVisibility(View.GONE);
                }
                break;

            // 14 answers the ward picker; only the polling unit below it is reset.
            case 14:
                if (resultCode == Activity.RESULT_OK) {
                    wardId = data.getStringExtra("id");
                    wardName = data.getStringExtra("name");
                    wardView.setText(wardName);
                    wardView.setVisibility(View.VISIBLE);
                    pollUnitId = "";
                    pollUnitName = "";
                    pollUnitView.setText("");
                    pollUnitView.setVisibility(View.GONE);
                }
                break;

            // 15 answers the polling unit picker, the last level.
            case 15:
                if (resultCode == Activity.RESULT_OK) {
                    pollUnitId = data.getStringExtra("id");
                    pollUnitName = data.getStringExtra("name");
                    pollUnitView.setText(pollUnitName);
                    pollUnitView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back_rl_back:
                activity.onBackPressed();
                break;

            // The two type buttons swap highlight and text colour: the state button sets
            // electionType to 2 and the president button sets it to 1.
            case R.id.frag_send_res_bt_state_elec:
                stateElectionButton.setBackgroundResource(R.drawable.bt_rnd_primary);
                stateElectionButton.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                presidentElectionButton.setBackgroundResource(R.drawable.bt_rnd_grey);
                presidentElectionButton.setTextColor(activity.getResources().getColor(R.color.colorBlack));
                electionType = 2;
                break;

            case R.id.frag_send_res_bt_pres_elec:
                presidentElectionButton.setBackgroundResource(R.drawable.bt_rnd_primary);
                presidentElectionButton.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                stateElectionButton.setBackgroundResource(R.drawable.bt_rnd_grey);
                stateElectionButton.setTextColor(activity.getResources().getColor(R.color.colorBlack));
                electionType = 1;
                break;

            case R.id.act_send_res_bt_proceed:
                // Role 2 must pick every level, and role 3 needs only a state; for any other role,
                // tapping proceed does nothing.
                if (session.getRole() == 2) {
                    if (validateAllFields()) {
                        result.setElection_type(electionType);
                        // Names come from the views' text, while ids come from the fields; the
                        // clears in onActivityResult keep the two in step.
                        result.setState_name(stateView.getText().toString());
                        result.setLga_name(lgaView.getText().toString());
                        result.setWard_name(wardView.getText().toString());
                        result.setPolling_unit_name(pollUnitView.getText().toString());
                        result.setState_id(stateId);
                        result.setLga_id(lgaId);
                        result.setWard_id(wardId);
                        result.setPolling_unit_id(pollUnitId);
                        // Party data, counts, media and note start blank, with registered voters
                        // set to "0". isReady 3 is set only on this role-2 path.
                        result.setParties_data("");
                        result.setTotal_reg_voters("0");
                        result.setAccredited_voters("");
                        result.setTotal_votes("");
                        result.setMedia_path("");
                        result.setNote("");
                        result.setIsReady(3);

                        // Sent tagged with From set to SendResult, with the result under the
                        // CreateResult key.
                        startActivity(new Intent(activity, SendResultActivity.class)
                                .putExtra("From", "SendResult")
                                .putExtra("CreateResult", result)
                        );
                    } else {
                        // The validator has already shown a toast, so this just leaves onClick.
                        return;
                    }
                } else if (session.getRole() == 3) {
                    // Same fill as for role 2, but gated on validateStateSelected; for example, a
                    // state alone gives LGA, ward and unit names and ids of "".
                    if (validateStateSelected()) {
                        result.setElection_type(electionType);
                        result.setState_name(stateView.getText().toString());
                        result.setLga_name(lgaView.getText().toString());
                        result.setWard_name(wardView.getText().toString());
                        result.setPolling_unit_name(pollUnitView.getText().toString());
                        result.setState_id(stateId);
                        result.setLga_id(lgaId);
                        result.setWard_id(wardId);
                        result.setPolling_unit_id(pollUnitId);
                        result.setParties_data("");
                        result.setTotal_reg_voters("0");
                        result.setAccredited_voters("");
                        result.setTotal_votes("");
                        result.setMedia_path("");
                        result.setNote("");

                        startActivity(new Intent(activity, SendResultActivity.class)
                                .putExtra("From", "SendResult")
                                .putExtra("CreateResult", result)
                        );
                    } else {
                        return;
                    }
                }
                break;

            case R.id.layout_add_ll_state:
                // The state picker receives the election type, so this guard needs a type first;
                // it replies on 12.
                if (electionType != 0) {
                    startActivityForResult(new Intent(activity, SelectStateOfflineActivity.class)
                            .putExtra("electionType", electionType), 12);
                } else {
                    Toast.makeText(activity, "Please select Election Type", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.layout_add_ll_lga:
                // Each lower picker needs the name above it and is filtered by that level's id:
                // stateId for LGA on 13, lgaId for ward on 14, and wardId for polling unit on 15.
                if (!stateName.equals("")) {
                    startActivityForResult(new Intent(activity, SelectStateOfflineActivity.class)
                            .putExtra("stateId", stateId), 13);
                } else {
                    Toast.makeText(activity, "Please select STATE first", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.layout_add_ll_ward:
                if (!lgaName.equals("")) {
                    startActivityForResult(new Intent(activity, SelectStateOfflineActivity.class)
                            .putExtra("lgaId", lgaId), 14);
                } else {
                    Toast.makeText(activity, "Please select LGA first", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.layout_add_ll_poll_unit:
                if (!wardName.equals("")) {
                    startActivityForResult(new Intent(activity, SelectStateOfflineActivity.class)
                            .putExtra("wardId", wardId), 15);
                } else {
                    Toast.makeText(activity, "Please select WARD first", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
