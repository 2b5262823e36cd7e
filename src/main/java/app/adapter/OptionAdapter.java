/*
 * Shows a single-choice list of options, each labelled with a letter and drawn highlighted when
 * chosen. A tap records the row's position and option id, then redraws every row, so the old
 * choice loses its highlight and the new one gains it. The caller reads the choice from the public
 * selectedOptionId. It is "" until the user taps a row. Each position gets its own view type, so a
 * holder is only reused for the same position.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.model.Option;

import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {

    List<Option> options;
    Context context;
    /**
     * Read by the caller. It is "" until a tap, and after that it holds the id of the last option
     * tapped.
     */
    public String selectedOptionId = "";
    /**
     * -1 means nothing is chosen, so no row matches and every row is drawn unselected.
     */
    int selectedPosition = -1;

    public OptionAdapter(Context context, List<Option> options) {
        this.context = context;
        this.options = options;

    }

    /**
     * Indexes 0 to 12 give "A" to "M". From 13 on, the one-based number is returned as text, so
     * index 13 gives "14".
     */
    private String letterFor(int index){
        switch (index){
            case 0: return "A";
            case 1: return "B";
            case 2: return "C";
            case 3: return "D";
            case 4: return "E";
            case 5: return "F";
            case 6: return "G";
            case 7: return "H";
            case 8: return "I";
            case 9: return "J";
            case 10: return "K";
            case 11: return "L";
            case 12: return "M";
            default: return (index + 1) + "";
        }
    }

    @Override
    public int getItemCount() {
        // The options list must be non-null, since its size is read directly.
        return options.size();
    }

    @Override
    public long getItemId(int position) {
        // Each item's id is just its position.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving every position a distinct type keeps the pool from handing one row's holder to
        // another position.
        return position;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowitem_option, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, final int position)
    {
        // Appending "" turns whatever getOption returns into text, including null, which becomes
        // "null".
        holder.titleText.setText(options.get(position).getOption() +"");
        holder.counterText.setText(letterFor(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged rebinds all rows, which the restyling below needs, because
                // the row chosen before must also be redrawn.
                selectedPosition = position;
                selectedOptionId = options.get(selectedPosition).get_id();
                notifyDataSetChanged();
            }
        });

        // Both branches set the layout background, counter tint, counter text colour and title
        // colour, so a rebound row never keeps the other state's look.
        if(selectedPosition == position) {
            holder.layout.setBackground(context.getResources().getDrawable(R.drawable.background_btn_gradiant));

            // The counter's background is wrapped before tinting, so the tint can be applied
            // through DrawableCompat. The wrapped drawable is then set back as the counter's
            // background.
            Drawable drawable = DrawableCompat.wrap(holder.counterText.getBackground());
            DrawableCompat.setTint(drawable, context.getResources().getColor(R.color.colorWhite));
            holder.counterText.setBackgroundDrawable(drawable);
            holder.counterText.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            holder.titleText.setTextColor(context.getResources().getColor(R.color.colorWhite));
        } else {
            holder.layout.setBackground(context.getResources().getDrawable(R.drawable.background_white));

            Drawable drawable = DrawableCompat.wrap(holder.counterText.getBackground());
            DrawableCompat.setTint(drawable, context.getResources().getColor(R.color.colorPrimaryDark));
            holder.counterText.setBackgroundDrawable(drawable);
            holder.counterText.setTextColor(context.getResources().getColor(R.color.colorWhite));
            holder.titleText.setTextColor(context.getResources().getColor(R.color.colorBlack));
        }
    }

    protected static class OptionViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleText;
        TextView counterText;
        LinearLayout layout;

        public OptionViewHolder(View itemView){
            super(itemView);
            layout = itemView.findViewById(R.id.option_first_layout);
            counterText = itemView.findViewById(R.id.rowitem_option_tv_counter);
            titleText = itemView.findViewById(R.id.rowitem_option_tv_title);
        }
    }
}
