package com.zenrivio.anydroid.view.backup;

import com.zenrivio.anydroid.KeptJobs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.backup.BackupManager;
import com.zenrivio.anydroid.daemonservice.CloudUploadJobService;
import com.zenrivio.anydroid.model.media.FakeMediaProvider;
import com.zenrivio.anydroid.view.activity.MainActivity;
import com.zenrivio.anydroid.view.cloud.CloudDrive;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import app.session.AppNetwork;

/**
 * New photos: MainActivity's prompt finds them, FindNewPhotoActivity backs them up to the chosen
 * drive (the drive stand-in on loopback).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, shadows = KeptJobs.class)
public class PhotoBackupTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public CloudDrive drive = new CloudDrive();
    private FakeMediaProvider media;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        RuntimeEnvironment.getApplication().getSharedPreferences("com.zenrivio.anydroid", Context.MODE_PRIVATE)
                .edit().putLong("checktime", System.currentTimeMillis()).commit();
        media = Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        KeptJobs.work.clear();
        // No backup and no closed prompt yet on this phone (the marks' paths were fixed by the first test).
        for (String mark : new String[]{"LAST_TIME_BACKUP", "IGNORE_LAST_TIME_BACKUP"}) {
            Field path = BackupManager.class.getDeclaredField(mark);
            path.setAccessible(true);
            new File((String) path.get(null)).delete();
        }
    }

    private File photo(String name) throws Exception {
        return photo(name, System.currentTimeMillis() - 5000);
    }

    private File photo(String name, long time) throws Exception {
        File file = new File(tmp.getRoot(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), name.getBytes());
        file.setLastModified(time);
        media.add(file);
        return file;
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start itself opened
        }
        return main;
    }

    @Test
    public void newPhotosAreFoundAndBackedUpToTheDrive() throws Exception {
        File one = photo("p1.jpg");
        File two = photo("p2.jpg");
        drive.addAccount("dave");

        MainActivity main = main();
        View prompt = main.findViewById(R.id.find_new_photo_dialog);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals("2", ((TextView) prompt.findViewById(R.id.photo_count)).getText().toString());
        prompt.findViewById(R.id.backup_see).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity find = Robolectric.buildActivity(FindNewPhotoActivity.class, intent).setup().get();
        TextView title = find.findViewById(R.id.find_new_photo_title);
        CloudDrive.await(() -> title.getText().toString().equals("2 new photos"), "the screen counts the new photos");

        find.findViewById(R.id.backup_to_cloud).performClick();
        CloudDrive.await(() -> KeptJobs.work.size() == 2, "both uploads are queued");
        CloudUploadJobService service = Robolectric.buildService(CloudUploadJobService.class).create().get();
        Method handle = CloudUploadJobService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        for (JobWorkItem item : KeptJobs.work) {
            handle.invoke(service, item.getIntent());
        }
        File folder = drive.file("dave", AppNetwork.getInstance().getDeviceName());
        CloudDrive.await(() -> new File(folder, "p1.jpg").length() == one.length() && new File(folder, "p2.jpg").length() == two.length(), "both photos are in the drive");
        assertArrayEquals(Files.readAllBytes(one.toPath()), Files.readAllBytes(new File(folder, "p1.jpg").toPath()));
    }

    @Test
    public void photosStayNewWhenTheDriveCannotBeReached() throws Exception {
        photo("p1.jpg");
        drive.addAccount("dave");
        MainActivity main = main();
        main.findViewById(R.id.find_new_photo_dialog).findViewById(R.id.backup_see).performClick();
        Activity find = Robolectric.buildActivity(FindNewPhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView title = find.findViewById(R.id.find_new_photo_title);
        CloudDrive.await(() -> title.getText().toString().equals("1 new photos"), "the screen counts the new photo");
        drive.drive.stop();
        find.findViewById(R.id.backup_to_cloud).performClick();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        photo("p2.jpg", System.currentTimeMillis() + 5000);
        View prompt = main().findViewById(R.id.find_new_photo_dialog);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals("2", ((TextView) prompt.findViewById(R.id.photo_count)).getText().toString());
    }

    @Test
    public void thePromptStaysAwayOnceClosedUntilNewerPhotosAndWhenSwitchedOff() throws Exception {
        photo("p1.jpg");
        View prompt = main().findViewById(R.id.find_new_photo_dialog);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.findViewById(R.id.close_button).performClick();
        assertEquals(View.GONE, main().findViewById(R.id.find_new_photo_dialog).getVisibility());

        photo("p2.jpg", System.currentTimeMillis() + 5000);
        MainActivity main = main();
        prompt = main.findViewById(R.id.find_new_photo_dialog);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals("2", ((TextView) prompt.findViewById(R.id.photo_count)).getText().toString());

        // Switched off on the new-photo screen.
        prompt.findViewById(R.id.backup_see).performClick();
        Activity find = Robolectric.buildActivity(FindNewPhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        find.findViewById(R.id.enable_find_new_photo).performClick();
        photo("p3.jpg", System.currentTimeMillis() + 10000);
        assertEquals(View.GONE, main().findViewById(R.id.find_new_photo_dialog).getVisibility());
    }

    @Test
    public void theLastCellOpensAllTheNewPhotos() throws Exception {
        for (int i = 1; i <= 6; i++) {
            photo("p" + i + ".jpg");
        }
        Activity find = Robolectric.buildActivity(FindNewPhotoActivity.class).setup().get();
        GridView grid = find.findViewById(R.id.photo_grid);
        CloudDrive.await(() -> grid.getAdapter() != null, "the photos are shown");
        assertEquals(4, grid.getAdapter().getCount());
        View last = grid.getAdapter().getView(3, null, grid);
        assertEquals("+3", ((TextView) last.findViewById(R.id.new_photo_more)).getText().toString());
        last.performClick();
        Intent intent = shadowOf(find).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(NewPhotoDetailActivity.class, intent).setup().get();
        assertEquals(6, ((GridView) detail.findViewById(R.id.photo_grid)).getAdapter().getCount());
        assertEquals("6 new photos", ((TextView) detail.findViewById(R.id.find_new_photo_title)).getText().toString());
    }
}
