package com.zenrivio.anydroid.model.query;

import static com.zenrivio.anydroid.model.media.PhoneServer.post;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.media.PhoneServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** /query reads the rows behind any content uri on the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class QueryRoutesTest {
    @Rule
    public PhoneServer phone = new PhoneServer();

    /** Another app's provider: a notes table in SQLite, with a picture as a blob. */
    public static class NotesProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY, title TEXT, picture BLOB)");
            db.execSQL("INSERT INTO notes VALUES (1, 'Milk', x'010203'), (2, 'Bread', NULL)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("notes", projection, selection, args, null, null, "_id");
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void queryReturnsTheRowsOfTheUri() throws Exception {
        Robolectric.setupContentProvider(NotesProvider.class, "com.example.notes");

        assertEquals("[{\"_id\":\"1\",\"title\":\"Milk\"},{\"_id\":\"2\",\"title\":\"Bread\"}]",
                post("/query", "{\"uri\":\"content://com.example.notes/notes\",\"projections\":\"_id,title\"}").text());
        // All columns when no projection is given; a blob comes as Base64.
        assertEquals("[{\"_id\":\"1\",\"title\":\"Milk\",\"picture\":\"AQID\\n\"},{\"_id\":\"2\",\"title\":\"Bread\"}]",
                post("/query", "{\"uri\":\"content://com.example.notes/notes\",\"projections\":\"\"}").text());

        assertEquals(404, post("/query", "{\"uri\":\"content://com.example.none/notes\"}").code);
        assertEquals(400, post("/query", "{}").code);
    }
}
