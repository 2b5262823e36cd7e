/*
 * Binds one text view per row from a list of SurveyData: the holder finds the name view once, and
 * onBindViewHolder sets it to the title of the entry at that position.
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
import com.galviza.android.model.SurveyData;

import java.util.List;

/**
 * Lists canvassed voters. Voters arrive mapped as SurveyData, so each row shows the voter's title
 * (the display text the server gives each voter).
 */
public class VoterAdapter extends RecyclerView.Adapter<VoterAdapter.VoterViewHolder> {
    private List<SurveyData> voters;
    private int layoutId;
    private Activity activity;

    public VoterAdapter(List<SurveyData> voters, int layoutId, Activity activity) {
        this.voters = voters;
        this.layoutId = layoutId;
        this.activity = activity;
    }

    @NonNull
    @Override
    public VoterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout id comes from the caller, so that layout must contain a view with id
        // rt_voter_tv_name, or the holder's nameText is null and binding fails.
        View view= LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new VoterViewHolder(view);
    }


    public static class VoterViewHolder extends RecyclerView.ViewHolder{
        TextView nameText;

        public VoterViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.rt_voter_tv_name);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VoterViewHolder holder, int position) {
        holder.nameText.setText(voters.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of failing, and onBindViewHolder is then never
        // called.
        return voters == null? 0 : voters.size();
    }

}
