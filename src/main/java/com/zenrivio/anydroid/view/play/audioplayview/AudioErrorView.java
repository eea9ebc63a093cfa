/*
 * FrameLayout subclass that adds no state or behaviour: each of its three constructors only passes
 * its arguments to the matching FrameLayout constructor.
 */
package com.zenrivio.anydroid.view.play.audioplayview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AudioErrorView extends FrameLayout {
    public AudioErrorView(Context context) {
        super(context);
    }

    public AudioErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
