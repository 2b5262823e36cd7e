/*
 * Lists states by name and reports a tapped state's id and name to the StateSelectListener given
 * at construction. The adapter keeps the list reference it was given, so refresh redraws every row
 * after that list has been changed in place.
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
import com.galviza.android.model.State;

import java.util.List;

public class StateAdapter extends RecyclerView.Adapter<StateAdapter.StateViewHolder> {
    private List<State> states;
    private int layoutId;
    private Activity activity;
    /**
     * Must be non-null, as the click handler calls it without a check.
     */
    private StateSelectListener listener;

    public StateAdapter(StateSelectListener listener, List<State> states, int layoutId, Activity activity) {
        this.listener = listener;
        this.states = states;
        this.layoutId = layoutId;
        this.activity = activity;
    }

    @NonNull
    @Override
    public StateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new StateViewHolder(view);
    }


    public static class StateViewHolder extends RecyclerView.ViewHolder{
        TextView nameText;

        public StateViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.rowitem_state_tv_name);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull StateViewHolder holder, int position) {
        holder.nameText.setText(states.get(position).getName());

        // Only the name text is clickable, not the whole row. The id and name are read from the
        // list at tap time using the position captured at bind.
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStateSelected(states.get(position).get_id(), states.get(position).getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return states == null? 0 : states.size();
    }

    /**
     * Redraws every row from the current list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public interface StateSelectListener {
        void onStateSelected(String id, String name);
    }
}
