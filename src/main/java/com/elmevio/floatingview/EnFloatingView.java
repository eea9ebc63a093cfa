/*
 * A floating mini-player overlay: it inflates its layout, sends clicks on the thumbnail, title and
 * four control buttons to one handler, and passes playback actions to an AudioPlaybackController
 * it creates itself. Visibility is switched on the inner floatingLayout, not on this view. show()
 * reveals it only when the controller has a current audio whose url names an existing file, then
 * fills the title, thumbnail and play/pause icon through bindAudioData. setShow sends a system
 * show or hide request to show or hide. close() and destroy() both hide the layout and release
 * playback; close also pauses first and unregisters from the default EventBus.
 */
package com.elmevio.floatingview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.zenrivio.anydroid.R;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.view.play.PlayAudioActivity;
import com.zenrivio.anydroid.viewmodel.manager.AudioViewData;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import log.Logger;

import app.image.ImageRequestOptions;

import app.loader.ImageLoader2;

import playback.AudioPlaybackController;

public class EnFloatingView extends FloatingMagnetView implements View.OnClickListener {

    private ConstraintLayout floatingLayout;
    private ImageView thumbnailView;
    private TextView titleView;
    private ImageView playPauseButton;
    private ImageView nextButton;
    private ImageView closeButton;
    private ImageView stopButton;


    /**
     * Created in the constructor and owned by this view; destroy and close release it, so the view
     * should not be shown again after either call.
     */
    private AudioPlaybackController audioController;

    public EnFloatingView(@NonNull Context context) {
        super(context, null);
        inflate(context, R.layout.en_floating_view, this);
        audioController = new AudioPlaybackController();

        floatingLayout = findViewById(R.id.floating_layout);

        thumbnailView = findViewById(R.id.floating_thumbnail);
        thumbnailView.setOnClickListener(this);

        // The layout must contain a view with this id. onClick matches the same constant.
        titleView = findViewById(R.id.title);
        titleView.setOnClickListener(this);

        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        stopButton = findViewById(R.id.stop_play);
        stopButton.setOnClickListener(this);

        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        playPauseButton = findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(this);
    }


    /**
     * The activity is only checked for null; nothing else about it affects what show() displays.
     */
    private void showForActivity(Activity appActivity) {
        if (appActivity != null) show();
    }


    /**
     * Called only from bindAudioData, so the icon shows the controller state at binding time, not
     * after later taps on the button.
     */
    private void updatePlayPauseIcon(boolean isPlaying) {
        if (isPlaying) {
            playPauseButton.setImageResource(R.mipmap.floating_playing);
        } else {
            playPauseButton.setImageResource(R.mipmap.floating_paused);
        }
    }

    /**
     * Unlike close, this only hides the layout and leaves playback running.
     */
    public void hide() {
        if (floatingLayout.getVisibility() == View.VISIBLE) {
            floatingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null bitmap, as from a failed load, falls back to the bundled default thumbnail.
     */
    private void setThumbnail(Bitmap bitmap) {
        if (bitmap != null) {
            thumbnailView.setImageBitmap(bitmap);
        } else {
            thumbnailView.setImageResource(R.mipmap.floating_default_thumbnail);
        }
    }

    /**
     * The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required to start
     * an activity from it. The overlay is hidden first so it does not sit over the full player.
     */
    private void openPlayerActivity() {
        floatingLayout.setVisibility(View.GONE);
        Context context = MainApplication.getAppContext();
        Intent intent = new Intent(context, PlayAudioActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void setShow(boolean isSystemShow, Activity currentActivity) {
        try {
            if (isSystemShow) {
                showForActivity(currentActivity);
            } else {
                hide();
            }
        } catch (Exception e) {
            Logger.error("", "App visible or invisible:" + e.getMessage());
        }
    }

    public void destroy() {
        if (floatingLayout.getVisibility() == View.VISIBLE) {
            floatingLayout.setVisibility(View.GONE);
        }
        audioController.releasePlayback();
    }

    /**
     * Playback is paused only if the layout was visible, but it is released in every case.
     */
    public void close() {
        if (floatingLayout.getVisibility() == View.VISIBLE) {
            floatingLayout.setVisibility(View.GONE);
            audioController.pausePlayback();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        audioController.releasePlayback();
    }


    @Override
    public void onClick(View v) {
        // The thumbnail and the title share one action: both open the full player screen.
        switch (v.getId()) {
            case R.id.floating_thumbnail:
            case R.id.title:
                openPlayerActivity();
                break;
            case R.id.close_button:
                close();
                break;
            case R.id.stop_play:
                audioController.stopPlayback();
                break;
            case R.id.next:
                audioController.playNext();
                break;
            case R.id.play_pause:
                audioController.togglePlayPause();
                break;
            default:
                break;
        }
    }

    /**
     * Returns silently, leaving visibility unchanged, when there is no current audio or its url is
     * not an existing local file path.
     */
    public void show() {
        AudioViewData currentAudio = audioController.getCurrentAudio();
        if (currentAudio == null) return;
        File file = new File(currentAudio.getUrl());
        if (!file.exists()) return;
        floatingLayout.setVisibility(View.VISIBLE);
        bindAudioData(currentAudio);
    }

    public void bindAudioData(AudioViewData audio) {
        titleView.setText(audio.getName());
        // The 120 by 120 bitmap arrives through the callback, and setThumbnail handles a null
        // result.
        new ImageLoader2().loadBitmap(new ImageRequestOptions(), audio.getThumbnailUrl(),
                120, 120, bitmap -> setThumbnail(bitmap));
        updatePlayPauseIcon(audioController.isPlaying());
    }
}
