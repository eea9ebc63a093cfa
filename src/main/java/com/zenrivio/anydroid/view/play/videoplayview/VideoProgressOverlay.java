/*
 * Shows the seek preview while the user drags across the video: a forward or backward icon, the
 * target time and the total time. VideoPlayer calls updateProgress on each scroll step, reads
 * getTargetProgress when the gesture ends, and then calls reset. The three int fields are -1
 * between gestures; the first update of a gesture takes the player's current position as the
 * start.
 */
package com.zenrivio.anydroid.view.play.videoplayview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anydroid.R;

import app.util2.StringUtil;

public class VideoProgressOverlay extends FrameLayout {
    private ImageView icon;
    private TextView currentTimeText;
    private TextView totalTimeText;
    /**
     * -1 in these fields means no gesture is in progress.
     */
    private int maxProgress = -1;
    private int progressDelta = -1;
    private int startProgress = -1;

    public VideoProgressOverlay(Context context) {
        super(context);
        initViews();
    }

    public VideoProgressOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoProgressOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_video_progress_overlay, this);
        icon = findViewById(R.id.icon);
        currentTimeText = findViewById(R.id.current_time_text);
        totalTimeText = findViewById(R.id.total_time_text);
    }

    public void reset() {
        maxProgress = -1;
        startProgress = -1;
        progressDelta = -1;
        setVisibility(View.GONE);
    }

    public void updateProgress(int progress, int currentPosition, int videoDuration) {
        if (videoDuration <= 0) {
            return;
        }
        // The start is taken only on the first step of a gesture; later steps just add to the
        // delta.
        if (startProgress == -1) {
            startProgress = currentPosition;
            progressDelta = 0;
        }
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }

        maxProgress = videoDuration;
        // The step is subtracted, so a positive step moves backward. For example, with a start of
        // 10000 ms, steps of -2000 and then -3000 give a delta of 5000 and a target of 15000.
        progressDelta -= progress;
        int targetProgress = getTargetProgress();

        if (progress > 0) {
            icon.setImageResource(R.drawable.ic_progress_backward);
        } else {
            icon.setImageResource(R.drawable.ic_progress_forward);
        }
        currentTimeText.setText(StringUtil.formatDuration(targetProgress));
        totalTimeText.setText(StringUtil.formatDuration(maxProgress));
    }

    public int getTargetProgress() {
        // This is -1 until a step with a positive duration has arrived.
        if (maxProgress == -1) {
            return -1;
        }
        int target = startProgress + progressDelta;
        // The target is clamped to the range 0 to the duration, so dragging past either end stops
        // at that end.
        if (target <= 0) target = 0;
        if (target >= maxProgress) target = maxProgress;
        return target;
    }
}
