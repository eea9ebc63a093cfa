package com.zenrivio.anydroid.model.media;

import static com.zenrivio.anydroid.model.media.PhoneServer.post;
import static com.zenrivio.anydroid.model.media.PhoneServer.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.DocumentsContract;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.file.secondarysdcard.RecordUtil;
import com.zenrivio.anydroid.model.media.PhoneServer.Reply;
import com.zenrivio.anydroid.view.activity.PermissionActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The secondary SD card routes as the desktop client calls them: the card is reached through the
 * document tree the user granted, so the phone first asks for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class SdcardRoutesTest {
    @Rule
    public PhoneServer phone = new PhoneServer();

    /** A multipart form as the browser client sends an upload: its fields, then the file as "file". */
    static Reply uploadForm(String path, String fileName, byte[] content, String... fields) throws Exception {
        String boundary = "----b0undary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(content);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return send("POST", path, body.toByteArray(), "Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    static String json(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) o.addProperty(pairs[i], pairs[i + 1]);
        return o.toString();
    }

    @Test
    public void askForTheCardThenFolderUploadRenameAndDelete() throws Exception {
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard");
        card.mkdirs();
        String music = new File(card, "Music").getPath();

        // No card granted yet: the upload is refused and the phone asks the user for the card.
        Reply refused = uploadForm("/sdcardfileupload", "song.mp3", new byte[]{1}, "sessionId", "s1", "parentId", card.getPath(), "fileName", "song.mp3");
        assertEquals(401, refused.code);
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("secondary_sdcard", ask.getStringExtra("permissionKind"));

        FakeSdcardProvider.install(card);
        RecordUtil.getInstance().writeOrupdate(FakeSdcardProvider.treeUri().toString(), RuntimeEnvironment.getApplication());
        RecordUtil.getInstance().writeOrupdate(RuntimeEnvironment.getApplication(), "secondary_sdcard_path", card.getPath());

        Reply folder = post("/sdcardcreatefolder", json("parentId", card.getPath(), "fileName", "Music"));
        assertEquals(folder.text(), 200, folder.code);
        assertTrue(new File(music).isDirectory());

        // The provider's files are opened through the framework, which the test plays for the new file.
        File song = new File(music, "song.mp3");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(
                DocumentsContract.buildDocumentUriUsingTree(FakeSdcardProvider.treeUri(), "sd:Music/song.mp3"), () -> {
                    try {
                        return new FileOutputStream(song);
                    } catch (java.io.IOException e) {
                        throw new UncheckedIOException(e);
                    }
                });
        Reply uploaded = uploadForm("/sdcardfileupload", "song.mp3", new byte[]{7, 8, 9},
                "sessionId", "s1", "parentId", music, "fileName", "song.mp3", "size", "3");
        assertEquals(uploaded.text(), 200, uploaded.code);
        assertEquals("song.mp3", JsonParser.parseString(uploaded.text()).getAsJsonObject().get("fileName").getAsString());
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(song.toPath()));

        JsonObject page = JsonParser.parseString(post("/sdcardfilelist", "{\"start\":\"0\",\"count\":\"10\",\"parentId\":\"" + music + "\"}").text()).getAsJsonObject();
        assertEquals(1, page.getAsJsonArray("dataList").size());

        File renamed = new File(music, "tune.mp3");
        Reply reply = post("/sdcardrenamefile", json("oriPath", song.getPath(), "desPath", renamed.getPath()));
        assertEquals(reply.text(), 200, reply.code);
        assertTrue(renamed.isFile());
        assertFalse(song.exists());

        reply = post("/sdcarddeletefile", "{\"delFileData\":[{\"fileId\":\"" + renamed.getPath() + "\"}]}");
        assertEquals("[\"" + renamed.getPath() + "\"]", reply.text());
        assertFalse(renamed.exists());
    }
}
