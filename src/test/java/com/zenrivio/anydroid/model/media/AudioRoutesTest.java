package com.zenrivio.anydroid.model.media;

import static com.zenrivio.anydroid.model.media.PhoneServer.bytes;
import static com.zenrivio.anydroid.model.media.PhoneServer.file;
import static com.zenrivio.anydroid.model.media.PhoneServer.get;
import static com.zenrivio.anydroid.model.media.PhoneServer.png;
import static com.zenrivio.anydroid.model.media.PhoneServer.post;
import static com.zenrivio.anydroid.model.media.PhoneServer.unzip;
import static com.zenrivio.anydroid.model.media.PhoneServer.upload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.media.PhoneServer.Reply;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The audio and ringtone routes as the desktop client calls them, on the phone's media store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class AudioRoutesTest {
    @Rule
    public PhoneServer phone = new PhoneServer();

    static JsonObject object(Reply reply) {
        return JsonParser.parseString(reply.text()).getAsJsonObject();
    }

    /** A track of the given album on storage and in the media store; returns its id. */
    private String track(String path, long albumId) throws Exception {
        File file = file(path, bytes(64));
        ContentValues values = FakeMediaProvider.values(file, "audio/mpeg");
        values.put("album_id", albumId);
        values.put("artist", "Band");
        return phone.media.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values).getLastPathSegment();
    }

    @Test
    public void albumsListCoverPackUploadDeleteAndErase() throws Exception {
        String song = track("Music/Rock/one.mp3", 7);
        track("Music/Jazz/two.mp3", 8);
        byte[] cover = png(Color.MAGENTA);
        phone.media.addAlbumArt(7, cover);

        JsonArray albums = JsonParser.parseString(get("/audioalbumlist").text()).getAsJsonArray();
        assertEquals(2, albums.size());
        JsonObject rock = null;
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).getAsJsonObject().get("name").getAsString().equals("Rock")) rock = albums.get(i).getAsJsonObject();
        }

        // An album of the album list lists its own tracks.
        JsonObject page = object(post("/audiolist", "{\"start\":\"0\",\"count\":\"10\",\"albumId\":\"" + rock.get("albumId").getAsString() + "\"}"));
        JsonArray tracks = page.getAsJsonArray("dataList");
        assertEquals(1, tracks.size());
        assertEquals(song, tracks.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(-1, page.get("start").getAsLong());

        Reply preview = get(rock.get("thumbnailUrl").getAsString());
        assertEquals(200, preview.code);
        assertEquals("image/png", preview.header("Content-Type"));

        String session = object(post("/preaudiopack", "{\"packAudioData\":[\"" + song + "\"]}")).get("sessionId").getAsString();
        assertArrayEquals(bytes(64), unzip(get("/audiopack?sessionId=" + session).body).get("one.mp3"));
        JsonObject eigenvalues = object(post("/audioeigenvalue", "{\"start\":\"0\",\"count\":\"10\"}"));
        assertEquals(2, eigenvalues.getAsJsonArray("dataList").size());

        Reply uploaded = upload("/audioupload?sessionId=s1&parentNode=Live&size=3", "three.mp3", new byte[]{1, 2, 3});
        assertEquals("three.mp3", object(uploaded).get("name").getAsString());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "AnyTrans/Live/three.mp3").toPath()));

        Reply deleted = post("/deleteaudio", "{\"delAudioData\":[{\"id\":\"" + song + "\"},{\"id\":\"999\"}]}");
        assertEquals("[\"" + song + "\"]", deleted.text());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Music/Rock/one.mp3").exists());

        assertEquals("{\"result\":\"ok\",\"type\":\"audio\"}", post("/eraseaudio", "").text());
        assertEquals("[]", get("/audioalbumlist").text());
    }

    @Test
    public void ringtonesAreTheInternalTracksMarkedAsRingtones() throws Exception {
        for (String name : new String[]{"bell", "chime", "song"}) {
            ContentValues values = FakeMediaProvider.values(file("ringtones/" + name + ".ogg", "x"), "audio/ogg");
            values.put("is_ringtone", name.equals("song") ? 0 : 1);
            phone.media.insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values);
        }

        JsonObject page = object(post("/ringtonelist", "{\"start\":\"0\",\"count\":\"1\"}"));
        assertEquals(1, page.getAsJsonArray("dataList").size());
        assertEquals(1, page.get("start").getAsLong());

        page = object(post("/ringtonelist", "{\"start\":\"1\",\"count\":\"10\"}"));
        assertEquals(1, page.getAsJsonArray("dataList").size());
        assertEquals(-1, page.get("start").getAsLong());
    }
}
