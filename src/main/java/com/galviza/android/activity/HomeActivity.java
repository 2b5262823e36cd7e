/*
 * Runs the main screen: a navigation panel that slides in over one fragment container, where each
 * menu row either stacks a fragment into the container or starts another activity. The navOpen
 * flag is shared by toggleNav, onBackPressed and onClick. Every path that opens or closes the
 * panel goes through toggleNav, which keeps the flag and the panel's visibility in step. The back
 * button first closes an open panel, then pops stacked fragments, and asks to confirm exit only
 * once the back stack is empty. onCreate registers a connectivity receiver; onDestroy unregisters
 * it and stops the two sync services.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.election.AnimationHelper;
import app.election.DatabaseHelper;
import app.election.DialogHelper;
import app.election.SessionPrefs;
import app.home.HomeFragment;
import app.home.NewsFragment;
import app.home.SubCategoryFragment;
import app.home.SupportCenterFragment;
import receiver.ConnectivityReceiver;

import com.galviza.android.R;
import com.galviza.android.service.IncidentAutoSynService;
import com.galviza.android.service.ResultAutoSynService;

/**
 * Main screen with a slide-in navigation menu and a fragment container.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout navLayout;
    private RelativeLayout closeLayout;
    private RelativeLayout infoLayout;
    /**
     * Starts false, so the first toggleNav call shows the panel rather than hiding it.
     */
    private boolean navOpen = false;
    private Activity activity;
    private SessionPrefs sessionManager;
    private DatabaseHelper databaseHelper;
    private LinearLayout homeLayout;
    private LinearLayout obsTagLayout;
    private LinearLayout contactCenterLayout;
    private LinearLayout supportCenterLayout;
    private LinearLayout newsLayout;
    private LinearLayout surveyLayout;
    private LinearLayout resourceCenterLayout;
    private LinearLayout incidentsLayout;
    private LinearLayout resultsLayout;
    private LinearLayout settingsLayout;
    private ConnectivityReceiver connectivityReceiver;

    /**
     * Must run after setContentView, because every lookup reads the inflated act_home layout.
     * Every menu row and the close and info rows send their clicks to onClick in this class.
     */
    private void initViews() {
        navLayout = (RelativeLayout) findViewById(R.id.act_homt_rl_nav_lay);
        closeLayout = (RelativeLayout) findViewById(R.id.layout_nav_rl_close);
        infoLayout = (RelativeLayout) findViewById(R.id.layout_nav_rl_info);
        closeLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        homeLayout = (LinearLayout) findViewById(R.id.layout_nav_ll_home);
        resultsLayout = (LinearLayout) findViewById(R.id.layout_nav_ll_results);
        incidentsLayout = (LinearLayout) findViewById(R.id.layout_nav_ll_incdidents);
        resourceCenterLayout = (LinearLayout) findViewById(R.id.layout_nav_ll_res_cen);
        surveyLayout = (LinearLayout) findViewById(R.id.layout_nav_ll_survey);
        newsLayout = (LinearLayout) findViewById(R.id.layout_nav_ll_news);
        supportCenterLayout = (LinearLayout) findViewById(R.id.layout_nav_ll_sup_cen);
        contactCenterLayout = (LinearLayout) findViewById(R.id.layout_nav_ll_con_cen);
        obsTagLayout = (LinearLayout) findViewById(R.id.layout_nav_ll_obs_tag);
        settingsLayout = (LinearLayout) findViewById(R.id.layout_nav_ll_settings);

        homeLayout.setOnClickListener(this);
        obsTagLayout.setOnClickListener(this);
        contactCenterLayout.setOnClickListener(this);
        supportCenterLayout.setOnClickListener(this);
        newsLayout.setOnClickListener(this);
        surveyLayout.setOnClickListener(this);
        resourceCenterLayout.setOnClickListener(this);
        incidentsLayout.setOnClickListener(this);
        resultsLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);

        // A recreated activity gets its fragments back from its saved state.
        if (getSupportFragmentManager().findFragmentById(R.id.act_home_two_fl_container) == null) {
            HomeFragment homeFragment = new HomeFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // replace with no back-stack entry makes HomeFragment the base that back never pops,
            // so the back-stack count stays 0 while it is the only screen and onBackPressed then
            // offers to exit.
            ft.replace(R.id.act_home_two_fl_container, homeFragment);
            ft.commit();
        }
    }

    /**
     * connectivityReceiver must be assigned before this runs, as onCreate does, and onDestroy
     * holds the matching unregister.
     */
    private void registerConnectivityReceiver() {
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * A null fragment does nothing. A fragment of the same class as the one currently found in the
     * container is dropped, so asking twice for the same destination does not stack a duplicate.
     */
    public void showFragment(Fragment fragment) {
        if (fragment != null) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.act_home_two_fl_container);
            String fragmentName = fragment.getClass().getName();
            if (!fragmentName.equals(currentFragment.getClass().getName())) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // add keeps the fragment underneath alive, and the back-stack entry named after
                // the class lets popBackStack remove this one and show the previous one again.
                ft.add(R.id.act_home_two_fl_container, fragment);
                ft.addToBackStack(fragment.getClass().getName());
                ft.commit();
            }
        }
    }

    /**
     * Flips the panel between shown and hidden and runs the matching slide animation; navOpen is
     * updated last, so it reads the new state once the call returns.
     */
    public void toggleNav() {
        if (navOpen) {
            navLayout.setVisibility(View.GONE);
            AnimationHelper.slideUpToTop(navLayout, getApplicationContext());
            navOpen = false;
        }
        else {
            navLayout.setVisibility(View.VISIBLE);
            AnimationHelper.slideDownFromTop(navLayout, getApplicationContext());
            navOpen = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters here: an open panel takes the back press first. Example: with the panel
        // closed and two fragments stacked, the first two presses pop them and the third shows the
        // exit dialog.
        if (navOpen) {
            toggleNav();
        }
        else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            DialogHelper.confirmExit(activity);
        }
        else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Fragment rows only build a fragment, which the block after the switch shows. Activity rows
     * start their screen, close the panel themselves and leave fragment null. Results and
     * incidents share SubCategoryFragment and differ only in the "type" argument.
     */
    @Override
    public void onClick(View view) {
        Fragment fragment = null;
        Intent intent;
        Bundle b = new Bundle();

        switch (view.getId()) {
            case R.id.layout_nav_rl_close:
                toggleNav();
                break;

            case R.id.layout_nav_rl_info:
                // The panel is closed before the sponsor screen starts; the other activity rows
                // start their screen first and close the panel afterwards.
                toggleNav();
                startActivity(new Intent(activity, SponsorActivity.class));
                break;

            case R.id.layout_nav_ll_home:
                fragment = new HomeFragment();
                break;

            case R.id.layout_nav_ll_results:
                b.putString("type", "Result");
                fragment = new SubCategoryFragment();
                fragment.setArguments(b);
                break;

            case R.id.layout_nav_ll_incdidents:
                b.putString("type", "Incident");
                fragment = new SubCategoryFragment();
                fragment.setArguments(b);
                break;

            case R.id.layout_nav_ll_res_cen:
                intent = new Intent(activity, ResourceCenterActivity.class);
                startActivity(intent);
                toggleNav();
                break;

            case R.id.layout_nav_ll_survey:
                fragment = null;
                intent = new Intent(activity, SurveyListActivity.class);
                startActivity(intent);
                toggleNav();
                break;

            case R.id.layout_nav_ll_news:
                fragment = new NewsFragment();
                break;

            case R.id.layout_nav_ll_sup_cen:
                fragment = new SupportCenterFragment();
                break;
            case R.id.layout_nav_ll_con_cen:
                fragment = null;
                intent = new Intent(activity, ContactCenterActivity.class);
                startActivity(intent);
                toggleNav();
                break;

            case R.id.layout_nav_ll_obs_tag:
                fragment = null;
                intent = new Intent(activity, VolunteerTagActivity.class);
                startActivity(intent);
                toggleNav();
                break;

            case R.id.layout_nav_ll_settings:
                fragment = null;
                intent = new Intent(activity, SettingActivity.class);
                startActivity(intent);
                toggleNav();
                break;

        }

        // Repeats showFragment's duplicate check, but closes the panel even when the chosen
        // fragment is already showing, so picking the current screen only dismisses the menu.
        if (fragment != null) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.act_home_two_fl_container);
            String fragmentName = fragment.getClass().getName();
            if (!fragmentName.equals(currentFragment.getClass().getName())) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.act_home_two_fl_container, fragment);
                ft.addToBackStack(fragment.getClass().getName());
                ft.commit();
            }
            toggleNav();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);

        // onClick and onBackPressed use activity as the context for their intents and dialogs.
        activity = this;
        sessionManager = SessionPrefs.getInstance(this);
        databaseHelper = new DatabaseHelper(activity);

        initViews();

        // registering receiver
        connectivityReceiver = new ConnectivityReceiver();
        registerConnectivityReceiver();
    }

    @Override protected void
    onDestroy() {
        // Both sync services are stopped when this screen is destroyed. unregisterReceiver pairs
        // with the registration in onCreate and throws IllegalArgumentException for a receiver
        // that is not registered, so the two calls must stay matched.
        super.onDestroy();
        stopService(new Intent(this, ResultAutoSynService.class));
        stopService(new Intent(this, IncidentAutoSynService.class));
        unregisterReceiver(connectivityReceiver);
    }



}
