/*
 * Supplies fixed onboarding content: five messages, five drawable resource ids and five titles,
 * and each list is built fresh on every call. The three lists have the same count in a fixed
 * order, so index i in one lines up with index i in the others. No network call is made.
 */
package app.presenter;

import android.app.Activity;

import com.galviza.android.R;

import java.util.ArrayList;
import java.util.List;

import app.view.OnboardingView;

public class OnboardingContent extends BasePresenter {

    private Activity activity;

    public OnboardingContent(OnboardingView view, Activity activity) {
        super(view, activity);

        this.activity = activity;
    }

    /**
     * Returns a new mutable list each time, so a caller that changes it does not affect later
     * calls.
     */
    public List<String> getMessages() {
        List<String> messages = new ArrayList<>();

        messages.add("Ballotly is designed to monitor elections with the ability to " +
                "provide detailed real-time information sent by individual observers.");

        messages.add("Ballotly ensures transparency, free and fair elections.");

        messages.add("Secured and real time feedback on election process from observers.");

        messages.add("Detailed and easy accessible information that facilitates quick " +
                "and easy monitoring.");

        messages.add("Fast and better methods of collating election results.");

        return messages;
    }

    /**
     * Holds R.drawable ids, not images; the caller must resolve them through resources.
     */
    public List<Integer> getImageIds() {
        List<Integer> imgs = new ArrayList<>();

        imgs.add(R.drawable.img_wt_one);

        imgs.add(R.drawable.img_wt_two);

        imgs.add(R.drawable.img_wt_three);

        imgs.add(R.drawable.img_wt_four);

        imgs.add(R.drawable.img_wt_five);

        return imgs;
    }

    /**
     * If a title is added or removed without the same change to the other two lists, the counts
     * differ and the index alignment breaks.
     */
    public List<String> getTitles() {
        List<String> titles = new ArrayList<>();

        titles.add("Election Monitoring");

        titles.add("Openness");

        titles.add("Information on the go!");

        titles.add("Quick and easy monitoring");

        titles.add("Use fast and better methods");

        return titles;
    }
}
