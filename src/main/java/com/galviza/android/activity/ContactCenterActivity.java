/*
 * Loads the contact centers as soon as the screen opens, shows them in a list, and filters that
 * list by name as the user types. showContactCenters parses the docs array into ContactCenter
 * objects and writes them to the contacts field. The search listener reads contacts on every text
 * change and never modifies it. Status codes other than 200 map to a toast or a dialog, and a
 * parse failure falls back to the no-data view.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ContactCenterAdapter;
import app.election.DialogHelper;
import app.election.NetworkUtils;
import app.election.SessionPrefs;
import app.presenter.StatusPresenter;

import com.galviza.android.R;
import com.galviza.android.model.ContactCenter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.view.ContactCenterView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactCenterActivity extends AppCompatActivity implements ContactCenterView, View.OnClickListener {

    private SessionPrefs sessionManager;

    private Dialog progressDialog;

    private Activity activity;

    private StatusPresenter contactPresenter;

    private TextView titleText, noDataText;

    private EditText searchField;

    private RelativeLayout backLayout;

    private RecyclerView recyclerView;

    /**
     * Starts empty, so a search before a successful load matches nothing; it is replaced only by a
     * 200 response with at least one doc.
     */
    private List<ContactCenter> contacts = new ArrayList<>();

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.toolbar_back_rl_back);
        backLayout.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.toolbar_back_tv_title);
        titleText.setText("Contact Center");
        noDataText = (TextView) findViewById(R.id.act_new_con_cen_tv_no_data_found);

        recyclerView = (RecyclerView) findViewById(R.id.act_new_con_cen_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        searchField = (EditText) findViewById(R.id.act_new_con_cen_et_search);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query and each name are both lowercased with Locale.ROOT, so matching is a
                // case-insensitive substring test. For example, "  NOR" becomes "nor" and matches
                // "North Office". An empty or all-space query restores the full list.
                String input = searchField.getText().toString().trim().toLowerCase(Locale.ROOT);
                if (input.equalsIgnoreCase("")) {
                    recyclerView.setAdapter(new ContactCenterAdapter(contacts, R.layout.rt_con_cen, activity));
                } else {
                    List<ContactCenter> searchList = new ArrayList<>();
                    for (int i = 0; i < contacts.size(); i++) {
                        if (contacts.get(i).getName().toLowerCase(Locale.ROOT).contains(input)) {
                            searchList.add(contacts.get(i));
                        }
                    }
                    // Each keystroke builds a new adapter over a fresh filtered list; a search
                    // never changes contacts.
                    recyclerView.setAdapter(new ContactCenterAdapter(searchList, R.layout.rt_con_cen, activity));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void showContactCenters(int responseCode, String body) {

        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + body);

        try {
            if (responseCode == 200) {
                // Here docs is read from the top level of the body, and Gson maps each entry into
                // a ContactCenter.
                JSONArray docArray = new JSONObject(body).getJSONArray("docs");
                if (docArray.length() > 0) {
                    Gson jsonMapper = new Gson();

                    List<ContactCenter> contactCenterList = new ArrayList<>();
                    for (int i = 0; i < docArray.length(); i++) {
                        ContactCenter contactCenter = jsonMapper.fromJson(docArray.getJSONObject(i).toString(), ContactCenter.class);
                        contactCenterList.add(contactCenter);
                    }
                    // keep the loaded list so the search field can filter it
                    contacts = contactCenterList;

                    noDataText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(new ContactCenterAdapter(contactCenterList, R.layout.rt_con_cen, activity));

                } else {
                    // An empty docs array hides the list and shows the no-data label; contacts is
                    // left as it was.
                    recyclerView.setVisibility(View.INVISIBLE);
                    noDataText.setVisibility(View.VISIBLE);
                }
            } else if (responseCode == 400) {
                // A 400 always shows the same fixed toast, a 406 is ignored, a 500 opens the
                // server error dialog, and every other non-200 code opens the timeout dialog.
                Toast.makeText(activity, "Invalid Credentials", Toast.LENGTH_SHORT).show();
            } else if (responseCode == 406) {

            } else if (responseCode == 500) {
                DialogHelper.showServerErrorDialog(activity);
            } else {
                DialogHelper.showTimeoutDialog(activity);
            }
        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
            // A body that is not JSON, or that lacks docs, ends in the same no-data state as an
            // empty result.
            recyclerView.setVisibility(View.INVISIBLE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading() {
        // The loader is created on the first call and only re-shown afterwards; nothing happens
        // once the activity is finishing or destroyed.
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
        // Dismisses the dialog only if it is showing, under the same lifecycle guard as
        // showLoading.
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
        if (view.getId() == R.id.toolbar_back_rl_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_con_cen);
        activity = this;

        sessionManager = SessionPrefs.getInstance(this);
        contactPresenter = new StatusPresenter(this, activity);
        // Views must exist before the request starts, since showContactCenters writes to
        // recyclerView and noDataText.
        initViews();

        // The request carries the stored bearer token and is sent only when a network is
        // available; otherwise only the no-internet dialog appears and the list stays empty.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            contactPresenter.loadContactCenters(sessionManager.getBearerToken());
        } else {
            DialogHelper.showNoInternetDialog(activity);
        }
    }
}
