/*
 * Builds the pages of a ViewPager, one per VoteResult. Each page has a donut pie chart of party
 * shares, a title, a description and a detail link. instantiateItem inflates the page, styles its
 * chart, fills the chart from the result, then adds the page to the container and returns it as
 * the page key. The detail link opens a ResultFragment through the hosting HomeActivity, so the
 * context passed in must be a HomeActivity. The first page opens it with no arguments, while later
 * pages pass their state id and title. No page state is saved or restored.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import app.home.ResultFragment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.galviza.android.R;
import com.galviza.android.activity.HomeActivity;
import com.galviza.android.model.Party;
import com.galviza.android.model.VoteResult;

import java.util.ArrayList;
import java.util.List;

public class ResultPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<VoteResult> results;

    public ResultPagerAdapter(Context context, List<VoteResult> results) {
        this.context = context;
        this.results = results;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Each party becomes one slice sized by its percent string, which must parse as a float, and
     * labelled with its short name. Its colour must be a string Color.parseColor accepts.
     * colors[i] lines up with entry i, so slices keep their party colours. Values are not drawn,
     * so only the short-name labels appear on the slices.
     */
    private void populateChart(PieChart chart, VoteResult result, float totalVotes) {
        ArrayList<PieEntry> entries = new ArrayList<>();

        int[] colors = new int[result.getPartyList().size()];
        for (int i = 0; i < result.getPartyList().size(); i++) {
            Party party = result.getPartyList().get(i);
            entries.add(new PieEntry(Float.parseFloat(party.getPercent()), party.getShort_name()));
            colors[i] = Color.parseColor(party.getColor_hash());
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colors);
        PieData chartData = new PieData(dataSet);
        chartData.setValueFormatter(new PercentFormatter());
        chartData.setValueTextSize(8f);
        chartData.setValueTextColor(Color.WHITE);
        chartData.setDrawValues(false);

        chart.setData(chartData);
        // For a submitted percent of 40, the centre reads "40% Result Collated".
        chart.setCenterText(result.getVoteSubmitedPercent() + "% Result Collated");
        chart.invalidate();
    }

    /**
     * Sets up a donut whose white hole covers 45% of the radius, with a translucent ring out to
     * 50%. Rotation, tap highlighting, the description and the legend are all turned off, so the
     * chart only displays data.
     */
    private void styleChart(PieChart chart) {
        chart.getDescription().setEnabled(false);
        chart.setExtraOffsets(0f, 0f, 0f, 0f);
        chart.setDragDecelerationFrictionCoef(0.95f);
        chart.setCenterTextSize(10);
        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);
        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);
        chart.setHoleRadius(45f);
        chart.setTransparentCircleRadius(50f);
        chart.setDrawCenterText(true);
        chart.setRotationAngle(0);
        chart.setRotationEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setEntryLabelColor(Color.WHITE);
        chart.setEntryLabelTextSize(10f);
        chart.setDrawEntryLabels(true);
        chart.getLegend().setEnabled(false);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem returned, so removing it is the only
        // cleanup needed.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The results list must be non-null, since its size is read directly.
        return results.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View rowView = inflater.inflate(R.layout.rowitem_result, container, false);
        PieChart chart = rowView.findViewById(R.id.rowitem_result_pc);
        TextView titleText = rowView.findViewById(R.id.rowitem_result_tv_title);
        TextView descText = rowView.findViewById(R.id.rowitem_result_tv_desc);
        TextView detailText = rowView.findViewById(R.id.rowitem_result_tv_detail);

        styleChart(chart);

        float totalVotes = 0f;

        populateChart(chart, results.get(position), totalVotes);

        titleText.setText(results.get(position).getTitle());
        descText.setText(results.get(position).getDescription());

        detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new ResultFragment();
                // Page 0 opens ResultFragment without arguments. Any later page passes its state
                // id, and its title as the state name.
                if(position > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("stateId", results.get(position).getState_id());
                    bundle.putString("stateName", results.get(position).getTitle());
                    fragment.setArguments(bundle);
                }

                ((HomeActivity) context).showFragment(fragment);
            }
        });

        // The page is added at child index 0, and ViewPager places the page itself.
        container.addView(rowView, 0);
        return rowView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The view doubles as the page key, so a page matches only its own view.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Returns null and restores nothing, so no page state is kept across a save and restore.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
