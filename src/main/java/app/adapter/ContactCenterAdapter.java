/*
 * Binds a list of contact centres to RecyclerView rows. onCreateViewHolder inflates the layout id
 * passed in, each holder looks up its four text views once, and onBindViewHolder fills them from
 * the entry at the row's position.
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
import com.galviza.android.model.ContactCenter;

import java.util.List;

/**
 * Lists contact centres with name, designation, e-mail and mobile number. The screen filters by
 * name and gives each result list a new adapter.
 */
public class ContactCenterAdapter extends RecyclerView.Adapter<ContactCenterAdapter.ContactCenterViewHolder> {
    private List<ContactCenter> contacts;
    private int layoutId;
    private Activity activity;

    /**
     * The list reference is stored as given; a null list yields zero rows through getItemCount
     * instead of failing.
     */
    public ContactCenterAdapter(List<ContactCenter> contacts, int layoutId, Activity activity) {
        this.contacts = contacts;
        this.layoutId = layoutId;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ContactCenterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself, while the
        // parent still supplies the layout params the row is measured with.
        View view= LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ContactCenterViewHolder(view);
    }


    public static class ContactCenterViewHolder extends RecyclerView.ViewHolder{
        TextView nameText, designationText, emailText, mobileText;

        /**
         * The lookups run once per holder, so binding a recycled row only sets text; the layout
         * must contain all four ids or the matching field is null.
         */
        public ContactCenterViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.rt_con_cen_tv_name);
            designationText = itemView.findViewById(R.id.rt_con_cen_tv_designation);
            emailText = itemView.findViewById(R.id.rt_con_cen_tv_email);
            mobileText = itemView.findViewById(R.id.rt_con_cen_tv_mobile);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ContactCenterViewHolder holder, int position) {
        // Every field is set on each bind, so a recycled holder keeps no text from the row it
        // showed before.
        holder.nameText.setText(contacts.get(position).getName());
        holder.designationText.setText(contacts.get(position).getDesignation());
        holder.emailText.setText(contacts.get(position).getEmail());
        // The number is held as a long, so it shows without a leading 0 or "+".
        holder.mobileText.setText(String.valueOf(contacts.get(position).getMobile_number()));
    }

    @Override
    public int getItemCount() {
        return contacts == null? 0 : contacts.size();
    }

}
