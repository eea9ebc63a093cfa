package com.zenrivio.anydroid.view.connect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anydroid.eventbus.RemoveDeviceFromUIMessage;
import com.zenrivio.anydroid.view.transfer.PhoneTransferGroupActivity;
import com.zenrivio.protocol.WifiConnectionData;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * OnlineDevicesActivity as the cloud screen opens it (with a group): phones seen lately are listed,
 * one that leaves is removed, one that appears is added, and picking one opens the transfer groups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class OnlineDevicesTest {

    private static WifiConnectionData phone(String id, String name) {
        WifiConnectionData d = new WifiConnectionData();
        d.setDeviceId(id);
        d.setDeviceName(name);
        d.setPlatform("Android");
        d.setIp("127.0.0.1:9066");
        d.setUpdateTime(System.currentTimeMillis());
        return d;
    }

    @Test
    public void listsOnlinePhonesAndSendsToThePickedOne() {
        ConnectionDeviceManager.getInstance().addDeviceOrUpdate(phone("phone-b", "Pixel"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineDevicesActivity.class).putExtra("groupId", "g1");
        OnlineDevicesActivity screen = Robolectric.buildActivity(OnlineDevicesActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Pixel", ((TextView) row.findViewById(R.id.deviceName)).getText().toString());

        // The phone leaves: the message carries its data, not the listed object.
        RemoveDeviceFromUIMessage gone = new RemoveDeviceFromUIMessage();
        gone.setWifiConnectionData(phone("phone-b", "Pixel"));
        EventBus.getDefault().post(gone);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, list.getVisibility());

        EventBus.getDefault().post(phone("phone-c", "Galaxy"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("phone-c", ConnectionDeviceManager.getInstance().getCurrentDeviceId());
        assertEquals(PhoneTransferGroupActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The help text opens the "install the app" screen.
        screen = Robolectric.buildActivity(OnlineDevicesActivity.class, intent).setup().get();
        screen.findViewById(R.id.share_device).performClick();
        assertEquals(ShareAnyTransActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
