package com.zenrivio.anydroid.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast: made like Toast.makeText and shown with show().
 */
public class ToastUIView {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
