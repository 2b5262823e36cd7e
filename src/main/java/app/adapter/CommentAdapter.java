package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.model.Comment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Lists the comments of an incident with the writer's name, the date and the text.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private List<Comment> comments;
    private int layoutRes;
    private Activity activity;

    public CommentAdapter(List<Comment> comments, int layoutRes, Activity activity) {
        this.comments = comments;
        this.layoutRes = layoutRes;
        this.activity = activity;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        holder.nameText.setText(comments.get(position).getName());
        holder.dateText.setText(formatDate(comments.get(position).getDate()));
        holder.commentText.setText(comments.get(position).getText());
    }

    /**
     * Loaded comments carry the server's createdAt (UTC, e.g. "2023-02-25T09:15:00.000Z"), which is
     * shown in local time as "Feb 25, 2023 09:15 AM". A comment posted from the screen already has
     * that form, and any text that does not parse is shown as it is.
     */
    private String formatDate(String date) {
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new SimpleDateFormat("MMM dd, yyyy hh:mm a").format(serverFormat.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView dateText;
        TextView commentText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.rowitem_comment_tv_name);
            dateText = itemView.findViewById(R.id.rowitem_comment_tv_date);
            commentText = itemView.findViewById(R.id.rowitem_comment_tv_comment);
        }
    }
}
