package com.zenrivio.anydroid.view.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anydroid.eventbus.DeleteGroup;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.WifiConnectionData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.transfer.db.DatabaseGateway;
import app.transfer.db.TransferHistoryDao;
import model.TransferRecord;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Flow I from the group's file list: cancelling the whole group while keeping the files closes the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PhoneTransferDetailCancelTest {
    public static class Deleted {
        final List<String> groups = new ArrayList<>();

        @Subscribe
        public void on(DeleteGroup group) {
            groups.add(group.getGroupId());
        }
    }

    @Test
    public void cancellingTheWholeGroupAndKeepingTheFilesClosesTheScreen() throws Exception {
        WifiConnectionData peer = new WifiConnectionData();
        peer.setDeviceId("phone-b");
        peer.setIp("127.0.0.1:9");
        ConnectionDeviceManager.getInstance().addDeviceOrUpdate(peer);
        ConnectionDeviceManager.getInstance().setCurrentDeviceId("phone-b");
        File kept = new File(Environment.getExternalStorageDirectory(), "Received/k.bin");
        kept.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(kept)) {
            out.write(new byte[10]);
        }
        TransferRecord record = new TransferRecord();
        record.setGroupId("gK");
        record.setMemberId("mK");
        record.setPath(kept.getPath());
        record.setName("k.bin");
        record.setSize(10);
        record.setSend(0);
        record.setState(5);
        DatabaseGateway.getInstance().insert(new TransferHistoryDao(), record);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneTransferDetailActivity.class)
                .putExtra("groupId", "gK").putExtra("taskCategory", "other");
        PhoneTransferDetailActivity screen = Robolectric.buildActivity(PhoneTransferDetailActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.lv_detail);
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("mK", ((ProgressData) list.getAdapter().getItem(0)).getMemberId());

        Deleted deleted = new Deleted();
        EventBus.getDefault().register(deleted);
        try {
            screen.findViewById(R.id.iv_edit).performClick();
            screen.findViewById(R.id.tv_select_all).performClick();
            screen.findViewById(R.id.tv_clear).performClick();
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            dialog.findViewById(R.id.confirm).performClick();
            for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            EventBus.getDefault().unregister(deleted);
        }
        assertTrue(screen.isFinishing());
        assertEquals("[gK]", deleted.groups.toString());
        assertTrue(kept.exists());
    }
}
