package com.zenrivio.serverlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenrivio.anydroid.servicecenter.ServerCenterManager;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The request path as HttpServiceManager joins it: HttpSeriveCenter → ParseRequest → RequestMapping →
 * ServerCenterManager → the route's model. The upload progress hook cancels every upload.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpSeriveCenterTest {
    private HttpSeriveCenter server;

    @Before
    public void start() throws Exception {
        ServerCenterManager center = new ServerCenterManager();
        server = new HttpSeriveCenter(0, center::handler, progress -> progress.setTaskEnum(TaskEnum.cancel));
        server.start(5000);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void optionsIsAnsweredWithCorsHeaders() throws Exception {
        HttpURLConnection c = send("OPTIONS", "/photolist", null);
        assertEquals(200, c.getResponseCode());
        assertEquals("*", c.getHeaderField("Access-Control-Allow-Origin"));
        assertEquals("POST, GET, OPTIONS, DELETE", c.getHeaderField("Access-Control-Allow-Methods"));
        assertEquals("cross_domain", read(c.getInputStream()));
    }

    @Test
    public void postAndDeleteHandTheJsonBodyToTheModel() throws Exception {
        String json = "{\"operation\":\"denyConnection\",\"ip\":\"127.0.0.1\"}";
        for (String method : new String[]{"POST", "DELETE"}) {
            HttpURLConnection c = send(method, "/checkconnect", json, "Content-Type", "application/json");
            assertEquals(method, 200, c.getResponseCode());
            String body = read(c.getInputStream());
            assertTrue(method + " " + body, body.contains("\"operation\":\"denyConnection\"") && body.contains("\"ip\":\"127.0.0.1\""));
        }

        // A check without "operation" is answered like one whose operation the phone doesn't know.
        HttpURLConnection c = send("POST", "/checkconnect", "{\"ip\":\"127.0.0.1\"}", "Content-Type", "application/json");
        assertEquals(200, c.getResponseCode());
        String body = read(c.getInputStream());
        assertTrue(body, body.contains("\"ip\":\"127.0.0.1\""));
    }

    @Test
    public void failuresAnswerWithTheirStatus() throws Exception {
        // A method ParseRequest doesn't handle.
        HttpURLConnection c = send("PUT", "/checkonline", "{}", "Content-Type", "application/json");
        assertEquals(400, c.getResponseCode());
        assertTrue(read(c.getErrorStream()).startsWith("Internal error,please contact us"));

        // An upload the progress hook cancels.
        c = send("POST", "/fileupload", "0123456789", "Content-Type", "application/octet-stream", "filename", "a.txt");
        assertEquals(403, c.getResponseCode());
        assertEquals("Server user cancel", read(c.getErrorStream()));

        // A path with no route.
        c = send("GET", "/nosuchroute", null);
        assertEquals(404, c.getResponseCode());
        assertEquals("{\"errorCode\":404,\"errorStr\":\"not found\"}", read(c.getErrorStream()));

        // A route whose model answers nothing (/file names no method).
        c = send("GET", "/file", null);
        assertEquals(500, c.getResponseCode());
        assertEquals("Internal error", read(c.getErrorStream()));
    }

    /** Sends the request; headers are name, value pairs. */
    private HttpURLConnection send(String method, String path, String body, String... headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getListeningPort() + path).openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(2000);
        c.setReadTimeout(5000);
        for (int i = 0; i + 1 < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        return c;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
