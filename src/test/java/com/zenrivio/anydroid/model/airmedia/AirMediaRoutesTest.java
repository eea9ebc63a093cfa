package com.zenrivio.anydroid.model.airmedia;

import static com.zenrivio.anydroid.model.media.PhoneServer.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.media.PhoneServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** /mediaupload: the client hands the phone a media link, and the phone downloads it into its download folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class AirMediaRoutesTest {
    @Rule
    public PhoneServer phone = new PhoneServer();

    private static int mediaRows(String path) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    @Test
    public void mediaUploadDownloadsTheLinkIntoTheDownloadFolder() throws Exception {
        byte[] clip = new byte[100 * 1024];
        clip[0] = 7;
        clip[clip.length - 1] = 9;
        // The site the media link points to.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/clip.mp4", exchange -> {
            exchange.sendResponseHeaders(200, clip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(clip);
            }
        });
        site.start();
        try {
            String link = "http://127.0.0.1:" + site.getAddress().getPort() + "/clip.mp4";
            assertEquals("{\"code\":200,\"msg\":\"ok\"}",
                    get("/mediaupload?url=" + URLEncoder.encode(link, "UTF-8") + "&fileName=Clip.mp4&size=" + clip.length).text());

            File saved = new File(Environment.getExternalStorageDirectory(), "AnyTrans/download/Clip.mp4");
            for (int i = 0; i < 100 && mediaRows(saved.getPath()) == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertArrayEquals(clip, Files.readAllBytes(saved.toPath()));
            assertEquals(1, mediaRows(saved.getPath()));
        } finally {
            site.stop(0);
        }
    }
}
