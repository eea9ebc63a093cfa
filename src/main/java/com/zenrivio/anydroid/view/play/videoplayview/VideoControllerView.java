/*
 * Overlay controls for video playback: a top bar with the title and a back button, a bottom bar
 * with play/pause, time labels and a 0–1000 seek bar, a fullscreen button and an embedded
 * VideoErrorView. setMediaPlayer must be called before the controls are shown or clicked, since
 * most methods use the player without a null check. showControlsFor makes the bars visible, starts
 * updateRunnable to refresh progress about once a second, and schedules hideRunnable to hide the
 * bars again. Seek drags suspend these refreshes, and retries from the error view go through
 * handleErrorAction. checkNetworkAndPlay chooses between playing inline and handing the URL to
 * VideoWebViewActivity.
 */
package com.zenrivio.anydroid.view.play.videoplayview;

import app.mediaplayer.VideoPlayer2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import videocontrol.VideoControlAdapter;

import videocontrol.VideoControlListener;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.bean.IVideoInfo;
import com.zenrivio.anydroid.view.activity.VideoWebViewActivity;

import app.session.AppNetwork;

import app.util2.NetworkUtils;
import app.util2.StringUtil;
import app.util2.OrientationUtils;

public class VideoControllerView extends FrameLayout {
    /**
     * Milliseconds after which showControls hides the bars again.
     */
    private static final int AUTO_HIDE_TIMEOUT = 3000;
    private View topContainer;
    private View bottomContainer;
    private ImageView fullscreenButton;
    private ImageView playPauseButton;
    private TextView currentTimeView;
    private TextView durationView;
    private View backButton;
    private TextView titleView;
    private SeekBar seekBar;
    private VideoErrorView errorView;
    /**
     * Whether the bars are shown. It guards hideControls and keeps updateRunnable rescheduling.
     */
    private boolean controlsVisible;
    private boolean seeking;
    /**
     * Set by confirmMobilePlay. Once true, checkNetworkAndPlay no longer sends mobile-without-wifi
     * playback to the web player.
     */
    private boolean mobileConfirmed;
    private boolean fullscreen;
    /**
     * Drag target, set back to 0 after each seek.
     */
    private long seekPosition;
    private VideoPlayer2 mediaPlayer;
    private IVideoInfo videoInfo;
    private VideoControlListener controlListener;
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            int position = updateProgress();
            // Reschedules only while no drag is running, the bars are visible and the player is
            // playing, aligned to the next whole second. hideControls and cancelAutoHide remove
            // the pending run.
            if (!seeking && controlsVisible && mediaPlayer.isPlaying()) {
                postDelayed(updateRunnable, 1000 - (position % 1000));
            }
        }
    };
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) return;
            long duration = mediaPlayer.getDuration();
            seekPosition = (duration * progress) / 1000L;
            if (currentTimeView != null) {
                currentTimeView.setText(StringUtil.formatDuration((int) seekPosition));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Uses an hour-long timeout so the bars do not auto-hide mid-drag. Removing the
            // refresh stops it from moving the thumb during the drag.
            showControlsFor(3600000);
            seeking = true;
            removeCallbacks(updateRunnable);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mediaPlayer.seekTo((int) seekPosition);
            // Starts the player and calls showControls, which resets the auto-hide to
            // AUTO_HIDE_TIMEOUT.
            resumePlayback();
            seeking = false;
            seekPosition = 0;
            post(updateRunnable);
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        initialize();
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public VideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void togglePlayPause() {
        // Starts a player that is already prepared; otherwise it calls reload instead.
        if (mediaPlayer.isPrepared()) {
            mediaPlayer.start();
        } else {
            mediaPlayer.reload();
        }
    }

    private void play() {
        mediaPlayer.reload();
    }

    /**
     * Runs the action for a status passed up from the error view's retry button. Status 1 forwards
     * to the listener's onError, 2 reloads, 3 sets mobileConfirmed and calls togglePlayPause, and
     * 4 checks the network first.
     */
    private void handleErrorAction(int status) {
        switch (status) {
            case 1: {
                if (controlListener != null) {
                    controlListener.onError(status);
                }
            }
            break;
            case 2: {
                play();
            }
            break;
            case 3: {
                confirmMobilePlay();
            }
            break;
            case 4: {
                // Without a network, only a short toast is shown. With a network, a missing
                // videoInfo falls back to status 1, a prepared player is started and anything else
                // is reloaded.
                if (!NetworkUtils.isAvailable(getContext())) {
                    Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
                } else {
                    if (videoInfo == null) {
                        handleErrorAction(1);
                    } else if (mediaPlayer.isPrepared()) {
                        mediaPlayer.start();
                    } else {
                        play();
                    }
                }
            }
            break;
        }
    }

    private int updateProgress() {
        // The local copy and the null check let this run before setMediaPlayer is called. During a
        // drag it returns 0 without touching the views.
        VideoPlayer2 player = mediaPlayer;
        if (player == null || seeking) return 0;

        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (seekBar != null) {
            // The seek bar runs from 0 to 1000
            if (duration > 0) {
                long pos = 1000L * position / duration;
                // A duration under 1000 shows a full bar; otherwise, for example, position 45000
                // of 180000 gives 250.
                seekBar.setProgress((int) (duration < 1000 ? 1000 : pos));
            }
            int percent = mediaPlayer.getBufferPercent();
            // Scales the buffer percentage to the 0–1000 range, so 37 becomes 370.
            seekBar.setSecondaryProgress(percent * 10);
        }
        currentTimeView.setText(StringUtil.formatDuration(position));
        durationView.setText(StringUtil.formatDuration(duration));
        return position;
    }

    private void openWebPlayer(String url, int playControl) {
        // Local storage paths are played through the local HTTP server
        if (url.startsWith("/storage/")) {
            // The path is appended to the loopback URL, which carries the server port from
            // AppNetwork and a category=play query.
            url = "http://127.0.0.1:" + AppNetwork.getInstance().getPort() + url + "?category=play";
        }
        Toast.makeText(getContext(), R.string.tip_open_in_web_player, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getContext(), VideoWebViewActivity.class);
        intent.setData(Uri.parse(url));
        getContext().startActivity(intent);
        // The context must be an Activity. It is finished right after the web player activity is
        // started, so the screen hosting this view closes.
        Activity activity = (Activity) getContext();
        activity.finish();
    }

    private void confirmMobilePlay() {
        mobileConfirmed = true;
        togglePlayPause();
    }

    private void onPlayPauseClick() {
        if (mediaPlayer.isPlaying()) {
            pausePlayback();
        } else {
            resumePlayback();
        }
    }

    private void hideControls() {
        // Calling this while the bars are already hidden does nothing.
        if (!controlsVisible) return;

        boolean isPortrait = OrientationUtils.isPortrait(getContext());
        // The back button is hidden only in landscape; in portrait it stays visible.
        if (!isPortrait) {
            backButton.setVisibility(GONE);
        }
        topContainer.setVisibility(GONE);
        fullscreenButton.setVisibility(GONE);
        bottomContainer.setVisibility(GONE);
        // Stops progress refreshes while nothing is showing them.
        removeCallbacks(updateRunnable);
        controlsVisible = false;
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_video_controller_view, this);
        bindViews();
    }

    private void bindViews() {
        backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlListener != null) {
                    controlListener.onBack();
                }
            }
        });

        VideoControllerView context = this;
        fullscreenButton = findViewById(R.id.button_fullscreen);
        fullscreenButton.setOnClickListener(v -> context.onFullscreenClick(v));

        topContainer = findViewById(R.id.top_controller);
        titleView = topContainer.findViewById(R.id.video_title);

        bottomContainer = findViewById(R.id.bottom_controller);
        seekBar = bottomContainer.findViewById(R.id.seek);
        playPauseButton = bottomContainer.findViewById(R.id.btn_play_pause);
        currentTimeView = bottomContainer.findViewById(R.id.time_current);
        durationView = bottomContainer.findViewById(R.id.time);
        playPauseButton.setOnClickListener(playClickListener);
        // Starts with the play icon until setMediaPlayer calls updatePlayIcon.
        playPauseButton.setImageResource(R.drawable.ic_media_player_controller_play);

        seekBar.setOnSeekBarChangeListener(seekBarListener);

        boolean isPortrait = OrientationUtils.isPortrait(getContext());
        fullscreenButton.setImageResource(isPortrait ? R.drawable.ic_media_player_controller_fullscreen : R.drawable.ic_media_player_controller_fullscreen_exit);

        errorView = findViewById(R.id.video_error_view);
        // Retry clicks in the error view come back here with the error view's current status.
        errorView.setOnVideoControlListener(new VideoControlAdapter() {
            @Override
            public void onError(int status) {
                handleErrorAction(status);
            }
        });

        // Sets the 0–1000 range that updateProgress and the seek listener scale against.
        seekBar.setMax(1000);
    }

    private void onFullscreenClick(View view) {
        // The orientation lock is requested only when a listener is set. The icon is updated
        // either way, based on the orientation read at this moment.
        if (controlListener != null) {
            controlListener.onFullscreen();
            OrientationUtils.setLockedOrientation(mediaPlayer.getCurrentPosition());
        }
        boolean isPortrait = OrientationUtils.isPortrait(getContext());
        if (isPortrait) {
            fullscreenButton.setImageResource(R.drawable.ic_media_player_controller_fullscreen);
        } else {
            fullscreenButton.setImageResource(R.drawable.ic_media_player_controller_fullscreen_exit);
        }
    }

    private View.OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            VideoControllerView.this.onPlayPauseClick();
        }
    };

    private void pausePlayback() {
        mediaPlayer.pause();
        updatePlayIcon();
        // After a pause, the refresh posted by showControls runs once and then stops, because the
        // player is no longer playing.
        showControls();
    }

    private void resumePlayback() {
        mediaPlayer.start();
        showControls();
    }

    public void requestClose() {
        if (controlListener != null) {
            controlListener.onClose();
        }
    }

    public void cancelAutoHide() {
        // Also stops progress refreshes, but leaves the bars at their current visibility.
        removeCallbacks(updateRunnable);
        removeCallbacks(hideRunnable);
    }

    public void showControls() {
        showControlsFor(AUTO_HIDE_TIMEOUT);
    }

    public void showControlsFor(int timeout) {
        // Refreshes the labels before the bars appear, so stale values are not shown.
        updateProgress();
        int visibility;
        // When fullscreen is set, the bars get GONE instead of VISIBLE, and the back button is
        // changed only in landscape.
        if (!fullscreen) {
            visibility = View.VISIBLE;
            backButton.setVisibility(visibility);
        } else {
            boolean isPortrait = OrientationUtils.isPortrait(getContext());
            visibility = View.GONE;
            if (!isPortrait) {
                backButton.setVisibility(visibility);
            }
        }

        topContainer.setVisibility(visibility);
        fullscreenButton.setVisibility(visibility);
        bottomContainer.setVisibility(visibility);

        OrientationUtils.isPortrait(getContext());

        controlsVisible = true;
        updatePlayIcon();
        post(updateRunnable);
        // A timeout of zero or less schedules no hide and keeps any hide that is already pending.
        if (timeout > 0) {
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, timeout);
        }
    }

    public void toggleControls() {
        if (controlsVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * Called on each configuration change. Portrait shows the back and fullscreen buttons;
     * landscape hides only the fullscreen button and leaves the back button as it is.
     */
    void updateFullscreenVisibility() {
        boolean isPortrait = OrientationUtils.isPortrait(getContext());
        if (isPortrait) {
            backButton.setVisibility(View.VISIBLE);
            fullscreenButton.setVisibility(View.VISIBLE);
        } else {
            fullscreenButton.setVisibility(View.GONE);
        }
    }

    public void updatePlayIcon() {
        if (mediaPlayer.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.ic_media_player_controller_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_media_player_controller_play);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateFullscreenVisibility();
    }

    /**
     * Decides how to proceed from the network state; isConnected holds the wifi check. With a
     * network, an error view at status 4 is hidden when the connection is not mobile or is wifi.
     * Otherwise, a missing videoInfo or an unconfirmed mobile-only connection sends the URL to the
     * web player, and a click on wifi with status 3 toggles playback. Without a network, the
     * player is paused and the URL goes to the web player. Each web player call finishes the host
     * activity.
     */
    public void checkNetworkAndPlay(boolean isClick, String videoUrl) {
        boolean networkAvilable = NetworkUtils.isAvailable(getContext());
        boolean isMobile = NetworkUtils.isMobile(getContext());
        boolean isConnected = NetworkUtils.isWifi(getContext());
        if (networkAvilable) {
            if (errorView.getCurStatus() == 4 && (!isMobile || isConnected)) {
                errorView.setVisibility(GONE);
            } else {
                if (videoInfo == null) {
                    openWebPlayer(videoUrl, 1);
                    return;
                }
                if (isMobile && !isConnected && !mobileConfirmed) {
                    openWebPlayer(videoUrl, 3);
                    // Pauses after openWebPlayer has already started the new activity and finished
                    // this one.
                    mediaPlayer.pause();
                } else if (isConnected) {
                    if (isClick && errorView.getCurStatus() == 3) {
                        togglePlayPause();
                    }
                }
            }
        } else {
            mediaPlayer.pause();
            openWebPlayer(videoUrl,4);
        }
    }

    public void setMediaPlayer(VideoPlayer2 player) {
        // Refreshes the play/pause icon at once, which needs a non-null player.
        this.mediaPlayer = player;
        updatePlayIcon();
    }

    public void setOnVideoControlListener(VideoControlListener listener) {
        this.controlListener = listener;
    }

    public void setVideoInfo(IVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        // videoInfo itself must not be null; a null title leaves the previous text in place.
        if (videoInfo.getVideoTitle() != null) {
            titleView.setText(videoInfo.getVideoTitle() + "");
        }
    }

    /**
     * The video's surface is ready: loads the video, and the player's onPrepared starts it.
     */
    public void onShown() {
        mediaPlayer.reload();
    }

    public void resetError() {
        // Hides the error view and clears its status to 0.
        errorView.reset();
    }

    public boolean isFullscreen() {
        return fullscreen;
    }
}
