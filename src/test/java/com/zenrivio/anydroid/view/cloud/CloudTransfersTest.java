package com.zenrivio.anydroid.view.cloud;

import com.zenrivio.anydroid.KeptJobs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.center.CenterManager;
import com.zenrivio.anydroid.cloud.CloudClientManager;
import com.zenrivio.anydroid.daemonservice.CloudLoadJobService;
import com.zenrivio.anydroid.daemonservice.CloudUploadJobService;
import com.zenrivio.anydroid.util.FastTransJson;
import com.zenrivio.anydroid.view.transfer.SelectFilesManager;
import com.zenrivio.anydroid.view.transfer.UploadSelectContentActivity;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;

import app.session.PendingRequests;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import misavik.basicmodel.CloudUser;

/** Uploading phone files to a drive and downloading drive files, with the screens that show them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeptJobs.class)
public class CloudTransfersTest {
    @Rule
    public CloudDrive drive = new CloudDrive();


    @Before
    public void clear() {
        KeptJobs.work.clear();
    }

    private static void runJob(Class<? extends Service> service) throws Exception {
        CloudDrive.await(() -> KeptJobs.work.size() == 1, "the job is queued");
        Service s = Robolectric.buildService(service).create().get();
        Method handle = service.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(s, KeptJobs.work.remove(0).getIntent());
    }

    private static ProgressData done(String name) {
        for (ProgressData p : CenterManager.getInstance().getProgresses()) {
            if (p.getTaskEnum() == TaskEnum.succeed && name.equals(p.getFileName())) return p;
        }
        return null;
    }

    /** The list's rows: name and state. */
    private static String rows(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.progress_list);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.progress_name);
            if (name != null) {
                text.append(name.getText()).append(' ')
                        .append(((TextView) list.getChildAt(i).findViewById(R.id.progress_state)).getText()).append(';');
            }
        }
        return text.toString();
    }

    @Test
    public void uploadGoesToThePickedFolderAndShowsInTheList() throws Exception {
        CloudUser alice = drive.addAccount("alice");
        drive.put("alice", "Docs/old.txt", "o");
        File local = new File(drive.newFolder("phone"), "photo.bin");
        Files.write(local.toPath(), new byte[3000]);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CloudActivity.class).putExtra("cloudUser", FastTransJson.toJson(alice));
        ActivityController<CloudActivity> controller = Robolectric.buildActivity(CloudActivity.class, open).setup();
        CloudActivity screen = controller.get();
        RecyclerView files = screen.findViewById(R.id.files_list_id);
        CloudDrive.await(() -> files.getAdapter().getItemCount() == 1, "the root is listed");

        // "+" > Upload opens the picker; its pick reaches the drive's folder picker.
        screen.findViewById(R.id.add_button).performClick();
        ListView entries = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_menus);
        entries.performItemClick(null, 0, 0);
        assertEquals(UploadSelectContentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        PendingRequests.getInstance().register("other", Collections.singletonList(local.getPath()));
        SelectFilesManager.getInstance().selectFinished(screen);
        Intent pickFolder = shadowOf(screen).getNextStartedActivity();
        CloudUploadTargetActivity target = Robolectric.buildActivity(CloudUploadTargetActivity.class, pickFolder).setup().get();
        RecyclerView folders = target.findViewById(R.id.files_list_id);
        CloudDrive.await(() -> folders.getAdapter().getItemCount() == 1, "the folder picker lists the root");
        CloudDrive.tap(folders, 0);
        CloudDrive.await(() -> folders.getAdapter().getItemCount() == 1 && "Upload to Docs".contentEquals(((TextView) target.findViewById(R.id.transfer)).getText()), "Docs is entered");
        target.findViewById(R.id.transfer).performClick();
        assertTrue(target.isFinishing());

        runJob(CloudUploadJobService.class);
        CloudDrive.await(() -> done("photo.bin") != null, "the upload finishes");
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(drive.file("alice", "Docs/photo.bin").toPath()));

        // Back in front, the drive screen opens the transfer list.
        controller.pause().stop().restart().start().resume();
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(CloudProgressActivity.class.getName(), list.getComponent().getClassName());
        CloudProgressActivity progress = Robolectric.buildActivity(CloudProgressActivity.class, list).setup().get();
        assertEquals("photo.bin Done;", rows(progress));
    }

    @Test
    public void downloadIsSavedAndShowsInTheDownloadTab() throws Exception {
        CloudUser alice = drive.addAccount("alice");
        drive.put("alice", "a.txt", "hello");
        FileMetaViewData item = new FileMetaViewData();
        item.setFileId("/a.txt");
        item.setName("a.txt");
        item.setSize(5);
        // As CloudActivity.downloadFile queues it.
        CloudClientManager.getInstance().download(Collections.singletonList(item), alice.getCloudUserAuth());
        runJob(CloudLoadJobService.class);
        CloudDrive.await(() -> done("a.txt") != null, "the download finishes");
        ProgressData saved = done("a.txt");
        assertEquals("hello", new String(Files.readAllBytes(new File(saved.getPath()).toPath())));

        CloudProgressActivity screen = Robolectric.buildActivity(CloudProgressActivity.class).setup().get();
        screen.findViewById(R.id.tab_download).performClick();
        assertEquals("a.txt Done;", rows(screen));
    }
}
