package com.zenrivio.anydroid.view.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.stub.connection.ConnectionServer;
import com.zenrivio.anydroid.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import settings.AppSettings;

/** Flow A: the connect button opens the scanner; what a scanned code leads to depends on its kind. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class QrConnectTest {
    private ConnectionServer connectionServer;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.zenrivio.anydroid", Context.MODE_PRIVATE)
                .edit().putLong("checktime", System.currentTimeMillis()).commit();
        // The device's id (Android answers System.getString(ANDROID_ID) from the secure table).
        android.provider.Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "phone-a");
        connectionServer = new ConnectionServer(9077);
        connectionServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ;
    }

    @After
    public void stop() {
        connectionServer.stop();
    }

    /** Opens the scanner as the connect button does and hands it a decoded code. */
    private void scan(String text) {
        main.findViewById(R.id.cloudBtn).performClick();
        Intent scanner = shadowOf(main).getNextStartedActivity();
        assertEquals(MyQrActivity.class.getName(), scanner.getComponent().getClassName());
        assertTrue(scanner.getBooleanExtra("result", false));
        MyQrActivity qr = Robolectric.buildActivity(MyQrActivity.class, scanner).setup().get();
        qr.handleDecodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        assertTrue(qr.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDesktopTokenIsSentToTheConnectionServerAndTheAppWaits() throws Exception {
        assertEquals("http://127.0.0.1:9077/api/wifi", AppSettings.getInstance().getConnectionServerUrl());
        scan("http://desktop.example/connect?token=T1&platform=web");
        Intent waiting = shadowOf(main).getNextStartedActivity();
        assertEquals(ConnectingActivity.class.getName(), waiting.getComponent().getClassName());
        assertEquals("web", waiting.getStringExtra("platform"));
        for (int i = 0; i < 100 && connectionServer.dataFor("T1") == null; i++) Thread.sleep(100);
        JsonObject phone = JsonParser.parseString(connectionServer.dataFor("T1")).getAsJsonObject();
        assertEquals("T1", phone.get("token").getAsString());
        assertEquals("phone-a", phone.get("deviceId").getAsString());
    }

    @Test
    public void otherKindsOfCodes() {
        // Plain text is shown in a dialog.
        scan("just some words");
        assertNull(shadowOf(main).getNextStartedActivity());
        TextView shown = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.content);
        assertNotNull(shown);
        assertEquals("just some words", shown.getText().toString());

        // A phone's code without a group cannot be joined.
        scan("http://share.example/?ip=127.0.0.1:9066&s=1");
        assertEquals(main.getString(R.string.unsupport_anydroid), ShadowToast.getTextOfLatestToast());
    }
}
