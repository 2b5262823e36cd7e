/*
 * Binds a list of party results into RecyclerView rows, each showing a short name, a full name and
 * a vote line. The row layout id is passed in, so any layout holding the three expected TextView
 * ids can be used.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.model.PartyData;

import java.util.List;

public class PartyAdapter extends RecyclerView.Adapter<PartyAdapter.PartyViewHolder> {
    /**
     * Each adapter keeps its own list, so a newer adapter does not replace an earlier one's rows.
     */
    public List<PartyData> parties;
    /**
     * Inflated for every row. It must contain the three ids looked up in PartyViewHolder, or those
     * fields stay null and setText throws on bind.
     */
    private int layoutId;
    private Activity activity;

    public PartyAdapter(List<PartyData> parties, int layoutId, Activity activity) {
        this.parties = parties;
        this.layoutId = layoutId;
        this.activity = activity;
    }

    @NonNull
    @Override
    public PartyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new PartyViewHolder(view);
    }


    public static class PartyViewHolder extends RecyclerView.ViewHolder{
        TextView shortNameText, fullNameText, resultText;

        public PartyViewHolder(@NonNull View itemView) {
            super(itemView);
            shortNameText = itemView.findViewById(R.id.rt_party_data_tv_short_name);
            fullNameText = itemView.findViewById(R.id.rt_party_data_tv_full_name);
            resultText = itemView.findViewById(R.id.rt_party_data_tv_result);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PartyViewHolder holder, int position) {
        holder.shortNameText.setText(parties.get(position).getShort_name());
        holder.fullNameText.setText(parties.get(position).getFull_name());


        // Vote and percent are joined as text, e.g. vote 1200 and percent 45.5 give "1200
        // (45.5%)". The percent is printed exactly as String.valueOf renders it, with no rounding.
        String votes = String.valueOf(parties.get(position).getVote()) + " (" +  String.valueOf(parties.get(position).getPercent()) + "%)";
        holder.resultText.setText(votes);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data is set.
        return parties == null? 0 : parties.size();
    }

}
