package com.zenrivio.anydroid.model.providers;

import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The phone's contacts provider (com.android.contacts) as far as the app uses it: raw contacts,
 * their data rows, the contacts and phone views, phone lookup and the vCard of a contact. As on a
 * phone, a contact's id differs from its raw contact's id (here by one), and deleting a raw
 * contact deletes its data rows.
 */
public class FakeContactsProvider extends SqlProvider {

    @Override
    protected String[] schema() {
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT");
        for (int i = 1; i <= 14; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        data.append(", data15 BLOB)");
        return new String[]{
                "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, deleted INTEGER NOT NULL DEFAULT 0)",
                "CREATE TRIGGER raw_contact_added AFTER INSERT ON raw_contacts BEGIN UPDATE raw_contacts SET contact_id = new._id + 1 WHERE _id = new._id; END",
                data.toString(),
                "CREATE TRIGGER raw_contact_gone AFTER DELETE ON raw_contacts BEGIN DELETE FROM data WHERE raw_contact_id = old._id; END",
                "CREATE VIEW contacts AS SELECT r.contact_id AS _id, r._id AS name_raw_contact_id, CAST(r.contact_id AS TEXT) AS lookup,"
                        + " (SELECT COALESCE(data1, TRIM(COALESCE(data2, '') || ' ' || COALESCE(data3, ''))) FROM data"
                        + "  WHERE raw_contact_id = r._id AND mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
                        + " (SELECT _id FROM data WHERE raw_contact_id = r._id AND mimetype = '" + Photo.CONTENT_ITEM_TYPE + "') AS photo_id"
                        + " FROM raw_contacts r",
                "CREATE VIEW data_view AS SELECT d.*, c._id AS contact_id, c.display_name AS display_name, c.photo_id AS photo_id"
                        + " FROM data d JOIN contacts c ON c.name_raw_contact_id = d.raw_contact_id",
        };
    }

    @Override
    protected String table(Uri uri, boolean write) {
        List<String> path = uri.getPathSegments();
        switch (path.get(0)) {
            case "raw_contacts":
                return "raw_contacts";
            case "data":
                return write ? "data" : "data_view";
            case "contacts":
                return "contacts";
            default:
                throw new IllegalArgumentException(uri.toString());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("phone_lookup")) {
            return db.query("data_view", new String[]{"contact_id AS _id", "display_name", "photo_id"},
                    "mimetype = ? AND REPLACE(data1, ' ', '') = ?",
                    new String[]{Phone.CONTENT_ITEM_TYPE, path.get(1).replace(" ", "")}, null, null, null);
        }
        if (path.size() == 2 && path.get(0).equals("data") && path.get(1).equals("phones")) {
            List<String> args = args(selectionArgs);
            args.add(0, Phone.CONTENT_ITEM_TYPE);
            String sel = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
            return db.query("data_view", projection, sel, args.toArray(new String[0]), null, null, sortOrder);
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /** contacts/as_vcard/LOOKUP: the contact as a vCard 3.0. */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        if (path.size() != 3 || !path.get(1).equals("as_vcard")) {
            throw new FileNotFoundException(uri.toString());
        }
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        try (Cursor c = db.query("data_view", null, "contact_id = ?", new String[]{path.get(2)}, null, null, "_id")) {
            while (c.moveToNext()) {
                String mime = c.getString(c.getColumnIndexOrThrow("mimetype"));
                String data1 = c.getString(c.getColumnIndexOrThrow("data1"));
                if (mime.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                    card.append("N:").append(nz(c.getString(c.getColumnIndexOrThrow("data3")))).append(';')
                            .append(nz(c.getString(c.getColumnIndexOrThrow("data2")))).append(";;;\r\n");
                    card.append("FN:").append(c.getString(c.getColumnIndexOrThrow("display_name"))).append("\r\n");
                } else if (mime.equals(Phone.CONTENT_ITEM_TYPE)) {
                    card.append("TEL:").append(data1).append("\r\n");
                } else if (mime.equals(Email.CONTENT_ITEM_TYPE)) {
                    card.append("EMAIL:").append(data1).append("\r\n");
                } else if (mime.equals(Nickname.CONTENT_ITEM_TYPE)) {
                    card.append("NICKNAME:").append(data1).append("\r\n");
                } else if (mime.equals(Organization.CONTENT_ITEM_TYPE)) {
                    card.append("ORG:").append(nz(data1)).append("\r\n");
                    card.append("TITLE:").append(nz(c.getString(c.getColumnIndexOrThrow("data4")))).append("\r\n");
                }
            }
        }
        card.append("END:VCARD\r\n");
        try {
            File file = File.createTempFile("contact", ".vcf");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(card.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** Adds a contact the way a phone's own contacts app does; returns its contact id. */
    public long addContact(String given, String family, String phone, byte[] photo) {
        ContentValues values = new ContentValues();
        long raw = db.insert("raw_contacts", "_id", values);
        values.put("raw_contact_id", raw);
        values.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
        values.put("data1", given + " " + family);
        values.put("data2", given);
        values.put("data3", family);
        db.insert("data", null, values);
        values.clear();
        values.put("raw_contact_id", raw);
        values.put("mimetype", Phone.CONTENT_ITEM_TYPE);
        values.put("data1", phone);
        values.put("data2", String.valueOf(Phone.TYPE_MOBILE));
        db.insert("data", null, values);
        if (photo != null) {
            values.clear();
            values.put("raw_contact_id", raw);
            values.put("mimetype", Photo.CONTENT_ITEM_TYPE);
            values.put("data15", photo);
            db.insert("data", null, values);
        }
        return raw + 1;
    }

    public static final String AUTHORITY = ContactsContract.AUTHORITY;
}
