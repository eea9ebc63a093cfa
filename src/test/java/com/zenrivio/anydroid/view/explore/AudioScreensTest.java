package com.zenrivio.anydroid.view.explore;

import static com.zenrivio.anydroid.view.explore.ExplorePhone.category;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.rowTexts;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.start;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.started;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.tapRow;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.model.media.FakeMediaProvider;
import com.zenrivio.anydroid.viewmodel.expore.audio.ShareAudioMusicManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The audio categories and a category's songs, as the Explore tab opens them. */
@RunWith(RobolectricTestRunner.class)
public class AudioScreensTest {
    @Rule
    public ExplorePhone phone = new ExplorePhone();

    @Test
    public void categoriesCountAndSongsPlay() throws Exception {
        phone.indexed("Music/b.mp3", "bb", 1_700_000_000L);
        phone.indexed("Music/a.mp3", "aaa", 1_700_000_000L);
        phone.indexed("Recordings/memo.mp3", "m", 1_700_000_000L);
        File bell = ExplorePhone.file("Ringtones/bell.ogg", "r");
        ContentValues ring = FakeMediaProvider.values(bell, "audio/ogg");
        ring.put("is_ringtone", 1);
        phone.media.insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, ring);
        // The audio list is shared by the screens for the whole process; a pull to refresh
        // reads the phone again.
        AtomicBoolean fresh = new AtomicBoolean();
        ShareAudioMusicManager.getInstance().audioCategory(true, c -> fresh.set(true));
        waitFor(fresh::get);

        AudioCategoryActivity categories = start(AudioCategoryActivity.class, category("audio"));
        RecyclerView list = categories.findViewById(R.id.audio_category_list);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("Songs, Albums, Artists, Ringtones, Recordings", rowTexts(list, R.id.explore_item_title));
        // Songs and recordings are counted by file, albums and artists by group.
        assertEquals("3 items, 1 item, 1 item, 1 item, 1 item", rowTexts(list, R.id.explore_item_count));

        tapRow(list, 0);
        Intent open = started(categories);
        assertEquals("song", open.getStringExtra("category"));
        AudioActivity songs = start(AudioActivity.class, open);
        RecyclerView rows = songs.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals("a.mp3, b.mp3, memo.mp3", rowTexts(rows, R.id.audio_name));

        tapRow(rows, 1);
        Intent play = started(songs);
        assertEquals("com.zenrivio.anydroid.view.play.PlayAudioActivity", play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("position", -1));
    }
}
