package com.zenrivio.anydroid.view.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.viewmodel.manager.AudioViewData;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import playback.AudioPlaybackController;

/** The audio player as the song list opens it: the shared playlist and the position tapped. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private final AudioPlaybackController player = new AudioPlaybackController();

    @After
    public void tearDown() {
        player.release();
        player.setPlayList(new ArrayList<>());
    }

    @Test
    public void songPlaysPausesSkipsAndSeeks() throws Exception {
        long t0 = android.os.SystemClock.uptimeMillis();
        PlayAudioActivity screen = open(songs("Alpha", "Bravo", "Charlie"), 1);
        System.out.println("DBG after open " + (android.os.SystemClock.uptimeMillis() - t0) + " pos " + player.getPosition());
        idle(1200);
        System.out.println("DBG after idle " + (android.os.SystemClock.uptimeMillis() - t0) + " pos " + player.getPosition());
        assertTrue(player.isPlaying());
        assertEquals("Bravo", text(screen, R.id.song_name_tv));
        assertEquals("03:20", text(screen, R.id.time));
        assertEquals("00:01", text(screen, R.id.time_current));

        screen.findViewById(R.id.btn_play).performClick();
        idle(0);
        assertFalse(player.isPlaying());
        screen.findViewById(R.id.btn_play).performClick();
        idle(0);
        assertTrue(player.isPlaying());

        screen.findViewById(R.id.btn_next).performClick();
        idle(0);
        assertEquals("Charlie", text(screen, R.id.song_name_tv));
        screen.findViewById(R.id.btn_prev).performClick();
        idle(0);
        assertEquals("Bravo", text(screen, R.id.song_name_tv));

        SeekBar seek = screen.findViewById(R.id.seek);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek);
        drag.onProgressChanged(seek, 500, true);
        drag.onStopTrackingTouch(seek);
        idle(0);
        assertEquals(100_000, player.getPosition());
    }

    static List<AudioViewData> songs(String... names) throws Exception {
        List<AudioViewData> list = new ArrayList<>();
        for (String name : names) {
            File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name + ".mp3");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(name.getBytes());
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(200_000, 0));
            AudioViewData audio = new AudioViewData();
            audio.setName(name);
            audio.setUrl(file.getPath());
            audio.setThumbnailUrl(file.getPath());
            list.add(audio);
        }
        return list;
    }

    /** What the song list does on a tap: the shared playlist, then the player at the position. */
    static PlayAudioActivity open(List<AudioViewData> list, int position) {
        new AudioPlaybackController().setPlayList(list);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, PlayAudioActivity.class.getName()).putExtra("position", position);
        long t0 = android.os.SystemClock.uptimeMillis();
        org.robolectric.android.controller.ActivityController<PlayAudioActivity> c = Robolectric.buildActivity(PlayAudioActivity.class, intent);
        System.out.println("DBG build " + (android.os.SystemClock.uptimeMillis() - t0));
        c.create();
        System.out.println("DBG create " + (android.os.SystemClock.uptimeMillis() - t0));
        c.start().postCreate(null).resume();
        System.out.println("DBG resume " + (android.os.SystemClock.uptimeMillis() - t0));
        Thread main = Thread.currentThread();
        final long base = android.os.SystemClock.uptimeMillis();
        Thread spy = new Thread(() -> {
            for (int i = 0; i < 2000; i++) {
                if (android.os.SystemClock.uptimeMillis() - base > 100) {
                    for (StackTraceElement e : main.getStackTrace()) System.out.println("DBG  at " + e);
                    return;
                }
                try { Thread.sleep(1); } catch (InterruptedException e) { return; }
            }
        });
        spy.start();
        c.visible();
        System.out.println("DBG visible " + (android.os.SystemClock.uptimeMillis() - t0));
        return c.get();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
