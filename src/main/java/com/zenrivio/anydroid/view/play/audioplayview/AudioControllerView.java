/*
 * Shows an audio transport bar inflated from a layout and wired up in bindViews: time labels, a
 * 0–1000 seek bar, and mode, stop, play, previous and next buttons. Button clicks go to an
 * AudioControlListener set through setOnAudioControListener. That listener must be set before any
 * click, because the handlers call it without a null check. Position and duration come from the
 * AudioPlaybackController created in initialize, and callers can also push them in through
 * updatePosition. The seeking flag, set during a drag, keeps progressUpdater and updatePosition
 * from overwriting the bar and the time label the user is moving.
 */
package com.zenrivio.anydroid.view.play.audioplayview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrivio.anydroid.R;

import app.util2.StringUtil;

import playback.AudioPlaybackController;

import playbacklistener.AudioControlListener;

public class AudioControllerView extends FrameLayout {
    private View containerView;
    private TextView currentTimeView;
    private TextView durationView;
    private ImageView modeButton;
    private ImageView stopButton;
    private ImageView playButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private SeekBar seekBar;
    /**
     * True from the user's touch-down on the seek bar until release.
     */
    private boolean seeking = false;
    /**
     * Repeat mode cycled by the mode button through 0, 1 and 2, which setModeIcon shows as repeat,
     * repeat-one and shuffle.
     */
    public int playMode = 0;

    private AudioControlListener audioControlListener;
    private AudioPlaybackController player = null;
    /**
     * Target position computed while dragging and applied only on release.
     */
    private long position;

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) return;
            // The seek bar runs from 0 to 1000
            long duration = player.getDuration();
            // For example, a duration of 240000 and progress 250 give 60000; the player itself
            // does not move until release.
            position = (duration * progress) / 1000L;
            if (currentTimeView != null) {
                currentTimeView.setText(StringUtil.formatDuration((int) position));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
            // Seeks once, on release, to the last position computed in onProgressChanged, then
            // restarts the periodic refresh.
            player.seekTo((int) position);
            post(progressUpdater);
        }
    };

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // onStopTrackingTouch posts this again on release.
            if (seeking) return;
            int position = refreshProgress();
            if (player.isPlaying()) {
                // Aligns the next run to the next whole second: at position 12345 the delay is
                // 655, so the label ticks at 13000. Rescheduling stops as soon as the player is
                // not playing.
                postDelayed(progressUpdater, 1000 - (position % 1000));
            }
        }
    };

    public AudioControllerView(Context context) {
        super(context);
        initialize();
    }

    public AudioControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AudioControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        player = new AudioPlaybackController();
        // Inflating with this view as root attaches the layout as a child, so bindViews can find
        // its views.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_audio_controller_view, this);
        bindViews();
    }

    private void bindViews() {
        containerView = findViewById(R.id.container_audio_control);
        durationView = containerView.findViewById(R.id.time);
        currentTimeView = containerView.findViewById(R.id.time_current);
        seekBar = containerView.findViewById(R.id.seek);

        seekBar.setOnSeekBarChangeListener(seekListener);
        seekBar.setMax(1000);

        AudioControllerView context = this;

        modeButton = containerView.findViewById(R.id.btn_mode);
        modeButton.setOnClickListener(v -> context.onModeClick(v));


        stopButton = containerView.findViewById(R.id.btn_stop);
        stopButton.setOnClickListener(v -> context.onStopClick(v));

        playButton = containerView.findViewById(R.id.btn_play);
        playButton.setOnClickListener(v -> context.onPlayClick(v));

        prevButton = containerView.findViewById(R.id.btn_prev);
        prevButton.setOnClickListener(v -> context.onPrevClick(v));

        nextButton = containerView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(v -> context.onNextClick(v));
    }

    /**
     * Cycles 0 to 1 to 2 and back to 0. Any other value is left as it is but is still reported to
     * the listener.
     */
    private void onModeClick(View view) {
        if (playMode == 0) {
            playMode = 1;
        } else if (playMode == 1) {
            playMode = 2;
        } else if (playMode == 2) {
            playMode = 0;
        }
        audioControlListener.onModeChanged(playMode);
        setModeIcon(playMode);
    }

    private void onStopClick(View view) {
        // The stop button reports onPanelOpen to the listener rather than acting on the player.
        audioControlListener.onPanelOpen();
    }

    private void onPlayClick(View view) {
        togglePlayback();
    }

    private void onPrevClick(View view) {
        audioControlListener.onPrevious();
    }

    private void onNextClick(View view) {
        audioControlListener.onNext();
    }

    private int refreshProgress() {
        long position = player.getPosition();
        long duration = player.getDuration();
        // A zero duration leaves the bar unchanged, which avoids dividing by zero.
        if (seekBar != null && duration > 0) {
            long pos = 1000L * position / duration;
            // Tracks shorter than 1000 show a full bar. Otherwise the position is scaled to
            // 0–1000, so 30000 of 120000 gives 250.
            seekBar.setProgress((int) (duration < 1000 ? 1000 : pos));
        }

        currentTimeView.setText(StringUtil.formatDuration((int) position));
        durationView.setText(StringUtil.formatDuration((int) duration));
        // Returned so progressUpdater can time its next run.
        return (int) position;
    }

    public void setPlayIcon(boolean playing) {
        if (playing) {
            playButton.setImageResource(R.drawable.ic_pause_circle_filled);
        } else {
            playButton.setImageResource(R.drawable.ic_play_arrow);
        }
    }

    /**
     * Values other than 0, 1 and 2 leave the current icon in place.
     */
    public void setModeIcon(int playMode) {
        switch (playMode) {
            case 0:
                modeButton.setImageResource(R.drawable.ic_repeat);
                break;
            case 1:
                modeButton.setImageResource(R.drawable.ic_repeat_one);
                break;
            case 2:
                modeButton.setImageResource(R.drawable.ic_shuffle);
                break;
        }
    }

    public void setOnAudioControListener(AudioControlListener listener) {
        this.audioControlListener = listener;
    }

    public void togglePlayback() {
        // The icon is set to the opposite of the current state before the listener is told, so it
        // shows the state expected after the toggle. The actual playing or pausing is left to
        // onPlay.
        setPlayIcon(!player.isPlaying());
        audioControlListener.onPlay();
    }

    public void updatePosition(int position, long duration) {
        // Ignored during a drag so an external update does not pull the thumb from under the
        // user's finger.
        if (seeking) return;

        durationView.setText(StringUtil.formatDuration((int) duration));
        // Unlike refreshProgress, short tracks are not forced to a full bar here. A zero duration
        // leaves the bar unchanged.
        if (duration > 0) {
            long pos = 1000L * position / duration;
            seekBar.setProgress((int) pos);
        }
        currentTimeView.setText(StringUtil.formatDuration(position));
    }
}
