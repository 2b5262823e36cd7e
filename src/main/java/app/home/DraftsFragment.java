/*
 * Shows the user's saved incident drafts under a toolbar titled "My Drafts" with a back button.
 * onCreate caches the activity and builds a DatabaseHelper. onCreateView inflates the layout and
 * commits a PendingReportFragment into the container. onResume then reads the drafts from the
 * database into the field that getDrafts exposes, so the child is already committed before the
 * list is first loaded.
 */
package app.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.election.DatabaseHelper;
import app.election.SessionPrefs;

import com.galviza.android.R;
import com.galviza.android.model.CreateIncident;

import java.util.List;

public class DraftsFragment extends Fragment implements View.OnClickListener {

    /**
     * Only assigned in onResume, so getDrafts returns null until onResume first runs.
     */
    private List<CreateIncident> drafts;

    private Activity activity;
    private SessionPrefs session;
    private DatabaseHelper dbHelper;

    private PendingReportFragment draftsListFragment;

    private TextView titleView;
    private RelativeLayout backButton;

    public List<CreateIncident> getDrafts() {
        return drafts;
    }

    @Override
    public void onClick(View v) {
        // The toolbar's back area behaves like the system back button, using the activity cached
        // in onCreate.
        if (v.getId() == R.id.toolbar_back_rl_back) {
            activity.onBackPressed();
        }
    }

    // Sets up the session and the local database helper.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here; onClick depends on it being set before any click arrives.
        activity = getActivity();
        session = SessionPrefs.getInstance(activity);
        dbHelper = new DatabaseHelper(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_inc_drafts, container, false);
        titleView     = view.findViewById(R.id.toolbar_back_tv_title);
        backButton    = view.findViewById(R.id.toolbar_back_rl_back);
        titleView.setText("My Drafts");
        backButton.setOnClickListener(this);

        draftsListFragment = new PendingReportFragment();

        // Replace rather than add, so re-creating the view swaps in a fresh child instead of
        // stacking a second one in the container.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frag_inc_drafts_fl_container, draftsListFragment);
        fragmentTransaction.commit();
        return view;
    }

    // Reloads the saved drafts.
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and replaces the whole list, so a draft saved or removed while this
        // screen was hidden appears on return.
        drafts = dbHelper.getIncidents();
    }
}
