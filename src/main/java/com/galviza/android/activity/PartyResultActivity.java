/*
 * Shows how one party performs across areas, in a mode set by the resultType extra: 1 lists
 * per-state results, and 2 lists per-LGA results within a picked state. onCreate requests the
 * party list through UploadRequest, whose callbacks onPartiesResult and onPartyResult fill the
 * picker and the results list. In mode 1, choosing a party fetches its result at once with only
 * the party id. In mode 2, fetchResults waits until both a state, returned from
 * SelectStateActivity, and a party are chosen, in either order. The fields areaId, partyId and
 * partyName carry these choices between the dialog, onActivityResult and the result callback.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.model.Party;
import com.galviza.android.model.PartyResult;

import app.adapter.LgaResultAdapter;
import app.adapter.StateResultAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.election.SessionPrefs;
import app.election.NetworkUtils;
import app.election.DialogHelper;

import app.listener.UploadListener;

import app.presenter.UploadRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyResultActivity extends AppCompatActivity implements View.OnClickListener, UploadListener {

    private Activity activity;
    private TextView titleText,titleTypeText,stateText,partyText,messageText;
    private LinearLayout stateLayout,partyLayout,titleLayout,messageLayout;
    private RelativeLayout backLayout;
    private RecyclerView resultList;
    private SessionPrefs sessionManager;
    /**
     * Value 1 selects state-level results and 2 LGA-level ones; initViews, the party dialog and
     * onPartyResult branch on it, and any other value takes neither branch in initViews or
     * onPartyResult.
     */
    private int resultType;
    /**
     * Starts empty so fetchResults can tell that no state has been picked yet; set only from a
     * successful state pick.
     */
    private String areaId = "";
    /**
     * Empty until a party is chosen in the dialog; fetchResults also requires it to be non-empty.
     */
    private String partyId = "";
    /**
     * Kept for the summary text built in onPartyResult, so it must be set before that reply
     * arrives.
     */
    private String partyName = "";
    /**
     * Stays null until a 200 reply with at least one party arrives; the party click handler checks
     * for null or empty before building the picker.
     */
    private List<Party> parties;
    private UploadRequest partyApi;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_party_res);
        activity = this;
        sessionManager = SessionPrefs.getInstance(this);
        partyApi = new UploadRequest(this,activity);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A missing key reads as 0, which matches neither mode, so the screen keeps the layout's
        // default column title and state row.
        resultType = bundle.getInt("resultType");
        Log.e("resultType",">>"+resultType);

        initViews();
        if (NetworkUtils.isNetworkAvailable(activity)){
            HashMap<String,String> filter = new HashMap<>();
            HashMap<String,Integer> pagination = new HashMap<>();
            // The party list is requested once per creation; the picker cannot open until this
            // reply has filled parties.
            partyApi.fetchParties(sessionManager.getBearerToken(),filter,pagination);
        }
        else {
            DialogHelper.showNoInternetDialog(activity);
        }
    }

    private void initViews() {
        titleText = (TextView)findViewById(R.id.toolbar_back_tv_title);
        backLayout = (RelativeLayout)findViewById(R.id.toolbar_back_rl_back);

        titleText.setText("Check % Spread");

        backLayout.setOnClickListener(this);

        titleLayout = (LinearLayout)findViewById(R.id.act_party_res_ll_title);
        titleTypeText = (TextView)findViewById(R.id.act_party_res_tv_title_type);
        messageText = (TextView)findViewById(R.id.act_party_res_tv_mess);
        messageLayout = (LinearLayout)findViewById(R.id.act_party_res_ll_mess);
        resultList = (RecyclerView)findViewById(R.id.act_party_res_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false);
        resultList.setLayoutManager(linearLayoutManager);
        resultList.setNestedScrollingEnabled(false);

        partyLayout = (LinearLayout)findViewById(R.id.act_party_res_ll_party);
        partyText = (TextView)findViewById(R.id.act_party_res_tv_party);
        stateLayout = (LinearLayout)findViewById(R.id.act_party_res_ll_state);
        stateText = (TextView)findViewById(R.id.act_party_res_tv_state);

        stateLayout.setOnClickListener(this);
        partyLayout.setOnClickListener(this);

        // Mode 1 hides the state picker because no state is needed; mode 2 shows it and labels the
        // list column for LGAs.
        if (resultType == 1){
            stateLayout.setVisibility(View.GONE);
            titleTypeText.setText("State Name");
        }
        else if (resultType == 2){
            stateLayout.setVisibility(View.VISIBLE);
            titleTypeText.setText("LGA Name");
        }
    }

    @Override
    public void onClick(View view) {
        Intent i = null;
        switch (view.getId()) {
            case R.id.toolbar_back_rl_back:
                finish();
                break;
            case R.id.act_party_res_ll_state:
                i = new Intent(activity, SelectStateActivity.class);
                // Request code 12 must match the check in onActivityResult, which reads the chosen
                // state's id and name from the reply.
                startActivityForResult(i, 12);
                break;
            case R.id.act_party_res_ll_party:
                if (parties == null || parties.isEmpty()){
                    Toast.makeText(activity, "No Parties Found", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Builds the choices from the short names in list order, so an index in the
                    // dialog is also an index into parties.
                    final String[] items = new String[parties.size()];
                    for (int x = 0;x<parties.size();x++){
                        items[x] = parties.get(x).getShort_name();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Item 0 is pre-checked and no item listener is set, so the choice is read
                    // only on Ok; pressing Ok without touching the list picks the first party.
                    builder.setSingleChoiceItems(items, 0, null);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Reads the checked index from the dialog's list view and maps it
                            // straight back into parties; the dialog was built from the same list.
                            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            partyId = parties.get(selectedPosition).get_id();
                            partyName = parties.get(selectedPosition).getShort_name();
                            partyText.setText(parties.get(selectedPosition).getShort_name());
                            partyText.setVisibility(View.VISIBLE);
                            if (resultType==1){
                                if (NetworkUtils.isNetworkAvailable(activity)){
                                    partyApi.fetchPartyResult(sessionManager.getBearerToken(),partyId);
                                }
                                else {
                                   DialogHelper.showNoInternetDialog(activity);
                                }
                            }
                            else {
                                // In mode 2 this asks for results only if a state is already
                                // chosen; otherwise the state pick triggers the request later.
                                fetchResults();
                            }
                        }
                    });
                    builder.show();
                }
                break;
        }
    }

    // Needs both an area and a party to be selected
    private void fetchResults() {
        if (!areaId.equalsIgnoreCase("") & !partyId.equalsIgnoreCase("")){
            if (NetworkUtils.isNetworkAvailable(activity)){
                partyApi.fetchStatePartyResult(sessionManager.getBearerToken(),areaId,partyId);
            }
            else {
                DialogHelper.showNoInternetDialog(activity);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, so backing out of the state picker
        // keeps the earlier state.
        if (resultCode == RESULT_OK && requestCode == 12) {
            // A new state replaces any earlier one, and fetchResults then reloads results at once
            // if a party is already chosen.
            areaId = data.getStringExtra("id");
            stateText.setText(data.getStringExtra("name"));
            stateText.setVisibility(View.VISIBLE);
            fetchResults();
        }
    }

    @Override
    public void onPartiesResult(int responseCode, String body) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + body);
        try {
            if (responseCode == 200) {
                JSONArray array = new JSONArray(body);
                // An empty array leaves parties unchanged, null on the first load, so the party
                // picker keeps showing its no-parties toast.
                if (array.length()>0){
                    parties = new ArrayList<Party>();
                    for (int x = 0;x < array.length();x++){
                        JSONObject obj = array.getJSONObject(x);
                        Party party = new Party();
                        // Each field is read with get, so a missing _id, short_name or full_name
                        // throws and leaves parties holding only the entries read before it.
                        party.set_id(obj.get("_id").toString());
                        party.setShort_name(obj.get("short_name").toString());
                        party.setFull_name(obj.get("full_name").toString());
                        parties.add(party);
                    }
                }
                else {
                    Toast.makeText(activity, "No Parties Found", Toast.LENGTH_SHORT).show();
                }
            }
            else if (responseCode == 401){

            }
            else if (responseCode == 406){

            }
            else if (responseCode == 500){
                DialogHelper.showServerErrorDialog(activity);
            }
            else {
                DialogHelper.showTimeoutDialog(activity);
            }
        }
        catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onPartyResult(int responseCode, String body) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + body);
        try {
            if (responseCode == 200) {
                JSONObject response = new JSONObject(body);
                Gson jsonMapper = new Gson();
                // The body is first parsed as a JSONObject, which throws if it is not an object,
                // then re-serialised and mapped by Gson into PartyResult.
                PartyResult partyResult = jsonMapper.fromJson(response.toString(), PartyResult.class);
                if (resultType == 1){
                    resultList.setAdapter(new StateResultAdapter(
                            partyResult.getStateResult(), R.layout.rowitem_party_res, activity));
                    // With leadingIn 20 and totalState 36 this reads "<party> has > 25% in 20/36
                    // State and < 25% in 16/36 State as at now"; the second count is the total
                    // minus the leading count.
                    String message = partyName+" has > 25%"+" in "+partyResult.getLeadingIn()+"/"+partyResult.getTotalState()+
                            " State and < 25% in "+(partyResult.getTotalState() - partyResult.getLeadingIn())+"/"
                            +partyResult.getTotalState()+" State as at now";
                    messageText.setText(message);
                }
                else if (resultType == 2){
                    resultList.setAdapter(new LgaResultAdapter(
                            partyResult.getLgaResult(), R.layout.rowitem_party_res, activity));
                    // Same text as the state form but counted against totalLga, so with leadingIn
                    // 5 of 17 it reads 5/17 and 12/17.
                    String message = partyName+" has > 25%"+" in "+partyResult.getLeadingIn()+"/"+partyResult.getTotalLga()+
                            " LGA and < 25% in "+(partyResult.getTotalLga() - partyResult.getLeadingIn())+"/"
                            +partyResult.getTotalLga()+" LGA as at now";
                    messageText.setText(message);
                }
                // The title, list and message are shown only on success; every other status hides
                // them, so results from an earlier choice disappear.
                titleLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.VISIBLE);
                messageLayout.setVisibility(View.VISIBLE);
            }
            else if (responseCode == 401){
                titleLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
                messageLayout.setVisibility(View.GONE);
            }
            else if (responseCode == 406){
                titleLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
                messageLayout.setVisibility(View.GONE);
            }
            else if (responseCode == 500){
                // Codes 500 and unknown codes also show a dialog before hiding the results area.
                DialogHelper.showServerErrorDialog(activity);
                titleLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
                messageLayout.setVisibility(View.GONE);
            }
            else {
                DialogHelper.showTimeoutDialog(activity);
                titleLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
                messageLayout.setVisibility(View.GONE);
            }
        }
        catch (JSONException e) {
            // A parse failure is only logged and leaves whatever results were shown before.
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void showProgress() {
        // Does nothing once the screen is finishing or destroyed; otherwise it creates the loader
        // once, leaves a visible one alone, and re-shows a hidden one, so calls never stack
        // dialogs.
        if (!activity.isDestroyed() && !activity.isFinishing()){
            if (loadingDialog == null){
                loadingDialog = DialogHelper.createLoaderDialog(activity,false);
                loadingDialog.show();
            }
            else if (loadingDialog.isShowing()){ }
            else {
                loadingDialog.show();
            }
        }
    }

    @Override
    public void hideProgress() {
        // Dismisses only a loader that exists and is showing, so a call before any showProgress
        // does nothing.
        if (!activity.isDestroyed() && !activity.isFinishing()){
            if (loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }
    }

}
