/*
 * Renders both result lists once, when the view is created, from a host resolved in onCreate. Each
 * list separately either hides its RecyclerView behind its empty message or shows it with a
 * MyResultAdapter, so one can be empty while the other is filled.
 */
package app.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MyResultAdapter;

import com.galviza.android.R;

/**
 * Shows two lists of posted results from the parent MyResultsFragment: "pre" from
 * getPresidentialResults and "gov" from getGovernorResults, each with its own empty message.
 */
public class PostedResponseFragment extends Fragment {

    private Activity activity;
    private MyResultsFragment host;

    private RecyclerView preRv, govRv;
    private TextView preEmptyText, govEmptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Resolved in onCreate, before any view exists; the parent must be a MyResultsFragment or
        // the cast throws.
        host = (MyResultsFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_posted_res, container, false);

        preEmptyText = rootView.findViewById(R.id.frag_posted_res_tv_not_found_pre);
        govEmptyText = rootView.findViewById(R.id.frag_posted_res_tv_not_found_gov);

        preRv = rootView.findViewById(R.id.frag_posted_res_rv_pre);
        LinearLayoutManager pre_layoutManager = new LinearLayoutManager(activity,
                RecyclerView.VERTICAL, false);
        preRv.setLayoutManager(pre_layoutManager);
        preRv.setNestedScrollingEnabled(false);

        govRv = rootView.findViewById(R.id.frag_posted_res_rv_gov);
        LinearLayoutManager gov_layoutManager = new LinearLayoutManager(activity,
                RecyclerView.VERTICAL, false);
        govRv.setLayoutManager(gov_layoutManager);
        govRv.setNestedScrollingEnabled(false);

        // isEmpty is called directly, so getPresidentialResults must not return null; a null list
        // would throw here rather than show the message.
        if (host.getPresidentialResults().isEmpty()) {
            preEmptyText.setVisibility(View.VISIBLE);
            preRv.setVisibility(View.GONE);
        }
        else {
            preEmptyText.setVisibility(View.GONE);
            preRv.setVisibility(View.VISIBLE);
            MyResultAdapter myResultAdapter = new MyResultAdapter(host.getPresidentialResults(), R.layout.rt_my_res, activity);
            // Tags the adapter with 1 for the presidential list, and the governor list below uses
            // 2, so one adapter class serves both.
            myResultAdapter.electionType = 1;
            preRv.setAdapter(myResultAdapter);
        }

        // The governor list gets the same handling with its own message and RecyclerView, and
        // getGovernorResults must also be non-null.
        if (host.getGovernorResults().isEmpty()) {
            govEmptyText.setVisibility(View.VISIBLE);
            govRv.setVisibility(View.GONE);
        }
        else {
            govEmptyText.setVisibility(View.GONE);
            govRv.setVisibility(View.VISIBLE);
            MyResultAdapter myResultAdapter = new MyResultAdapter(host.getGovernorResults(), R.layout.rt_my_res, activity);
            myResultAdapter.electionType = 2;
            govRv.setAdapter(myResultAdapter);
        }

        return rootView;
    }
}
