/*
 * Shows the onboarding pager. OnboardingContent supplies parallel lists of image ids, titles and
 * messages; the pager shows the images, and the selected page index picks the title and
 * description shown with them. onCreate sets the text for page 0 directly, since the page listener
 * fires only when the page changes. The sign-in and sign-up buttons open LoginActivity and
 * SignUpActivity without finishing this screen.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.galviza.android.R;

import app.adapter.WalkthroughPagerAdapter;
import app.presenter.OnboardingContent;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class WalkthroughActivity extends AppCompatActivity implements View.OnClickListener {

    /*Handling the sign up button*/
    private Button signUpButton;
    /*Handling the sign in button*/
    private Button signInButton;
    /*Handling the indicator view pager*/
    private CircleIndicator pageIndicator;
    /*Handling the view pager*/
    private ViewPager pager;
    /*Handling the text views*/
    private TextView titleView, descView;
    /**
     * imageIds, titles and descriptions are read by the same index, so titles and descriptions
     * need at least as many entries as there are pages.
     */
    private List<Integer> imageIds;
    private List<String> titles, descriptions;

    private OnboardingContent presenter;
    private Activity activity;

    /*Initialize all the views of the activity*/
    private void initViews() {
        signUpButton = findViewById(R.id.act_walkthrough_bt_sign_up);
        signInButton = findViewById(R.id.act_walkthrough_bt_sign_in);
        signInButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        pager = findViewById(R.id.act_walkthrough_vp);
        pageIndicator = findViewById(R.id.act_walkthrough_cir_ind);
        titleView = findViewById(R.id.act_walkthrough_tv_title);
        descView = findViewById(R.id.act_walkthrough_tv_desc);
        // The lists must be loaded before initViews, because the adapter and the page listener
        // read them here.
        pager.setAdapter(new WalkthroughPagerAdapter(activity, imageIds));
        pageIndicator.setViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position indexes titles and descriptions alike.
                titleView.setText(titles.get(position));
                descView.setText(descriptions.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.act_walkthrough_bt_sign_in:
                intent = new Intent(activity, LoginActivity.class);
                break;
            case R.id.act_walkthrough_bt_sign_up:
                intent = new Intent(activity, SignUpActivity.class);
                break;
            // A click from any other view returns before startActivity.
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_walkthrough);
        activity = this;

        /*Loading the onboarding images, titles and messages*/
        presenter = new OnboardingContent(null, this);
        // The lists are read before initViews, which needs them to build the adapter.
        imageIds = presenter.getImageIds();
        titles = presenter.getTitles();
        descriptions = presenter.getMessages();
        initViews();
        // Index 0 assumes non-empty lists; an empty list throws IndexOutOfBoundsException here.
        titleView.setText(titles.get(0));
        descView.setText(descriptions.get(0));
    }
}
