/*
 * Full-screen video screen: onCreate locks orientation to landscape, turns rotation off, asks for
 * the floating view to hide and parses a VideoViewData from the "play_video" JSON extra. The name,
 * URL and album id from that data go to the VideoPlayer. Window and system UI flags make the
 * screen immersive, and onConfigurationChanged adds or clears FLAG_FULLSCREEN as the orientation
 * changes. A receiver for ACTION_CLOSE_SYSTEM_DIALOGS pauses the player on the home or recent-apps
 * key, and onStop pauses it as well. onDestroy unregisters the receiver, restores rotation when
 * landscape mode is set and stops the player.
 */
package com.zenrivio.anydroid.view.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.bean.VideoInfo;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.MusicPlayFloatEventMessage;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.zenrivio.anydroid.view.play.videoplayview.VideoPlayer;
import com.zenrivio.anydroid.viewmodel.manager.VideoViewData;

import app.util2.OrientationUtils;

import videocontrol.VideoControlListener;

public class PlayVideoActivity extends BaseActivity {
    private VideoPlayer player;

    private void setupPlayer(VideoViewData videoViewData) {
        // onError calls player.resume. Fullscreen toggles orientation and sets landscape mode to
        // false. Back goes through onClose, which sets landscape mode to true and finishes.
        player.setOnVideoControlListener(new VideoControlListener() {
            @Override
            public void onError(int status) {
                player.resume();
            }

            @Override
            public void onFullscreen() {

                OrientationUtils.toggleOrientation(PlayVideoActivity.this);
                OrientationUtils.setLandscapeMode(false);
            }

            @Override
            public void onBack() {
                onClose();
            }

            @Override
            public void onClose() {
                OrientationUtils.setLandscapeMode(true);
                finish();
            }
        });
        player.setPath(new VideoInfo(videoViewData.getName(), videoViewData.getUrl(), videoViewData.getAlbumId()));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets landscape mode to true before finishing, the same as onClose.
        OrientationUtils.setLandscapeMode(true);
        finish();
    }

    /**
     * Always sent with existShow true; onCreate sends show false so the floating view hides while
     * the video plays.
     */
    private void sendFloatMessage(boolean show) {
        MusicPlayFloatEventMessage eventMessage = new MusicPlayFloatEventMessage();
        eventMessage.setShow(show);
        eventMessage.setExistShow(true);
        EventBusSendMsg.post(eventMessage);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any other orientation leaves the window flags unchanged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            }
        }
    }

    /**
     * FLAG_FULLSCREEN goes in through the attributes, and FLAG_LAYOUT_NO_LIMITS lets content
     * extend under the system bars. The system UI flags hide the status and navigation bars, and
     * IMMERSIVE_STICKY lets a swipe show them only briefly.
     */
    private void setFullscreenFlags() {
        WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        this.getWindow().setAttributes(attrs);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked first; supportRequestWindowFeature must also come before
        // setContentView.
        OrientationUtils.lockToLandscape(this);
        OrientationUtils.setRotationEnabled(false);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_play_video);
        sendFloatMessage(false);
        player = findViewById(R.id.videoplayer);
        String videoViewData = getIntent().getStringExtra("play_video");
        // A missing or empty extra skips setupPlayer, leaving the player with no path and no
        // control listener.
        if (!TextUtils.isEmpty(videoViewData)) {
            VideoViewData data = new Gson().fromJson(videoViewData, new TypeToken<VideoViewData>() {
            }.getType());
            setupPlayer(data);
        }
        setFullscreenFlags();
        registerHomeKeyReceiver();

    }

    private HomeKeyReceiver homeKeyReceiver;

    private void registerHomeKeyReceiver() {
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The locked orientation is reset to 0 and rotation re-enabled only when landscape mode is
        // set.
        if (OrientationUtils.isLandscapeMode()) {
            OrientationUtils.setLockedOrientation(0);
            OrientationUtils.setRotationEnabled(true);
        }
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
        player.stopPlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing here covers every way the screen leaves the foreground, not just the two keys
        // the receiver handles.
        player.pauseForBackground();
    }

    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra. Only "homekey" and "recentapps" act on
     * the player; a missing reason is ignored.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        final String EXTRA_REASON = "reason";
        final String REASON_RECENT_APPS = "recentapps";
        final String REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(EXTRA_REASON);
                if (reason != null) {
                    if (reason.equals(REASON_HOME_KEY) ||
                            reason.equals(REASON_RECENT_APPS)) {
                        OrientationUtils.setLockedOrientation(player.getCurrentPosition());
                        player.pauseForBackground();
                    }
                }
            }
        }
    }
}
