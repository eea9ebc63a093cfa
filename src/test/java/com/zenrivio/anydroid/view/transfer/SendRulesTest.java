package com.zenrivio.anydroid.view.transfer;

import static com.zenrivio.anydroid.model.media.PhoneServer.bytes;
import static com.zenrivio.anydroid.model.media.PhoneServer.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.cloud.CloudUploadTaskChache;
import com.zenrivio.anydroid.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.SelectFilesFinishedEventMessage;
import com.zenrivio.anydroid.eventbus.TranferSelectFinishedEventMessage;
import com.zenrivio.anydroid.view.cloud.CloudUploadTargetActivity;
import com.zenrivio.protocol.GroupProgressData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.progress.TransferProgressManager;
import app.session.PendingRequests;
import misavik.basicmodel.CloudUser;

/** The rules the send flow rests on: what a selection becomes, a failed ask, a send group's progress, upload mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class SendRulesTest {

    public static class Groups {
        final List<GroupProgressData> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(GroupProgressData group) {
            seen.add(group);
        }
    }

    @Test
    public void aSelectionBecomesOneGroupOfTheFilesThisPhoneServes() throws Exception {
        File a = file("Pick/a b.txt", bytes(100));
        File apk = file("Pick/base.apk", bytes(300));
        String missing = new File(a.getParentFile(), "gone.txt").getPath();
        SelectFilesManager manager = SelectFilesManager.getInstance();

        TranferSelectFinishedEventMessage files = manager.buildMessage("phone-b", "other",
                Arrays.asList(a.getPath(), missing, "file://" + apk.getPath()));
        assertEquals("phone-b", files.getDeviceId());
        assertEquals("other", files.getFileType());
        // A file that no longer exists is left out; the others are served by path.
        assertEquals(2, files.getTotalCount());
        assertEquals(400, files.getTotalSize());
        DownloadData first = files.getDownloadDatas().get(0);
        assertEquals("a b.txt", first.getName());
        assertEquals(a.getPath(), first.getPath());
        assertEquals(app.util2.UrlUtils.encodeUrl(a.getPath()) + "?category=download", first.getUrl());
        assertNotEquals(first.getMemberId(), files.getDownloadDatas().get(1).getMemberId());

        // The apk picker's entries name the app; the file is its APK.
        TranferSelectFinishedEventMessage apps = manager.buildMessage("phone-b", "apk",
                Collections.singletonList("{\"name\":\"Notes.apk\",\"path\":\"" + apk.getPath() + "\"}"));
        assertEquals("Notes.apk", apps.getDownloadDatas().get(0).getName());
        assertEquals(300, apps.getTotalSize());
        assertNotEquals(files.getGroupId(), apps.getGroupId());

        // Contacts: one member per contact, the contact itself carried in url.
        TranferSelectFinishedEventMessage contacts = manager.buildMessage("phone-b", "contact",
                Collections.singletonList("[{\"id\":\"7\"},{\"id\":\"9\"}]"));
        assertEquals(2, contacts.getTotalCount());
        assertTrue(contacts.getDownloadDatas().get(1).getUrl().contains("\"9\""));
    }

    @Test
    public void anAskThePhoneDoesNotAnswerMarksTheGroupFailed() throws Exception {
        File a = file("Pick/a.txt", bytes(10));
        WifiConnectionData peer = new WifiConnectionData();
        peer.setDeviceId("phone-off");
        peer.setIp("127.0.0.1:9");
        ConnectionDeviceManager.getInstance().addDeviceOrUpdate(peer);
        SelectFilesManager.getInstance().sendPrepare("phone-off");
        ActivityController<TransferSelectContentActivity> screen = Robolectric.buildActivity(TransferSelectContentActivity.class).setup();
        TransferSelectContentActivity categories = screen.get();
        Groups groups = new Groups();
        EventBus.getDefault().register(groups);
        try {
            // A picker finishes: its list is saved under its kind and the category screen passes it on.
            PendingRequests.getInstance().register("other", Collections.singletonList(a.getPath()));
            EventBusSendMsg.post(new SelectFilesFinishedEventMessage());
            assertTrue(categories.isFinishing());
            for (int i = 0; i < 100 && !failed(groups.seen); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(failed(groups.seen));
            assertEquals(ProgressDataType.send, groups.seen.get(0).getType());
            assertEquals("phone-off", groups.seen.get(0).getDeviceId());
        } finally {
            screen.destroy();
            EventBus.getDefault().unregister(groups);
        }
    }

    private static boolean failed(List<GroupProgressData> groups) {
        for (GroupProgressData g : groups) {
            if (g.getTaskEnum() == TaskEnum.failed) return true;
        }
        return false;
    }

    @Test
    public void aSendGroupCountsTheBytesServedAndSucceedsWithItsLastFile() throws Exception {
        File a = file("Pick/p.bin", bytes(1000));
        TranferSelectFinishedEventMessage msg = SelectFilesManager.getInstance().buildMessage("phone-b", "other",
                Collections.singletonList(a.getPath()));
        Groups groups = new Groups();
        EventBus.getDefault().register(groups);
        try {
            TransferProgressManager.getInstance().addSendGroup(msg);
            GroupProgressData group = groups.seen.get(0);
            assertEquals(TaskEnum.waiting, group.getTaskEnum());

            ProgressData served = new ProgressData();
            served.setType(ProgressDataType.send);
            served.setGroupId(msg.getGroupId());
            served.setDeviceId("phone-b");
            served.setMemberId(msg.getDownloadDatas().get(0).getMemberId());
            served.setPath(a.getPath());
            served.setContentLength(1000);
            served.setTaskEnum(TaskEnum.running);
            served.setdSize(600);
            served.setCurrentSize(600);
            TransferProgressManager.getInstance().submitProgress(served);
            assertEquals(600, group.getCurrentSize());
            assertEquals(TaskEnum.running, group.getTaskEnum());
            // The file now counts as running, so deriving the group's state again says running.
            assertEquals(TaskEnum.running, group.getGroupStateStrategy().updateState());

            served.setTaskEnum(TaskEnum.succeed);
            served.setdSize(400);
            served.setCurrentSize(1000);
            TransferProgressManager.getInstance().submitProgress(served);
            assertEquals(1000, group.getCurrentSize());
            assertEquals(1, group.getCurrentCount());
            assertEquals(TaskEnum.succeed, group.getTaskEnum());
        } finally {
            EventBus.getDefault().unregister(groups);
        }
    }

    @Test
    public void inUploadModeTheSelectionGoesToTheDrivesFolderPicker() throws Exception {
        File a = file("Pick/u.txt", bytes(20));
        CloudUser user = new CloudUser();
        SelectFilesManager.getInstance().uploadCloudPrepare(user, "folder-1");
        ActivityController<UploadSelectContentActivity> screen = Robolectric.buildActivity(UploadSelectContentActivity.class).setup();
        UploadSelectContentActivity categories = screen.get();
        // Contacts can't be uploaded as files: the upload picker does not offer them.
        RecyclerView list = categories.findViewById(R.id.select_content_list);
        assertEquals(7, list.getAdapter().getItemCount());

        PendingRequests.getInstance().register("other", Collections.singletonList(a.getPath()));
        EventBusSendMsg.post(new SelectFilesFinishedEventMessage());
        Intent target = shadowOf(categories).getNextStartedActivity();
        assertNotNull(target);
        assertEquals(CloudUploadTargetActivity.class.getName(), target.getComponent().getClassName());
        assertNotNull(target.getStringExtra("cloudUser"));
        assertEquals(1, CloudUploadTaskChache.getInstance().getSendCount(target.getStringExtra("taskId")));
        screen.destroy();
    }
}
