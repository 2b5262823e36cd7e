/*
 * Shows the drafts screen: a toolbar with a back control, and a child PendingResultFragment that
 * fills the list container. The stored results are read from DatabaseHelper on every resume and
 * kept in a field that getDrafts hands out, so anything holding this fragment can read them once
 * it has resumed.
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

import com.galviza.android.R;
import com.galviza.android.model.CreateResult;

import java.util.List;

public class DraftResultsFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private DatabaseHelper dbHelper;
    private List<CreateResult> drafts;

    private TextView titleView;
    private RelativeLayout backLayout;

    private PendingResultFragment draftsListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        dbHelper = new DatabaseHelper(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.frag_res_drafts, container, false);

        titleView = inflate.findViewById(R.id.toolbar_back_tv_title);
        backLayout = inflate.findViewById(R.id.toolbar_back_rl_back);

        titleView.setText("My Drafts");
        backLayout.setOnClickListener(this);

        // A new child is made on each view creation, and replace swaps out any child left in the
        // container by an earlier view, so two lists never stack.
        draftsListFragment = new PendingResultFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.frag_res_drafts_fl_container, draftsListFragment);
        transaction.commit();

        return inflate;
    }

    // Reloads the stored result drafts
    @Override
    public void onResume() {
        super.onResume();
        // The list is replaced wholesale, not merged, so it always matches what the database held
        // at the last resume.
        drafts = dbHelper.getResults();
    }

    /**
     * Returns null until onResume has run at least once.
     */
    public List<CreateResult> getDrafts() {
        return drafts;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back_rl_back:
                activity.onBackPressed();
                break;
        }
    }
}
