package com.zenrivio.anydroid.daemonservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.zenrivio.anydroid.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The servers start as MainActivity starts them (ServiceManager.start), and the HTTP server answers /checkonline. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ServiceManagerTest {

    @Test
    public void startedServicesAnswerCheckonline() throws Exception {
        ServiceManager.getInstance().start();

        // Robolectric only records startService: create and start each service as Android would.
        List<ServiceController<? extends Service>> services = new ArrayList<>();
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
            names.add(cls.getSimpleName());
        }
        try {
            assertTrue(names.toString(), names.contains("ServerService"));
            assertTrue(names.toString(), names.contains("WebsocketService"));
            assertTrue(names.toString(), names.contains("HeartbeatCheckService"));

            String body = null;
            for (int i = 0; i < 50 && body == null; i++) {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9066/checkonline").openConnection();
                    c.setConnectTimeout(1000);
                    c.setReadTimeout(5000);
                    assertEquals(200, c.getResponseCode());
                    assertEquals("*", c.getHeaderField("Access-Control-Allow-Origin"));
                    body = read(c.getInputStream());
                } catch (java.net.ConnectException notYet) {
                    Thread.sleep(100);
                }
            }
            assertEquals("{\"code\":200,\"msg\":\"ok\"}", body);
        } finally {
            for (ServiceController<? extends Service> s : services) s.destroy();
        }
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
