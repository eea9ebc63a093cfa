package com.zenrivio.anydroid.model.media;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;

import com.zenrivio.anydroid.model.providers.SqlProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Locale;

/**
 * The phone's media store (authority "media") that Robolectric lacks: images, thumbnails, video,
 * audio (external, and internal for ringtones), the files table and album art, each an SQLite
 * table with the MediaStore column names. "scan_file" (MediaScannerConnection) indexes a file by
 * its extension, or drops the rows of a path that is gone, as the real scanner does.
 */
public class FakeMediaProvider extends SqlProvider {
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
            + " _size INTEGER, mime_type TEXT, date_added INTEGER, date_modified INTEGER, title TEXT, bucket_id TEXT,"
            + " bucket_display_name TEXT, width INTEGER, height INTEGER, duration INTEGER, artist TEXT, album TEXT,"
            + " album_id INTEGER, is_ringtone INTEGER DEFAULT 0, image_id INTEGER, kind INTEGER)";
    private static final String[] TABLES = {"images", "thumbnails", "video", "audio", "ringtones", "files", "albumart"};

    @Override
    protected String[] schema() {
        String[] sql = new String[TABLES.length];
        for (int i = 0; i < TABLES.length; i++) {
            sql[i] = "CREATE TABLE " + TABLES[i] + " " + COLUMNS;
        }
        return sql;
    }

    /** content://media/{external|internal}/{images|video|audio}/{media|thumbnails|albumart}[/id], .../file */
    @Override
    protected String table(Uri uri, boolean write) {
        String volume = uri.getPathSegments().get(0);
        String kind = uri.getPathSegments().get(1);
        String sub = uri.getPathSegments().size() > 2 ? uri.getPathSegments().get(2) : "";
        if (kind.equals("file")) return "files";
        if (kind.equals("images")) return sub.equals("thumbnails") ? "thumbnails" : "images";
        if (kind.equals("video")) return "video";
        if (kind.equals("audio")) {
            if (sub.equals("albumart")) return "albumart";
            return volume.equals("internal") ? "ringtones" : "audio";
        }
        throw new IllegalArgumentException(uri.toString());
    }

    /** Also takes the non-SQL paging keys that FileProvider sends. */
    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        Bundle a = queryArgs == null ? Bundle.EMPTY : queryArgs;
        if (!a.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
            return super.query(uri, projection, queryArgs, signal);
        }
        String sort = a.containsKey(ContentResolver.QUERY_ARG_SORT_COLUMNS)
                ? a.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS)[0] + " DESC" : "_id";
        sort += " LIMIT " + a.getInt(ContentResolver.QUERY_ARG_LIMIT) + " OFFSET " + a.getInt(ContentResolver.QUERY_ARG_OFFSET);
        return query(uri, projection, a.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                a.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), sort);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        File file = new File(arg);
        Bundle result = new Bundle();
        if (file.isFile()) {
            result.putParcelable(Intent.EXTRA_STREAM, add(file));
        } else {
            // A path that is gone leaves the index, as the real scanner does.
            for (String table : TABLES) {
                db.delete(table, "_data=?", new String[]{file.getAbsolutePath()});
            }
        }
        return result;
    }

    /** Indexes (or indexes again) a file on storage as the scanner would, by its extension; returns its media Uri. */
    public Uri add(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        Uri uri;
        String mime;
        if (ext.equals("jpg") || ext.equals("png")) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            mime = ext.equals("png") ? "image/png" : "image/jpeg";
        } else if (ext.equals("mp4")) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            mime = "video/mp4";
        } else if (ext.equals("mp3")) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            mime = "audio/mpeg";
        } else {
            uri = MediaStore.Files.getContentUri("external");
            mime = "application/octet-stream";
        }
        ContentValues values = values(file, mime);
        db.delete(table(uri, true), "_data=?", new String[]{file.getAbsolutePath()});
        db.delete("files", "_data=?", new String[]{file.getAbsolutePath()});
        if (!uri.equals(MediaStore.Files.getContentUri("external"))) {
            insert(MediaStore.Files.getContentUri("external"), values);
        }
        return insert(uri, values);
    }

    /** The row the scanner would write for the file. */
    public static ContentValues values(File file, String mime) {
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("_display_name", file.getName());
        v.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
        v.put("_size", file.length());
        v.put("mime_type", mime);
        v.put("date_added", file.lastModified() / 1000);
        v.put("date_modified", file.lastModified() / 1000);
        String parent = file.getParent();
        v.put("bucket_id", String.valueOf(parent.toLowerCase(Locale.US).hashCode()));
        v.put("bucket_display_name", new File(parent).getName());
        return v;
    }

    /** Adds album art for an album id, read back through content://media/external/audio/albumart/id. */
    public void addAlbumArt(long albumId, byte[] image) {
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        ContentValues v = new ContentValues();
        v.put("_id", albumId);
        insert(uri, v);
        shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(image));
    }

    @Override
    public void shutdown() {
        db.close();
    }
}
