/*
 * Error overlay for the video controller. It inflates its layout and keeps an integer status. When
 * the retry button is pressed, it passes that status to the VideoControlListener set on it, which
 * VideoControllerView routes to handleErrorAction. reset hides the overlay, sets the status to 0,
 * and runs once at construction.
 */
package com.zenrivio.anydroid.view.play.videoplayview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrivio.anydroid.R;

import videocontrol.VideoControlListener;

public class VideoErrorView extends FrameLayout {
    private TextView messageView;
    private Button retryButton;
    /**
     * Current error status, read through getCurStatus; 0 after reset.
     */
    private int status;
    private VideoControlListener controlListener;

    public VideoErrorView(Context context) {
        super(context);
        initialize();
    }

    public VideoErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public VideoErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_video_error_view, this);
        messageView = findViewById(R.id.video_error_message);
        retryButton = findViewById(R.id.video_error_retry);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlListener != null) {
                    // The status is read at click time, so a retry reports whatever the status is
                    // at that moment.
                    controlListener.onError(status);
                }
            }
        });
        reset();
    }

    public void reset() {
        setVisibility(GONE);
        status = 0;
    }

    public int getCurStatus() {
        return this.status;
    }


    public void setOnVideoControlListener(VideoControlListener listener) {
        this.controlListener = listener;
    }

}
