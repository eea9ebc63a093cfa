package com.zenrivio.anydroid.model.media;

import static com.zenrivio.anydroid.model.media.PhoneServer.bytes;
import static com.zenrivio.anydroid.model.media.PhoneServer.file;
import static com.zenrivio.anydroid.model.media.PhoneServer.get;
import static com.zenrivio.anydroid.model.media.PhoneServer.post;
import static com.zenrivio.anydroid.model.media.PhoneServer.unzip;
import static com.zenrivio.anydroid.model.media.PhoneServer.upload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.media.PhoneServer.Reply;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The file manager routes as the desktop client calls them, on files on the phone's storage. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class FileRoutesTest {
    @Rule
    public PhoneServer phone = new PhoneServer();

    static JsonObject object(Reply reply) {
        return JsonParser.parseString(reply.text()).getAsJsonObject();
    }

    static String json(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) o.addProperty(pairs[i], pairs[i + 1]);
        return o.toString();
    }

    @Test
    public void folderUploadListRenameMoveSearchAndDelete() throws Exception {
        String docs = new File(Environment.getExternalStorageDirectory(), "Docs").getPath();
        new File(docs).mkdirs();

        Reply folder = post("/createfolder", json("parentId", docs, "fileName", "Sub"));
        assertEquals(folder.text(), 200, folder.code);
        assertTrue(object(folder).get("folder").getAsBoolean());
        assertTrue(new File(docs, "Sub").isDirectory());

        Reply uploaded = upload("/fileupload?sessionId=s1&size=4&parentId=" + docs, "note.txt", "abcd".getBytes());
        assertEquals(uploaded.text(), 200, uploaded.code);
        assertEquals("note.txt", object(uploaded).get("fileName").getAsString());

        JsonObject page = object(post("/filelist", "{\"start\":\"0\",\"count\":\"10\",\"parentId\":\"" + docs + "\"}"));
        JsonArray files = page.getAsJsonArray("dataList");
        assertEquals(2, files.size());
        assertTrue(files.toString(), files.toString().contains("\"fileName\":\"Sub\"") && files.toString().contains("\"fileName\":\"note.txt\""));
        assertEquals(-1, page.get("start").getAsLong());

        // The uploaded file was scanned, so the search over the phone's files finds it.
        JsonObject found = object(post("/managerfilesearch", "{\"start\":\"0\",\"count\":\"10\",\"keyword\":\"NOTE\",\"type\":\"all\",\"sessionId\":\"q1\"}"));
        assertEquals(new File(docs, "note.txt").getPath(), found.getAsJsonArray("dataList").get(0).getAsJsonObject().get("fileId").getAsString());

        String note = new File(docs, "note.txt").getPath();
        String renamed = new File(docs, "memo.txt").getPath();
        Reply reply = post("/renamefile", json("oriPath", note, "desPath", renamed));
        assertEquals("memo.txt", object(reply).get("fileName").getAsString());

        // A move leaves nothing behind.
        String moved = new File(docs, "Sub/memo.txt").getPath();
        reply = post("/movefile", json("oriPath", renamed, "desPath", moved));
        assertEquals(reply.text(), 200, reply.code);
        assertFalse(new File(renamed).exists());
        assertArrayEquals("abcd".getBytes(), Files.readAllBytes(new File(moved).toPath()));

        reply = post("/deletefile", "{\"delFileData\":[{\"fileId\":\"" + moved + "\"}]}");
        assertEquals("[\"" + moved + "\"]", reply.text());
        assertFalse(new File(moved).exists());
    }

    @Test
    public void downloadsResumeFromTheRangeStart() throws Exception {
        File data = file("Download/data.bin", bytes(100));

        Reply whole = get(data.getPath() + "?category=download");
        assertEquals(200, whole.code);
        assertArrayEquals(bytes(100), whole.body);

        Reply rest = get(data.getPath() + "?category=download", "Range", "bytes=40-");
        assertEquals(200, rest.code);
        assertArrayEquals(Arrays.copyOfRange(bytes(100), 40, 100), rest.body);

        Reply past = get(data.getPath() + "?category=download", "Range", "bytes=101-");
        assertEquals(400, past.code);
        assertEquals(1001, object(past).get("errorCode").getAsInt());
    }

    @Test
    public void packStreamsFilesAndFoldersAsOneZip() throws Exception {
        File a = file("Pack/a.txt", "A");
        file("Pack/dir/b.txt", "B");
        String session = object(post("/prefilepack", "{\"packFileData\":[\"" + a.getPath() + "\",\"" + a.getParent() + "/dir\"]}"))
                .get("sessionId").getAsString();

        Reply zip = get("/filepack?sessionId=" + session);
        assertEquals(200, zip.code);
        Map<String, byte[]> entries = unzip(zip.body);
        assertArrayEquals("A".getBytes(), entries.get("a.txt"));
        assertArrayEquals("B".getBytes(), entries.get("dir/b.txt"));
    }

    @Test
    public void errorsAnswerWithTheirStatus() throws Exception {
        String docs = new File(Environment.getExternalStorageDirectory(), "Errors").getPath();
        File one = file("Errors/one.txt", "1");
        File two = file("Errors/two.txt", "2");

        Reply missing = post("/filelist", "{\"start\":\"0\",\"count\":\"10\",\"parentId\":\"" + docs + "/none\"}");
        assertEquals(404, missing.code);
        assertEquals("folder is not exists", object(missing).get("errorStr").getAsString());

        assertEquals(409, post("/renamefile", json("oriPath", one.getPath(), "desPath", two.getPath())).code);
        assertEquals(409, post("/createfolder", json("parentId", docs, "fileName", "one.txt")).code);
        // A folder inside a plain file can't be made.
        assertEquals(409, post("/createfolder", json("parentId", one.getPath(), "fileName", "Sub")).code);
        assertEquals(404, post("/movefile", json("oriPath", docs + "/gone.txt", "desPath", docs + "/x.txt")).code);
        assertEquals(404, get(docs + "/gone.txt?category=download").code);

        // An upload without the client's session is refused with an error the client can read.
        Reply noSession = upload("/fileupload?size=1&parentId=" + docs, "three.txt", "3".getBytes());
        assertEquals(500, noSession.code);
        assertTrue(object(noSession).has("errorCode"));
    }
}
