package com.zenrivio.anydroid.view.transfer;

import com.zenrivio.anydroid.KeptJobs;
import static com.zenrivio.anydroid.model.media.PhoneServer.bytes;
import static com.zenrivio.anydroid.model.media.PhoneServer.file;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anydroid.daemonservice.PhoneTransferService;
import com.zenrivio.anydroid.model.media.PhoneServer;
import com.zenrivio.anydroid.view.activity.DialogActivity;
import com.zenrivio.anydroid.view.activity.MainActivity;
import com.zenrivio.protocol.GroupProgressData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;

import app.session.AppNetwork;

/**
 * Flow F: from the transfer screen of a phone (this same app on loopback), the user picks a file and
 * sends it; the other phone accepts, downloads it from this phone's server and saves it, and this
 * phone's send group shows the progress.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, shadows = KeptJobs.class)
public class SendFilesTest {
    @Rule
    public PhoneServer phone = new PhoneServer();


    public static class Seen {
        final List<ProgressData> sent = new CopyOnWriteArrayList<>();
        final List<ProgressData> received = new CopyOnWriteArrayList<>();
        final List<GroupProgressData> groups = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(GroupProgressData group) {
            groups.add(group);
        }

        @Subscribe
        public void on(ProgressData data) {
            (data.getType() == ProgressDataType.send ? sent : received).add(data);
        }
    }

    /** The phone's Wi-Fi address is loopback, so the other phone (the same app) reaches its server there. */
    static WifiConnectionData loopbackPeer() {
        // The device's id (Android answers System.getString(ANDROID_ID) from the secure table).
        android.provider.Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "phone-a");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        try {
            ReflectionHelpers.callInstanceMethod(info, "setInetAddress",
                    ReflectionHelpers.ClassParameter.from(InetAddress.class, InetAddress.getByName("127.0.0.1")));
        } catch (java.net.UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(wifi).setConnectionInfo(info);
        WifiConnectionData peer = new WifiConnectionData();
        peer.setDeviceId(AppNetwork.getInstance().getServiceIdentifier());
        peer.setDeviceName("Pixel");
        peer.setPlatform("Android");
        peer.setIp("127.0.0.1:9066");
        ConnectionDeviceManager.getInstance().addDeviceOrUpdate(peer);
        ConnectionDeviceManager.getInstance().setCurrentDeviceId(peer.getDeviceId());
        return peer;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the given screen among those started from this one, passing over the others. */
    public static Intent awaitStarted(Activity from, Class<? extends Activity> screen) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(100);
                idle();
            } else if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void pickedFileIsAskedForDownloadedByTheOtherPhoneAndShown() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.zenrivio.anydroid", Context.MODE_PRIVATE)
                .edit().putLong("checktime", System.currentTimeMillis()).commit();
        KeptJobs.work.clear();
        File picked = file("f.bin", bytes(2500));
        loopbackPeer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ;

        // The transfer screen's send button opens the categories to send from.
        Activity groupScreen = Robolectric.buildActivity(PhoneTransferGroupActivity.class).setup().get();
        idle();
        groupScreen.findViewById(R.id.setting_button).performClick();
        Intent categories = shadowOf(groupScreen).getNextStartedActivity();
        assertEquals(TransferSelectContentActivity.class.getName(), categories.getComponent().getClassName());
        Robolectric.buildActivity(TransferSelectContentActivity.class, categories).setup();

        // The files picker: everything in the storage root (the app's own start-up files removed) is
        // selected and sent.
        for (File other : picked.getParentFile().listFiles()) {
            if (other.isFile() && !other.equals(picked)) other.delete();
        }
        file("Sub/s.bin", bytes(10));
        TransferFilesActivity picker = Robolectric.buildActivity(TransferFilesActivity.class).setup().get();
        for (int i = 0; i < 50 && ((androidx.recyclerview.widget.RecyclerView) picker.findViewById(R.id.allfileslist)).getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(100);
            idle();
        }
        // A file picked in a subfolder is dropped when the root crumb is tapped: the root starts with nothing selected.
        RecyclerView files = picker.findViewById(R.id.allfileslist);
        int rootCount = files.getAdapter().getItemCount();
        for (int i = 0; i < files.getChildCount(); i++) {
            View row = files.getChildAt(i);
            if ("Sub".contentEquals(((TextView) row.findViewById(R.id.f_name)).getText())) {
                long t = SystemClock.uptimeMillis();
                files.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getX() + 1, row.getY() + 1, 0));
                files.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, row.getX() + 1, row.getY() + 1, 0));
                break;
            }
        }
        for (int i = 0; i < 50 && files.getAdapter().getItemCount() != 1; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(1, files.getAdapter().getItemCount());
        picker.findViewById(R.id.select_all).performClick();
        TextView path = picker.findViewById(R.id.path);
        ((Spanned) path.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(path);
        for (int i = 0; i < 50 && files.getAdapter().getItemCount() != rootCount; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("0 selected", ((TextView) picker.findViewById(R.id.selected_count)).getText().toString());
        Seen seen = new Seen();
        EventBus.getDefault().register(seen);
        try {
            picker.findViewById(R.id.select_all).performClick();
            picker.findViewById(R.id.send).performClick();
            idle();
            assertTrue(picker.isFinishing());

            // The other phone is asked; its user accepts.
            Intent dialogIntent = awaitStarted(main, DialogActivity.class);
            assertNotNull(dialogIntent);
            assertEquals("transfer_ask", dialogIntent.getStringExtra("type"));
            assertEquals(1L, dialogIntent.getLongExtra("totalCount", 0));
            GroupProgressData sendGroup = seen.groups.get(0);
            assertEquals(ProgressDataType.send, sendGroup.getType());
            assertEquals(2500, sendGroup.getTotalSize());
            // The transfer screen shows the new send group.
            assertTrue(((android.widget.AdapterView<?>) groupScreen.findViewById(R.id.listView)).getAdapter().getCount() > 0);
            Robolectric.buildActivity(DialogActivity.class, dialogIntent).setup();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.confirm).performClick();
            idle();

            for (int i = 0; i < 100 && KeptJobs.work.isEmpty(); i++) Thread.sleep(100);
            PhoneTransferService service = Robolectric.buildService(PhoneTransferService.class).create().get();
            // As the system hands the queued work to the service.
            ReflectionHelpers.callInstanceMethod(service, "onHandleWork",
                    ReflectionHelpers.ClassParameter.from(Intent.class, KeptJobs.work.get(0).getIntent()));
            for (int i = 0; i < 100 && !done(seen.received); i++) {
                Thread.sleep(100);
                idle();
            }
            ProgressData saved = seen.received.get(seen.received.size() - 1);
            assertEquals(TaskEnum.succeed, saved.getTaskEnum());
            assertArrayEquals(bytes(2500), Files.readAllBytes(new File(saved.getPath()).toPath()));
            // This phone's server reported the file it served, and the send group finished.
            for (int i = 0; i < 50 && !done(seen.sent); i++) {
                Thread.sleep(100);
                idle();
            }
            ProgressData served = seen.sent.get(seen.sent.size() - 1);
            assertEquals(sendGroup.getGroupId(), served.getGroupId());
            assertEquals(2500, served.getCurrentSize());
            GroupProgressData finished = null;
            for (GroupProgressData g : seen.groups) {
                if (g.getType() == ProgressDataType.send && sendGroup.getGroupId().equals(g.getGroupId())) finished = g;
            }
            assertEquals(TaskEnum.succeed, finished.getTaskEnum());
        } finally {
            EventBus.getDefault().unregister(seen);
        }
    }

    private static boolean done(List<ProgressData> progress) {
        for (ProgressData p : progress) {
            if (p.getTaskEnum() == TaskEnum.succeed || p.getTaskEnum() == TaskEnum.failed) return true;
        }
        return false;
    }
}
