/*
 * Binds a list of Incident records into RecyclerView rows inflated from a layout the caller
 * chooses. Each row shows the area, the reporter name, the short description, the incident type,
 * the timestamp, the comment and view counts, a thumbnail, a play marker and a ring in the type's
 * colour. IncidentViewHolder looks up the row's views once when the row is inflated, and
 * onBindViewHolder then rewrites every one of them, so a recycled row keeps nothing from the
 * incident it showed before. Tapping the thumbnail opens ViewImageActivity with the image URL.
 * Tapping anywhere else on the row opens IncidentDetailActivity with the incident id and sub-type
 * name.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.election.AppStorage;

import com.squareup.picasso.Picasso;
import com.galviza.android.R;
import com.galviza.android.activity.IncidentDetailActivity;
import com.galviza.android.activity.ViewImageActivity;
import com.galviza.android.model.Incident;

import java.util.ArrayList;
import java.util.List;

public class IncidentAdapter extends RecyclerView.Adapter<IncidentAdapter.IncidentViewHolder> {

    /**
     * Held by reference and read at bind and click time, so later changes to this list show up
     * only after the adapter is notified.
     */
    private List<Incident> incidents;
    private int layoutRes;
    /**
     * Used to start the image and detail screens and to read the stroke width resource.
     */
    private Activity activity;

    public IncidentAdapter(List<Incident> incidents, int layoutRes, Activity activity) {
        this.incidents = incidents;
        this.layoutRes = layoutRes;
        this.activity = activity;
    }

    @Override
    public IncidentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new IncidentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IncidentViewHolder holder, final int position) {
        holder.addressText.setText(formatAddress(incidents.get(position)));
        // Anonymous reports show the value of getAnonymous in place of the reporter's user name.
        holder.nameText.setText(incidents.get(position).isAnonymous()?incidents.get(position).getAnonymous():incidents.get(position).getUser_name());

        holder.descText.setText(incidents.get(position).getShort_description());
        holder.typeText.setText(incidents.get(position).getIncident_type_name());
        holder.dateText.setText(AppStorage.formatTimestamp( incidents.get(position).getCreatedAt()));
        // If AppStorage.formatCount throws for a count, the raw number is shown instead, so one
        // bad value cannot stop the row from binding.
        try{
            holder.commentsText.setText(AppStorage.formatCount( incidents.get(position).getComments()));
        }catch(Exception e){
            holder.commentsText.setText(String.valueOf(incidents.get(position).getComments()));
        }
        try{
            holder.viewsText.setText(AppStorage.formatCount( incidents.get(position).getView()));
        }catch(Exception e){
            holder.viewsText.setText(String.valueOf(incidents.get(position).getView()));
        }


        // With an empty URL the placeholder drawable is loaded and the click listener is cleared.
        // Without the clear, a row recycled from an incident with an image would still open that
        // other image.
        if (incidents.get(position).getImage_url().equals("")) {
            // onlyScaleDown means an image smaller than 200 by 200 is not enlarged, and centerCrop
            // fills the square from larger ones.
            Picasso.get()
                    .load(R.drawable.image_placeholder)
                    .resize(200, 200)
                    .centerCrop()
                    .onlyScaleDown()
                    .into(holder.image);
            holder.image.setOnClickListener(null);
        } else {
            Picasso.get()
                    .load(incidents.get(position).getImage_url())
                    .resize(200, 200)
                    .centerCrop()
                    .onlyScaleDown()
                    .placeholder(R.drawable.image_placeholder)
                    .into(holder.image);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is fixed when the row is bound, so the URL is looked up at tap
                    // time from that index.
                    activity.startActivity(new Intent(activity, ViewImageActivity.class).putExtra("ImageUrl", incidents.get(position).getImage_url()));
                }
            });
        }

        // The play marker is visible only when the incident has a non-empty video URL.
        holder.playIcon.setVisibility(incidents.get(position).getVideo_url().equals("")?View.GONE:View.VISIBLE);

        // The type icon's background must be a GradientDrawable, or this cast throws. The stroke
        // width comes from the margin_3 dimension in pixels, truncated to int. The colour string
        // must be in a form Color.parseColor accepts, such as "#RRGGBB".
        GradientDrawable gradientDrawable = (GradientDrawable) holder.typeIcon.getBackground();
        gradientDrawable.setStroke((int)activity.getResources().getDimension(R.dimen.margin_3), Color.parseColor(incidents.get(position).getIncident_type_color()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, IncidentDetailActivity.class);
                intent.putExtra("incidentId", incidents.get(position).get_id());
                intent.putExtra("subIncidentTypeName", incidents.get(position).getSub_incident_type_name());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Joins the non-empty parts in the order lga, then state. For example lga "Ikeja" with state
     * "Lagos" gives "Ikeja, Lagos", state alone gives "Lagos", and both empty give "".
     */
    private String formatAddress(Incident incident) {
        List<String> list = new ArrayList<>();
        if(!incident.getLga().equals(""))
            list.add(incident.getLga());
        if(!incident.getState().equals(""))
            list.add(incident.getState());

        return TextUtils.join(", ", list);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return incidents == null ? 0 : incidents.size();
    }

    public static class IncidentViewHolder extends RecyclerView.ViewHolder {

        TextView addressText;
        TextView nameText;
        TextView dateText;
        TextView descText;
        TextView typeText;
        TextView commentsText;
        TextView viewsText;
        ImageView typeIcon;
        ImageView image;
        ImageView playIcon;

        public IncidentViewHolder(final View itemView) {
            super(itemView);
            addressText = itemView.findViewById(R.id.rowitem_incident_tv_address);
            nameText = itemView.findViewById(R.id.rowitem_incident_tv_name);
            dateText = itemView.findViewById(R.id.rowitem_incident_tv_date);
            descText = itemView.findViewById(R.id.rowitem_incident_tv_desc);
            typeText = itemView.findViewById(R.id.rowitem_incident_tv_type_name);
            commentsText = itemView.findViewById(R.id.rowitem_incident_tv_comm_count);
            viewsText = itemView.findViewById(R.id.rowitem_incident_tv_view_count);
            typeIcon = itemView.findViewById(R.id.rowitem_incident_im_type);
            image = itemView.findViewById(R.id.rowitem_incident_im);
            playIcon = itemView.findViewById(R.id.rowitem_incident_im_play);
        }

    }
}
