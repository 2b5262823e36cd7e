/*
 * Lists results the user has already posted, one row per result, naming its state and, where
 * present, its lga, ward and polling unit. A tap builds a new CreateResult draft. The draft copies
 * the row's location names and ids and the adapter's electionType, and leaves every vote figure
 * blank. It is then passed to SendResultActivity, so the user starts a fresh entry for the same
 * place. The caller sets electionType. Because it is read at tap time and not at bind time, it can
 * be set or changed after the rows are shown.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.activity.SendResultActivity;
import com.galviza.android.model.CreateResult;
import com.galviza.android.model.MyResult;

import java.util.List;

public class MyResultAdapter extends RecyclerView.Adapter<MyResultAdapter.MyResultViewHolder> {

    private List<MyResult> results;
    private int layoutRes;
    private Activity activity;

    /**
     * Public and read inside the click handler, so the value in force at the moment of the tap is
     * copied into the draft. It stays 0 if never set.
     */
    public int electionType;

    public MyResultAdapter(List<MyResult> results, int layoutRes, Activity activity) {
        this.results = results;
        this.layoutRes = layoutRes;
        this.activity = activity;
    }

    @Override
    public MyResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new MyResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyResultViewHolder holder, final int position) {
        // Every result must carry a state, since this line and the click handler read it without a
        // null check, unlike the three lower levels.
        holder.stateText.setText(results.get(position).getState().getName());
        // Each lower level row (lga, ward, polling unit) is visible only when that level is
        // present, and hidden again otherwise, since a recycled row may show an earlier result.
        if(results.get(position).getLga() != null) {
            holder.lgaText.setText(results.get(position).getLga().getName());
            holder.lgaLayout.setVisibility(View.VISIBLE);
        } else {
            holder.lgaLayout.setVisibility(View.GONE);
        }

        if(results.get(position).getWard() != null) {
            holder.wardText.setText(results.get(position).getWard().getName());
            holder.wardLayout.setVisibility(View.VISIBLE);
        } else {
            holder.wardLayout.setVisibility(View.GONE);
        }

        if(results.get(position).getPolling_unit() != null) {
            holder.pollingUnitText.setText(results.get(position).getPolling_unit().getName());
            holder.pollingUnitLayout.setVisibility(View.VISIBLE);
        } else {
            holder.pollingUnitLayout.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new draft is built on every tap, so edits made in the next screen never reach
                // this row's MyResult.
                CreateResult createResult = new CreateResult();
                MyResult result = results.get(position);
                // A new draft (id -1) that names the posted result being changed.
                createResult.setId(-1);
                createResult.setResult_id(result.get_id());
                createResult.setElection_type(electionType);
                createResult.setState_name(result.getState().getName());
                createResult.setState_id(result.getState().get_id());

                // For a missing level the name becomes "" and the id setter is not called, so the
                // id keeps whatever default CreateResult gives it. The same rule applies to ward
                // and polling unit below.
                if (result.getLga() == null) {
                    createResult.setLga_name("");
                } else {
                    createResult.setLga_name(result.getLga().getName());
                    createResult.setLga_id(result.getLga().get_id());
                }

                if (result.getWard() == null) {
                    createResult.setWard_name("");
                } else {
                    createResult.setWard_name(result.getWard().getName());
                    createResult.setWard_id(result.getWard().get_id());
                }

                if (result.getPolling_unit() == null) {
                    createResult.setPolling_unit_name("");
                } else {
                    createResult.setPolling_unit_name(result.getPolling_unit().getName());
                    createResult.setPolling_unit_id(result.getPolling_unit().get_id());
                }

                // Party data, accredited voters, total votes, media and note start empty. Total
                // registered voters starts as the string "0" and not as "".
                createResult.setParties_data("");
                createResult.setTotal_reg_voters("0");
                createResult.setAccredited_voters("");
                createResult.setTotal_votes("");
                createResult.setMedia_path("");
                createResult.setNote("");
                createResult.setIsReady(3);

                // The draft travels as an intent extra under "CreateResult", so CreateResult must
                // be Serializable or Parcelable. SendResultActivity also receives showPopup false
                // and From "SendResult".
                activity.startActivity(
                        new Intent(activity, SendResultActivity.class)
                                .putExtra("showPopup", false)
                                .putExtra("From", "SendResult")
                                .putExtra("CreateResult", createResult)
                );
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return results == null ? 0 : results.size();
    }

    public static class MyResultViewHolder extends RecyclerView.ViewHolder {

        TextView stateText;
        TextView lgaText;
        TextView wardText;
        TextView pollingUnitText;

        LinearLayout stateLayout;
        LinearLayout lgaLayout;
        LinearLayout wardLayout;
        LinearLayout pollingUnitLayout;

        /**
         * The four layouts wrap the text views, so the bind step can hide a whole level, label and
         * all.
         */
        public MyResultViewHolder(View itemView) {
            super(itemView);
            stateText = itemView.findViewById(R.id.rt_my_res_tv_state);
            lgaText = itemView.findViewById(R.id.rt_my_res_tv_lga);
            wardText = itemView.findViewById(R.id.rt_my_res_tv_ward);
            pollingUnitText = itemView.findViewById(R.id.rt_my_res_tv_pu);

            stateLayout = itemView.findViewById(R.id.rt_my_res_ll_state);
            lgaLayout = itemView.findViewById(R.id.rt_my_res_ll_lga);
            wardLayout = itemView.findViewById(R.id.rt_my_res_ll_ward);
            pollingUnitLayout = itemView.findViewById(R.id.rt_my_res_ll_pu);
        }
    }
}
