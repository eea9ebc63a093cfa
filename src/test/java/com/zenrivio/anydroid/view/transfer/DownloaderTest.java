package com.zenrivio.anydroid.view.transfer;

import static com.zenrivio.anydroid.model.media.PhoneServer.bytes;
import static com.zenrivio.anydroid.model.media.PhoneServer.file;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.media.PhoneServer;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import download.Downloader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The downloader against this app's own server on loopback: bytes counted once, error pages not saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class DownloaderTest {
    @Rule
    public PhoneServer phone = new PhoneServer();

    private static HttpRequestData request(String path, File saveTo) {
        HttpRequestData r = new HttpRequestData();
        r.setId("d1");
        r.setUrl("http://127.0.0.1:9066" + path);
        Map<String, String> params = new HashMap<>();
        params.put("savePath", saveTo.getPath());
        r.setParamsBody(params);
        return r;
    }

    @Test
    public void eachByteIsCountedOnceAndErrorPagesFail() throws Exception {
        File offered = file("Offer/d.bin", bytes(3000));
        File saved = new File(offered.getParentFile(), "copy.bin");
        List<Long> steps = new ArrayList<>();
        TaskEnum[] last = {null};
        assertTrue(Downloader.getInstance().download(request(offered.getPath() + "?category=download", saved), p -> {
            steps.add(p.getdSize());
            last[0] = p.getTaskEnum();
        }));
        assertEquals(TaskEnum.succeed, last[0]);
        long counted = 0;
        for (long s : steps) counted += s;
        assertEquals(3000, counted);
        assertArrayEquals(bytes(3000), Files.readAllBytes(saved.toPath()));

        File missing = new File(offered.getParentFile(), "none.bin");
        assertFalse(Downloader.getInstance().download(request(offered.getParent() + "/gone.bin?category=download", missing), p -> last[0] = p.getTaskEnum()));
        assertEquals(TaskEnum.failed, last[0]);
        assertFalse(missing.exists());
    }
}
