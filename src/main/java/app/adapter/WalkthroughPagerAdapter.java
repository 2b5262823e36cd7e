/*
 * Builds each pager page in code as a single ImageView showing one drawable from the id list, adds
 * it to the container, and removes it again when the pager drops the page.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Walkthrough pages, one full-page image per drawable id. The screen sets the matching title and
 * text on each page change.
 */
public class WalkthroughPagerAdapter extends PagerAdapter {

    private Activity activity;
    private List<Integer> imageIds;

    public WalkthroughPagerAdapter(Activity activity, List<Integer> imageIds) {
        this.activity = activity;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return imageIds == null ? 0 : imageIds.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(imageIds.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView returned by instantiateItem, hence the cast.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the view itself, so identity comparison is
        // enough to match them.
        return view == object;
    }
}
