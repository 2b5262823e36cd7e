/*
 * Searches news as the user types and shows the matches in a two-column grid. The text watcher and
 * the keyboard search action both put the trimmed text under the "q" key of queryParams and call
 * searchNews. searchNews records that text in searchedText and passes the token and the map to
 * SearchRequest. The progress bar's visibility tells the watcher whether a request is running.
 * When the request ends, hideProgress compares the current text with searchedText and sends one
 * follow-up request if the user kept typing. onSearchResult parses the data.docs array into News
 * items and replaces the grid's adapter.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.model.News;

import app.adapter.NewsCardAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.election.DialogHelper;
import app.election.NetworkUtils;
import app.election.SessionPrefs;

import app.listener.SearchListener;

import app.presenter.SearchRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNewsActivity extends AppCompatActivity implements SearchListener, View.OnClickListener {
    private Activity activity;
    private SessionPrefs session;
    private SearchRequest presenter;
    private RecyclerView recyclerView;
    private EditText searchEdit;
    private TextView titleText, noDataText;
    private RelativeLayout backLayout;
    private ProgressBar progressBar;
    /**
     * Rebuilt on every 200 reply and handed to a new adapter, so results from earlier queries
     * never mix in.
     */
    private ArrayList<News> newsList;
    /**
     * A new map is made for each typed or submitted query; hideProgress reuses it for the
     * follow-up query rather than creating another.
     */
    private Map<String, String> queryParams;
    /**
     * The query most recently sent; hideProgress compares it with the field's text to decide
     * whether a follow-up search is needed.
     */
    private String searchedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_news);

        activity = this;
        session = SessionPrefs.getInstance(this);
        presenter = new SearchRequest(this, activity);
        initViews();
    }

    private void initViews() {
        backLayout = findViewById(R.id.toolbar_back_rl_back);
        backLayout.setOnClickListener(this);

        titleText = findViewById(R.id.toolbar_back_tv_title);
        titleText.setText("Search News");

        noDataText = findViewById(R.id.act_search_news_tv_no_data_found);
        progressBar = findViewById(R.id.act_search_news_pb);
        searchEdit = findViewById(R.id.act_search_news_et_search);
        recyclerView = findViewById(R.id.act_search_news_rv);
        // Two columns, so the results fill row by row, two cards wide.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.setNestedScrollingEnabled(false);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the field replaces the grid with an adapter built from null instead of
                // sending a request.
                if (searchEdit.getText().toString().trim().equalsIgnoreCase("")) {
                    NewsCardAdapter adapter = new NewsCardAdapter(null, R.layout.rowitem_news, activity);
                    recyclerView.setAdapter(adapter);
                } else {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        queryParams = new HashMap<>();
                        queryParams.put("q", searchEdit.getText().toString().trim());
                        // start a new search only when no request is in progress
                        if (progressBar.getVisibility() == View.GONE) {
                            // The progress bar's visibility doubles as the in-flight flag, because
                            // hideProgress() sets it to GONE. Text typed while a request runs is
                            // sent by hideProgress() once that request ends.
                            searchNews();
                        }
                    } else {
                        DialogHelper.showNoInternetDialog(activity);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Unlike the watcher, the keyboard search action does not check the progress bar before
        // sending, and it reports empty input with a toast.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchEdit.getText().toString().trim().equalsIgnoreCase("")) {
                        Toast.makeText(activity, "Please enter text to search.", Toast.LENGTH_SHORT).show();
                    } else {
                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            queryParams = new HashMap<>();
                            queryParams.put("q", searchEdit.getText().toString().trim());
                            searchNews();
                        } else {
                            DialogHelper.showNoInternetDialog(activity);
                        }
                    }
                    // Returning true marks the search action as handled; any other action returns
                    // false so the default handling runs.
                    return true;
                }
                return false;
            }
        });
    }

    public void searchNews() {
        // The network is checked again here because hideProgress also calls this method without
        // checking first.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // Recorded before the request is sent, so hideProgress compares the field with the
            // query that was actually sent.
            searchedText = queryParams.get("q");
            presenter.searchNews(session.getBearerToken(), queryParams);
        } else {
            DialogHelper.showNoInternetDialog(activity);
        }
    }

    @Override
    public void showProgress() {
        // While the bar is visible, the text watcher sends no new request; only hideProgress
        // clears it.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        String text = searchEdit.getText().toString().trim();
        // Example: "ele" is sent, then the user types "elect" while that request runs. Here
        // "elect" differs from searchedText "ele", so one more request is sent for "elect". If the
        // field is empty or unchanged, nothing more is sent.
        if (!text.equals("") && !text.equals(searchedText)) {
            queryParams.put("q", text);
            searchNews();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back_rl_back:
                finish();
                break;
        }
    }

    @Override
    public void onSearchResult(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        try {
            if (responseCode == 200) {
                newsList = new ArrayList<>();
                JSONObject jObj = new JSONObject(responseBody);
                JSONObject searchObj = jObj.getJSONObject("data");
                // Both getJSONObject and getJSONArray throw JSONException if "data" or "docs" is
                // missing, and the catch below leaves the grid as it was.
                JSONArray postArray = searchObj.getJSONArray("docs");

                Gson objectMapper = new Gson();
                for (int i = 0; i < postArray.length(); i++) {
                    News news = objectMapper.fromJson(postArray.getJSONObject(i).toString(), News.class);
                    newsList.add(news);
                }

                NewsCardAdapter adapter;
                // The field is checked again because it may have been cleared while the request
                // ran; in that case the results are dropped and the grid is emptied.
                if (searchEdit.getText().toString().equals(""))
                    adapter = new NewsCardAdapter(null, R.layout.rowitem_news, activity);
                else
                    adapter = new NewsCardAdapter(newsList, R.layout.rowitem_news, activity);
                recyclerView.setAdapter(adapter);
                // The no-data text is hidden for every 200, including one whose docs array is
                // empty.
                noDataText.setVisibility(View.GONE);
            } else if (responseCode == 401) {
                NewsCardAdapter adapter = new NewsCardAdapter(null, R.layout.rowitem_news, activity);
                recyclerView.setAdapter(adapter);
                noDataText.setVisibility(View.VISIBLE);
            } else if (responseCode == 500) {
                DialogHelper.showServerErrorDialog(activity);
                NewsCardAdapter adapter = new NewsCardAdapter(null, R.layout.rowitem_news, activity);
                recyclerView.setAdapter(adapter);
                noDataText.setVisibility(View.VISIBLE);
            } else {
                DialogHelper.showTimeoutDialog(activity);
                NewsCardAdapter adapter = new NewsCardAdapter(null, R.layout.rowitem_news, activity);
                recyclerView.setAdapter(adapter);
                noDataText.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // A parse failure is only logged, and the grid keeps whatever it showed before.
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }
}
