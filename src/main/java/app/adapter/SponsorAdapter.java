/*
 * Shows sponsor logos in RecyclerView rows. Each image is loaded with Picasso into a 200 by 200
 * center-cropped view, and a bundled placeholder is used while loading or when a sponsor has no
 * image URL.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.galviza.android.R;
import com.galviza.android.model.Sponsors;

import java.util.List;

public class SponsorAdapter extends RecyclerView.Adapter<SponsorAdapter.SponsorViewHolder> {
    private List<Sponsors> sponsors;
    private int layoutId;
    private Activity activity;

    public SponsorAdapter(List<Sponsors> sponsors, int layoutId, Activity activity) {
        this.sponsors = sponsors;
        this.layoutId = layoutId;
        this.activity = activity;
    }

    @NonNull
    @Override
    public SponsorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new SponsorViewHolder(view);
    }


    public static class SponsorViewHolder extends RecyclerView.ViewHolder{
        ImageView logoImage;

        public SponsorViewHolder(@NonNull View itemView) {
            super(itemView);
            logoImage = itemView.findViewById(R.id.rt_sponsor_iv);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SponsorViewHolder holder, int position) {
        RequestCreator picassoRequest;
        // The URL must be non-null, since equals is called on it. An empty URL loads the
        // placeholder drawable itself instead of any network image.
        if (sponsors.get(position).getImage_URL().equals("")) {
            // onlyScaleDown leaves images smaller than 200 by 200 at their own size rather than
            // enlarging them.
            picassoRequest = Picasso.get().load(R.drawable.image_placeholder).resize(200, 200).centerCrop().onlyScaleDown();
        }else {
            // For a real URL the placeholder shows until the image arrives. Calling into also
            // cancels any earlier Picasso request on a recycled ImageView, so a reused row does
            // not show the previous sponsor's logo.
            picassoRequest = Picasso.get().load(sponsors.get(position).getImage_URL()).resize(200, 200).centerCrop().onlyScaleDown()
                    .placeholder(R.drawable.image_placeholder);
        }
        picassoRequest.into(holder.logoImage);
    }

    @Override
    public int getItemCount() {
        return sponsors == null? 0 : sponsors.size();
    }

}
