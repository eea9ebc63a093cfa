package com.zenrivio.anydroid.model.connection;

import static com.zenrivio.anydroid.model.media.PhoneServer.get;
import static com.zenrivio.anydroid.model.media.PhoneServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anydroid.model.media.PhoneServer;
import com.zenrivio.anydroid.model.media.PhoneServer.Reply;
import com.zenrivio.anydroid.view.activity.DialogActivity;
import com.zenrivio.protocol.request.connect.TrustData;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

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

import app.session.AppNetwork;
import app.session.ConnectionState;

/** The connection routes as a desktop client or another phone calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ConnectionRoutesTest {
    @Rule
    public PhoneServer phone = new PhoneServer();

    private static JsonObject object(Reply reply) {
        assertEquals(reply.text(), 200, reply.code);
        return JsonParser.parseString(reply.text()).getAsJsonObject();
    }

    @Test
    public void connectionRoutesAnswerWithThisPhone() throws Exception {
        // DeviceId reads ANDROID_ID through Settings.System, which a phone forwards to Settings.Secure.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a9c27d3b846");
        String serviceId = AppNetwork.getInstance().getServiceId();

        // A client looking for phones learns who this one is.
        JsonObject found = object(get("/findconnect"));
        assertEquals(serviceId, found.get("serviceId").getAsString());
        assertEquals("Android", found.get("platform").getAsString());

        // Another phone connects: it becomes the peer and gets this phone's data with a new token.
        JsonObject answer = object(post("/phoneconnect", "{\"deviceId\":\"phone-2\",\"ip\":\"127.0.0.1:9066\",\"deviceName\":\"Pixel\"}"));
        assertEquals(serviceId, answer.get("deviceId").getAsString());
        assertFalse(answer.get("token").getAsString().isEmpty());
        assertEquals("127.0.0.1:9066", ConnectionState.getInstance().getHost());

        JsonObject adb = object(get("/adbconnect"));
        assertEquals(serviceId, adb.get("serviceId").getAsString());
        assertFalse(adb.get("token").getAsString().isEmpty());

        assertEquals("{\"code\":200,\"msg\":\"ok\"}", post("/adddevice", "{\"deviceId\":\"pc-1\",\"ip\":\"127.0.0.1\",\"deviceName\":\"Desk\"}").text());
        assertEquals("Desk", ConnectionDeviceManager.getInstance().getDeviceByDeviceId("pc-1").getDeviceName());

        assertEquals(serviceId, object(post("/disphoneconnect", "{}")).get("serviceId").getAsString());
    }

    /** MainActivity (not in the build yet) opens the trust dialog for the TrustData event, as this subscriber does. */
    public static class MainActivityStandIn {
        volatile TrustData trustData;

        @Subscribe
        public void onEvent(TrustData msg) {
            trustData = msg;
        }
    }

    /** POSTs /trustdevice; the phone answers when the user has, within 40 s. */
    private static String trustRequest(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9066/trustdevice").openConnection();
        c.setConnectTimeout(2000);
        c.setReadTimeout(45000);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void trustRequestIsAnsweredOnTheTrustDialog() throws Exception {
        MainActivityStandIn main = new MainActivityStandIn();
        EventBus.getDefault().register(main);
        ExecutorService client = Executors.newSingleThreadExecutor();
        try {
            Future<String> reply = client.submit(() -> trustRequest("{\"serviceId\":\"pc-7\"}"));
            for (int i = 0; i < 100 && !(main.trustData != null && ConnectionState.getInstance().getTrustDevice().requsting("pc-7")); i++) {
                Thread.sleep(50);
            }
            assertEquals("pc-7", main.trustData.getServiceId());

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class);
            intent.putExtra("type", DialogActivity.TRUST_DEVICE);
            intent.putExtra("serviceId", main.trustData.getServiceId());
            DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            assertTrue(dialog.isFinishing());

            assertEquals("{\"code\":200,\"msg\":\"accept\"}", reply.get(10, TimeUnit.SECONDS));
            assertFalse(ConnectionState.getInstance().getTrustDevice().requsting("pc-7"));
        } finally {
            client.shutdownNow();
            EventBus.getDefault().unregister(main);
        }
    }
}
