package animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zenrivio.anydroid.R;

import log.Logger;

public  class PulseAnimator {
    private static final String TAG = PulseAnimator.class.getName();
    private AnimatorSet animatorSet;

    /**
     * Only affects the current AnimatorSet. Before the first start it does nothing, and each start
     * creates a new set without earlier listeners.
     */
    public  void    addAnimatorListener(Animator.AnimatorListener listener) {
        if (animatorSet != null) {
            animatorSet.addListener(listener);
        }
    }

    public  void    startAnimation(Activity activity) {
        startAnimationOnView(activity, R.id.loading_lottie_view);
    }

    public  void    startAnimationOnView(Activity activity, int viewId) {
        // Returns silently when the layout has no such view.
        if (activity.findViewById(viewId) == null) {
            return;
        }
        try {
            //scale the view horizontally
            ObjectAnimator scaleDown = ObjectAnimator.ofFloat(activity.findViewById(viewId), "scaleX", 0f, 1f);
            //setting time duration of animation
            scaleDown.setDuration(500);
            //setting number of loops of animation
            scaleDown.setRepeatCount(50);
            // Fifty repeats means 51 passes of 500 ms, about 25.5 s in total. Alternating
            // direction, the last pass runs forward and ends at scale 1.
            scaleDown.setRepeatMode(ValueAnimator.REVERSE);

            //animate the background color of the view
            ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofInt(activity.findViewById(viewId), "backgroundColor", Color.parseColor("#27A1FF"), Color.parseColor("#27C1FF"));
            //setting time duration of animation
            backgroundColorAnimator.setDuration(500);
            //setting number of loops of animation
            backgroundColorAnimator.setRepeatCount(50);

            backgroundColorAnimator.setRepeatMode(ValueAnimator.REVERSE);
            //ArgbEvaluator interpolates between the two colors
            backgroundColorAnimator.setEvaluator(new ArgbEvaluator());

            // Cancels any previous set before replacing it, so only one set drives the view.
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            animatorSet = new AnimatorSet();
            //use a linear interpolator
            animatorSet.setInterpolator(new LinearInterpolator());
            //play both animations together
            animatorSet.play(scaleDown).with(backgroundColorAnimator);
            //starting animation for given object
            activity.findViewById(viewId).setVisibility(View.VISIBLE);
            animatorSet.start();
        } catch (Exception e) {
            Logger.e(TAG, "open anim ex:"+e.getMessage());
        }
    }

    private  void    endAndHide(Activity activity, int viewId) {
        //end the animation and hide the view
        if (animatorSet != null) {
            // end() jumps the animators to their final values and fires end listeners before the
            // view is hidden.
            animatorSet.end();
        }
        // Assumes the view still exists when the posted action runs. The caller only checked at
        // posting time.
        activity.findViewById(viewId).setVisibility(View.INVISIBLE);
    }

    public  void    hideAfterDelay(Activity activity) {
        hideAfterDelayOnView(activity, R.id.loading_lottie_view);
    }

    public  void    hideAfterDelayOnView(Activity activity, int viewId) {
        try {
            // A zero delay still defers the hide to a later message on the view's thread, so it
            // never runs inside this call.
            int millis = 0;
            if (activity.findViewById(viewId) != null) {
                activity.findViewById(viewId).postDelayed(()-> {
                    endAndHide(activity, viewId);
                }, millis);
            }
        } catch (Exception e) {
            Logger.e(TAG, "syop anim ex:"+e.getMessage());
        }
    }
}
