/*
 * Lists surveys by title with a start control that is hidden once a survey has been submitted.
 * Tapping start asks the hosting SurveyListActivity to show its start dialog for that survey's id
 * and title.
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
import com.galviza.android.activity.SurveyListActivity;
import com.galviza.android.model.SurveyData;

import java.util.List;

public class SurveyAdapter extends RecyclerView.Adapter<SurveyAdapter.SurveyViewHolder> {
    private List<SurveyData> surveys;
    private int layoutId;
    /**
     * Must be a SurveyListActivity: the click handler casts to it, and any other activity would
     * throw ClassCastException on tap.
     */
    private Activity activity;

    public SurveyAdapter(List<SurveyData> surveys, int layoutId, Activity activity) {
        this.surveys = surveys;
        this.layoutId = layoutId;
        this.activity = activity;
    }

    @NonNull
    @Override
    public SurveyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new SurveyViewHolder(view);
    }


    public static class SurveyViewHolder extends RecyclerView.ViewHolder{
        TextView titleText, startText;

        public SurveyViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.rt_survey_tv_name);
            startText = itemView.findViewById(R.id.rt_survey_tv_start);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SurveyViewHolder holder, int position) {
        holder.titleText.setText(surveys.get(position).getTitle());

        // Visibility is set both ways because views are recycled; without the else, a reused row
        // could keep GONE from a submitted survey.
        if (surveys.get(position).isSubmitted()) {
            holder.startText.setVisibility(View.GONE);
        } else {
            holder.startText.setVisibility(View.VISIBLE);
        }

        // The listener is attached even when the control is hidden; a GONE view receives no taps,
        // so submitted surveys cannot be started.
        holder.startText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SurveyListActivity)activity).showStartDialog(surveys.get(position).get_id(), surveys.get(position).getTitle());
            }
        });
    }

    @Override
    public int getItemCount() {
        return surveys == null? 0 : surveys.size();
    }

}
