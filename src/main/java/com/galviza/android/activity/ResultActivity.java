/*
 * Shows election results handed over by the launching screen. The intent extras partiesData,
 * totalVotes and percent are read as strings, and partiesData holds a JSON array of parties. Each
 * array element is mapped to PartyData with Gson, the list is sorted by short name, and a
 * PartyAdapter shows it in a vertical list. The message line shows the vote total and the
 * percentage. No network request is made here.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.model.PartyData;

import app.adapter.PartyAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.election.SessionPrefs;

import org.json.JSONArray;
import org.json.JSONException;

public class ResultActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;
    private SessionPrefs session;
    private RecyclerView recyclerView;
    private String partiesJson, totalVotes, percent;
    private TextView titleText, messageText;
    private RelativeLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_res);
        activity = this;

        session = SessionPrefs.getInstance(this);

        Bundle bundle = getIntent().getExtras();
        // All three extras must be present because toString is called on each result; get returns
        // the stored object, so a numeric extra works as well as a string.
        partiesJson = bundle.get("partiesData").toString();
        totalVotes = bundle.get("totalVotes").toString();
        percent = bundle.get("percent").toString();
        Log.e("partiesData", ">>" + partiesJson);
        Log.e("totalVotes", ">>" + totalVotes);
        Log.e("percent", ">>" + percent);

        // Views are bound first because the block below writes into messageText and recyclerView.
        initViews();

        try {
            List<PartyData> partyData = new ArrayList<>();
            Gson jsonMapper = new Gson();
            // Throws JSONException if partiesJson is not a JSON array, which skips the rest of the
            // block.
            JSONArray partyArray = new JSONArray(partiesJson);
            for (int i = 0; i < partyArray.length(); i++) {
                PartyData party = jsonMapper.fromJson(partyArray.getJSONObject(i).toString(), PartyData.class);
                partyData.add(party);
            }

            // The order comes from case-sensitive String.compareTo on short_name, so "AB" sorts
            // before "AC", and both sort before "ab".
            if (partyData.size() > 0) {
                Collections.sort(partyData, new Comparator<PartyData>() {
                    @Override
                    public int compare(PartyData first, PartyData second) {
                        return first.getShort_name().compareTo(second.getShort_name());
                    }
                });
            }
            // With totalVotes "1200" and percent "64.5" this reads "1200 (64.5%)".
            messageText.setText(totalVotes + " (" + percent + "%)");
            PartyAdapter partyAdapter = new PartyAdapter(partyData, R.layout.rt_party_data, activity);
            recyclerView.setAdapter(partyAdapter);
        } catch (JSONException e) {
            // On malformed JSON the message line and the adapter are never set, so the screen
            // shows an empty list.
            e.printStackTrace();
        }
    }

    private void initViews() {
        titleText = findViewById(R.id.toolbar_back_tv_title);
        backLayout = findViewById(R.id.toolbar_back_rl_back);
        titleText.setText("Result");
        backLayout.setOnClickListener(this);

        messageText = findViewById(R.id.act_res_tv_mess);
        recyclerView = findViewById(R.id.act_res_rv);
        LinearLayoutManager llm = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back_rl_back:
                finish();
                break;
        }
    }
}
