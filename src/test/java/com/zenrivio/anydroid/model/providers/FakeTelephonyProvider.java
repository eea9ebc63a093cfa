package com.zenrivio.anydroid.model.providers;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * The phone's SMS/MMS providers (sms, mms, mms-sms), registered under the three authorities: SMS
 * rows, MMS rows with their addresses and parts (whose bytes Robolectric's resolver serves), and
 * the conversations built from both. As on a phone, an SMS inserted without a thread joins the
 * conversation of its address, and deleting a conversation deletes its messages.
 */
public class FakeTelephonyProvider extends SqlProvider {

    @Override
    protected String[] schema() {
        return new String[]{
                "CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT UNIQUE)",
                "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, body TEXT,"
                        + " date INTEGER, type INTEGER, read INTEGER DEFAULT 0)",
                "CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER, msg_box INTEGER,"
                        + " read INTEGER DEFAULT 0)",
                "CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, address TEXT, type INTEGER)",
                "CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, ct TEXT, text TEXT, name TEXT)",
                "CREATE TRIGGER pdu_gone AFTER DELETE ON pdu BEGIN DELETE FROM addr WHERE msg_id = old._id;"
                        + " DELETE FROM part WHERE mid = old._id; END",
                "CREATE VIEW threads AS SELECT m.thread_id AS _id, MAX(m.date) AS date, COUNT(*) AS message_count,"
                        + " (SELECT body FROM sms s WHERE s.thread_id = m.thread_id ORDER BY s.date DESC LIMIT 1) AS snippet,"
                        + " 0 AS type, MIN(m.read) AS read"
                        + " FROM (SELECT thread_id, date, read FROM sms UNION ALL SELECT thread_id, date * 1000, read FROM pdu) m"
                        + " GROUP BY m.thread_id",
        };
    }

    @Override
    protected String table(Uri uri, boolean write) {
        List<String> path = uri.getPathSegments();
        switch (uri.getAuthority()) {
            case "sms":
                return "sms";
            case "mms":
                return !path.isEmpty() && path.get(0).equals("part") ? "part" : "pdu";
            default:
                if (!write && path.get(0).equals("conversations")) {
                    return "threads";
                }
                throw new IllegalArgumentException(uri.toString());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (uri.getAuthority().equals("mms") && path.size() == 2 && path.get(1).equals("addr")) {
            List<String> args = args(selectionArgs);
            args.add(0, path.get(0));
            String sel = "msg_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
            return db.query("addr", projection, sel, args.toArray(new String[0]), null, null, sortOrder);
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.getAuthority().equals("sms") && !values.containsKey("thread_id")) {
            values = new ContentValues(values);
            values.put("thread_id", threadOf(values.getAsString("address")));
        }
        return super.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uri.getAuthority().equals("mms-sms")) {
            String thread = uri.getLastPathSegment();
            return db.delete("sms", "thread_id = ?", new String[]{thread})
                    + db.delete("pdu", "thread_id = ?", new String[]{thread});
        }
        return super.delete(uri, selection, selectionArgs);
    }

    private long threadOf(String address) {
        try (Cursor c = db.query("canonical_addresses", new String[]{"_id"}, "address = ?", new String[]{address}, null, null, null)) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("address", address);
        return db.insert("canonical_addresses", null, values);
    }

    /** A text message as the phone stores it; returns its id. */
    public long addSms(String address, String body, long date, int type, boolean read) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("type", type);
        values.put("read", read ? 1 : 0);
        return ContentUris.parseId(insert(Uri.parse("content://sms"), values));
    }

    /** A received MMS with a text part and one attachment; returns its id. */
    public long addMms(String from, long dateSeconds, String text, String contentType, byte[] attachment) {
        ContentValues values = new ContentValues();
        values.put("thread_id", threadOf(from));
        values.put("date", dateSeconds);
        values.put("msg_box", 1);
        values.put("read", 1);
        long id = db.insert("pdu", null, values);
        values.clear();
        values.put("msg_id", id);
        values.put("address", from);
        values.put("type", 137);
        db.insert("addr", null, values);
        values.clear();
        values.put("mid", id);
        values.put("ct", "text/plain");
        values.put("text", text);
        db.insert("part", null, values);
        values.clear();
        values.put("mid", id);
        values.put("ct", contentType);
        values.put("name", "attachment");
        long part = db.insert("part", null, values);
        // The part's bytes, as Robolectric serves a content stream (mms/part/ID)
        shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://mms/part/" + part), () -> new ByteArrayInputStream(attachment));
        return id;
    }
}
