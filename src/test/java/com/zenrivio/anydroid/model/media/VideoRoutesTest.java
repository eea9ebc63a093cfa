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
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.media.PhoneServer.Reply;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The video routes as the desktop client calls them, on videos in the phone's media store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class VideoRoutesTest {
    @Rule
    public PhoneServer phone = new PhoneServer();

    static JsonObject object(Reply reply) {
        return JsonParser.parseString(reply.text()).getAsJsonObject();
    }

    @Test
    public void albumsListPreviewPackUploadDeleteAndErase() throws Exception {
        File clip = file("Movies/Clips/v.mp4", bytes(100));
        String id = phone.media.add(clip).getLastPathSegment();

        JsonArray albums = JsonParser.parseString(get("/videoalbumlist").text()).getAsJsonArray();
        assertEquals(1, albums.size());
        JsonObject album = albums.get(0).getAsJsonObject();
        assertEquals("Clips", album.get("name").getAsString());

        JsonObject page = object(post("/videolist", "{\"start\":\"0\",\"count\":\"10\",\"albumId\":\"" + album.get("albumId").getAsString() + "\"}"));
        assertEquals(-1, page.get("start").getAsLong());
        JsonObject video = page.getAsJsonArray("dataList").get(0).getAsJsonObject();
        assertEquals(id, video.get("id").getAsString());
        assertEquals(clip.getPath(), video.get("url").getAsString());

        // The preview is a frame from the middle of the video.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.YELLOW);
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 500000, frame);
        Reply preview = get(album.get("thumbnailUrl").getAsString());
        assertEquals(200, preview.code);
        assertNotNull(BitmapFactory.decodeByteArray(preview.body, 0, preview.body.length));

        String session = object(post("/prevideopack", "{\"packVideoData\":[\"" + id + "\"]}")).get("sessionId").getAsString();
        assertArrayEquals(bytes(100), unzip(get("/videopack?sessionId=" + session).body).get("v.mp4"));
        JsonObject eigenvalues = object(post("/vedioeigenvalue", "{\"start\":\"0\",\"count\":\"10\"}"));
        assertEquals(100, eigenvalues.getAsJsonArray("dataList").get(0).getAsJsonObject().get("size").getAsLong());

        Reply uploaded = upload("/videoupload?sessionId=s1&parentNode=Films&size=5", "w.mp4", bytes(5));
        assertEquals(200, uploaded.code);
        assertEquals("w.mp4", object(uploaded).get("name").getAsString());
        assertArrayEquals(bytes(5), java.nio.file.Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "AnyTrans/Films/w.mp4").toPath()));

        Reply deleted = post("/deletevideo", "{\"delVideoData\":[{\"id\":\"" + id + "\"},{\"id\":\"999\"}]}");
        assertEquals("[\"" + id + "\"]", deleted.text());
        assertFalse(clip.exists());

        assertEquals("{\"result\":\"ok\",\"type\":\"video\"}", post("/erasevideo", "").text());
        assertEquals("[]", get("/videoalbumlist").text());
    }

    @Test
    public void playAnswersRangesWithTheExactBytes() throws Exception {
        File clip = file("Movies/Play/p.mp4", bytes(100));
        phone.media.add(clip);

        Reply whole = get("/playvideo?path=" + clip.getPath());
        assertEquals(200, whole.code);
        assertArrayEquals(bytes(100), whole.body);

        Reply part = get("/playvideo?path=" + clip.getPath(), "Range", "bytes=10-19");
        assertEquals(206, part.code);
        assertEquals("bytes 10-19/100", part.header("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(bytes(100), 10, 20), part.body);

        // An open range runs to the last byte.
        Reply tail = get("/playvideo?path=" + clip.getPath(), "Range", "bytes=90-");
        assertEquals(206, tail.code);
        assertEquals("bytes 90-99/100", tail.header("Content-Range"));
        assertEquals("10", tail.header("Content-Length"));
        assertArrayEquals(Arrays.copyOfRange(bytes(100), 90, 100), tail.body);

        // Files are played the same way through ?category=play.
        Reply played = get(clip.getPath() + "?category=play", "Range", "bytes=0-3");
        assertEquals(206, played.code);
        assertArrayEquals(new byte[]{0, 1, 2, 3}, played.body);
    }
}
