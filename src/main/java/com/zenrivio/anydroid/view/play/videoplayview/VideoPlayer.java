/*
 * Plays one video on a SurfaceView, inside a view that also holds a cover image, a brightness and
 * volume overlay, a seek overlay and a controller. initViews inflates the layout, then initPlayer
 * builds the VideoPlayer2 and hands it to the controller. The player gets its holder only once the
 * surface exists, and a loading dialog stays up until onPrepared or onError. Callers pick a source
 * with setPath or setPathAndPlay, and prepare leads to onPrepared, which starts playback. Gesture
 * hooks from VideoBehaviorView feed the overlays, and a finished seek gesture is applied to the
 * player.
 */
package com.zenrivio.anydroid.view.play.videoplayview;

import app.mediaplayer.VideoPlayer2;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import player.PlayerCallback;
import videocontrol.VideoControlListener;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.bean.IVideoInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

import app.util2.OrientationUtils;

public class VideoPlayer extends VideoBehaviorView {
    private View placeholderView;
    private ImageView coverImage;
    private SurfaceView surfaceView;
    private VideoSystemOverlay systemOverlay;
    private VideoProgressOverlay progressOverlay;
    private VideoControllerView mediaController;
    private VideoPlayer2 player;
    private boolean resumeAfterFocus;
    /**
     * videoWidth and videoHeight hold this view's own size, taken in surfaceCreated, not the
     * video's size; onConfigurationChanged uses them to restore the portrait size.
     */
    private int videoWidth;
    private int videoHeight;

    public VideoPlayer(Context context) {
        super(context);
        initViews();
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_video_player, this);
        surfaceView = findViewById(R.id.surface_view);
        coverImage = findViewById(R.id.cover_image);
        placeholderView = findViewById(R.id.placeholder_view);
        progressOverlay = findViewById(R.id.progress_overlay);
        systemOverlay = findViewById(R.id.system_overlay);
        mediaController = findViewById(R.id.media_controller);

        // This must follow the findViewById calls, because initPlayer passes the player to
        // mediaController.
        initPlayer();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The size is taken from this view while it still has its portrait layout, so that
                // it can be restored after a later landscape change.
                videoWidth = getWidth();
                videoHeight = getHeight();
                // A new loading dialog is shown each time the surface is created; onPrepared and
                // onError dismiss it, so it is up before the load starts (a missing file fails at
                // once).
                LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(getContext())
                        .setMessage(getResources().getString(R.string.wait_loading))
                        .setCancelable(false)
                        .setCancelOutside(true);
                loadingDialog = loadBuilder.create();
                loadingDialog.show();
                // Only here does the player get a surface, so output cannot reach the screen
                // before the surface exists.
                if (player != null) {
                    player.setSurfaceHolder(holder);
                    mediaController.onShown();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
    }

    private LoadingDailog loadingDialog;

    private void initPlayer() {
        player = new VideoPlayer2();
        player.setListener(new PlayerCallback() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as preparation ends; the controls are shown, any earlier
                // error state is cleared, and the cover image is hidden so the video shows
                // through.
                player.start();
                player.seekTo(OrientationUtils.getLockedOrientation());
                mediaController.showControls();
                mediaController.resetError();
                loadingDialog.dismiss();
                coverImage.setVisibility(GONE);
            }

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                updateVideoLayout();
            }

            @Override
            public void onPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    onPlaying();
                } else {
                    onPaused();
                }
            }

            @Override
            public void onAudioFocusRequest(int type) {
                // audioManager is not declared in this class, so it comes from VideoBehaviorView.
                // Type 1 requests music-stream focus, type 0 gives it up, and any other value is
                // ignored.
                switch (type) {
                    case 1:
                        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        break;
                    case 0:
                        audioManager.abandonAudioFocus(null);
                        break;
                }
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaController.updatePlayIcon();
            }



            @Override
            public void onError(MediaPlayer mp, int what, int extra) {
                // The controller gets the current data path so it can check the network and retry.
                // The loading dialog is closed here as well, so that a failed load does not leave
                // it on screen.
                mediaController.checkNetworkAndPlay(false,player.getDataPath());
                loadingDialog.dismiss();
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

            }


        });


        mediaController.setMediaPlayer(player);
    }

    private void onPlaying() {
    }

    private void onPaused() {
    }

    @Override
    protected void onGestureEnd(int type) {
        // Types 2 and 3 only close the brightness or volume overlay. Type 1 seeks to the target
        // that the progress overlay built up during the drag, then resets the overlay so the next
        // drag starts from the new position.
        switch (type) {
            case 2:
            case 3:
                systemOverlay.hide();
                break;
            case 1:
                player.seekTo(progressOverlay.getTargetProgress());
                progressOverlay.reset();
                break;
        }
    }

    @Override
    protected void onBrightnessGesture(int maxBrightness, int brightness) {
        systemOverlay.update(VideoSystemOverlay.SystemType.BRIGHTNESS, maxBrightness, brightness);
    }

    @Override
    protected void onProgressGesture(int progress) {
        // Each scroll step is passed along with the current position and the duration; the overlay
        // adds up the steps itself.
        progressOverlay.updateProgress(progress, player.getCurrentPosition(), player.getDuration());
    }

    @Override
    protected void onVolumeGesture(int maxVolume, int volume) {
        systemOverlay.update(VideoSystemOverlay.SystemType.VOLUME, maxVolume, volume);
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }


    public VideoControllerView getMediaController() {
        return mediaController;
    }

    /**
     * Scales the surface to the video's aspect ratio. In portrait it fills the surface width, and
     * the height is the video height times surface width over video width, rounded up and capped
     * at the surface height. For example, a 1920x1080 video on a surface 1080 wide gives ceil(1080
     * / 1.7778) = 608. In landscape the same is done for width against the surface height:
     * 1280x720 on a surface 1080 high gives 1920, which is then capped at the surface width.
     */
    public void updateVideoLayout() {
        int playerWidth = player.getPlayer().getVideoWidth();
        int playerHeight =player.getPlayer().getVideoHeight();
        int realWidth;
        int realHeight;

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            realWidth = surfaceView.getWidth();
            realHeight =(int) Math.ceil(playerHeight / (playerWidth / (surfaceView.getWidth() * 1.0f)));
            if (realHeight > surfaceView.getHeight()) {
                realHeight = surfaceView.getHeight();
            }
        }else {
            realWidth = (int) Math.ceil(playerWidth / (playerHeight / (surfaceView.getHeight()* 1.0f)));
            if (realWidth > surfaceView.getWidth()) {
                realWidth = surfaceView.getWidth();

            }
            realHeight = surfaceView.getHeight();
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                realWidth,realHeight
        );
        // The surface is centred, so any space the cap leaves is split evenly on both sides.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(layoutParams);

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait puts back the size recorded in surfaceCreated; landscape makes the view fill
        // its parent. The existing layout params are changed in place.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getLayoutParams().width = videoWidth;
            getLayoutParams().height = videoHeight;

        } else {
            getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

    }

    @Override
    public boolean onDown(MotionEvent e) {
        // While the controller reports fullscreen, the touch is not claimed, so the behaviour view
        // does not start a brightness, volume or seek gesture.
        if (isControllerShown()) {
            return false;
        }
        return super.onDown(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (isControllerShown()) {
            return false;
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap toggles the controls first and then still goes through the parent's handling.
        mediaController.toggleControls();
        return super.onSingleTapUp(e);
    }

    public boolean isControllerShown() {
        return mediaController.isFullscreen();
    }

    /**
     * Auto-hide is cancelled as well, so a pending hide timer does not act on the controls after
     * playback stops.
     */
    public void stopPlayback() {
        player.stop();
        mediaController.cancelAutoHide();
    }

    public void setMediaController(VideoControllerView mediaController) {
        this.mediaController = mediaController;
    }

    public void setOnVideoControlListener(VideoControlListener listener) {
        mediaController.setOnVideoControlListener(listener);
    }

    /**
     * The player is reset before the new path is set, so state from the earlier source does not
     * carry over. This method does not prepare, so nothing plays until prepare is called.
     */
    public void setPath(IVideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        player.reset();
        String path_ = videoInfo.getVideoPath();
        mediaController.setVideoInfo(videoInfo);
        player.setDataPath(path_);
        if (videoInfo.getVideoCover() == null) {
            return;
        }
        if (new File(videoInfo.getVideoCover()).exists()) {
            MainApplication.imageLoader.displayImage("file://" + videoInfo.getVideoCover(), coverImage);
        }else {

            MainApplication.imageLoader.displayImage(videoInfo.getVideoCover(), coverImage,//options
                    new DisplayImageOptions.Builder()
                            .cacheOnDisk(true)
                            .build());
        }


    }

    /**
     * Unlike setPath, this prepares right away, so onPrepared starts playback; the cover image is
     * not touched.
     */
    public void setPathAndPlay(IVideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        player.reset();
        String path_ = videoInfo.getVideoPath();
        mediaController.setVideoInfo(videoInfo);
        player.setDataPath(path_);
        player.prepare();
    }

    public void pauseForBackground() {
        // The player is paused only if it was playing, and resumeAfterFocus records that it was.
        if (player.isPlaying()) {
            resumeAfterFocus = true;
            player.pause();
        }
    }

    public void resume() {
        // Calls prepare on the source already set, so playback starts again through onPrepared.
        player.prepare();
    }
}
