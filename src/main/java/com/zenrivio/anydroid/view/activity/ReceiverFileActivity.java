/*
 * Plays an entry animation with no further logic. A three-second accelerating value from 0 to 1.1
 * moves the glImage guideline and relays out the main image. While that value sits inside one of
 * five bands, the matching small image pops in through startImageAnim.
 */
package com.zenrivio.anydroid.view.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;

import com.zenrivio.anydroid.R;

public class ReceiverFileActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiver_file);


        // Ending at 1.1 carries the guideline past the full 1.0 position by the end of the run.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0,1.1f);
        valueAnimator.addUpdateListener(animation -> {
            // The views are looked up again on every animation frame.
            Guideline guideline = findViewById(R.id.glImage);
            guideline.setGuidelinePercent((Float)animation.getAnimatedValue());
            View imageView = findViewById(R.id.image);
            imageView.requestLayout();
            // The bands are open intervals: (0.1,0.2), (0.3,0.4), (0.5,0.6), (0.7,0.8) and
            // (0.9,1.0). A value of 0.15 starts image01, while one in a gap, such as 0.25, starts
            // nothing. Every frame that lands inside a band calls startImageAnim again.
            if (2f/10>(Float)animation.getAnimatedValue()&&1f/10<(Float)animation.getAnimatedValue()){
                startImageAnim(R.id.glImage1,R.id.image01);
            }else if (4f/10>(Float)animation.getAnimatedValue()&&3f/10<(Float)animation.getAnimatedValue()){
                startImageAnim(R.id.glImage2,R.id.image02);
            }else if (6f/10>(Float)animation.getAnimatedValue()&&5f/10<(Float)animation.getAnimatedValue()){
                startImageAnim(R.id.glImage3,R.id.image03);
            }else if (8f/10>(Float)animation.getAnimatedValue()&&7f/10<(Float)animation.getAnimatedValue()){
                startImageAnim(R.id.glImage4,R.id.image04);
            }else if (1>(Float)animation.getAnimatedValue()&&9f/10<(Float)animation.getAnimatedValue()){
                startImageAnim(R.id.glImage5,R.id.image05);
            }
        });
        valueAnimator.setDuration(3000);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.start();
    }

    private void startImageAnim(int viewId,int imageId) {
        // Bounces the image's guideline from 0.47 to 0.52 over two seconds, relaying out the image
        // each frame.
        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(0.47f,0.52f);
        valueAnimator1.addUpdateListener(animation1 -> {
            Guideline guideline1 = findViewById(viewId);
            guideline1.setGuidelinePercent((Float)animation1.getAnimatedValue());
            View imageView1 = findViewById(imageId);
            imageView1.requestLayout();
        });
        valueAnimator1.setDuration(2000);
        valueAnimator1.setInterpolator(new BounceInterpolator());
        valueAnimator1.start();
        // Scales the image from zero to full size on both axes together over 300 ms, and makes it
        // visible as the scale-up starts.
        ObjectAnimator animImageScaleX = ObjectAnimator.ofFloat(findViewById(imageId),"scaleX",0,1);
        ObjectAnimator animImageScaleY = ObjectAnimator.ofFloat(findViewById(imageId),"scaleY",0,1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.play(animImageScaleX).with(animImageScaleY);
        animatorSet.start();
        findViewById(imageId).setVisibility(View.VISIBLE);
    }
}
