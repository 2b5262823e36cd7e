package app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.IncidentAdapter;
import app.election.RecyclerTouchListener;

import com.galviza.android.R;
import com.galviza.android.activity.IncidentDetailActivity;
import com.galviza.android.model.Incident;

import java.util.List;

/**
 * Two-column grid of incidents taken from the parent MyIncidentsFragment. Tapping one opens
 * IncidentDetailActivity.
 */
public class PostedIncidentFragment extends Fragment {

    private Activity activity;
    private MyIncidentsFragment host;

    private TextView emptyText;
    private RecyclerView incidentRv;

    private List<Incident> incidents;

    @Override
    public void q1(Bundle savedInstanceState) {
        super.q1(savedInstanceState);
        activity = n0();
    }

    @Override
    public View u1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_posted_inc, container, false);

        emptyText = rootView.findViewById(R.id.frag_posted_inc_tv_no_data);

        incidentRv = rootView.findViewById(R.id.frag_posted_inc_rv);
        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(activity, 2,
                RecyclerView.VERTICAL, false);
        incidentRv.setLayoutManager(gridLayoutManager);
        // The tap handler reads the incidents field at tap time. Its position indexes the same
        // list handed to the adapter below.
        incidentRv.j(new RecyclerTouchListener(activity, incidentRv, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(activity, IncidentDetailActivity.class);
                // These extra keys must match the ones IncidentDetailActivity looks up.
                intent.putExtra("incidentId", incidents.get(position).get_id());
                intent.putExtra("subIncidentTypeName", incidents.get(position).getSub_incident_type_name());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // The parent must be a MyIncidentsFragment, or this cast throws ClassCastException.
        host = (MyIncidentsFragment) G0();

        incidents = host.getIncidents();
        // Only null shows the message. An empty list hides it and leaves an empty grid.
        if (incidents == null)
            emptyText.setVisibility(View.VISIBLE);
        else emptyText.setVisibility(View.GONE);

        incidentRv.setAdapter(new IncidentAdapter(incidents, R.layout.rowitem_incident, activity));
        return rootView;
    }
}
