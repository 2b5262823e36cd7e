/*
 * Shows the home screen of incident reports plus a swipeable pager of vote results, and lets the
 * user change the filters used to fetch them. onCreate builds the presenter, and onCreateView
 * binds the views and sends a first search with only the sort order. The filter screen, started
 * with request code 31, hands back new filter values; these are saved in fields that both
 * pull-to-refresh and onActivityResult turn into request parameters. The presenter answers through
 * showFilteredResults, which fills a two-column grid and then asks for slider results;
 * showSliderResults turns those into pager pages. A floating menu is opened and closed through
 * toggleMenu, and a shared-preferences flag keeps the intro overlay hidden once it has been
 * dismissed.
 */
package app.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.adapter.IncidentAdapter;
import app.adapter.ResultPagerAdapter;
import app.election.DialogHelper;
import app.election.NetworkUtils;
import app.election.SessionPrefs;
import app.presenter.SearchPresenter;

import com.galviza.android.R;
import com.galviza.android.activity.FilterActivity;
import com.galviza.android.activity.HomeActivity;
import com.galviza.android.model.Incident;
import com.galviza.android.model.Party;
import com.galviza.android.model.VoteResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import app.view.ResponseView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseView so the SearchPresenter made in onCreate can send results back through
 * showFilteredResults, showSliderResults, showLoading and hideLoading. Every click is handled by a
 * single onClick switch on the view id.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, ResponseView {

    private Activity activity;
    private SessionPrefs sessionStore;
    private SearchPresenter presenter;
    private RelativeLayout navLayout, filterLayout, resultsLayout, magicLayout;
    private TextView titleText, noDataText, menuDescText, menuDescTwoText;
    private RecyclerView incidentList;
    private List<Incident> incidents;
    private ViewPager votePager;
    private CircleIndicator indicator;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Sent as the "sort" parameter on every search. If the filter screen returns an intent without
     * the "sortBy" extra, it becomes 0.
     */
    private int sortBy = 1;

    /**
     * Filter ids and display names are kept in pairs. An empty id means no filter, and that key is
     * then left out of the request. Only the ids reach the presenter; the names only travel to and
     * from the filter screen.
     */
    private String incidentTypeName = "";
    private String incidentTypeId = "";
    private String stateName = "", stateId = "";
    private String lgaName = "", lgaId = "";
    private String puName = "", puId = "";
    private String wardName = "", wardId = "";

    private ImageView fab;
    private Animation fabOpenAnim, fabCloseAnim;
    private Animation rotateForwardAnim, rotateBackwardAnim;

    private Dialog progressDialog;
    /**
     * Only toggleMenu flips this flag, so every open or close of the menu must go through it to
     * keep the flag, the animations and the clickable state in step.
     */
    private Boolean menuOpen = false;

    private LinearLayout.LayoutParams layoutParams;
    private LinearLayout viewAllLayout, sendResultLayout, reportIncidentLayout, demoLayout;

    /**
     * Opened once in onCreate. The same editor is reused when the overlay is dismissed.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private Button gotItButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        sessionStore = SessionPrefs.getInstance(activity);
        presenter = new SearchPresenter(this, activity);

        // This file holds only the "isFirstTime" flag that controls the intro overlay.
        prefs = activity.getSharedPreferences("FirstTime", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frag_new_home, container, false);

        navLayout = view.findViewById(R.id.toolbar_home_rl_nav);
        filterLayout = view.findViewById(R.id.toolbar_home_rl_filter);
        titleText = view.findViewById(R.id.toolbar_home_tv_title);

        demoLayout = view.findViewById(R.id.frag_new_home_ll_demo);
        gotItButton = view.findViewById(R.id.frag_new_home_bt_got_it);
        gotItButton.setOnClickListener(this);

        menuDescText = view.findViewById(R.id.frag_new_home_tv_menu_desc);
        menuDescTwoText = view.findViewById(R.id.frag_new_home_tv_menu_desc_two);
        // The font is loaded from the app's assets each time the view is created, and the call
        // fails at runtime if that asset file is absent.
        Typeface myCustomFont = Typeface.createFromAsset(activity.getAssets(), "KaushanScript-Regular.otf");
        menuDescText.setTypeface(myCustomFont);
        menuDescTwoText.setTypeface(myCustomFont);

        noDataText = view.findViewById(R.id.act_home_tv_no_data);

        navLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);

        titleText.setText("Home");
        viewAllLayout = view.findViewById(R.id.frag_new_home_ll_view_all);
        viewAllLayout.setOnClickListener(this);

        swipeRefresh = view.findViewById(R.id.frag_new_home_srl);

        incidentList = view.findViewById(R.id.act_home_rv);

        resultsLayout = view.findViewById(R.id.act_item_detail_rl_size);
        votePager = view.findViewById(R.id.act_item_detail_vp);
        indicator = view.findViewById(R.id.act_item_detail_cir_ind);

        magicLayout = view.findViewById(R.id.frag_new_home_rl_magic);
        fab = view.findViewById(R.id.fab);
        sendResultLayout = view.findViewById(R.id.frag_new_home_ll_send_res);
        reportIncidentLayout = view.findViewById(R.id.frag_new_home_ll_repo_inci);

        fabOpenAnim = AnimationUtils.loadAnimation(activity, R.anim.fab_open);
        fabCloseAnim = AnimationUtils.loadAnimation(activity, R.anim.fab_close);
        rotateForwardAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate_forward);
        rotateBackwardAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate_backward);

        // Both the fab and magicLayout go to toggleMenu. magicLayout is visible only while the
        // menu is open, so tapping it closes the menu.
        fab.setOnClickListener(this);
        reportIncidentLayout.setOnClickListener(this);
        sendResultLayout.setOnClickListener(this);
        magicLayout.setOnClickListener(this);

        // Results pager uses the full screen width with a 16:9 height
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int width = metrics.widthPixels;
        // Integer arithmetic truncates. For a width of 1080 px, the height is 1080 * 9 / 16 = 9720
        // / 16 = 607 px.
        final int height = width * 9 / 16;
        layoutParams = new LinearLayout.LayoutParams(width, height);
        // getDimension returns the dimension in pixels as a float, and the cast drops the fraction
        // before it is used as the margin on all four sides.
        int margin = (int) getResources().getDimension(R.dimen.margin_10);
        layoutParams.setMargins(margin, margin, margin, margin);
        resultsLayout.setLayoutParams(layoutParams);

        GridLayoutManager gridLayoutManager =
                new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);

        incidentList.setLayoutManager(gridLayoutManager);
        // With nested scrolling off, the grid does not take scroll gestures for itself and moves
        // with its parent.
        incidentList.setNestedScrollingEnabled(false);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh rebuilds the parameters from the current filter fields, so it repeats
                // the last filtered search and does not reset it.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    Map<String, Integer> query = new HashMap<String, Integer>();
                    query.put("limit", 10);
                    Map<String, String> pathParam = new HashMap<String, String>();

                    // Example: sortBy 1, stateId "25" and every other id empty gives {sort: "1",
                    // state_id: "25"}; the limit of 10 travels separately in query.
                    pathParam.put("sort", String.valueOf(sortBy));

                    if (!incidentTypeId.equals("")) {
                        pathParam.put("type", incidentTypeId);
                    }

                    if (!stateId.equals("")) {
                        pathParam.put("state_id", stateId);
                    }

                    if (!lgaId.equals("")) {
                        pathParam.put("lga_id", lgaId);
                    }

                    if (!wardId.equals("")) {
                        pathParam.put("ward_id", wardId);
                    }

                    if (!puId.equals("")) {
                        pathParam.put("pu_id", puId);
                    }

                    presenter.searchWithFilters(sessionStore.getBearerToken(), pathParam, query);
                } else {
                    DialogHelper.showNoInternetDialog(activity);
                }

                // The spinner stops as soon as the request is sent, not when the response arrives.
                // Progress during the request comes from the dialog in showLoading.
                swipeRefresh.setRefreshing(false);
            }
        });

        // This first load always sends only sort and limit, even when the view is rebuilt while
        // filter fields already hold values.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            Map<String, Integer> query = new HashMap<String, Integer>();
            query.put("limit", 10);
            Map<String, String> pathParam = new HashMap<String, String>();

            pathParam.put("sort", String.valueOf(sortBy));

            presenter.searchWithFilters(sessionStore.getBearerToken(), pathParam, query);
        } else {
            DialogHelper.showNoInternetDialog(activity);
        }

        // Show the intro overlay until the user has dismissed it once
        if (prefs.getInt("isFirstTime", 0) == 0) {
            demoLayout.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Flips between the open and closed menu. Opening shows the dimmed layout, rotates the fab
     * forward and animates both action items in; closing does the reverse. The status string is
     * only used for the debug log.
     */
    public void toggleMenu() {

        String status;
        final String TAG = "Milo";

        if (menuOpen) {

            magicLayout.setVisibility(View.GONE);
            fab.startAnimation(rotateBackwardAnim);

            sendResultLayout.startAnimation(fabCloseAnim);
            reportIncidentLayout.startAnimation(fabCloseAnim);

            // After closing, the hidden action items are made non-clickable so taps where they
            // were no longer open other screens.
            sendResultLayout.setClickable(false);
            reportIncidentLayout.setClickable(false);

            menuOpen = false;

            status = "close";

        } else {

            magicLayout.setVisibility(View.VISIBLE);
            fab.startAnimation(rotateForwardAnim);
            reportIncidentLayout.startAnimation(fabOpenAnim);
            sendResultLayout.startAnimation(fabOpenAnim);

            reportIncidentLayout.setClickable(true);
            sendResultLayout.setClickable(true);

            menuOpen = true;

            status = "open";
        }

        Log.d(TAG, status);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_home_rl_nav:
                ((HomeActivity) getActivity()).toggleNav();
                break;
            case R.id.toolbar_home_rl_filter:
                Intent i = new Intent(activity, FilterActivity.class);
                // Every current filter id and name is passed along so the filter screen can start
                // from the present choice.
                i.putExtra("isRequired", true);
                i.putExtra("sortBy", sortBy);
                i.putExtra("incidentTypeId", incidentTypeId);
                i.putExtra("incidentTypeName", incidentTypeName);
                i.putExtra("stateId", stateId);
                i.putExtra("stateName", stateName);
                i.putExtra("lgaId", lgaId);
                i.putExtra("lgaName", lgaName);
                i.putExtra("wardId", wardId);
                i.putExtra("wardName", wardName);
                i.putExtra("puId", puId);
                i.putExtra("puName", puName);
                // Request code 31 must match the case in onActivityResult, or the returned filters
                // are ignored.
                startActivityForResult(i, 31);
                Log.e("sortBy", String.valueOf(sortBy));
                // Called right after starting the activity so the slide animations replace the
                // default transition.
                activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case R.id.frag_new_home_ll_view_all:
                IncidentListFragment frag = new IncidentListFragment();
                ((HomeActivity) getActivity()).showFragment(frag);
                break;
            // Both ids fall through to the same toggle.
            case R.id.fab:
            case R.id.frag_new_home_rl_magic:
                toggleMenu();
                break;
            case R.id.frag_new_home_ll_repo_inci:

                Fragment reportFragment = new ReportIncidentFragment();
                ((HomeActivity) getActivity()).showFragment(reportFragment);
                // The menu is open whenever these items are tapped, so this call closes it after
                // the new fragment is requested.
                toggleMenu();
                break;
            case R.id.frag_new_home_ll_send_res:

                Fragment sendResultFragment = new SendResultFragment();
                ((HomeActivity) getActivity()).showFragment(sendResultFragment);
                toggleMenu();
                break;

            case R.id.frag_new_home_bt_got_it:

                // Hides the overlay now, and commit writes the flag at once so the next
                // onCreateView skips the overlay.
                demoLayout.setVisibility(View.GONE);
                prefsEditor.putInt("isFirstTime", 1);
                prefsEditor.commit();

                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.e("requestCode", ">>>" + requestCode);
        // A cancelled filter screen leaves every filter field and the current list as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 31:

                    // Every field is replaced, including names, so the next trip to the filter
                    // screen starts from exactly what it returned.
                    sortBy = intent.getIntExtra("sortBy", 0);
                    incidentTypeId = intent.getStringExtra("incidentTypeId");
                    incidentTypeName = intent.getStringExtra("incidentTypeName");

                    stateId = intent.getStringExtra("stateId");
                    stateName = intent.getStringExtra("stateName");

                    lgaId = intent.getStringExtra("lgaId");
                    lgaName = intent.getStringExtra("lgaName");

                    wardId = intent.getStringExtra("wardId");
                    wardName = intent.getStringExtra("wardName");

                    puId = intent.getStringExtra("puId");
                    puName = intent.getStringExtra("puName");

                    Log.e("sortBy", String.valueOf(sortBy));

                    // Builds the same parameters as the pull-to-refresh listener; the two copies
                    // must be changed together to stay consistent.
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        Map<String, Integer> query = new HashMap<String, Integer>();
                        query.put("limit", 10);
                        Map<String, String> pathParam = new HashMap<String, String>();

                        pathParam.put("sort", String.valueOf(sortBy));

                        if (!incidentTypeId.equals("")) {
                            pathParam.put("type", incidentTypeId);
                        }

                        if (!stateId.equals("")) {
                            pathParam.put("state_id", stateId);
                        }

                        if (!lgaId.equals("")) {
                            pathParam.put("lga_id", lgaId);
                        }

                        if (!wardId.equals("")) {
                            pathParam.put("ward_id", wardId);
                        }

                        if (!puId.equals("")) {
                            pathParam.put("pu_id", puId);
                        }

                        presenter.searchWithFilters(sessionStore.getBearerToken(), pathParam, query);
                    } else {
                        DialogHelper.showNoInternetDialog(activity);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void showFilteredResults(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);
        try {
            if (responseCode == 200) {
                JSONObject jsonObject = new JSONObject(responseBody);
                // getJSONArray throws JSONException when "docs" is missing, which jumps straight
                // to the catch block.
                JSONArray jsonArray = jsonObject.getJSONArray("docs");

                if (jsonArray.length() > 0) {
                    // A fresh list is built for each response, so old results are replaced, not
                    // appended to.
                    incidents = new ArrayList<>();

                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject current = jsonArray.getJSONObject(k);
                        // user, name, incident_type, sub_categorie_id and state are required. If
                        // any one is missing, the whole parse is abandoned and the grid keeps its
                        // previous adapter.
                        JSONObject user = current.getJSONObject("user");
                        JSONObject name = user.getJSONObject("name");

                        JSONObject incident_type = current.getJSONObject("incident_type");
                        JSONObject sub_categorie_id = current.getJSONObject("sub_categorie_id");
                        JSONObject state = current.getJSONObject("state");
                        JSONObject lga;

                        // lga is optional, and an incident without it gets an empty lga string.
                        if (current.has("lga")) {
                            lga = current.getJSONObject("lga");
                        } else
                            lga = null;

                        Incident item = new Incident();
                        item.setState(state.get("name").toString());

                        if (lga == null)
                            item.setLga("");
                        else
                            item.setLga(lga.get("name").toString());

                        item.set_id(current.get("_id").toString());
                        item.setShort_description(current.get("short_description").toString());
                        item.setCreatedAt(current.get("createdAt").toString());
                        item.setIncident_type_name(incident_type.get("name").toString());
                        item.setSub_incident_type_name(sub_categorie_id.get("name").toString());
                        // Falls back to black when the incident type has no "hash" colour.
                        item.setIncident_type_color(incident_type.has("hash") ? incident_type.get("hash").toString() : "#000000");
                        item.setComments(current.getInt("comments"));
                        item.setView(current.getInt("view"));
                        item.setAnonymous(current.getBoolean("isAnonymous"));
                        item.setAnonymous(user.get("anonymous").toString());
                        // The display name joins first and last with one space, e.g. first "Ada",
                        // last "Obi" gives "Ada Obi".
                        item.setUser_name(name.get("first").toString() + " " + name.get("last").toString());

                        JSONArray images = current.getJSONArray("images");
                        JSONArray videos = current.getJSONArray("video");

                        // Only the first image and first video URL are kept; an empty array gives
                        // an empty string.
                        if (images.length() > 0)
                            item.setImage_url(images.getString(0));
                        else
                            item.setImage_url("");

                        if (videos.length() > 0)
                            item.setVideo_url(videos.getString(0));
                        else
                            item.setVideo_url("");

                        incidents.add(item);
                    }

                    // A new adapter is set on every successful load instead of updating the old
                    // one.
                    incidentList.setAdapter(new IncidentAdapter(incidents, R.layout.rowitem_incident, activity));
                    noDataText.setVisibility(View.GONE);

                } else {
                    incidentList.setAdapter(new IncidentAdapter(null, R.layout.rowitem_incident, activity));
                    noDataText.setVisibility(View.VISIBLE);
                }
                // The slider request is made only after the incident list is handled, so the two
                // calls run in sequence.
                presenter.loadSliderResults(sessionStore.getBearerToken());
            } else if (responseCode == 401) {
                incidentList.setAdapter(new IncidentAdapter(null, R.layout.rowitem_incident, activity));
                noDataText.setVisibility(View.VISIBLE);

            } else if (responseCode == 406) {
                incidentList.setAdapter(new IncidentAdapter(null, R.layout.rowitem_incident, activity));
                noDataText.setVisibility(View.VISIBLE);

            } else {
                // A 500 gets the server-error dialog. Any other code not handled above, including
                // non-200 success codes, gets the timeout dialog.
                if (responseCode == 500) {
                    DialogHelper.showServerErrorDialog(activity);
                    presenter.loadSliderResults(sessionStore.getBearerToken());
                    incidentList.setAdapter(new IncidentAdapter(null, R.layout.rowitem_incident, activity));
                    noDataText.setVisibility(View.VISIBLE);
                } else {
                    DialogHelper.showTimeoutDialog(activity);
                    presenter.loadSliderResults(sessionStore.getBearerToken());
                    incidentList.setAdapter(new IncidentAdapter(null, R.layout.rowitem_incident, activity));
                    noDataText.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException je) {
            // After a parse failure the grid keeps its previous content, but the slider is still
            // requested.
            Log.e("JsonException", je.getMessage());
            je.printStackTrace();
            presenter.loadSliderResults(sessionStore.getBearerToken());
        }
    }

    @Override
    public void showLoading() {
        // Showing a dialog for a finishing or destroyed activity fails, so nothing is done in that
        // state.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            // The dialog is made once and reused. The early return keeps show from running again
            // while it is already visible.
            if (progressDialog == null) {
                progressDialog = DialogHelper.createLoaderDialog(activity, false);
            } else {
                if (progressDialog.isShowing())
                    return;
            }
            progressDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        // Does nothing if the dialog was never created or is already hidden.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }
    }

    @Override
    public void showSliderResults(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);
        try {
            if (responseCode == 200) {
                JSONObject jsonObject = new JSONObject(responseBody);
                // Both "presidential" and the "governor" array are required. getJSONObject throws
                // instead of returning null when a key is missing, so a missing key leads to the
                // catch block.
                JSONObject presidential = jsonObject.getJSONObject("presidential");
                JSONArray governors = jsonObject.getJSONArray("governor");
                List<VoteResult> voteList = new ArrayList<>();
                if (presidential != null) {
                    JSONArray presidentialParties = presidential.getJSONArray("partyData");
                    VoteResult result = new VoteResult();
                    List<Party> partyList = new ArrayList<>();
                    for (int q = 0; q < presidentialParties.length(); q++) {
                        JSONObject partyObject = presidentialParties.getJSONObject(q);
                        Party party = new Party();
                        party.setShort_name(partyObject.get("short_name").toString());
                        party.setFull_name(partyObject.get("full_name").toString());
                        // The vote count is read as a long and stored as its decimal string, e.g.
                        // 1234567 becomes "1234567".
                        party.setVotes(String.valueOf(partyObject.getLong("vote")));
                        party.setColor_hash(partyObject.get("color_hash").toString());
                        party.setPercent(partyObject.get("percent").toString());
                        // Parties whose percent string is exactly "0" are dropped from the page;
                        // the comparison is on text, so "0.0" is kept.
                        if (!party.getPercent().equals("0"))
                            partyList.add(party);
                    }
                    result.setPartyList(partyList);
                    result.setTotalVotes(presidential.getLong("totalVotes"));
                    result.setAccredited(presidential.getLong("accredited"));
                    result.setValidVoters(presidential.getLong("validVoters"));
                    result.setVoteSubmitedPercent(presidential.get("voteSubmitedPercent").toString());
                    // The presidential page always has this fixed title and always comes first in
                    // the pager.
                    result.setTitle("Presidential Election");
                    if (presidential.has("description")) {
                        result.setDescription(presidential.get("description").toString());
                    }

                    voteList.add(result);
                }

                // Each governor page takes its title from the entry's "state" value and also keeps
                // state_id; description is set only when the key is present.
                if (governors.length() > 0) {
                    for (int q = 0; q < governors.length(); q++) {
                        JSONObject governor = governors.getJSONObject(q);
                        JSONArray governorParties = governor.getJSONArray("partyData");
                        VoteResult result = new VoteResult();
                        List<Party> partyList = new ArrayList<>();
                        for (int k = 0; k < governorParties.length(); k++) {
                            JSONObject partyObject = governorParties.getJSONObject(k);
                            Party party = new Party();
                            party.setShort_name(partyObject.get("short_name").toString());
                            party.setFull_name(partyObject.get("full_name").toString());
                            party.setColor_hash(partyObject.get("color_hash").toString());
                            party.setVotes(String.valueOf(partyObject.getLong("vote")));
                            party.setPercent(partyObject.get("percent").toString());
                            if (!party.getPercent().equals("0"))
                                partyList.add(party);
                        }
                        result.setPartyList(partyList);
                        result.setTotalVotes(governor.getLong("totalVotes"));
                        result.setAccredited(governor.getLong("accredited"));
                        result.setValidVoters(governor.getLong("validVoters"));
                        result.setVoteSubmitedPercent(governor.get("voteSubmitedPercent").toString());
                        result.setTitle(governor.get("state").toString());
                        result.setState_id(governor.get("state_id").toString());
                        if (governor.has("description")) {
                            result.setDescription(governor.get("description").toString());
                        }

                        voteList.add(result);
                    }
                }

                // The area is made visible even when voteList is empty.
                resultsLayout.setVisibility(View.VISIBLE);
                votePager.setAdapter(new ResultPagerAdapter(activity, voteList));
                // The indicator is bound after the adapter is set so it can read the page count.
                indicator.setViewPager(votePager);
            } else if (responseCode == 204) {
                resultsLayout.setVisibility(View.GONE);
            } else if (responseCode == 401) {
                resultsLayout.setVisibility(View.GONE);
            } else if (responseCode == 406) {
                resultsLayout.setVisibility(View.GONE);
            } else {
                resultsLayout.setVisibility(View.GONE);
            }

        } catch (JSONException je) {
            // On a parse failure the pager and the visibility of the results area stay as they
            // were.
            Log.e("JsonException", je.getMessage());
            je.printStackTrace();
        }
    }

}
