/*
 * Shows the pending result drafts of the parent DraftResultsFragment, with a no-data text when the
 * list is null or empty. The host is found in onCreateView and queried in onResume, so the adapter
 * is rebuilt from fresh drafts each time the fragment comes back to the foreground. The host is
 * also passed into the adapter.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PendingResultAdapter;

import com.galviza.android.R;
import com.galviza.android.model.CreateResult;

import java.util.List;

public class PendingResultFragment extends Fragment {

    private DraftResultsFragment host;

    private TextView emptyText;
    private RecyclerView resultRv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_pend_result, container, false);

        emptyText = rootView.findViewById(R.id.frag_pend_result_tv_no_data);

        resultRv = rootView.findViewById(R.id.frag_pend_result_rv);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false);
        resultRv.setLayoutManager(linearLayoutManager);
        resultRv.setNestedScrollingEnabled(false);

        // The parent must be a DraftResultsFragment, or this cast throws.
        host = (DraftResultsFragment) getParentFragment();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume; a null list counts as empty.
        List<CreateResult> pendingResults = host.getDrafts();
        if (pendingResults == null || pendingResults.isEmpty())
            emptyText.setVisibility(View.VISIBLE);
        else {
            emptyText.setVisibility(View.GONE);
            resultRv.setAdapter(new PendingResultAdapter(host.getDrafts(),
                    R.layout.rowitem_pend_result, getActivity(), host));
        }
    }
}
