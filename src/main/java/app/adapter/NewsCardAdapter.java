/*
 * Shows news items as cards, each with a title, separate date and time lines, and a thumbnail.
 * Tapping a card opens NewsDetailsActivity with the full News object. It works like NewsAdapter,
 * but its layout ids differ and it formats the createdAt value through AppStorage. An empty image
 * string loads the generic placeholder rather than a dummy picture.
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

import app.election.AppStorage;

import com.squareup.picasso.Picasso;
import com.galviza.android.R;
import com.galviza.android.activity.NewsDetailsActivity;
import com.galviza.android.model.News;

import java.util.ArrayList;

public class NewsCardAdapter extends RecyclerView.Adapter<NewsCardAdapter.NewsCardViewHolder> {

    /**
     * Held by reference and indexed both at bind time and at tap time.
     */
    private ArrayList<News> news;
    private int layoutRes;
    private Activity activity;

    /**
     * layoutRes must define the four rowitem_news ids that the holder looks up, or those fields
     * are null and binding throws.
     */
    public NewsCardAdapter(ArrayList<News> news, int layoutRes, Activity activity) {
        this.news = news;
        this.layoutRes = layoutRes;
        this.activity = activity;
    }

    @Override
    public NewsCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new NewsCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsCardViewHolder holder, final int position) {
        holder.titleText.setText(news.get(position).getTitle());
        // Date and time are formatted separately from the same createdAt value. An empty image
        // string loads the placeholder drawable, and a null image loads nothing, so Picasso shows
        // the placeholder too.
        holder.dateText.setText(AppStorage.formatDate(news.get(position).getCreatedAt()));
        holder.timeText.setText(AppStorage.formatTime(news.get(position).getCreatedAt()));
        ("".equals(news.get(position).getImage())?Picasso.get().load(R.drawable.image_placeholder):Picasso.get().load(news.get(position).getImage()))
                .resize(200, 200)
                .centerCrop()
                .onlyScaleDown()
                .placeholder(R.drawable.image_placeholder)
                .into(holder.image);

        // The listener is replaced on every bind, so a recycled card opens the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, NewsDetailsActivity.class);
                // News goes into the intent as an extra, so it must be Serializable or Parcelable.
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

    /**
     * Holds the card's four views, found once at inflation so each bind skips the lookups.
     */
    public static class NewsCardViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView titleText;
        TextView dateText;
        TextView timeText;

        public NewsCardViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.rowitem_news_iv);
            titleText = itemView.findViewById(R.id.rowitem_news_tv_title);
            dateText = itemView.findViewById(R.id.rowitem_news_tv_date);
            timeText = itemView.findViewById(R.id.rowitem_news_tv_time);
        }
    }
}
