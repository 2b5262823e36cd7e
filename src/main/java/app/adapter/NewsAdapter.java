/*
 * Shows news items as rows, each with a title and a 200 by 200 thumbnail. Tapping a row opens
 * NewsDetailsActivity and passes the whole News object under "news".
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.galviza.android.R;
import com.galviza.android.activity.NewsDetailsActivity;
import com.galviza.android.model.News;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    /**
     * Held by reference, so the rows reflect the caller's list once the adapter is notified.
     */
    private ArrayList<News> news;
    private int layoutRes;
    private Activity activity;

    public NewsAdapter(ArrayList<News> news, int layoutRes, Activity activity) {
        this.news = news;
        this.layoutRes = layoutRes;
        this.activity = activity;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, final int position) {
        // For an empty image string the ternary loads the dummy_img drawable instead of a URL.
        // Both branches return a Picasso request, so they share the resize, crop and placeholder
        // settings that follow.
        holder.titleText.setText(news.get(position).getTitle());
        ("".equals(news.get(position).getImage())?Picasso.get().load(R.drawable.dummy_img):Picasso.get().load(news.get(position).getImage()))
                .resize(200, 200)
                .centerCrop()
                .onlyScaleDown()
                .placeholder(R.drawable.image_placeholder)
                .into(holder.image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, NewsDetailsActivity.class);
                // The News object is passed as an extra, so it must be Serializable or Parcelable.
                intent.putExtra("news", news.get(position));
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return news == null ? 0 : news.size();
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        ImageView image;

        public NewsViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.rowitem_latest_news_tv_title);
            // The thumbnail is found by the rowitem_incident_im id, so the layout given to this
            // adapter must define a view with that id.
            image = itemView.findViewById(R.id.rowitem_incident_im);
        }
    }
}
