package com.zenrivio.anydroid.model.media;

import static com.zenrivio.anydroid.model.media.PhoneServer.file;
import static com.zenrivio.anydroid.model.media.PhoneServer.get;
import static com.zenrivio.anydroid.model.media.PhoneServer.png;
import static com.zenrivio.anydroid.model.media.PhoneServer.post;
import static com.zenrivio.anydroid.model.media.PhoneServer.unzip;
import static com.zenrivio.anydroid.model.media.PhoneServer.upload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.media.PhoneServer.Reply;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The photo routes as the desktop client calls them, on images in the phone's media store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PhotoRoutesTest {
    @Rule
    public PhoneServer phone = new PhoneServer();

    static JsonObject object(Reply reply) {
        return JsonParser.parseString(reply.text()).getAsJsonObject();
    }

    /** An image on storage and in the media store; returns its media id. */
    private String photo(String path, int color) throws Exception {
        return phone.media.add(file(path, png(color))).getLastPathSegment();
    }

    @Test
    public void albumsListPreviewDownloadAndEigenvalue() throws Exception {
        photo("DCIM/Camera/a.png", Color.RED);
        photo("Pictures/Trip/b.png", Color.BLUE);

        JsonArray albums = JsonParser.parseString(get("/photoalbumlist").text()).getAsJsonArray();
        assertEquals(2, albums.size());
        assertEquals("Camera", albums.get(0).getAsJsonObject().get("name").getAsString());
        JsonObject trip = albums.get(1).getAsJsonObject();
        assertEquals("Trip", trip.get("name").getAsString());
        assertEquals(1, trip.get("count").getAsInt());

        JsonObject page = object(post("/photolist", "{\"start\":\"0\",\"count\":\"10\",\"albumId\":\"" + trip.get("albumId").getAsString() + "\"}"));
        assertEquals(-1, page.get("start").getAsLong());
        JsonArray photos = page.getAsJsonArray("dataList");
        assertEquals(1, photos.size());
        JsonObject photo = photos.get(0).getAsJsonObject();
        assertEquals("b.png", photo.get("name").getAsString());

        Reply preview = get(photo.get("thumbnailUrl").getAsString());
        assertEquals(200, preview.code);
        assertNotNull(BitmapFactory.decodeByteArray(preview.body, 0, preview.body.length));

        Reply download = get(photo.get("downloadUrl").getAsString());
        assertEquals(200, download.code);
        assertArrayEquals(png(Color.BLUE), download.body);

        JsonArray eigenvalues = object(post("/photoeigenvalue", "{\"start\":\"0\",\"count\":\"10\"}")).getAsJsonArray("dataList");
        assertEquals(2, eigenvalues.size());
        assertEquals(png(Color.RED).length, eigenvalues.get(0).getAsJsonObject().get("size").getAsLong());
    }

    @Test
    public void aListingShowsTheAlbumAsItIsNow() throws Exception {
        String a = photo("Pictures/Now/a.png", Color.RED);
        photo("Pictures/Now/b.png", Color.GREEN);
        String albumId = JsonParser.parseString(get("/photoalbumlist").text()).getAsJsonArray().get(0).getAsJsonObject().get("albumId").getAsString();
        String listing = "{\"start\":\"0\",\"count\":\"10\",\"albumId\":\"" + albumId + "\"}";
        assertEquals(2, object(post("/photolist", listing)).getAsJsonArray("dataList").size());

        post("/deletephoto", "{\"delPhotoData\":[{\"id\":\"" + a + "\"}]}");
        photo("Pictures/Now/c.png", Color.BLUE);
        Set<String> names = new TreeSet<>();
        for (JsonElement photo : object(post("/photolist", listing)).getAsJsonArray("dataList")) {
            names.add(photo.getAsJsonObject().get("name").getAsString());
        }
        assertEquals("[b.png, c.png]", names.toString());
    }

    @Test
    public void uploadIsSavedInItsAlbumScannedAndReportsProgress() throws Exception {
        byte[] content = new byte[300 * 1024];
        content[0] = 1;
        ProgressLog log = new ProgressLog().start();
        try {
            Reply reply = upload("/photoupload?sessionId=s1&parentNode=Holiday&size=" + content.length, "c.png", content, "taskid", "T1");
            assertEquals(reply.text(), 200, reply.code);
            File saved = new File(Environment.getExternalStorageDirectory(), "AnyTrans/Pictures/Holiday/c.png");
            assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
            JsonObject photo = object(reply);
            // The name and id come from the media store row the scan wrote.
            assertEquals("c.png", photo.get("name").getAsString());
            assertNotNull(photo.get("id"));
            assertEquals(saved.getPath() + "?category=download", photo.get("downloadUrl").getAsString());

            // The body's progress as it arrives, then the finished file under the client's task id.
            assertEquals("running 262144 T1 c.png", log.events.get(0));
            assertEquals("running 307200 T1 c.png", log.events.get(1));
            assertEquals("succeed 307200 T1 " + saved.getPath(), log.events.get(log.events.size() - 1));
        } finally {
            log.stop();
        }

        // The same name again is saved under a new one.
        Reply again = upload("/photoupload?sessionId=s2&parentNode=Holiday&size=3", "c.png", new byte[]{1, 2, 3});
        assertEquals("c(1).png", object(again).get("name").getAsString());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "AnyTrans/Pictures/Holiday/c(1).png").isFile());
    }

    @Test
    public void packStreamsTheChosenPhotosAsOneZip() throws Exception {
        String a = photo("Pictures/Pack/a.png", Color.RED);
        String b = photo("Pictures/Pack/b.png", Color.GREEN);

        String session = object(post("/prephotopack", "{\"packPhotoData\":[\"" + a + "\",\"" + b + "\"]}")).get("sessionId").getAsString();
        Reply zip = get("/photopack?sessionId=" + session);
        assertEquals(200, zip.code);
        assertTrue(zip.header("Content-Disposition").endsWith(".zip"));
        Map<String, byte[]> entries = unzip(zip.body);
        assertEquals(2, entries.size());
        assertArrayEquals(png(Color.RED), entries.get("a.png"));
        assertArrayEquals(png(Color.GREEN), entries.get("b.png"));

        // A pack session is used once.
        assertEquals(500, get("/photopack?sessionId=" + session).code);
    }

    @Test
    public void createAndDeleteAnAlbum() throws Exception {
        Reply reply = post("/createalbum", "{\"albumName\":\"Party\"}");
        assertEquals(reply.text(), 200, reply.code);
        JsonObject bucket = object(reply).getAsJsonObject("bucketData");
        assertEquals("Party", bucket.get("name").getAsString());
        assertEquals(1, bucket.get("count").getAsInt());
        File album = new File(Environment.getExternalStorageDirectory(), "AnyTrans/Pictures/Party");
        assertEquals(1, album.list().length);

        // A non-empty album of that name exists now; a name that leaves the pictures folder is refused.
        assertEquals(409, post("/createalbum", "{\"albumName\":\"Party\"}").code);
        assertEquals(400, post("/createalbum", "{\"albumName\":\"../../Party\"}").code);

        reply = post("/deletealbum", "{\"albumId\":\"" + bucket.get("albumId").getAsString() + "\"}");
        assertEquals(reply.text(), 200, reply.code);
        assertFalse(album.exists());
        assertEquals("[]", get("/photoalbumlist").text());
    }

    @Test
    public void deleteAndErase() throws Exception {
        String a = photo("Pictures/Old/a.png", Color.RED);
        photo("Pictures/Old/b.png", Color.GREEN);
        File aFile = new File(Environment.getExternalStorageDirectory(), "Pictures/Old/a.png");

        // Only the photos that existed are reported deleted.
        Reply reply = post("/deletephoto", "{\"delPhotoData\":[{\"id\":\"" + a + "\"},{\"id\":\"999\"}]}");
        assertEquals("[\"" + a + "\"]", reply.text());
        assertFalse(aFile.exists());

        reply = post("/erasephoto", "");
        assertEquals("{\"result\":\"ok\",\"type\":\"photo\"}", reply.text());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Pictures/Old/b.png").exists());
        assertEquals("[]", get("/photoalbumlist").text());

        // Nothing left to erase: both the images and the thumbnails fail.
        assertEquals(500, post("/erasephoto", "").code);
    }
}
