package com.zenrivio.anydroid.view.explore;

import static com.zenrivio.anydroid.view.explore.ExplorePhone.category;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.rowTexts;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.confirmDialog;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.settle;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.start;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.tapBottomMenu;
import static org.robolectric.Shadows.shadowOf;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.started;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.tapRow;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.model.media.FakeMediaProvider;
import com.zenrivio.anydroid.viewmodel.manager.VideoViewData;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertEquals(grid.getAdapter().getItemViewType(0), grid.getAdapter().getItemViewType(2));
        assertNotEquals(grid.getAdapter().getItemViewType(0), grid.getAdapter().getItemViewType(1));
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

    @Test
    public void deletingAVideoRemovesItsFileAndRow() throws Exception {
        File gone = phone.indexed("Movies/a.mp4", "a", 1_700_000_000L);
        phone.indexed("Movies/b.mp4", "bb", 1_700_000_000L);
        VideoActivity videos = start(VideoActivity.class, category("video"));
        RecyclerView list = videos.findViewById(R.id.recycler_view_video);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_cell_container_hor).performLongClick();
        settle();
        tapBottomMenu(videos, 0);
        confirmDialog();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("b.mp4", rowTexts(list, R.id.textview_video_name));
        assertFalse(gone.exists());
        try (Cursor rows = videos.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void theArchiveCategoryListsArchives() throws Exception {
        File zip = ExplorePhone.file("Download/photos.zip", "zip");
        phone.media.insert(MediaStore.Files.getContentUri("external"), FakeMediaProvider.values(zip, "application/zip"));
        phone.indexed("Download/notes.txt", "txt", 1_700_000_000L);
        DocumentDetailActivity archives = start(DocumentDetailActivity.class, category("zip"));
        RecyclerView files = archives.findViewById(R.id.recycler_view);
        waitFor(() -> files.getAdapter().getItemCount() == 1);
        assertEquals("photos.zip", rowTexts(files, R.id.name));
        assertEquals(archives.getString(R.string.file_browse_zip), ((TextView) archives.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void theCategorySwitcherOpensAnotherCategory() throws Exception {
        VideoActivity videos = start(VideoActivity.class, category("video"));
        videos.findViewById(R.id.select_actions_trigger_button).performClick();
        settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView grid = popup.getContentView().findViewById(R.id.recyclerView);
        // Photos, music, videos, documents, apps, archives, files, contacts.
        assertEquals(8, grid.getAdapter().getItemCount());
        tapRow(grid, 0);
        assertEquals(PhotoAlbumActivity.class.getName(), started(videos).getComponent().getClassName());
        assertTrue(videos.isFinishing());
    }

    @Test
    public void deletingAPhotoRemovesItsFileAndItsDate() throws Exception {
        File gone = phone.indexed("Pictures/Trip/b.jpg", "bbb", 1_700_000_000L);
        phone.indexed("Pictures/Trip/c.jpg", "cccc", 1_600_000_000L);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumDetailActivity.class);
        open.putExtra("albumId", "all_photos");
        open.putExtra("albumName", "Camera roll");
        PhotoAlbumDetailActivity album = start(PhotoAlbumDetailActivity.class, open);
        RecyclerView grid = album.findViewById(R.id.photo_grid_view);
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbnail).performLongClick();
        settle();
        tapBottomMenu(album, 0);
        confirmDialog();
        // The photo and the header of its date leave the grid.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertFalse(gone.exists());
    }
}
