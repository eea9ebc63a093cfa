package com.zenrivio.serverlib.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrivio.anydroid.daemonservice.NotificationChannelService;
import com.zenrivio.anydroid.view.activity.DialogActivity;
import com.zenrivio.anydroid.view.activity.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.session.ConnectionState;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * A desktop client on loopback connects to the websocket server that MainActivity starts (port 9866), says
 * "id:800", and the phone's screen, notification and messages follow the connection.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopConnectionTest {
    private final OkHttpClient http = new OkHttpClient();
    private final BlockingQueue<String> fromPhone = new LinkedBlockingQueue<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private ActivityController<MainActivity> main;
    private WebSocket desktop;

    @Before
    public void startAppAndConnect() throws Exception {
        // The process-wide connection state starts empty, as in a fresh process.
        ConnectionState.getInstance().updateConnectState(new NotifyConnectData());
        // The connected screen runs an endless animation: frames are drawn only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        startRequestedServices();
        desktop = connect();
        desktop.send("id:800");
        assertEquals("800", nextFromPhone());
        runMainUntil(() -> ConnectionState.getInstance().isConnected());
    }

    @After
    public void tearDown() throws Exception {
        if (desktop != null) desktop.cancel();
        main.pause().stop().destroy();
        startRequestedServices();
        for (ServiceController<? extends Service> s : services) s.destroy();
        http.dispatcher().executorService().shutdown();
    }

    @Test
    public void windowsClientIsShownWithTheRunningNotificationAndHearsAppAndScreenChanges() throws Exception {
        assertEquals("Windows Client", ConnectionState.getInstance().getBrowserName());
        assertEquals("127.0.0.1:9066", ConnectionState.getInstance().getHost());
        assertTrue(screenTexts().toString(), screenTexts().contains("【Windows Client】"));

        startRequestedServices();
        NotificationChannelService notifier = null;
        for (ServiceController<? extends Service> s : services) {
            if (s.get() instanceof NotificationChannelService) notifier = (NotificationChannelService) s.get();
        }
        assertNotNull("NotificationChannelService started on connect", notifier);
        Notification running = shadowOf(notifier).getLastForegroundNotification();
        assertEquals("Connected. Tap to open.", running.extras.getString(Notification.EXTRA_TEXT));

        // The screen turns off (ScreenStatusReceiver, registered by MainActivity).
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals("903", nextFromPhone());

        // The app goes to the background and comes back (MainApplication's lifecycle callbacks).
        main.pause().stop();
        assertEquals("901", nextFromPhone());
        main.start().resume();
        assertEquals("900", nextFromPhone());
    }

    @Test
    public void clientSending300IsDisconnectedAndTheScreenSaysSo() throws Exception {
        desktop.send("300");
        runMainUntil(() -> !ConnectionState.getInstance().isConnected());
        Intent prompt = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("open_five_star", prompt.getStringExtra("type"));
        assertEquals("Windows Client", prompt.getStringExtra("data"));
        assertFalse(screenTexts().contains("【Windows Client】"));
    }

    @Test
    public void userDisconnectTellsTheClient300() throws Exception {
        main.get().disConnect();
        assertEquals("300", nextFromPhone());
        runMainUntil(() -> !ConnectionState.getInstance().isConnected());
    }

    @Test
    public void usbUnplugDisconnectsAUsbClient() throws Exception {
        desktop.send("id:801");
        assertEquals("801", nextFromPhone());
        runMainUntil(() -> "801".equals(ConnectionState.getInstance().getCode()));
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", false));
        runMainUntil(() -> !ConnectionState.getInstance().isConnected());
    }

    @Test
    public void plainHttpOnTheWebsocketPortGets404() throws Exception {
        Response response = http.newCall(new Request.Builder().url("http://127.0.0.1:9866/").build()).execute();
        assertEquals(404, response.code());
        response.close();
    }

    /** Robolectric only records startService: create and start each requested service as Android would. */
    private void startRequestedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
        }
    }

    /** Opens ws://127.0.0.1:9866/, retrying while the server thread is still binding (at most 5 s). */
    private WebSocket connect() throws Exception {
        Request request = new Request.Builder().url("ws://127.0.0.1:9866/").build();
        for (int i = 0; i < 50; i++) {
            CountDownLatch done = new CountDownLatch(1);
            boolean[] open = {false};
            WebSocket ws = http.newWebSocket(request, new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    open[0] = true;
                    done.countDown();
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    fromPhone.add(text);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    done.countDown();
                }
            });
            done.await(2, TimeUnit.SECONDS);
            if (open[0]) return ws;
            ws.cancel();
            Thread.sleep(100);
        }
        fail("websocket server did not open on 9866");
        return null;
    }

    /** Runs the main looper a frame at a time until the condition holds, for at most 5 s. */
    private static void runMainUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The next message the phone sends to the client, while the main looper runs (at most 5 s). */
    private String nextFromPhone() throws InterruptedException {
        String[] got = {null};
        runMainUntil(() -> (got[0] = got[0] != null ? got[0] : fromPhone.poll()) != null);
        return got[0];
    }

    private List<String> screenTexts() {
        List<String> texts = new ArrayList<>();
        collect(main.get().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
