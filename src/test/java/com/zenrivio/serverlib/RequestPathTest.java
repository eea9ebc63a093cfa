package com.zenrivio.serverlib;

import static com.zenrivio.anydroid.model.media.PhoneServer.file;
import static com.zenrivio.anydroid.model.media.PhoneServer.get;
import static com.zenrivio.anydroid.model.media.PhoneServer.upload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.media.PhoneServer;
import com.zenrivio.anydroid.model.media.PhoneServer.Reply;
import com.zenrivio.protocol.ProgressData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util2.UrlUtils;

/**
 * Branches of the request path the route tests leave: a GET of a file's own (percent-encoded) path
 * with ?category= or ?filetype=, and an upload's name and headers carried into the saved file and
 * its progress.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class RequestPathTest {
    @Rule
    public PhoneServer phone = new PhoneServer();

    @Test
    public void fallbacksTakeTheDecodedUrlPath() throws Exception {
        File notes = file("Download/My notes é.txt", "0123456789");
        Reply whole = get(UrlUtils.encodeUrl(notes.getPath()) + "?category=download");
        assertEquals(200, whole.code);
        assertEquals("chunked", whole.header("Transfer-Encoding"));
        assertEquals("0123456789", whole.text());

        // A kind the fallback doesn't know has no model.
        assertEquals(404, get(UrlUtils.encodeUrl(notes.getPath()) + "?filetype=font").code);
    }

    /** Records the upload progress the app posts (one ProgressData is reused, so each post is copied out). */
    public static class ProgressRecorder {
        final List<String> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onProgress(ProgressData p) {
            events.add(p.getTaskEnum() + " " + p.getCurrentSize() + " " + p.getGroupId() + " " + p.getDeviceId() + " " + p.getMemberId() + " " + p.getFileName());
        }
    }

    @Test
    public void uploadIsSavedUnderItsDecodedNameWithTheClientsTaskInItsProgress() throws Exception {
        File folder = file("Documents/keep", "").getParentFile();
        byte[] content = "meeting at ten".getBytes(StandardCharsets.UTF_8);
        ProgressRecorder recorder = new ProgressRecorder();
        EventBus.getDefault().register(recorder);
        try {
            Reply reply = upload("/fileupload?sessionId=s1&size=" + content.length + "&parentId=" + UrlUtils.encodeUrl(folder.getPath()),
                    "My%20notes%C3%A9.txt", content, "groupid", "G1", "deviceid", "PC-1", "taskid", "T1");
            assertEquals(reply.text(), 200, reply.code);
            File saved = new File(folder, "My notesé.txt");
            assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
            assertEquals("My notesé.txt", JsonParser.parseString(reply.text()).getAsJsonObject().get("fileName").getAsString());

            assertEquals("running 14 G1 PC-1 T1 My notesé.txt", recorder.events.get(0));
            assertTrue(recorder.events.toString(), recorder.events.get(recorder.events.size() - 1).startsWith("succeed 14 G1 PC-1 T1 "));
        } finally {
            EventBus.getDefault().unregister(recorder);
        }
    }
}
