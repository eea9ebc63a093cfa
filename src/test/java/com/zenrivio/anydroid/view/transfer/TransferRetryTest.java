package com.zenrivio.anydroid.view.transfer;

import com.zenrivio.anydroid.KeptJobs;
import static com.zenrivio.anydroid.model.media.PhoneServer.bytes;
import static com.zenrivio.anydroid.model.media.PhoneServer.file;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anydroid.daemonservice.PhoneTransferService;
import com.zenrivio.anydroid.model.media.PhoneServer;
import com.zenrivio.anydroid.view.activity.MainActivity;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import app.transfer.db.DatabaseGateway;
import app.transfer.db.TransferHistoryDao;
import model.TransferRecord;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * A failed row on the transfer screen: its retry (a ControlTransferEventMessage) downloads the file
 * again from the phone that offered it, from the byte it stopped at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, shadows = KeptJobs.class)
public class TransferRetryTest {
    @Rule
    public PhoneServer phone = new PhoneServer();


    @Test
    public void retryOnAFailedRowDownloadsTheRest() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.zenrivio.anydroid", Context.MODE_PRIVATE)
                .edit().putLong("checktime", System.currentTimeMillis()).commit();
        KeptJobs.work.clear();
        // The device's id (Android answers System.getString(ANDROID_ID) from the secure table).
        android.provider.Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "phone-a");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        WifiConnectionData peer = new WifiConnectionData();
        peer.setDeviceId("phone-b");
        peer.setIp("127.0.0.1:9066");
        ConnectionDeviceManager.getInstance().addDeviceOrUpdate(peer);
        File offered = file("Offer/r.bin", bytes(3000));
        File partial = file("Received/r.bin.mR", Arrays.copyOf(bytes(3000), 1000));
        TransferRecord record = new TransferRecord();
        record.setGroupId("gR");
        record.setMemberId("mR");
        record.setPath(partial.getPath());
        record.setName("r.bin");
        record.setSize(3000);
        record.setState(3);
        record.setDownloadUrl(offered.getPath() + "?category=download");
        DatabaseGateway.getInstance().insert(new TransferHistoryDao(), record);

        Intent opened = new Intent(main, ClientWebTransferActivity.class).putExtra("deviceName", "Pixel").putExtra("deviceId", "phone-b");
        ClientWebTransferActivity screen = Robolectric.buildActivity(ClientWebTransferActivity.class, opened).setup().get();
        ProgressData failed = new ProgressData();
        failed.setDeviceId("phone-b");
        failed.setGroupId("gR");
        failed.setMemberId("mR");
        failed.setFileName("r.bin");
        failed.setPath(partial.getPath());
        failed.setContentLength(3000);
        failed.setType(ProgressDataType.receive);
        failed.setTaskEnum(TaskEnum.failed);
        EventBus.getDefault().post(failed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        RecyclerView list = screen.findViewById(R.id.transfer_recycler);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.file_name);
            if (name != null && "r.bin".contentEquals(name.getText())) row = list.getChildAt(i);
        }
        assertNotNull(row);
        assertEquals(View.VISIBLE, row.findViewById(R.id.retry).getVisibility());
        row.findViewById(R.id.retry).performClick();
        for (int i = 0; i < 100 && KeptJobs.work.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, KeptJobs.work.size());
        PhoneTransferService service = Robolectric.buildService(PhoneTransferService.class).create().get();
        ReflectionHelpers.callInstanceMethod(service, "onHandleWork",
                ReflectionHelpers.ClassParameter.from(Intent.class, KeptJobs.work.get(0).getIntent()));
        File saved = new File(partial.getParent(), "r.bin");
        for (int i = 0; i < 100 && !saved.exists(); i++) Thread.sleep(100);
        assertArrayEquals(bytes(3000), Files.readAllBytes(saved.toPath()));
    }
}
