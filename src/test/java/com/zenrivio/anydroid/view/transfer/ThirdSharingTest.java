package com.zenrivio.anydroid.view.transfer;

import static com.zenrivio.anydroid.model.media.PhoneServer.bytes;
import static com.zenrivio.anydroid.model.media.PhoneServer.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.model.media.PhoneServer;
import com.zenrivio.anydroid.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anydroid.view.activity.DialogActivity;
import com.zenrivio.anydroid.view.activity.MainActivity;
import com.zenrivio.anydroid.view.connect.OnlineDevicesActivity;
import com.zenrivio.anydroid.view.share.ThirdSharingActivity;
import com.zenrivio.protocol.WifiConnectionData;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Flow K: another app shares a file; the share screen hands it to the send flow, which asks the
 * current phone (this same app on loopback) to take it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ThirdSharingTest {
    @Rule
    public PhoneServer phone = new PhoneServer();

    private static Intent share(File file) {
        return new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
                .setClass(RuntimeEnvironment.getApplication(), ThirdSharingActivity.class);
    }

    @Test
    public void sharedFileIsSentToTheCurrentPhone() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.zenrivio.anydroid", Context.MODE_PRIVATE)
                .edit().putLong("checktime", System.currentTimeMillis()).commit();
        File first = file("Download/first.txt", bytes(10));
        File shared = file("Download/shared.bin", bytes(1200));
        SendFilesTest.loopbackPeer();
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        while (shadowOf(main).getNextStartedActivity() != null) ;

        // A second share to the open screen replaces the first one's file.
        ActivityController<ThirdSharingActivity> controller = Robolectric.buildActivity(ThirdSharingActivity.class, share(first)).setup();
        controller.newIntent(share(shared));
        ThirdSharingActivity sharing = controller.get();
        assertEquals("shared.bin", ((TextView) sharing.findViewById(R.id.text_title)).getText().toString());

        sharing.findViewById(R.id.text_share).performClick();
        Intent toMain = SendFilesTest.awaitStarted(sharing, MainActivity.class);
        assertNotNull(toMain);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals(1200L, toMain.getLongExtra("select_file_size", 0));

        // MainActivity sends the shared file to the current phone and shows the transfers with it;
        // that phone (this app) is asked to accept one file.
        mainController.newIntent(toMain);
        assertEquals(PhoneTransferGroupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Intent ask = SendFilesTest.awaitStarted(main, DialogActivity.class);
        assertNotNull(ask);
        assertEquals(1L, ask.getLongExtra("totalCount", 0));
    }

    @Test
    public void withNoCurrentPhoneTheSharedFileWaitsForThePhonePicked() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.zenrivio.anydroid", Context.MODE_PRIVATE)
                .edit().putLong("checktime", System.currentTimeMillis()).commit();
        File shared = file("Download/later.bin", bytes(700));
        WifiConnectionData peer = SendFilesTest.loopbackPeer();
        peer.setUpdateTime(System.currentTimeMillis());
        ConnectionDeviceManager.getInstance().setCurrentDeviceId(null);
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        while (shadowOf(main).getNextStartedActivity() != null) ;

        ThirdSharingActivity sharing = Robolectric.buildActivity(ThirdSharingActivity.class, share(shared)).setup().get();
        sharing.findViewById(R.id.text_share).performClick();
        Intent toMain = SendFilesTest.awaitStarted(sharing, MainActivity.class);
        mainController.newIntent(toMain);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(OnlineDevicesActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(toMain.getStringExtra("taskId"), pick.getStringExtra("groupId"));

        // The user picks the phone: the file goes to it.
        OnlineDevicesActivity devices = Robolectric.buildActivity(OnlineDevicesActivity.class, pick).setup().get();
        ListView list = devices.findViewById(R.id.listview);
        list.performItemClick(null, 0, 0);
        Intent ask = SendFilesTest.awaitStarted(main, DialogActivity.class);
        assertNotNull(ask);
        assertEquals(1L, ask.getLongExtra("totalCount", 0));
    }
}
