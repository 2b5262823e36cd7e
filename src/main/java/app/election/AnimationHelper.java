/*
 * Plays slide animations on a view: each call loads the slide_up_to_tp or slide_down_from_tp
 * animation resource through the given Context, and the view starts it at once, replacing any
 * animation it was already running.
 */
package app.election;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galviza.android.R;

public class AnimationHelper {
    public static void slideUpToTop(View title, Context context){
        Animation bottomUp = AnimationUtils.loadAnimation(context,
                R.anim.slide_up_to_tp);
        title.startAnimation(bottomUp);
    }

    public static void slideDownFromTop(View title, Context context){
        Animation bottomUp = AnimationUtils.loadAnimation(context,
                R.anim.slide_down_from_tp);
        title.startAnimation(bottomUp);
    }
}
