/*
 * Shows election results for a chosen area as a pie chart of party percentages plus registered,
 * accredited and valid vote counts. A spinner choice goes through selectElectionType, which either
 * asks ResultsPresenter for results at once or opens FilterActivity with request code 31.
 * onActivityResult then stores the chosen location, updates the labels and sends the narrowest
 * chosen level to the presenter. The presenter reports back through the ResultsView methods, and
 * showResults parses the JSON into a VoteResult and redraws. The location id/name fields and
 * electionType are shared state that the filter launch, the request routing and the cancel
 * handling all read.
 */
package app.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.galviza.android.R;
import com.galviza.android.activity.FilterActivity;
import com.galviza.android.activity.PartyResultActivity;
import com.galviza.android.activity.ResultActivity;
import com.galviza.android.model.Party;
import com.galviza.android.model.VoteResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.election.AppStorage;
import app.election.DialogHelper;
import app.election.NetworkUtils;
import app.election.SessionPrefs;
import app.presenter.ResultsPresenter;

import app.view.ResultsView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the toolbar and party-result text, as slice-selection listener for
 * the chart, and as the ResultsView the presenter calls back into.
 */
public class ResultFragment extends Fragment implements
        View.OnClickListener,
        OnChartValueSelectedListener, ResultsView {

    // presenter
    private ResultsPresenter resultLoader;

    private Activity activity;
    private PieChart pieChart;
    private Dialog loadingDialog;
    private SessionPrefs session;
    private ProgressBar progressBar;
    private RelativeLayout backLayout, filterLayout;
    private Spinner electionSpinner;
    private TextView titleText, partyResultText, noDataText, locationText, puText, accreditedText, validVotesText, totalVotesText;
    private LinearLayout resultLayout;

    /**
     * Each level of the location is an id/name pair, and an empty id means that level was not
     * chosen; these values decide which query parameter is sent and what the filter screen opens
     * with.
     */
    private String stateId = "", stateName = "";
    private String lgaId = "", lgaName = "";
    private String wardId = "", wardName = "";
    private String puId = "", puName = "";

    /**
     * 1 selects presidential results and 2 selects governorship results; onActivityResult uses
     * this value to choose the presenter method.
     */
    private int electionType = 1;
    /**
     * Set whenever the fragment receives an arguments bundle, even one without a stateId; the
     * title tap in onClick clears it.
     */
    private boolean hasPresetState = false;

    /**
     * Spinner position i maps to election type i + 1 in onItemSelected, so the order here must
     * match the types 1 and 2.
     */
    private String[] electionTypes = {"Presidential Election", "Governorship Election"};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is captured once here, and every later use depends on it: the
        // presenter, the dialogs, the network checks and the intents.
        activity = getActivity();
        session = SessionPrefs.getInstance(activity);
        // The presenter gets this fragment as its view and calls showLoading, hideLoading and
        // showResults on it.
        resultLoader = new ResultsPresenter(this, activity);

        Bundle arguments = getArguments();

        if (arguments != null) {
            // A missing key (or a null value) gives the empty string the fields start with.
            stateId = arguments.getString("stateId", "");
            stateName = arguments.getString("stateName", "");
            // A preset state turns spinner position 0 into a governorship request for that state
            // (see selectElectionType).
            hasPresetState = true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        View view = inflater.inflate(R.layout.frag_view_result, container, false);

        backLayout = (RelativeLayout) view.findViewById(R.id.toolbar_four_rl_back);
        filterLayout = (RelativeLayout) view.findViewById(R.id.toolbar_four_rl_filter);
        titleText = (TextView) view.findViewById(R.id.toolbar_four_tv_title);
        electionSpinner = (Spinner) view.findViewById(R.id.toolbar_four_spn);
        // All three toolbar views share this fragment as listener, and onClick tells them apart by
        // view id.
        backLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        titleText.setOnClickListener(this);
        titleText.setText(electionTypes[0]);

        progressBar = (ProgressBar) view.findViewById(R.id.frag_view_result_pb);
        resultLayout = (LinearLayout) view.findViewById(R.id.frag_view_result_ll);
        noDataText = (TextView) view.findViewById(R.id.frag_view_result_tv_no_data);
        locationText = (TextView) view.findViewById(R.id.frag_view_result_tv_add);
        puText = (TextView) view.findViewById(R.id.frag_view_result_tv_pu);
        partyResultText = (TextView) view.findViewById(R.id.frag_view_result_tv_party_res);
        partyResultText.setOnClickListener(this);
        pieChart = (PieChart) view.findViewById(R.id.frag_view_result_chart);
        totalVotesText = (TextView) view.findViewById(R.id.frag_view_result_tv_reg_voters);
        accreditedText = (TextView) view.findViewById(R.id.frag_view_result_tv_acc_voters);
        validVotesText = (TextView) view.findViewById(R.id.frag_view_result_tv_val_votes);

        // The chart is configured before any data arrives; showPartyChart only replaces its data
        // set.
        setupChart();
        // Both location labels stay hidden until a preset state or a filter result supplies text.
        puText.setVisibility(View.GONE);
        locationText.setVisibility(View.GONE);

        // The spinner also reports its initial selection once laid out, and that selection is what
        // triggers the first results load.
        electionSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.lay_elec_spn, electionTypes));
        electionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Positions other than 0 and 1 do nothing. The title set here can be overwritten again
            // by selectElectionType, for example to "Governorship Election" when a state is
            // preset.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Log.e("onItemSelected", "YES");

                titleText.setText(electionTypes[position]);

                if (position == 0) {
                    selectElectionType(1);
                } else if (position == 1) {
                    selectElectionType(2);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return view;
    }

    /**
     * Type 1 loads at once, either nation-wide presidential results or preset-state governorship
     * results. Type 2 always clears the location and sends the user to FilterActivity, so
     * governorship results only load after a filter result or from a preset state.
     */
    private void selectElectionType(int type) {
        electionType = type;
        if (type == 1) {

            if (hasPresetState) {


                // With a preset state, the first spinner position loads governorship results for
                // that state instead of presidential results. electionType is overwritten to 2 so
                // a later filter result also goes to loadGovernorResults.
                electionType = 2;
                titleText.setText("Governorship Election");

                locationText.setText(stateName);

                // Without a network, only the no-internet dialog appears and nothing is requested,
                // so the screen keeps whatever it last showed.
                if (NetworkUtils.isNetworkAvailable(activity)) {

                    Map<String, String> params = new HashMap<>();

                    // An empty preset stateId leaves params empty, so the request carries no
                    // location restriction.
                    if (!stateId.equals("")) {
                        params.put("state", stateId);
                    }

                    resultLoader.loadGovernorResults(session.getBearerToken(), params);

                } else {

                    DialogHelper.showNoInternetDialog(activity);
                }


            } else {
                // Clearing all eight location fields makes the presidential request nation-wide
                // and makes a later filter screen open with nothing preselected.
                titleText.setText("Presidential Election");

                puText.setVisibility(View.GONE);
                locationText.setVisibility(View.GONE);

                puName = "";
                puId = "";

                wardName = "";
                wardId = "";

                lgaName = "";
                lgaId = "";

                stateName = "";
                stateId = "";

                if (NetworkUtils.isNetworkAvailable(activity)) {

                    HashMap<String, String> params = new HashMap<>();

                    resultLoader.loadPresidentialResults(session.getBearerToken(), params);

                } else {

                    DialogHelper.showNoInternetDialog(activity);
                }
            }


        } else if (type == 2) {
            // The location is cleared before the extras are built, so the filter screen opens with
            // every level empty and "isMandatory" set.
            titleText.setText("Governorship Election");

            puName = "";
            puId = "";

            wardName = "";
            wardId = "";

            lgaName = "";
            lgaId = "";

            stateName = "";
            stateId = "";

            // The same eight location extras are sent from onClick's filter button;
            // onActivityResult reads back the same keys.
            Intent filterIntent = new Intent(activity, FilterActivity.class);
            filterIntent.putExtra("electionType", type);
            filterIntent.putExtra("isMandatory", true);
            filterIntent.putExtra("isRequired", false);

            filterIntent.putExtra("stateId", stateId);
            filterIntent.putExtra("stateName", stateName);

            filterIntent.putExtra("lgaId", lgaId);
            filterIntent.putExtra("lgaName", lgaName);

            filterIntent.putExtra("wardId", wardId);
            filterIntent.putExtra("wardName", wardName);

            filterIntent.putExtra("puId", puId);
            filterIntent.putExtra("puName", puName);

            // Request code 31 is the only code onActivityResult acts on, for both this launch and
            // the filter button.
            startActivityForResult(filterIntent, 31);

            activity.overridePendingTransition(R.anim.anim_slide_in_left,
                    R.anim.anim_slide_out_left);
        }
    }

    /**
     * Builds one slice per party with the percent as value and the short name as label, for
     * example percents "60" and "40" give slices of 60% and 40%. Colours are stored at the same
     * index as their entry, so slice i gets party i's colour.
     */
    private void showPartyChart(VoteResult voteResult, float mult) {

        ArrayList<PieEntry> entries = new ArrayList<>();

        // colors
        int[] colors = new int[voteResult.getPartyList().size()];

        // input
        for (int i = 0; i < voteResult.getPartyList().size(); i++) {

            Party party = voteResult.getPartyList().get(i);

            // percent must parse as a float, and color_hash must be a colour string that
            // Color.parseColor accepts. Neither failure is a JSONException, so the catch in
            // showResults does not handle them.
            PieEntry pieEntry = new PieEntry(Float.parseFloat(party.getPercent()), party.getShort_name());
            // The Party is attached to its slice so onValueSelected can cast entry.getData() back
            // to it.
            pieEntry.setData(party);
            entries.add(pieEntry);

            // parseColor needs a form such as "#RRGGBB" or "#AARRGGBB" or a colour name that
            // Android knows.
            colors[i] = Color.parseColor(party.getColor_hash());
        }

        // pie data entry set
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colors);

        // Values are drawn outside the slices with two-part connector lines, and the three
        // settings below size those lines.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        dataSet.setValueLinePart1OffsetPercentage(80f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);

        // pie data
        PieData pieData = new PieData(dataSet);
        // PercentFormatter prints each slice value with a percent sign, which matches the percent
        // figures used as values.
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(14f);
        pieData.setValueTextColor(Color.BLACK);
        pieChart.setData(pieData);
        // Clearing highlights drops any slice selected in the previous data set before the redraw.
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    /**
     * One-time chart styling. Entry labels are turned off, so party names show only in the legend,
     * and showResults later replaces the center text set here.
     */
    private void setupChart() {

        // hide entry labels
        pieChart.setDrawEntryLabels(false);

        // hide description
        pieChart.getDescription().setEnabled(false);

        // full screen padding
        pieChart.setExtraOffsets(20, 10, 20, 10);

        // angle and friction
        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setCenterText("Result Collated");
        pieChart.setCenterTextSize(16);

        // pie slice entry setup
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);

        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);

        // With a hole radius of 58% and a transparent circle of 61%, a translucent white ring 3%
        // wide shows around the hole.
        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);

        pieChart.setDrawCenterText(true);

        pieChart.setRotationAngle(0);
        // enable rotation of the pieChart by touch
        pieChart.setRotationEnabled(true);
        // Tap highlighting has to be on for slice taps to reach onValueSelected.
        pieChart.setHighlightPerTapEnabled(true);

        // entry label styling
        pieChart.setEntryLabelColor(Color.WHITE);
        pieChart.setEntryLabelTextSize(12f);

        // slice touch
        pieChart.setOnChartValueSelectedListener(this);

        // The legend sits below the chart, centred, and wraps onto more rows when the party names
        // do not fit on one line.
        Legend legend = pieChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setWordWrapEnabled(true);
        legend.setDrawInside(false);

        legend.setTextSize(14f);
        legend.setTextColor(Color.GRAY);
        legend.setXEntrySpace(10f);
        legend.setYEntrySpace(0f);
        legend.setYOffset(0f);
    }

    /**
     * Opens the party breakdown when the party has partiesData, otherwise shows a toast with its
     * total votes.
     */
    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {
        // The cast holds because showPartyChart sets every entry's data to a Party.
        Party party = (Party) entry.getData();

        // partiesData is non-null only when the response held a non-empty partiesData array for
        // this party (see showResults).
        if (party.getPartiesData() != null) {
            // Any exception while building the formatted extras, such as a failed parse of the
            // percent, falls through to the catch, which sends the same extras with the percent
            // unformatted.
            try {
                Intent i = new Intent(activity, ResultActivity.class);
                i.putExtra("partiesData", party.getPartiesData());
                i.putExtra("totalVotes", String.valueOf(party.getVotes()));
                i.putExtra("percent", AppStorage.decimalFormat.format(Double.parseDouble(party.getPercent())));

                startActivity(i);

            } catch (Exception e) {
                Intent i = new Intent(activity, ResultActivity.class);
                i.putExtra("partiesData", party.getPartiesData());
                i.putExtra("totalVotes", String.valueOf(party.getVotes()));
                i.putExtra("percent", String.valueOf(party.getPercent()));
                startActivity(i);
            }
        } else {

            // Parties without a breakdown get only a toast, for example "Total votes on <full
            // name> = 1200".
            Toast.makeText(activity, "Total votes on " + party.getFull_name() + " = " + party.getVotes(), Toast.LENGTH_LONG).show();
        }

        // Redraws so the tapped slice shows its selection shift.
        pieChart.invalidate();
    }

    @Override
    public void onNothingSelected() {

    }


    /**
     * Skips when the activity is finishing or destroyed, because a dialog cannot be shown on its
     * window. The dialog is created once and then reused, and the early return stops a second show
     * while it is visible.
     */
    @Override
    public void showLoading() {

        if (!activity.isDestroyed() && !activity.isFinishing()) {

            if (loadingDialog == null) {
                loadingDialog = DialogHelper.createLoaderDialog(activity, false);

            } else if (loadingDialog.isShowing()) {
                return;
            }

            loadingDialog.show();
        }
    }

    /**
     * Has no effect when the dialog was never created or is not showing; it is guarded by the same
     * activity checks as showLoading.
     */
    @Override
    public void hideLoading() {
        if (!activity.isDestroyed() && !activity.isFinishing()) {

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }


    /**
     * Switches on the HTTP code. Only 200 is parsed; every other code only toggles the progress
     * bar, result layout and no-data text, and some codes also show the server-error dialog.
     */
    @Override
    public void showResults(int responseCode, String result) {
        String TAG_REG_VOTERS = "totalVotes";
        String TAG_ACC_VOTERS = "accredited";
        String TAG_VAL_VOTES = "validVoters";
        String TAG_VOTE_SUB_PERCENT = "voteSubmitedPercent";
        String TAG_SHORT_NAME = "short_name";
        String TAG_FULL_NAME = "full_name";
        String TAG_COLOR_HASH = "color_hash";
        String TAG_VOTES = "vote";
        String TAG_PART_PERCENT = "percent";
        String TAG_PARTIES_DATA = "partiesData";


        String TAG_PARTY_DATA = "partyData";


        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + result);


        switch (responseCode) {
            case 200:

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // Expected shape: an object holding a partyData array and the fields
                    // totalVotes, accredited, validVoters and voteSubmitedPercent. Each array
                    // element holds short_name, full_name, color_hash, vote, percent and an
                    // optional partiesData array.
                    JSONArray partyDataArray = jsonObject.getJSONArray(TAG_PARTY_DATA);
                    VoteResult voteResult = new VoteResult();
                    List<Party> partyList = new ArrayList<>();


                    for (int i = 0; i < partyDataArray.length(); i++) {
                        JSONObject object = partyDataArray.getJSONObject(i);

                        Party party = new Party();
                        party.setShort_name(object.get(TAG_SHORT_NAME).toString());
                        party.setFull_name(object.get(TAG_FULL_NAME).toString());
                        party.setColor_hash(object.get(TAG_COLOR_HASH).toString());
                        // getLong requires vote to be numeric or a numeric string, and the value
                        // is stored on the Party as text.
                        party.setVotes(String.valueOf(object.getLong(TAG_VOTES)));
                        party.setPercent(object.get(TAG_PART_PERCENT).toString());

                        // An empty partiesData array is treated the same as a missing one, so the
                        // party gets a toast instead of a breakdown screen.
                        if (object.has(TAG_PARTIES_DATA)) {

                            JSONArray partiesArray = object.getJSONArray(TAG_PARTIES_DATA);

                            if (partiesArray.length() > 0) {
                                party.setPartiesData(partiesArray.toString());

                            }
                        }

                        // Only the exact text "0" is dropped from the chart. A JSON 0 becomes "0"
                        // and is dropped, but 0.0 becomes "0.0" and is kept as a zero-size slice.
                        if (party.getPercent().equals("0")) {

                        } else {
                            partyList.add(party);
                        }

                    }

                    voteResult.setPartyList(partyList);

                    // The totals are read before the chart is drawn, so one missing totals key
                    // throws and leaves both the chart and the counts unchanged.
                    voteResult.setTotalVotes(jsonObject.getLong(TAG_REG_VOTERS));
                    voteResult.setAccredited(jsonObject.getLong(TAG_ACC_VOTERS));
                    voteResult.setValidVoters(jsonObject.getLong(TAG_VAL_VOTES));
                    voteResult.setVoteSubmitedPercent(jsonObject.get(TAG_VOTE_SUB_PERCENT).toString());


                    showPartyChart(voteResult, 0);

                    // Replaces the fixed center text, for example a voteSubmitedPercent of 75
                    // shows "75% Result Collated".
                    pieChart.setCenterText(voteResult.getVoteSubmitedPercent() + "% Result Collated");

                    // If formatNumber throws, each count falls back to its plain digits.
                    try {
                        validVotesText.setText(AppStorage.formatNumber(voteResult.getValidVoters()));
                    } catch (Exception e) {
                        validVotesText.setText(String.valueOf(voteResult.getValidVoters()));
                    }
                    try {
                        accreditedText.setText(AppStorage.formatNumber(voteResult.getAccredited()));
                    } catch (Exception e) {
                        accreditedText.setText(String.valueOf(voteResult.getAccredited()));

                    }
                    try {
                        totalVotesText.setText(AppStorage.formatNumber(voteResult.getTotalVotes()));
                    } catch (Exception e) {
                        totalVotesText.setText(String.valueOf(voteResult.getTotalVotes()));

                    }


                } catch (JSONException e) {
                    // After a parse failure the code below still shows the result layout, holding
                    // whatever the chart and counts showed before.
                    e.printStackTrace();
                    Log.e("JSONException", e.getMessage());
                }
                // Hides the progress bar, shows the result layout and hides the no-data text after
                // every 200, whether or not parsing succeeded.
                progressBar.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                break;
            // 204 means no content, so only the no-data text is shown.
            case 204:
                progressBar.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);


                break;
            // 226 shows only the progress bar and hides both the results and the no-data text.
            case 226:
                progressBar.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.GONE);

                break;
            // 401 and 406 show the no-data text without any dialog.
            case 401:
            case 406:
                progressBar.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);


                break;

            // 500 and every code not handled above also show the server-error dialog on top of the
            // no-data text.
            case 500:
                progressBar.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);

                DialogHelper.showServerErrorDialog(activity);

                break;
            default:
                progressBar.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);

                DialogHelper.showServerErrorDialog(activity);
                break;
        }

    }

    /**
     * Handles the filter screen's answer. On RESULT_OK with code 31 it replaces all eight location
     * fields, updates the labels and reloads; on any other result it may reset the spinner.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("requestCode", ">>>" + requestCode);


        if (resultCode == Activity.RESULT_OK) {
            progressBar.setVisibility(View.GONE);

            if (requestCode == 31) {
                // These read all eight keys FilterActivity returns, and each value is then
                // compared with "" below.
                stateId = data.getStringExtra("stateId");
                stateName = data.getStringExtra("stateName");

                lgaId = data.getStringExtra("lgaId");
                lgaName = data.getStringExtra("lgaName");

                wardId = data.getStringExtra("wardId");
                wardName = data.getStringExtra("wardName");

                puId = data.getStringExtra("puId");
                puName = data.getStringExtra("puName");

                // The address joins the chosen names from state down to ward, for example state
                // "A" with LGA "B" and no ward gives "A, B". The polling unit is shown on its own
                // label.
                StringBuilder builder = new StringBuilder();

                if (!stateId.equals("")) {
                    builder.append(stateName);
                }

                if (!lgaId.equals("")) {
                    builder.append(", " + lgaName);
                }

                if (!wardId.equals("")) {
                    builder.append(", " + wardName);
                }


                String address = builder.toString();
                if (!address.equals("")) {
                    locationText.setText(address);
                    locationText.setVisibility(View.VISIBLE);

                } else {
                    locationText.setVisibility(View.GONE);
                }

                // The polling unit gets its own label with the prefix "PU : ", and is hidden when
                // no name was chosen.
                if (!puName.equals("")) {
                    puText.setText("PU : " + puName);
                    puText.setVisibility(View.VISIBLE);

                } else {
                    puText.setVisibility(View.GONE);
                }


                //make request for results now
                if (NetworkUtils.isNetworkAvailable(activity)) {

                    Map<String, String> params = new HashMap<>();

                    // Only the narrowest chosen level is sent, polling unit first, then ward, LGA
                    // and state. For example, with a state and an LGA chosen and no ward, params
                    // is {"lga": lgaId}.
                    if (!puId.equals("")) {
                        params.put("poll", puId);
                    } else if (!wardId.equals("")) {
                        params.put("ward", wardId);
                    } else if (!lgaId.equals("")) {
                        params.put("lga", lgaId);
                    } else if (!stateId.equals("")) {
                        params.put("state", stateId);
                    }

                    // After the preset-state path, electionType is already 2, so a filter applied
                    // from there requests governorship results.
                    if (electionType == 1) {
                        resultLoader.loadPresidentialResults(session.getBearerToken(), params);
                    } else if (electionType == 2) {
                        resultLoader.loadGovernorResults(session.getBearerToken(), params);
                    }
                } else {
                    DialogHelper.showNoInternetDialog(activity);
                }

                if (!stateName.equals("")) {
                    Bundle bundle = new Bundle();

                    if (electionType == 1) {
                        bundle.putString("Type", "Presidential");
                    } else if (electionType == 2) {
                        bundle.putString("Type", "GOVERNORSHIP");
                    } else {
                        return;
                    }


                }
            }

        } else {


            // A cancelled governorship filter with no state chosen moves the spinner back to
            // position 0. If the spinner was at 1, this fires onItemSelected and reloads through
            // selectElectionType(1).
            if (electionType == 1) {

            } else if (electionType == 2) {

                if (stateId.equals("")) {
                    progressBar.setVisibility(View.GONE);
                    electionSpinner.setSelection(0);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {

        // The switch uses R.id constants as case labels, which requires those ids to be
        // compile-time constants.
        switch (view.getId()) {

            case R.id.toolbar_four_rl_back:

                activity.onBackPressed();
                break;


            case R.id.toolbar_four_rl_filter:

                Intent filterIntent = new Intent(activity, FilterActivity.class);

                // Only governorship filtering marks the choice as mandatory; presidential
                // filtering leaves the extra unset.
                if (electionType == 2) {
                    filterIntent.putExtra("isMandatory", true);
                }

                filterIntent.putExtra("electionType", electionType);
                filterIntent.putExtra("isRequired", false);

                // The current location is passed so the filter screen opens with the last choice
                // preselected.
                filterIntent.putExtra("stateId", stateId);
                filterIntent.putExtra("stateName", stateName);

                filterIntent.putExtra("lgaId", lgaId);
                filterIntent.putExtra("lgaName", lgaName);

                filterIntent.putExtra("wardId", wardId);
                filterIntent.putExtra("wardName", wardName);

                filterIntent.putExtra("puId", puId);
                filterIntent.putExtra("puName", puName);

                startActivityForResult(filterIntent, 31);

                activity.overridePendingTransition(R.anim.anim_slide_in_left,
                        R.anim.anim_slide_out_left);

                break;

            // With the flag cleared, picking position 0 from the opened spinner loads nation-wide
            // presidential results instead of the preset state.
            case R.id.toolbar_four_tv_title:
                hasPresetState = false; // a tap on the title drops the preset state
                electionSpinner.performClick();
                break;


            // The party result screen receives the current election type, which is 2 after the
            // preset-state path.
            case R.id.frag_view_result_tv_party_res:
                startActivity(new Intent(activity, PartyResultActivity.class)
                        .putExtra("resultType", electionType));
                break;

        }
    }
}
