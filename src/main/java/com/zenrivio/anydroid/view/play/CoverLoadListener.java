/*
 * Runs when the fade-out of the activity's blurred background cover ends. It loads the cover bytes
 * through Glide into that background view, applying a CoverTransformation built from the activity,
 * the stored int and 0. It then fades the view back in from 0.1 to 1.0 alpha over 400 ms. The
 * activity.super(context) call is required because the base listener is an inner class of
 * PlayAudioActivity.
 */
package com.zenrivio.anydroid.view.play;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;

import com.bumptech.glide.Glide;

import transformation.CoverTransformation;

/**
 * Behavior encapsulation class: load album cover image
 */
class CoverLoadListener extends PlayAudioActivity.BaseAnimatorListener {

    final PlayAudioActivity activity;
    final byte[] coverBytes;
    final int position;

    CoverLoadListener(PlayAudioActivity activity, Context context, byte[] cover, int position) {
        activity.super(context);
        this.activity = activity;
        this.coverBytes = cover;
        this.position = position;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Glide.with(context).load(coverBytes).transform(new CoverTransformation(activity, position, 0)).into(activity.blurCoverView);
        ObjectAnimator.ofFloat(activity.blurCoverView, "alpha", 0.1f, 1.0f).setDuration(400).start();
    }
}
