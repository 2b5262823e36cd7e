/*
 * Shows a submenu for either results or incidents, chosen by the "type" argument, and opens the
 * chosen screen in the host. The argument sets the toolbar title and decides which of two pairs of
 * sections is visible, while every menu entry gets a click listener whatever its visibility. A tap
 * builds a new fragment for that entry and passes it to HomeActivity.showFragment; the back
 * control defers to the activity.
 */
package app.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galviza.android.R;
import com.galviza.android.activity.HomeActivity;

public class SubCategoryFragment extends Fragment implements View.OnClickListener {

    private TextView titleView;
    private RelativeLayout backLayout;
    /**
     * Assigned in onCreateView before any listener is set, so the back branch of onClick can rely
     * on it.
     */
    private Activity activity;

    private LinearLayout viewResultsLayout, myResultsLayout, resultDraftsAndSubmitsLayout, myIncidentsLayout,
            draftsResultsLayout, sendResultLayout, viewIncidentLayout, reportIncidentLayout, draftsIncidentLayout,
            incidentDraftsAndSubmitsLayout, resultLayout, incidentLayout;

    private String type = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null here, so the fragment has to be created with an arguments
        // bundle; a missing "type" key gives an empty string.
        type = getArguments().getString("type", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.frag_sub_cat, container, false);
        activity = getActivity();
        initViews(inflate);
        return inflate;
    }

    private void initViews(View inflate) {
        titleView = inflate.findViewById(R.id.toolbar_back_tv_title);
        // The raw argument becomes the title; for example, "Result" shows as Result.
        titleView.setText(type);

        backLayout = inflate.findViewById(R.id.toolbar_back_rl_back);
        backLayout.setOnClickListener(this);

        incidentDraftsAndSubmitsLayout = inflate.findViewById(R.id.frag_sub_cat_ll_drafts_and_submits_incidents);
        resultDraftsAndSubmitsLayout  = inflate.findViewById(R.id.frag_sub_cat_ll_drafts_and_submits_results);
        incidentLayout = inflate.findViewById(R.id.frag_sub_cat_ll_incident);
        resultLayout = inflate.findViewById(R.id.frag_sub_cat_ll_results);

        // Matching ignores case, so "result" and "RESULT" both show the result sections. Any other
        // value, including "", changes no visibility and leaves the layout's own settings.
        if (type.equalsIgnoreCase("Result")){
            incidentLayout.setVisibility(View.GONE);
            incidentDraftsAndSubmitsLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            resultDraftsAndSubmitsLayout.setVisibility(View.VISIBLE);
        } else if (type.equalsIgnoreCase("Incident")){
            incidentLayout.setVisibility(View.VISIBLE);
            incidentDraftsAndSubmitsLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            resultDraftsAndSubmitsLayout.setVisibility(View.GONE);
        }

        viewResultsLayout = inflate.findViewById(R.id.frag_sub_cat_ll_view_res);
        myResultsLayout = inflate.findViewById(R.id.frag_sub_cat_ll_my_results);
        myIncidentsLayout = inflate.findViewById(R.id.frag_sub_cat_ll_my_incidents);
        draftsIncidentLayout = inflate.findViewById(R.id.frag_sub_cat_ll_my_drafts_inc);
        draftsResultsLayout = inflate.findViewById(R.id.frag_sub_cat_ll_my_drafts_res);
        sendResultLayout = inflate.findViewById(R.id.frag_sub_cat_ll_send_res);
        reportIncidentLayout = inflate.findViewById(R.id.frag_sub_cat_ll_repo_inci);
        viewIncidentLayout = inflate.findViewById(R.id.frag_sub_cat_ll_view_inci);

        // All eight entries are wired, including those inside hidden sections; views set to GONE
        // receive no taps.
        viewResultsLayout.setOnClickListener(this);
        myResultsLayout.setOnClickListener(this);
        myIncidentsLayout.setOnClickListener(this);
        draftsIncidentLayout.setOnClickListener(this);
        draftsResultsLayout.setOnClickListener(this);
        sendResultLayout.setOnClickListener(this);
        reportIncidentLayout.setOnClickListener(this);
        viewIncidentLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // fragment stays null for the back control and for any other id, and shouldNavigate keeps
        // showFragment from ever receiving that null.
        Fragment fragment = null;
        boolean shouldNavigate = false;

        switch (view.getId()) {
            case R.id.toolbar_back_rl_back:
                activity.onBackPressed();
                break;

            case R.id.frag_sub_cat_ll_view_res:
                fragment = new ResultFragment();
                shouldNavigate = true;
                break;

            case R.id.frag_sub_cat_ll_my_results:
                fragment = new MyResultsFragment();
                shouldNavigate = true;
                break;

            case R.id.frag_sub_cat_ll_my_incidents:
                fragment = new MyIncidentsFragment();
                shouldNavigate = true;
                break;

            case R.id.frag_sub_cat_ll_send_res:
                fragment = new SendResultFragment();
                shouldNavigate = true;
                break;

            case R.id.frag_sub_cat_ll_view_inci:
                fragment = new IncidentListFragment();
                shouldNavigate = true;
                break;

            case  R.id.frag_sub_cat_ll_my_drafts_inc:
                fragment = new DraftsFragment();
                shouldNavigate = true;
                break;

            case R.id.frag_sub_cat_ll_my_drafts_res:
                fragment = new DraftResultsFragment();
                shouldNavigate = true;
                break;

            case R.id.frag_sub_cat_ll_repo_inci:
                fragment = new ReportIncidentFragment();
                shouldNavigate = true;
                break;
        }

        // The cast requires the host to be a HomeActivity; any other host throws
        // ClassCastException. Each tap makes a fresh fragment, so no screen instance is reused
        // across visits.
        if (shouldNavigate){
            ((HomeActivity) getActivity()).showFragment(fragment);
        }
    }
}
