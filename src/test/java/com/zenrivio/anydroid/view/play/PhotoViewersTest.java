package com.zenrivio.anydroid.view.play;

import static com.zenrivio.anydroid.view.explore.ExplorePhone.category;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.start;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.started;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.tapRow;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.waitFor;
import static com.zenrivio.anydroid.view.play.AudioPlayerTest.idle;
import static com.zenrivio.anydroid.view.play.AudioPlayerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.explore.ExplorePhone;
import com.zenrivio.anydroid.view.explore.PhotoAlbumActivity;
import com.zenrivio.anydroid.view.explore.PhotoAlbumDetailActivity;
import com.zenrivio.anydroid.viewmodel.PhotoViewData;
import com.zenrivio.anydroid.viewmodel.SharePhotoListViewDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import net.moyokoo.diooto.ImageActivity;

/**
 * The photo viewers: one photo from its path, a list to swipe through and delete from, and the
 * album screen's viewer (the Diooto stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewersTest {
    @Rule
    public ExplorePhone phone = new ExplorePhone();

    @Test
    public void singlePhotoShowsFullScreen() throws Exception {
        File photo = photo("beach.png");
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), PhotoSinglePlayActivity.class.getName())
                .putExtra("imageUrl", photo.getPath());
        PhotoSinglePlayActivity screen = Robolectric.buildActivity(PhotoSinglePlayActivity.class, intent).setup().get();
        ImageView shown = screen.findViewById(R.id.photo_view);
        waitFor(() -> shown.getDrawable() != null);
        screen.findViewById(R.id.back_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void previewSwipesAndDeletesTheShownPhoto() throws Exception {
        List<PhotoViewData> photos = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            PhotoViewData data = new PhotoViewData();
            data.setId(name);
            data.setName(name);
            data.setUrl(photo(name).getPath());
            data.setImage(true);
            data.setDateAdded(1_700_000_000_000L);
            photos.add(data);
        }
        SharePhotoListViewDataManager.getInstance().setList(photos);
        Bundle bundle = new Bundle();
        bundle.putInt("position", 1);
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class.getName())
                .putExtra("bundle", bundle);
        PhotoPreviewActivity screen = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", text(screen, R.id.counter_text));
        pager.setCurrentItem(2);
        idle(0);
        assertEquals("3/3", text(screen, R.id.counter_text));

        screen.findViewById(R.id.option_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Cancel", ((TextView) dialog.findViewById(R.id.cancel)).getText().toString());
        assertEquals("Delete", ((TextView) dialog.findViewById(R.id.confirm)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        idle(0);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "DCIM/c.png").exists());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("2/2", text(screen, R.id.counter_text));

        screen.findViewById(R.id.back_button).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(2, shadowOf(screen).getResultCode());
        assertEquals("[\"c.png\"]", shadowOf(screen).getResultIntent().getBundleExtra("bundle").getString("deletesJson"));

        // Deleting the only photo closes the preview, which still reports the deleted id.
        SharePhotoListViewDataManager.getInstance().setList(new ArrayList<>(photos.subList(0, 1)));
        Bundle single = new Bundle();
        single.putInt("position", 0);
        PhotoPreviewActivity last = Robolectric.buildActivity(PhotoPreviewActivity.class, new Intent()
                .setClassName(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class.getName()).putExtra("bundle", single)).setup().get();
        last.findViewById(R.id.option_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle(0);
        assertTrue(last.isFinishing());
        assertEquals(2, shadowOf(last).getResultCode());
        assertEquals("[\"a.png\"]", shadowOf(last).getResultIntent().getBundleExtra("bundle").getString("deletesJson"));
    }

    @Test
    public void albumPhotoOpensInTheViewer() throws Exception {
        phone.indexed("Pictures/Trip/b.jpg", "bbb", 1_700_000_000L);
        phone.indexed("Pictures/Trip/c.jpg", "cccc", 1_700_000_000L);
        PhotoAlbumActivity albums = start(PhotoAlbumActivity.class, category("image"));
        RecyclerView list = albums.findViewById(R.id.photo_album_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        tapRow(list, 1);
        PhotoAlbumDetailActivity album = start(PhotoAlbumDetailActivity.class, started(albums));
        RecyclerView grid = album.findViewById(R.id.photo_grid_view);
        // A date header, then the two photos.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        tapRow(grid, 2);
        ImageActivity viewer = start(ImageActivity.class, started(album));
        assertEquals("[2/2, c.jpg]", texts(viewer.getWindow().getDecorView()));
    }

    /** The texts on screen below the view, in drawing order. */
    private static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static File photo(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
