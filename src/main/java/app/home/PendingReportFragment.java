/*
 * Lists the pending incident drafts held by the parent DraftsFragment. The host is resolved in
 * onCreateView and read in onResume, which follows it, so each return to the screen rebuilds the
 * adapter from the current drafts. The no-data text shows when there are none and is kept in step
 * with the adapter while it is on screen.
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

import app.adapter.PendingIncidentAdapter;

import com.galviza.android.R;
import com.galviza.android.model.CreateIncident;

import java.util.List;

public class PendingReportFragment extends Fragment {

    private DraftsFragment host;

    private TextView emptyText;
    private RecyclerView reportRv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_pend_report, container, false);

        emptyText = rootView.findViewById(R.id.frag_pend_report_tv_no_data);

        reportRv = rootView.findViewById(R.id.frag_pend_report_rv);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false);
        reportRv.setLayoutManager(linearLayoutManager);
        reportRv.setNestedScrollingEnabled(false);

        // The parent is cast without a check, so any parent other than a DraftsFragment throws
        // ClassCastException.
        host = (DraftsFragment) getParentFragment();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume so that drafts sent or deleted elsewhere show up here.
        List<CreateIncident> pendingReports = host.getDrafts();
        if (pendingReports == null || pendingReports.isEmpty())
            emptyText.setVisibility(View.VISIBLE);
        else {
            emptyText.setVisibility(View.GONE);
            final PendingIncidentAdapter adapter = new PendingIncidentAdapter(host.getDrafts(),
                    R.layout.rowitem_pend_report, getActivity(), host);
            // The no-data text comes back once the last draft is sent or deleted.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // Only a full notifyDataSetChanged reaches onChanged; item-range notifications
                    // go to other observer methods.
                    emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
            });
            reportRv.setAdapter(adapter);
        }
    }
}
