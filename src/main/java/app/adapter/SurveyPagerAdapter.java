/*
 * Serves a fixed list of prepared fragments to a ViewPager by position, with the page count taken
 * from the list's size.
 */
package app.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages the survey's questions, one SurveyQuestionFragment per question, in list order.
 */
public class SurveyPagerAdapter extends FragmentStatePagerAdapter {

    private Activity activity;
    private List<Fragment> fragments;

    public SurveyPagerAdapter(Activity activity, FragmentManager fm, List<Fragment> fragments) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed;
        // neighbouring pages stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.activity = activity;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
