package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.home.NewsFragment;

import com.squareup.picasso.Picasso;
import com.galviza.android.R;
import com.galviza.android.model.Category;

import java.util.List;

/**
 * Horizontal list of news categories. A tap reloads the host's news for that category; the first
 * entry "All" has the id "", which loads unfiltered news.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private NewsFragment host;
    private List<Category> categories;
    private int layoutRes;
    private Activity activity;

    public CategoryAdapter(NewsFragment host, List<Category> categories, int layoutRes, Activity activity) {
        this.host = host;
        this.categories = categories;
        this.layoutRes = layoutRes;
        this.activity = activity;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        holder.nameText.setText(categories.get(position).getName());
        // An empty image (as on "All") loads the placeholder drawable instead of a remote image.
        ("".equals(categories.get(position).getImage())?Picasso.get().load(R.drawable.image_placeholder):Picasso.get().load(categories.get(position).getImage()))
                .resize(200, 200)
                .centerCrop()
                .onlyScaleDown()
                .placeholder(R.drawable.image_placeholder)
                .into(holder.image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new filter map replaces the earlier category, so "All" really drops it.
                host.resetAndLoadNews(categories.get(position).get_id());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return categories == null ? 0 : categories.size();
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView image;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.rt_cat_tv_name);
            image = itemView.findViewById(R.id.rt_cat_iv);
        }
    }
}
