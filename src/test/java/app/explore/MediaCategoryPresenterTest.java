package app.explore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.zenrivio.anydroid.viewmodel.expore.ExploreVM;

import contract.ExploreView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Explore tab's categories and their counts, as MediaCategoryPresenter loads them for
 * ExploreFragment from the phone's media index, files and installed apps.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaCategoryPresenterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Media rows live here, one table per MediaStore collection (images, audio, video, file). */
    public static class MediaIndex extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"images", "audio", "video", "file"}) {
                db.execSQL("create table " + table + " (_id integer primary key, _data text, _size integer, mime_type text)");
            }
            return true;
        }

        private static String table(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaIndex.class).create(info);
    }

    @Test
    public void categoriesShowWithTheirCounts() throws Exception {
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/a.jpg", 1000, "image/jpeg");
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/b.jpg", 3000, "image/jpeg");
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/a.mp3", 5000, "audio/mpeg");
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/Movies/a.mp4", 7000, "video/mp4");
        Uri files = MediaStore.Files.getContentUri("external");
        media(files, file("report.pdf", 10), 10, "application/pdf");
        media(files, file("letter.docx", 20), 20, "application/msword");
        media(files, file("old.doc", 0), 0, "application/msword");
        media(files, file("photos.zip", 30), 30, "application/zip");
        media(files, file("notes.md", 40), 40, "text/markdown");

        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.notes";
        app.versionName = "1.0";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);

        Map<String, ExploreVM> shown = new LinkedHashMap<>();
        List<ExploreVM> loaded = new ArrayList<>();
        MediaCategoryPresenter<Object> presenter = new MediaCategoryPresenter<>(new ExploreView() {
            @Override
            public void showCategories(List<ExploreVM> categories) {
                for (ExploreVM category : categories) {
                    shown.put(category.getCategory(), category);
                }
            }

            @Override
            public void openCategory(ExploreVM category) {
                loaded.add(category);
            }

            @Override
            public void showItems(List items) {
            }
        });
        presenter.loadDefaultCategories();
        assertEquals("[image, audio, video, contact, documents, apk, zip, files]", shown.keySet().toString());
        assertEquals("Photos", shown.get("image").getTitle());
        assertEquals("Archives", shown.get("zip").getTitle());

        for (ExploreVM category : shown.values()) {
            presenter.loadCategory(category);
        }
        long end = System.currentTimeMillis() + 10000;
        while (loaded.size() < shown.size() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (ExploreVM c : shown.values()) if (!loaded.contains(c)) System.out.println("MISSING " + c.getCategory());
        assertEquals(shown.size(), loaded.size());

        assertEquals(2, shown.get("image").getCount());
        assertEquals(4000, shown.get("image").getSize());
        assertEquals(1, shown.get("audio").getCount());
        assertEquals(1, shown.get("video").getCount());
        assertEquals(7000, shown.get("video").getSize());
        // Only document files that exist and are not empty count.
        assertEquals(2, shown.get("documents").getCount());
        assertEquals(30, shown.get("documents").getSize());
        assertEquals(1, shown.get("zip").getCount());
        assertEquals(1, shown.get("apk").getCount());
    }

    private String file(String name, int length) throws Exception {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
        return file.getPath();
    }

    private static void media(Uri collection, String path, long size, String mimeType) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_size", size);
        values.put("mime_type", mimeType);
        RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
    }
}
