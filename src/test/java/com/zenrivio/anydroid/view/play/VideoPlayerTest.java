package com.zenrivio.anydroid.view.play;

import static com.zenrivio.anydroid.view.play.AudioPlayerTest.idle;
import static com.zenrivio.anydroid.view.play.AudioPlayerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.play.videoplayview.VideoPlayer;
import com.zenrivio.anydroid.viewmodel.manager.VideoViewData;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import app.mediaplayer.VideoPlayer2;

/** The video player as the video list opens it: the tapped video as JSON in "play_video". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class VideoPlayerTest {

    @Test
    public void videoPlaysPausesSeeksAndGoesFullScreen() throws Exception {
        File movie = new File(Environment.getExternalStorageDirectory(), "Movies/trip.mp4");
        movie.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(movie)) {
            out.write(new byte[]{1, 2, 3});
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getPath()), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        VideoViewData video = new VideoViewData();
        video.setName("trip.mp4");
        video.setUrl(movie.getPath());
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), PlayVideoActivity.class.getName())
                .putExtra("play_video", new Gson().toJson(video));
        PlayVideoActivity screen = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        // Android creates the video's surface once the screen shows.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(R.id.surface_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle(2000);
        VideoPlayer player = screen.findViewById(R.id.videoplayer);
        assertEquals("trip.mp4", text(screen, R.id.video_title));
        assertEquals("01:00", text(screen, R.id.time));
        assertTrue(player.getCurrentPosition() > 0);
        ImageView playPause = screen.findViewById(R.id.btn_play_pause);
        assertEquals(R.drawable.ic_media_player_controller_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        playPause.performClick();
        int pausedAt = player.getCurrentPosition();
        idle(2000);
        assertEquals(pausedAt, player.getCurrentPosition());
        assertEquals(R.drawable.ic_media_player_controller_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        SeekBar seek = screen.findViewById(R.id.seek);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek);
        drag.onProgressChanged(seek, 500, true);
        drag.onStopTrackingTouch(seek);
        idle(0);
        assertEquals(30, player.getCurrentPosition() / 1000);
        assertEquals("00:30", text(screen, R.id.time_current));
        assertEquals(R.drawable.ic_media_player_controller_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        // A sideways swipe over the picture seeks: 100 ms a pixel.
        int before = player.getCurrentPosition();
        swipe(player, 50, 250);
        assertEquals((before + 20_000) / 1000, player.getCurrentPosition() / 1000);

        screen.findViewById(R.id.button_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        screen.findViewById(R.id.button_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aResetPlayerLoadsAgain() {
        // Players that refuse calls in a wrong state, as a phone's do.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Movies/a.mp4"), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        VideoPlayer2 player = new VideoPlayer2();
        player.setDataPath("/sdcard/Movies/a.mp4");
        player.setSurfaceHolder(new ShadowSurfaceView.FakeSurfaceHolder());
        player.prepare();
        idle(0);
        player.reset();
        player.reload();
        idle(0);
        assertTrue(player.isPrepared());
    }

    private static void swipe(View view, float fromX, float toX) {
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 4; step++) {
            float x = fromX + (toX - fromX) * step / 4;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, y, 0));
        idle(0);
    }
}
