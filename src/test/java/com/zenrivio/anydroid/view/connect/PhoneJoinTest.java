package com.zenrivio.anydroid.view.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anydroid.model.media.PhoneServer;
import com.zenrivio.anydroid.view.activity.MainActivity;
import com.zenrivio.protocol.WifiConnectionData;

import java.net.InetAddress;
import java.time.Duration;

import app.explore.QrCodePresenter;
import app.network.WifiSettingsStore;
import app.session.AppNetwork;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Flows G and H: this phone joins another phone's group by scanning its QR code (ip and groupId),
 * directly or after joining the other phone's Wi-Fi hotspot. The other phone is this same app's
 * server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PhoneJoinTest {
    @Rule
    public PhoneServer phone = new PhoneServer();
    private MainActivity main;
    private WifiManager wifi;

    @Before
    public void start() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.zenrivio.anydroid", Context.MODE_PRIVATE)
                .edit().putLong("checktime", System.currentTimeMillis()).commit();
        android.provider.Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "phone-a");
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // No phone joined yet (the device list lives as long as the process).
        ConnectionDeviceManager.getInstance().setCurrentDeviceId(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ;
    }

    /** The phone's Wi-Fi: on the given network with the loopback address. */
    private void onWifi(String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ReflectionHelpers.callInstanceMethod(info, "setInetAddress",
                ReflectionHelpers.ClassParameter.from(InetAddress.class, InetAddress.getByName("127.0.0.1")));
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        WifiSettingsStore.getInstance().refresh();
    }

    /** Opens the scanner as the connect button does and hands it a decoded code. */
    private void scan(String text) {
        main.findViewById(R.id.cloudBtn).performClick();
        Intent scanner = shadowOf(main).getNextStartedActivity();
        MyQrActivity qr = Robolectric.buildActivity(MyQrActivity.class, scanner).setup().get();
        qr.handleDecodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WifiConnectionData joinedPeer() throws InterruptedException {
        for (int i = 0; i < 100 && ConnectionDeviceManager.getInstance().getCurrentDeviceId() == null; i++) {
            Thread.sleep(100);
        }
        return ConnectionDeviceManager.getInstance().getDeviceByDeviceId(ConnectionDeviceManager.getInstance().getCurrentDeviceId());
    }

    @Test
    public void scanningAPhonesQrJoinsItsGroup() throws Exception {
        onWifi("Office");
        String code = new QrCodePresenter(null).buildServerUrl(main);
        assertTrue(code, code.startsWith("http://share.example/?ip=127.0.0.1:9066&groupId="));
        scan(code);
        WifiConnectionData peer = joinedPeer();
        assertNotNull(peer);
        assertEquals(AppNetwork.getInstance().getServiceIdentifier(), peer.getDeviceId());
        assertEquals("127.0.0.1:9066", peer.getIp());

        // A code that ends with the group id, without the "&s=" parameter, joins all the same.
        ConnectionDeviceManager.getInstance().setCurrentDeviceId(null);
        scan(code.substring(0, code.indexOf("&s=")));
        assertNotNull(joinedPeer());
    }

    @Test
    public void aHotspotCodeJoinsTheNetworkThenTheGroup() throws Exception {
        onWifi("Office");
        String group = new QrCodePresenter(null).buildServerUrl(main);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        int requests = shadowOf(cm).getNetworkCallbacks().size();
        scan("WIFI:T:WPA;S:PhoneB;P:secret123;DATA:" + group + ";NAME:PhoneB");
        // The app asked the system for the hotspot's network; nothing is joined yet.
        assertTrue(shadowOf(cm).getNetworkCallbacks().size() > requests);
        assertEquals(null, ConnectionDeviceManager.getInstance().getCurrentDeviceId());

        // The phone is now on the hotspot: the network change leads to the group's code.
        onWifi("PhoneB");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        WifiConnectionData peer = joinedPeer();
        assertNotNull(peer);
        assertEquals("127.0.0.1:9066", peer.getIp());
    }
}
