package com.zenrivio.anydroid.view.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.activity.MainActivity;
import com.zenrivio.anydroid.viewmodel.manager.AudioViewData;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.media2.MediaButtonReceiver;
import floating.FloatingViewManager;
import playback.AudioPlaybackController;

/** The audio player as the song list opens it: the shared playlist and the position tapped. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private final AudioPlaybackController player = new AudioPlaybackController();

    @Before
    public void noUpdateCheckDue() {
        // MainActivity would ask the version server; a check made just now makes it wait.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.zenrivio.anydroid", Context.MODE_PRIVATE)
                .edit().putLong("checktime", System.currentTimeMillis()).commit();
    }

    @After
    public void tearDown() {
        player.release();
        player.setPlayList(new ArrayList<>());
    }

    @Test
    public void songPlaysPausesSkipsAndSeeks() throws Exception {
        PlayAudioActivity screen = open(songs("Alpha", "Bravo", "Charlie"), 1);
        idle(1000);
        assertTrue(player.isPlaying());
        assertEquals("Bravo", text(screen, R.id.song_name_tv));
        assertEquals("03:20", text(screen, R.id.time));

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
        assertEquals(100, player.getPosition() / 1000);
        assertEquals("01:40", text(screen, R.id.time_current));
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsReachThePlayer() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        open(songs("Alpha", "Bravo"), 0);
        idle(1000);
        assertEquals("Alpha", ((TextView) notification().findViewById(R.id.name)).getText().toString());

        // A tap on the notification's next button goes through TaskBarBroadcastReceiver.
        notification().findViewById(R.id.next_music).performClick();
        idle(1000);
        assertEquals("Bravo", player.getCurrentAudio().getName());
        assertEquals("Bravo", ((TextView) notification().findViewById(R.id.name)).getText().toString());
        notification().findViewById(R.id.close_button).performClick();
        idle(0);
        assertFalse(player.isPlaying());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void floatingViewShowsTheSongWhileTheAppIsInFront() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        player.setPlayList(songs("Alpha"));
        ActivityController<PlayAudioActivity> screen = Robolectric.buildActivity(PlayAudioActivity.class,
                new Intent(main.get(), PlayAudioActivity.class).putExtra("position", 0)).setup();
        main.pause().stop();
        idle(1000);
        View panel = FloatingViewManager.getInstance().getFloatView().findViewById(R.id.floating_layout);
        assertEquals(View.GONE, panel.getVisibility());

        // Back to the main screen: the player closes and the floating view shows the song.
        screen.pause();
        main.restart().resume();
        screen.stop().destroy();
        idle(0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Alpha", ((TextView) panel.findViewById(R.id.title)).getText().toString());

        // Home: the app leaves the front and the view hides; it shows again when the app comes back.
        main.pause().stop();
        idle(0);
        assertEquals(View.GONE, panel.getVisibility());
        main.restart().resume();
        idle(0);
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void mediaButtonsReachThePlayer() throws Exception {
        open(songs("Alpha", "Bravo"), 0);
        idle(1000);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        idle(1000);
        assertTrue(player.isPlaying());
        assertEquals("Bravo", player.getCurrentAudio().getName());
    }

    /** The music notification as the status bar shows it. */
    private static View notification() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app));
    }

    /** A media key as Android hands it to the app's media button receiver: down, then up. */
    private static void press(int keyCode) {
        Application app = RuntimeEnvironment.getApplication();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MediaButtonReceiver.class)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
            idle(0);
        }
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
        return Robolectric.buildActivity(PlayAudioActivity.class, intent).setup().get();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
