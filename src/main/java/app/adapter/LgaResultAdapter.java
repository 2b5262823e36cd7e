/*
 * Fills a RecyclerView with per-LGA party results. Each row is inflated from the layout id given
 * to the constructor and shows the LGA name and its result followed by a percent sign. A null list
 * shows as empty.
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

public class LgaResultAdapter extends RecyclerView.Adapter<LgaResultAdapter.LgaResultHolder> {

    /**
     * Public, so callers can swap or change the list, but rows only refresh after the adapter is
     * notified.
     */
    public List<PartyResult.LGAResult> lgaResults;

    private int layoutId;
    private Activity activity;

    public LgaResultAdapter(List<PartyResult.LGAResult> lgaResults, int layoutId, Activity activity) {
        this.lgaResults = lgaResults;
        this.layoutId = layoutId;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return lgaResults == null ? 0 : lgaResults.size();
    }

    @Override
    public void onBindViewHolder(LgaResultHolder holder, int position) {
        holder.nameView.setText(lgaResults.get(position).getLga());
        // The value is shown as it is, with " %" appended, so a result of 45 reads "45 %"; it must
        // already be a percentage.
        holder.resultView.setText(lgaResults.get(position).getResult() + " %");
    }

    @Override
    public LgaResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new LgaResultHolder(view);
    }

    public static class LgaResultHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView resultView;

        public LgaResultHolder(View itemView) {
            super(itemView);

            // These are the same ids StateResultAdapter reads, so one row layout can serve both
            // lists.
            nameView = (TextView) itemView.findViewById(R.id.rowitem_state_tv_name);
            resultView = (TextView) itemView.findViewById(R.id.rowitem_state_tv_result);
        }
    }
}
