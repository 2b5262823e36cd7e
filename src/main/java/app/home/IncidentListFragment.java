/*
 * Shows a two-column grid of incidents that the server sends ten at a time, and receives
 * IncidentApi's results as the IncidentView. Requests start in four places: first view creation, a
 * swipe refresh, scrolling to the very bottom, and a result from the filter screen. Each request
 * sends limit and page in one map, and sort plus every non-empty filter id in another. Refresh and
 * filter results first reset the list and page to 1. onResponse parses each page, appends it to
 * the shared incidents list and rebinds the grid. page and isLoading decide when the next page may
 * be requested.
 */
package app.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.IncidentAdapter;
import app.election.AppStorage;
import app.election.DialogHelper;
import app.election.NetworkUtils;
import app.election.SessionPrefs;
import app.presenter.IncidentApi;

import com.galviza.android.R;
import com.galviza.android.activity.FilterActivity;
import com.galviza.android.model.Incident;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.view.IncidentView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncidentListFragment extends Fragment implements View.OnClickListener, IncidentView {

    /**
     * Set in onCreate and used as the Context for dialogs, the adapter and network checks. The
     * progress methods skip their work once it is destroyed or finishing.
     */
    private Activity activity;
    private Dialog progressDialog;
    private SessionPrefs session;

    private TextView titleView, sortByView, noDataView;
    private RelativeLayout backLayout, filterLayout;

    private NestedScrollView scrollView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView incidentList;
    private List<Incident> incidents;
    private IncidentApi incidentApi;

    /**
     * Current filter selection, where an empty string means no filter. Only the ids go into
     * requests. The names only travel to and from the filter screen so it can show the current
     * choice.
     */
    private String pollingUnitName = "";
    private String pollingUnitId = "";
    private String wardName = "";
    private String wardId = "";
    private String lgaName = "";
    private String lgaId = "";
    private String stateName = "";
    private String stateId = "";
    private String incidentTypeName = "";
    private String incidentTypeId = "";
    /**
     * sortBy is 1-based and is used as SORT_BY_OPTIONS[sortBy - 1], so sortBy 1 selects index 0. It
     * must be at least 1.
     */
    private int sortBy = 1;
    /**
     * Next page to ask for. It starts at 1 and moves up by one only after a successful page that
     * is not the last.
     */
    private int page = 1;
    /**
     * Blocks scroll-triggered requests. It is set when any request goes out or the last page
     * has arrived, and cleared when the server reports more pages or a later page fails.
     */
    private boolean isLoading = false;

    /**
     * The loader dialog is built once and then shown again when needed, so repeated calls never
     * stack dialogs. Nothing happens while the host activity is going away.
     */
    @Override
    public void showProgress() {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = DialogHelper.createLoaderDialog(activity, false);
                progressDialog.show();
            }
            else {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }
    }

    @Override
    public void hideProgress() {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        session = SessionPrefs.getInstance(activity);
        incidentApi = new IncidentApi(this, activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_view_inci, container, false);

        incidents = new ArrayList<>();

        noDataView = view.findViewById(R.id.frag_view_inci_tv_no_data);

        titleView = view.findViewById(R.id.toolbar_tv_title);
        backLayout = view.findViewById(R.id.toolbar_rl_back);
        filterLayout = view.findViewById(R.id.toolbar_rl_filter);

        titleView.setText("View Incidents");
        backLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);

        sortByView = view.findViewById(R.id.frag_view_inci_tv_sort_by);
        sortByView.setText(AppStorage.SORT_BY_OPTIONS[sortBy - 1]);

        scrollView = view.findViewById(R.id.frag_view_inci_nsv);

        refreshLayout = view.findViewById(R.id.frag_view_inci_srl);

        incidentList = view.findViewById(R.id.frag_view_inci_rv);
        // Two columns, scrolling vertically. Nested scrolling is switched off so the outer
        // NestedScrollView scrolls the whole grid and its scroll listener can detect the bottom.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
        incidentList.setLayoutManager(gridLayoutManager);
        incidentList.setNestedScrollingEnabled(false);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    // A refresh starts over: a new empty list and page 1, so old rows are not kept
                    // when the first page comes back.
                    incidents = new ArrayList<>();
                    page = 1;
                    isLoading = true;
                    Map<String, Integer> queryMap = new HashMap<>();
                    queryMap.put("limit", 10);
                    queryMap.put("page", page);

                    Map<String, String> map = new HashMap<>();
                    map.put("sort", String.valueOf(sortBy));
                    if (!incidentTypeId.equals("")) {
                        map.put("type", incidentTypeId);
                    }
                    if (!stateId.equals("")) {
                        map.put("state_id", stateId);
                    }
                    if (!lgaId.equals("")) {
                        map.put("lga_id", lgaId);
                    }
                    if (!wardId.equals("")) {
                        map.put("ward_id", wardId);
                    }
                    if (!pollingUnitId.equals("")) {
                        map.put("pu_id", pollingUnitId);
                    }
                    incidentApi.getIncidents(session.getBearerToken(), map, queryMap);
                } else {
                    DialogHelper.showNoInternetDialog(activity);
                }
                // The swipe indicator is hidden as soon as the request is sent or the no-internet
                // dialog is shown. It does not wait for the answer.
                refreshLayout.setRefreshing(false);
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Only downward scrolls are checked. The bottom is reached when scrollY equals the
                // content height minus the viewport height. For example, content 2400 px tall in a
                // 1600 px view fires at scrollY 800.
                if (scrollY > oldScrollY) {
                    if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                        // isLoading stops a second request while one is in flight and after the
                        // last page. page already holds the next page number here, because
                        // onResponse moved it forward.
                        if (!isLoading) {
                            if (NetworkUtils.isNetworkAvailable(activity)) {
                                isLoading = true;
                                Map<String, Integer> queryMap = new HashMap<>();
                                queryMap.put("limit", 10);
                                queryMap.put("page", page);

                                Map<String, String> map = new HashMap<>();
                                map.put("sort", String.valueOf(sortBy));
                                if (!incidentTypeId.equals("")) {
                                    map.put("type", incidentTypeId);
                                }
                                if (!stateId.equals("")) {
                                    map.put("state_id", stateId);
                                }
                                if (!lgaId.equals("")) {
                                    map.put("lga_id", lgaId);
                                }
                                if (!wardId.equals("")) {
                                    map.put("ward_id", wardId);
                                }
                                if (!pollingUnitId.equals("")) {
                                    map.put("pu_id", pollingUnitId);
                                }
                                incidentApi.getIncidents(session.getBearerToken(), map, queryMap);
                            } else {
                                DialogHelper.showNoInternetDialog(activity);
                            }
                        }
                    }
                }
            }
        });

        // The first load sends only the sort value with page 1, and sets isLoading so scrolling
        // cannot send a duplicate request before this one answers.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            Map<String, Integer> queryMap = new HashMap<>();
            queryMap.put("limit", 10);
            queryMap.put("page", page);

            Map<String, String> map = new HashMap<>();
            map.put("sort", String.valueOf(sortBy));
            isLoading = true;
            incidentApi.getIncidents(session.getBearerToken(), map, queryMap);
        } else {
            DialogHelper.showNoInternetDialog(activity);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_rl_filter:
                Intent intent = new Intent(activity, FilterActivity.class);
                intent.putExtra("isRequired", true);
                intent.putExtra("sortBy", sortBy);
                intent.putExtra("incidentTypeId", incidentTypeId);
                intent.putExtra("incidentTypeName", incidentTypeName);
                intent.putExtra("stateId", stateId);
                intent.putExtra("stateName", stateName);
                intent.putExtra("lgaId", lgaId);
                intent.putExtra("lgaName", lgaName);
                intent.putExtra("wardId", wardId);
                intent.putExtra("wardName", wardName);
                intent.putExtra("puId", pollingUnitId);
                intent.putExtra("puName", pollingUnitName);
                // Request code 31 is the one onActivityResult checks for. The extras pass the
                // current sort and filters so the filter screen opens with them.
                startActivityForResult(intent, 31);
                activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;

            case R.id.toolbar_rl_back:
                activity.onBackPressed();
                break;
        }
    }

    /**
     * All three parts run on the list built so far: parse the page, move the paging state forward,
     * then rebind.
     */
    @Override
    public void onResponse(int statusCode, String response) {
        Log.e("Response Code", ">>" + statusCode);
        Log.e("Response Body", ">>" + response);

        try {
            if (statusCode == 200) {
                JSONObject responseObject = new JSONObject(response);
                // pages is the server's page count. Example with pages = 3: after page 1, page
                // becomes 2 and isLoading is cleared. After page 3, page equals pages and
                // isLoading stays set, so no more scroll loads happen. If page is above pages,
                // neither branch runs and isLoading stays as it was.
                if (page == responseObject.getInt("pages")) {
                    isLoading = true;
                }
                else if (page < responseObject.getInt("pages")) {
                    page = page + 1;
                    isLoading = false;
                }
                JSONArray jsonArray = responseObject.getJSONArray("docs");
                // A non-empty docs array is appended item by item. An empty one replaces the grid
                // with an empty adapter and shows the no-data text.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject incidentObject = jsonArray.getJSONObject(i);
                        JSONObject userObject = incidentObject.getJSONObject("user");
                        JSONObject userNameObject = userObject.getJSONObject("name");
                        JSONObject incidentTypeObject = incidentObject.getJSONObject("incident_type");
                        JSONObject subIncidentObject = incidentObject.getJSONObject("sub_categorie_id");
                        JSONObject stateObject = incidentObject.getJSONObject("state");

                        // lga may be missing from an incident, and then its text is empty. state,
                        // user, incident_type and sub_categorie_id are read with getJSONObject, so
                        // if one is missing a JSONException ends parsing of the whole page.
                        JSONObject lgaObject = null;
                        if (incidentObject.has("lga")) {
                            lgaObject = incidentObject.getJSONObject("lga");
                        }

                        Incident incident = new Incident();
                        incident.setState(stateObject.get("name").toString());
                        if (lgaObject == null) {
                            incident.setLga("");
                        } else {
                            incident.setLga(lgaObject.get("name").toString());
                        }
                        incident.set_id(incidentObject.get("_id").toString());
                        incident.setShort_description(incidentObject.get("short_description").toString());
                        incident.setCreatedAt(incidentObject.get("createdAt").toString());
                        incident.setIncident_type_name(incidentTypeObject.get("name").toString());
                        incident.setSub_incident_type_name(subIncidentObject.get("name").toString());
                        // If the type has no hash, the color falls back to "#000000".
                        if (incidentTypeObject.has("hash")) {
                            incident.setIncident_type_color(incidentTypeObject.get("hash").toString());
                        } else {
                            incident.setIncident_type_color("#000000");
                        }
                        incident.setComments(incidentObject.getInt("comments"));
                        incident.setView(incidentObject.getInt("view"));
                        incident.setAnonymous(incidentObject.getBoolean("isAnonymous"));
                        incident.setAnonymous(userObject.get("anonymous").toString());
                        incident.setUser_name(userNameObject.get("first").toString() + " " + userNameObject.get("last").toString());

                        JSONArray imageArray = incidentObject.getJSONArray("images");
                        JSONArray videoArray = incidentObject.getJSONArray("video");
                        // Only the first image URL and the first video URL are kept. An empty
                        // string stands for none.
                        if (imageArray.length() > 0) {
                            incident.setImage_url(imageArray.getString(0));
                        } else {
                            incident.setImage_url("");
                        }
                        if (videoArray.length() > 0) {
                            incident.setVideo_url(videoArray.getString(0));
                        } else {
                            incident.setVideo_url("");
                        }
                        incidents.add(incident);
                    }
                    // A new adapter is built over the whole list each time, so earlier pages stay
                    // on screen along with the new one.
                    incidentList.setAdapter(new IncidentAdapter(incidents, R.layout.rowitem_incident, activity));
                    noDataView.setVisibility(View.GONE);
                } else {
                    incidentList.setAdapter(new IncidentAdapter(null, R.layout.rowitem_incident, activity));
                    noDataView.setVisibility(View.VISIBLE);
                }
            } else if (page > 1) {
                // A later page that failed keeps the rows already shown, and the next scroll at the
                // bottom asks for it again.
                isLoading = false;
                if (statusCode == 500) {
                    DialogHelper.showServerErrorDialog(activity);
                } else if (statusCode != 401 && statusCode != 406) {
                    DialogHelper.showTimeoutDialog(activity);
                }
            } else if (statusCode == 401) {
                incidentList.setAdapter(new IncidentAdapter(null, R.layout.rowitem_incident, activity));
                noDataView.setVisibility(View.VISIBLE);
            } else if (statusCode == 406) {
                incidentList.setAdapter(new IncidentAdapter(null, R.layout.rowitem_incident, activity));
                noDataView.setVisibility(View.VISIBLE);
            } else if (statusCode == 500) {
                DialogHelper.showServerErrorDialog(activity);
                incidentList.setAdapter(new IncidentAdapter(null, R.layout.rowitem_incident, activity));
                noDataView.setVisibility(View.VISIBLE);
            } else {
                DialogHelper.showTimeoutDialog(activity);
                incidentList.setAdapter(new IncidentAdapter(null, R.layout.rowitem_incident, activity));
                noDataView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode", ">>>" + requestCode);
        // Only the filter screen's request code 31 is handled.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 31) {
                // The returned values replace every filter field. sortBy defaults to 1, which
                // keeps the SORT_BY_OPTIONS lookup at index 0 when no value comes back.
                sortBy = data.getIntExtra("sortBy", 1);
                incidentTypeId = data.getStringExtra("incidentTypeId");
                incidentTypeName = data.getStringExtra("incidentTypeName");
                stateId = data.getStringExtra("stateId");
                stateName = data.getStringExtra("stateName");
                lgaId = data.getStringExtra("lgaId");
                lgaName = data.getStringExtra("lgaName");
                wardId = data.getStringExtra("wardId");
                wardName = data.getStringExtra("wardName");
                pollingUnitId = data.getStringExtra("puId");
                pollingUnitName = data.getStringExtra("puName");
                sortByView.setText(AppStorage.SORT_BY_OPTIONS[sortBy - 1]);

                // New filters start over from page 1 with an empty list, the same way a swipe
                // refresh does.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    incidents = new ArrayList<>();
                    page = 1;
                    isLoading = true;

                    Map<String, Integer> queryMap = new HashMap<>();
                    queryMap.put("limit", 10);
                    queryMap.put("page", page);

                    Map<String, String> map = new HashMap<>();
                    map.put("sort", String.valueOf(sortBy));
                    if (!incidentTypeId.equals("")) {
                        map.put("type", incidentTypeId);
                    }
                    if (!stateId.equals("")) {
                        map.put("state_id", stateId);
                    }
                    if (!lgaId.equals("")) {
                        map.put("lga_id", lgaId);
                    }
                    if (!wardId.equals("")) {
                        map.put("ward_id", wardId);
                    }
                    if (!pollingUnitId.equals("")) {
                        map.put("pu_id", pollingUnitId);
                    }
                    incidentApi.getIncidents(session.getBearerToken(), map, queryMap);
                } else {
                    DialogHelper.showNoInternetDialog(activity);
                }
            }
        }
    }
}
