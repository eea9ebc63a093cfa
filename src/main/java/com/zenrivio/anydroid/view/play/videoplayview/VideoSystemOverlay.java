/*
 * Shows the current brightness or volume level as a labelled ring with an icon while VideoPlayer's
 * brightness or volume gestures run. It starts hidden; each update call fills in the label, icon
 * and ring and makes it visible, and VideoPlayer.onGestureEnd calls hide.
 */
package com.zenrivio.anydroid.view.play.videoplayview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.zenrivio.anydroid.R;

public class VideoSystemOverlay extends FrameLayout {

    private TextView labelText;
    private ImageView icon;
    private DonutProgress progressRing;

    public VideoSystemOverlay(Context context) {
        super(context);
        initViews(context);
    }

    public VideoSystemOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoSystemOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_video_system_overlay, this);
        labelText = findViewById(R.id.label_text);
        icon = findViewById(R.id.system_icon);
        progressRing = findViewById(R.id.progress_ring);
        // The overlay starts hidden, so nothing shows until the first gesture update.
        hide();
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * The label and icon change only for the two enum values. The ring always takes max and
     * progress as given, and the view is then made visible.
     */
    public void update(SystemType type, int max, int progress) {
        if (type == SystemType.BRIGHTNESS) {
            labelText.setText(R.string.brightness);
            icon.setImageResource(R.drawable.ic_brightness);
        } else if (type == SystemType.VOLUME) {
            labelText.setText(R.string.volume);
            // The mute icon is used only when the volume is exactly 0.
            icon.setImageResource(progress == 0 ? R.drawable.ic_volume_mute : R.drawable.ic_volume);

        }
        progressRing.setMax(max);
        progressRing.setProgress(progress);
        setVisibility(View.VISIBLE);
    }

    public enum SystemType {
        VOLUME,
        BRIGHTNESS
    }
}
