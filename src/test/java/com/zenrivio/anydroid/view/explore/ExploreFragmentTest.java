package com.zenrivio.anydroid.view.explore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.eventbus.LoadClassifyDataAgainEventMessage;
import com.zenrivio.anydroid.model.media.FakeMediaProvider;
import com.zenrivio.anydroid.model.providers.FakeContactsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The Explore tab: the phone's categories with the counts its loaders find in the media store,
 * the contacts, the files and the installed apps.
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FakeMediaProvider media;
    private ActivityController<AppCompatActivity> host;
    private ExploreFragment fragment;

    @Before
    public void setUp() {
        media = Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        FakeContactsProvider contacts = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        contacts.addContact("Ada", "Lovelace", "5550100", null);
    }

    @Test
    public void categoriesShowTheirCounts() throws Exception {
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/a.jpg", 10, "image/jpeg");
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/b.jpg", 20, "image/jpeg");
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/a.mp3", 30, "audio/mpeg");
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/a.mp4", 40, "video/mp4");
        Uri files = MediaStore.Files.getContentUri("external");
        add(files, "Documents/report.pdf", 50, "application/pdf");
        add(files, "Documents/letter.docx", 60, "application/msword");
        // An empty document does not count.
        add(files, "Documents/empty.doc", 0, "application/msword");
        add(files, "Download/photos.zip", 70, "application/zip");
        installApp("com.example.notes");

        show();
        Map<String, String> rows = waitForRows("Photos", "2 items");
        assertEquals("2 items", rows.get("Photos"));
        assertEquals("1 item", rows.get("Audio"));
        assertEquals("1 item", rows.get("Videos"));
        assertEquals("1 item", rows.get("Contacts"));
        assertEquals("2 items", rows.get("Documents"));
        assertEquals("1 item", rows.get("Apps"));
        assertEquals("1 item", rows.get("Archives"));
        assertEquals("Browse all files", rows.get("Files"));
    }

    @Test
    public void countsReloadOnRequestAndOnReturn() throws Exception {
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/a.jpg", 10, "image/jpeg");
        show();
        waitForRows("Photos", "1 item");

        // MainActivity asks for this once storage access is granted.
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/b.jpg", 20, "image/jpeg");
        EventBus.getDefault().post(new LoadClassifyDataAgainEventMessage());
        assertEquals("2 items", waitForRows("Photos", "2 items").get("Photos"));

        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/c.jpg", 30, "image/jpeg");
        host.pause().resume();
        assertEquals("3 items", waitForRows("Photos", "3 items").get("Photos"));
    }

    private void show() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        fragment = new ExploreFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /** Title -> count line of every row, once the row with the given title shows the given count. */
    private Map<String, String> waitForRows(String title, String count) throws InterruptedException {
        RecyclerView list = fragment.getView().findViewById(R.id.RecycleView1);
        Map<String, String> rows = new LinkedHashMap<>();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.put(((TextView) list.getChildAt(i).findViewById(R.id.list_item_title)).getText().toString(),
                        ((TextView) list.getChildAt(i).findViewById(R.id.list_item_count)).getText().toString());
            }
            if (count.equals(rows.get(title)) && rows.size() == 8) {
                break;
            }
            Thread.sleep(20);
        }
        return rows;
    }

    private void add(Uri collection, String name, int length, String mimeType) throws Exception {
        File file = new File(tmp.getRoot(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
        ContentValues values = FakeMediaProvider.values(file, mimeType);
        RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
    }

    private void installApp(String packageName) throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.versionName = "1.0";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        File apk = tmp.newFile(packageName + ".apk");
        app.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }
}
