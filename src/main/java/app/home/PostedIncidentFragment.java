/*
 * Shows the parent MyIncidentsFragment's posted incidents in a two-column grid, read once when the
 * view is created.
 */
package app.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.IncidentAdapter;

import com.galviza.android.R;
import com.galviza.android.model.Incident;

import java.util.List;

public class PostedIncidentFragment extends Fragment {

    private Activity activity;
    private MyIncidentsFragment host;

    private TextView emptyText;
    private RecyclerView incidentRv;

    private List<Incident> incidents;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_posted_inc, container, false);

        emptyText = rootView.findViewById(R.id.frag_posted_inc_tv_no_data);

        incidentRv = rootView.findViewById(R.id.frag_posted_inc_rv);
        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(activity, 2,
                RecyclerView.VERTICAL, false);
        incidentRv.setLayoutManager(gridLayoutManager);
        // The parent is cast without a check, so any parent other than a MyIncidentsFragment
        // throws ClassCastException.
        host = (MyIncidentsFragment) getParentFragment();

        // Taken once here, so later changes in the host appear only when the view is rebuilt.
        incidents = host.getIncidents();
        // A null or empty list shows the message.
        if (incidents == null || incidents.isEmpty())
            emptyText.setVisibility(View.VISIBLE);
        else emptyText.setVisibility(View.GONE);

        // The adapter is attached whatever the list holds, including null.
        incidentRv.setAdapter(new IncidentAdapter(incidents, R.layout.rowitem_incident, activity));
        return rootView;
    }
}
