package com.zenrivio.anydroid.view.explore;

import static com.zenrivio.anydroid.view.explore.ExplorePhone.category;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.rowTexts;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.start;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.started;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.tapRow;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.viewmodel.manager.VideoViewData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The photo, video and document screens as the Explore tab opens them, on indexed media. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {
    @Rule
    public ExplorePhone phone = new ExplorePhone();

    @Test
    public void albumsOpenTheirPhotos() throws Exception {
        phone.indexed("DCIM/Camera/a.jpg", "aa", 1_700_000_000L);
        phone.indexed("Pictures/Trip/b.jpg", "bbb", 1_700_000_000L);
        phone.indexed("Pictures/Trip/c.jpg", "cccc", 1_600_000_000L);
        PhotoAlbumActivity albums = start(PhotoAlbumActivity.class, category("image"));
        RecyclerView list = albums.findViewById(R.id.photo_album_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // All photos first, then the camera album.
        assertEquals("Camera roll, Camera, Trip", rowTexts(list, R.id.photo_album_title));
        assertEquals("3 photos, 1 photo, 2 photos", rowTexts(list, R.id.photo_album_count));

        tapRow(list, 2);
        Intent open = started(albums);
        assertEquals("Trip", open.getStringExtra("albumName"));
        PhotoAlbumDetailActivity album = start(PhotoAlbumDetailActivity.class, open);
        RecyclerView grid = album.findViewById(R.id.photo_grid_view);
        // Each date opens with a header row.
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        assertEquals(2, grid.getAdapter().getItemViewType(0) == grid.getAdapter().getItemViewType(2) ? 2 : 0);
    }

    @Test
    public void videosPlayTheTappedOne() throws Exception {
        phone.indexed("Movies/b.mp4", "bb", 1_700_000_000L);
        phone.indexed("Movies/a.mp4", "a", 1_700_000_100L);
        VideoActivity videos = start(VideoActivity.class, category("video"));
        RecyclerView list = videos.findViewById(R.id.recycler_view_video);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("a.mp4, b.mp4", rowTexts(list, R.id.textview_video_name));

        tapRow(list, 1);
        Intent play = started(videos);
        assertEquals("com.zenrivio.anydroid.view.play.PlayVideoActivity", play.getComponent().getClassName());
        VideoViewData video = new Gson().fromJson(play.getStringExtra("play_video"), VideoViewData.class);
        assertTrue(video.getUrl().endsWith("Movies/b.mp4"));
    }

    @Test
    public void documentKindsShowCountsAndOpenTheirFiles() throws Exception {
        phone.indexed("Documents/report.pdf", "pdf", 1_700_000_000L);
        phone.indexed("Download/manual.pdf", "pdf2", 1_700_000_100L);
        phone.indexed("Documents/letter.docx", "doc", 1_700_000_000L);
        DocumentActivity kinds = start(DocumentActivity.class, category("documents"));
        RecyclerView list = kinds.findViewById(R.id.idRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 6 && rowTexts(list, R.id.explore_item_count).contains("2 items"));
        assertEquals("Word, Excel, PPT, PDF, Txt, EPUB", rowTexts(list, R.id.explore_item_title));
        assertEquals("1 item, --, --, 2 items, --, --", rowTexts(list, R.id.explore_item_count));

        tapRow(list, 3);
        Intent open = started(kinds);
        assertEquals("pdf", open.getStringExtra("document_category"));
        DocumentDetailActivity pdfs = start(DocumentDetailActivity.class, open);
        RecyclerView files = pdfs.findViewById(R.id.recycler_view);
        waitFor(() -> files.getAdapter().getItemCount() == 2);
        // Newest first.
        assertEquals("manual.pdf, report.pdf", rowTexts(files, R.id.name));
    }
}
