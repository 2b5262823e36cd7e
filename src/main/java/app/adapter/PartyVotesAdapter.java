/*
 * Lets the user enter a vote count for each party on the SendResultActivity screen. Each row's
 * input writes straight back into the Party object at its position. Every change then makes the
 * activity recompute the total and mark the votes as edited, so the activity passed in must be a
 * SendResultActivity. Each holder keeps its current watcher, so every bind can detach it before
 * reusing the row.
 */
package app.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.activity.SendResultActivity;
import com.galviza.android.model.Party;

import java.util.List;

public class PartyVotesAdapter extends RecyclerView.Adapter<PartyVotesAdapter.PartyVotesViewHolder> {

    /**
     * Public and changed in place by the watchers, so the caller reads the entered votes from
     * these Party objects.
     */
    public List<Party> parties;
    private int layoutRes;
    private Activity activity;
    /**
     * When false the inputs are made non-focusable, so the counts are shown but cannot be typed
     * into.
     */
    private boolean editable;

    public PartyVotesAdapter(List<Party> parties, int layoutRes, Activity activity, boolean editable) {
        this.parties = parties;
        this.layoutRes = layoutRes;
        this.activity = activity;
        this.editable = editable;
    }

    @Override
    public PartyVotesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new PartyVotesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PartyVotesViewHolder holder, final int position) {
        holder.votesInput.setFocusable(editable);
        holder.fullNameText.setText(parties.get(position).getFull_name());
        holder.shortNameText.setText(parties.get(position).getShort_name());
        // The watcher of the party this holder showed before is removed first, so neither this
        // setText nor later typing writes into that party.
        holder.votesInput.removeTextChangedListener(holder.votesWatcher);
        // A stored "0" shows as an empty field. The new watcher is attached only after this
        // setText, so binding alone never calls updateTotalVotes or sets votesEdited.
        holder.votesInput.setText(parties.get(position).getVotes().equals("0")?"":parties.get(position).getVotes());

        holder.votesInput.addTextChangedListener(holder.votesWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field stores "0", which mirrors the display rule above. Other text
                // is stored as typed, so "12" is saved as "12" without parsing.
                if (s.toString().equals("")) {
                    parties.get(position).setVotes("0");
                } else {
                    parties.get(position).setVotes(s.toString());
                }
                ((SendResultActivity) activity).updateTotalVotes();
                ((SendResultActivity) activity).votesEdited = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return parties == null ? 0 : parties.size();
    }


    public static class PartyVotesViewHolder extends RecyclerView.ViewHolder {

        TextView fullNameText;
        TextView shortNameText;
        EditText votesInput;
        /**
         * Holds the watcher attached at the last bind, so the next bind can remove it. It is null
         * before the first bind.
         */
        TextWatcher votesWatcher;

        public PartyVotesViewHolder(View itemView) {
            super(itemView);
            fullNameText = itemView.findViewById(R.id.rowitem_send_result_tv_full_name);
            shortNameText = itemView.findViewById(R.id.rowitem_send_result_tv_short_name);
            votesInput = itemView.findViewById(R.id.rowitem_send_result_et_votes);
        }
    }
}
