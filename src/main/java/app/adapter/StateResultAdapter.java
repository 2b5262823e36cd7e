/*
 * Fills a RecyclerView with per-state party results. Each row is inflated from the layout id given
 * to the constructor and shows the state name and its result percentage followed by a percent
 * sign. A null list shows as empty.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.model.PartyResult;

import java.util.List;

public class StateResultAdapter extends RecyclerView.Adapter<StateResultAdapter.StateResultHolder> {

    /**
     * Public, so callers can replace or change the list, but rows only refresh after the adapter
     * is notified.
     */
    public List<PartyResult.StateResult> stateResults;

    private int layoutId;
    private Activity activity;

    public StateResultAdapter(List<PartyResult.StateResult> stateResults, int layoutId, Activity activity) {
        this.stateResults = stateResults;
        this.layoutId = layoutId;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return stateResults == null ? 0 : stateResults.size();
    }

    @Override
    public void onBindViewHolder(StateResultHolder holder, int position) {
        holder.nameView.setText(stateResults.get(position).getState());
        // The percentage is shown as it is, with " %" appended, so a value of 30 reads "30 %".
        holder.resultView.setText(stateResults.get(position).getResultPercent() + " %");
    }

    @Override
    public StateResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new StateResultHolder(view);
    }

    public static class StateResultHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView resultView;

        public StateResultHolder(View itemView) {
            super(itemView);

            // These are the same ids LgaResultAdapter reads, so one row layout can serve both
            // lists.
            nameView = (TextView) itemView.findViewById(R.id.rowitem_state_tv_name);
            resultView = (TextView) itemView.findViewById(R.id.rowitem_state_tv_result);
        }
    }
}
