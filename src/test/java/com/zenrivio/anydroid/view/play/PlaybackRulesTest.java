package com.zenrivio.anydroid.view.play;

import static com.zenrivio.anydroid.view.play.AudioPlayerTest.idle;
import static com.zenrivio.anydroid.view.play.AudioPlayerTest.open;
import static com.zenrivio.anydroid.view.play.AudioPlayerTest.songs;
import static com.zenrivio.anydroid.view.play.AudioPlayerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.viewmodel.manager.AudioViewData;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util2.StringUtil;
import playback.AudioPlaybackController;

/** The rules the players rest on: play modes, the ends of the playlist, time labels. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {
    private final AudioPlaybackController player = new AudioPlaybackController();

    @After
    public void tearDown() {
        player.release();
        player.setPlayList(new ArrayList<>());
    }

    @Test
    public void modeButtonGoesRepeatAllRepeatOneShuffleWithMatchingLabelAndIcon() throws Exception {
        List<AudioViewData> songs = songs("Alpha", "Bravo");
        PlayAudioActivity screen = open(songs, 0);
        idle(0);
        assertMode(screen, "Repeat all", R.drawable.ic_repeat);
        String[] labels = {"Repeat one", "Shuffle", "Repeat all"};
        int[] icons = {R.drawable.ic_repeat_one, R.drawable.ic_shuffle, R.drawable.ic_repeat};
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.btn_mode).performClick();
            assertMode(screen, labels[i], icons[i]);
        }
        // The label cycles the same way, and the mode is kept for the next time the player opens.
        screen.findViewById(R.id.btn_select_mode).performClick();
        screen.findViewById(R.id.btn_select_mode).performClick();
        PlayAudioActivity again = open(songs, -1);
        assertMode(again, "Shuffle", R.drawable.ic_shuffle);
        again.findViewById(R.id.btn_mode).performClick();
        assertMode(again, "Repeat all", R.drawable.ic_repeat);
    }

    @Test
    public void nextAndPreviousWrapAroundTheEnds() throws Exception {
        player.setPlayList(songs("Alpha", "Bravo", "Charlie"));
        player.setRuler(0);
        player.playAt(2);
        player.next();
        assertEquals("Alpha", player.getCurrentAudio().getName());
        player.previous();
        assertEquals("Charlie", player.getCurrentAudio().getName());
        player.previous();
        assertEquals("Bravo", player.getCurrentAudio().getName());
    }

    @Test
    public void aFinishedSongIsFollowedByTheNextOrByItselfInRepeatOne() throws Exception {
        player.setPlayList(songs("Alpha", "Bravo"));
        player.setRuler(0);
        player.playAt(1);
        idle(201_000);
        assertEquals("Alpha", player.getCurrentAudio().getName());
        player.setRuler(1);
        idle(201_000);
        assertEquals("Alpha", player.getCurrentAudio().getName());
        assertTrue(player.isPlaying());
        // Shuffle stays within the list.
        player.setRuler(2);
        player.next();
        assertTrue(player.getCurrentIndex() == 0 || player.getCurrentIndex() == 1);
    }

    @Test
    public void durationsShowAsMinutesAndSecondsOrHours() {
        assertEquals("00:00", StringUtil.formatDuration(0));
        assertEquals("00:59", StringUtil.formatDuration(59_999));
        assertEquals("01:05", StringUtil.formatDuration(65_000));
        assertEquals("01:01:01", StringUtil.formatDuration(3_661_000));
    }

    private static void assertMode(PlayAudioActivity screen, String label, int icon) {
        assertEquals(label, text(screen, R.id.btn_select_mode));
        ImageView mode = screen.findViewById(R.id.btn_mode);
        assertEquals(icon, shadowOf(mode.getDrawable()).getCreatedFromResId());
        TextView labelView = screen.findViewById(R.id.btn_select_mode);
        int labelIcon = shadowOf(labelView.getCompoundDrawables()[0]).getCreatedFromResId();
        assertEquals(screen.getResources().getResourceEntryName(icon).replace("shuffle", "random"),
                screen.getResources().getResourceEntryName(labelIcon));
    }
}
