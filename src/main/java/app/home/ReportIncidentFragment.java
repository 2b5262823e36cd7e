/*
 * Collects a location for a new incident report through four pickers in order: state, LGA, ward
 * and polling unit. Each picker is served by SelectStateOfflineActivity and answers through
 * onActivityResult. Picked ids and names live in string fields, where an empty string means not
 * chosen, and each picker only opens once the level above it has a name. Proceeding needs at least
 * a state; it fills the shared CreateIncident with the names and blank defaults, then hands it to
 * ReportIncidentActivity.
 */
package app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.election.DatabaseHelper;

import com.galviza.android.R;
import com.galviza.android.activity.ReportIncidentActivity;
import com.galviza.android.activity.SelectStateOfflineActivity;
import com.galviza.android.model.CreateIncident;

public class ReportIncidentFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private DatabaseHelper dbHelper;

    private TextView titleView, proceedButton;
    private RelativeLayout backLayout;
    private LinearLayout stateLayout, lgaLayout, wardLayout, pollUnitLayout;
    private TextView stateView, lgaView, wardView, pollUnitView;

    /**
     * Created once per fragment with id -1 and refilled on each proceed, so a second tap sends the
     * same instance with the latest names.
     */
    private CreateIncident incident;

    /**
     * An empty string, not null, marks a level as unpicked; the click guards compare the names
     * against it.
     */
    private String stateName = "", lgaName = "", wardName = "", pollUnitName = "";
    /**
     * Ids are only sent back out as picker filters, such as stateId to the LGA picker; the
     * incident itself receives names only.
     */
    private String stateId = "", lgaId = "", wardId = "", pollUnitId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        dbHelper = new DatabaseHelper(activity);
        incident = new CreateIncident();
        incident.setId(-1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.frag_repo_inci, container, false);
        proceedButton = inflate.findViewById(R.id.frag_repo_inci_bt_proceed);
        titleView = inflate.findViewById(R.id.toolbar_back_tv_title);
        backLayout = inflate.findViewById(R.id.toolbar_back_rl_back);
        stateLayout = inflate.findViewById(R.id.layout_add_ll_state);
        lgaLayout = inflate.findViewById(R.id.layout_add_ll_lga);
        wardLayout = inflate.findViewById(R.id.layout_add_ll_ward);
        pollUnitLayout = inflate.findViewById(R.id.layout_add_ll_poll_unit);
        stateView = inflate.findViewById(R.id.layout_add_tv_state);
        lgaView = inflate.findViewById(R.id.layout_add_tv_lga);
        wardView = inflate.findViewById(R.id.layout_add_tv_ward);
        pollUnitView = inflate.findViewById(R.id.layout_add_tv_poll_unit);

        titleView.setText("Report Incident");
        proceedButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        stateLayout.setOnClickListener(this);
        lgaLayout.setOnClickListener(this);
        wardLayout.setOnClickListener(this);
        pollUnitLayout.setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode", ">>>" + requestCode);

        // A new pick clears every level below it
        switch (requestCode) {
            // 12 answers the state picker. Emptying lgaName and wardName here makes the ward and
            // polling unit guards refuse until an LGA is picked again under the new state.
            case 12:
                // Any other result code, such as a cancel, leaves every field as it was.
                if (resultCode == Activity.RESULT_OK) {
                    stateId = data.getStringExtra("id");
                    stateName = data.getStringExtra("name");
                    stateView.setText(stateName);
                    stateView.setVisibility(View.VISIBLE);

                    lgaId = "";
                    lgaName = "";
                    lgaView.setVisibility(View.GONE);
                    wardId = "";
                    wardName = "";
                    wardView.setVisibility(View.GONE);
                    pollUnitId = "";
                    pollUnitName = "";
                    pollUnitView.setVisibility(View.GONE);
                }
                break;

            // 13 answers the LGA picker; ward and polling unit below it are reset.
            case 13:
                if (resultCode == Activity.RESULT_OK) {
                    lgaId = data.getStringExtra("id");
                    lgaName = data.getStringExtra("name");
                    lgaView.setText(lgaName);
                    lgaView.setVisibility(View.VISIBLE);

                    wardId = "";
                    wardName = "";
                    wardView.setVisibility(View.GONE);
                    pollUnitId = "";
                    pollUnitName = "";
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
                    pollUnitView.setVisibility(View.GONE);
                }
                break;

            // 15 answers the polling unit picker, the last level, so nothing below needs clearing.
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

            case R.id.frag_repo_inci_bt_proceed:
                // Only a state is required. Unpicked lower levels go out as empty strings; for
                // example, a state alone gives LGA, ward and unit names of "".
                if (!stateName.equals("")) {
                    incident.setState_name(stateName);
                    incident.setLga_name(lgaName);
                    incident.setWard_name(wardName);
                    incident.setPolling_unit_name(pollUnitName);
                    // Fields the next screen presumably fills start blank or zero here, and
                    // isReady is reset to 0 on every proceed.
                    incident.setIncident_type_id("");
                    incident.setMedia_type(0);
                    incident.setMedia_path("");
                    incident.setNote("");
                    incident.setIsAnnonymous(0);
                    incident.setIsReady(0);

                    // The incident travels as an intent extra under the key CreateIncident, tagged
                    // with From set to ReportIncident.
                    startActivity(new Intent(activity, ReportIncidentActivity.class)
                            .putExtra("From", "ReportIncident")
                            .putExtra("CreateIncident", incident)
                    );
                } else {
                    Toast.makeText(activity, "Please Select State To Proceed", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.layout_add_ll_state:
                // The state picker gets no filter extra and answers on request code 12.
                startActivityForResult(new Intent(activity, SelectStateOfflineActivity.class), 12);
                break;

            case R.id.layout_add_ll_lga:
                // Each lower picker is gated on the name of the level above and filtered by that
                // level's id; for example, the LGA list gets stateId and replies on 13.
                if (!stateName.equals("")) {
                    startActivityForResult(new Intent(activity, SelectStateOfflineActivity.class)
                            .putExtra("stateId", stateId), 13);
                } else {
                    Toast.makeText(activity, "Please select STATE first", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.layout_add_ll_ward:
                // The ward list needs an LGA, gets lgaId as its filter and replies on 14.
                if (!lgaName.equals("")) {
                    startActivityForResult(new Intent(activity, SelectStateOfflineActivity.class)
                            .putExtra("lgaId", lgaId), 14);
                } else {
                    Toast.makeText(activity, "Please select LGA first", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.layout_add_ll_poll_unit:
                // The polling unit list needs a ward, gets wardId as its filter and replies on 15.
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
