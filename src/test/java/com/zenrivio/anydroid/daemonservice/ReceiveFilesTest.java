package com.zenrivio.anydroid.daemonservice;

import com.zenrivio.anydroid.KeptJobs;
import static com.zenrivio.anydroid.model.media.PhoneServer.bytes;
import static com.zenrivio.anydroid.model.media.PhoneServer.file;
import static com.zenrivio.anydroid.model.media.PhoneServer.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.model.media.PhoneServer;
import com.zenrivio.anydroid.view.activity.DialogActivity;
import com.zenrivio.anydroid.view.activity.MainActivity;
import com.zenrivio.anydroid.view.transfer.PhoneTransferGroupActivity;
import com.zenrivio.anydroid.view.transfer.SendFilesTest;
import com.zenrivio.protocol.GroupProgressData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.transfer.db.DatabaseGateway;
import app.transfer.db.TransferHistoryDao;
import app.transfer.db.TransferSessionDao;
import model.SessionRecord;
import model.TransferRecord;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Flow E: another phone (this same app's server on loopback) asks to send a file; the user accepts
 * in the dialog; the file is downloaded from the other phone's server and saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, shadows = KeptJobs.class)
public class ReceiveFilesTest {
    @Rule
    public PhoneServer phone = new PhoneServer();


    public static class Received {
        final List<ProgressData> progress = new CopyOnWriteArrayList<>();
        final List<GroupProgressData> groups = new CopyOnWriteArrayList<>();
        final List<Long> steps = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(GroupProgressData group) {
            groups.add(group);
        }

        @Subscribe
        public void on(ProgressData data) {
            if (data.getType() != ProgressDataType.receive) return;
            // The downloader hands the same object on each step: its step size is taken now.
            steps.add(data.getdSize());
            progress.add(data);
        }
    }

    @Test
    public void acceptedFilesAreDownloadedFromTheOtherPhoneAndShown() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.zenrivio.anydroid", Context.MODE_PRIVATE)
                .edit().putLong("checktime", System.currentTimeMillis()).commit();
        // The device's id (Android answers System.getString(ANDROID_ID) from the secure table).
        android.provider.Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "phone-a");
        KeptJobs.work.clear();
        File offered = file("Offer/e.bin", bytes(3000));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ;

        String ask = "{\"groupId\":\"gE\",\"fileType\":\"other\",\"totalCount\":1,\"totalSize\":3000,"
                + "\"wifiConnectionData\":{\"deviceId\":\"phone-b\",\"deviceName\":\"Pixel\",\"ip\":\"127.0.0.1:9066\",\"platform\":\"Android\"},"
                + "\"downloadDatas\":[{\"name\":\"e.bin\",\"url\":\"" + offered.getPath() + "?category=download\",\"memberId\":\"mE\",\"size\":3000}]}";
        assertEquals(200, post("/transferask", ask).code);
        shadowOf(Looper.getMainLooper()).idle();

        Intent dialogIntent = SendFilesTest.awaitStarted(main, DialogActivity.class);
        assertEquals("transfer_ask", dialogIntent.getStringExtra("type"));
        Robolectric.buildActivity(DialogActivity.class, dialogIntent).setup();
        Received received = new Received();
        EventBus.getDefault().register(received);
        try {
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent groupScreen = shadowOf(main).getNextStartedActivity();
            assertEquals(PhoneTransferGroupActivity.class.getName(), groupScreen.getComponent().getClassName());

            for (int i = 0; i < 100 && KeptJobs.work.isEmpty(); i++) Thread.sleep(100);
            assertEquals(1, KeptJobs.work.size());
            PhoneTransferService service = Robolectric.buildService(PhoneTransferService.class).create().get();
            service.onHandleWork(KeptJobs.work.get(0).getIntent());
            for (int i = 0; i < 100 && !finished(received); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ProgressData last = received.progress.get(received.progress.size() - 1);
            assertEquals(TaskEnum.succeed, last.getTaskEnum());
            assertEquals("mE", last.getMemberId());
            File saved = new File(last.getPath());
            assertTrue(saved.getPath(), saved.exists());
            assertArrayEquals(bytes(3000), Files.readAllBytes(saved.toPath()));
            // The group counts each byte once, the last chunk included.
            // Each byte is counted once in the steps the group adds up, the last chunk included.
            long counted = 0;
            for (long step : received.steps) counted += step;
            assertEquals(3000, counted);
            assertEquals(1, received.groups.get(received.groups.size() - 1).getCurrentCount());

            // An older stored receive whose session has no task category is listed as well.
            SessionRecord older = new SessionRecord();
            older.setGroupId("gN");
            older.setDeviceId("phone-b");
            older.setCount(1);
            older.setSize(3000);
            older.setTime(1000);
            DatabaseGateway.getInstance().insert(new TransferSessionDao(), older);
            TransferRecord olderFile = new TransferRecord();
            olderFile.setGroupId("gN");
            olderFile.setMemberId("mN");
            olderFile.setName("n.bin");
            olderFile.setPath(saved.getPath());
            olderFile.setSize(3000);
            olderFile.setState(5);
            DatabaseGateway.getInstance().insert(new TransferHistoryDao(), olderFile);

            PhoneTransferGroupActivity screen = Robolectric.buildActivity(PhoneTransferGroupActivity.class, groupScreen).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            android.widget.AdapterView<?> list = screen.findViewById(R.id.listView);
            for (int i = 0; i < 50 && list.getCount() < 4; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(4, list.getCount());
            for (int i = 0; i < list.getCount(); i++) assertNotNull(list.getAdapter().getView(i, null, list));
            View row = list.getAdapter().getView(list.getCount() - 1, null, list);
            assertTrue(((TextView) row.findViewById(R.id.transfer_status)).getText().toString().startsWith("Received"));
        } finally {
            EventBus.getDefault().unregister(received);
        }
    }

    private static boolean finished(Received received) {
        for (ProgressData p : received.progress) {
            if (p.getTaskEnum() == TaskEnum.succeed || p.getTaskEnum() == TaskEnum.failed) return true;
        }
        return false;
    }
}
