package com.zenrivio.anydroid.model.whatsapp;

import static com.zenrivio.anydroid.model.media.PhoneServer.file;
import static com.zenrivio.anydroid.model.media.PhoneServer.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.media.PhoneServer;
import com.zenrivio.anydroid.model.media.PhoneServer.Reply;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The WhatsApp routes on WhatsApp's files on storage and the contacts it synced. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class WhatsAppRoutesTest {
    @Rule
    public PhoneServer phone = new PhoneServer();

    private final Application app = RuntimeEnvironment.getApplication();
    private static final String FOLDER = "Android/media/com.whatsapp/WhatsApp/";

    private void installWhatsApp() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = whatsApp.packageName;
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
    }

    /** The contacts data view: raw contacts of several accounts, filtered by the query's own selection. */
    public static class ContactsData extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE data (contact_id INTEGER, display_name TEXT, account_type TEXT, mimetype TEXT, data1 TEXT)");
            db.execSQL("INSERT INTO data VALUES"
                    + " (1, 'Ann', 'com.whatsapp', 'vnd.android.cursor.item/vnd.com.whatsapp.profile', '15550001@s.whatsapp.net'),"
                    + " (1, 'Ann', 'com.google', 'vnd.android.cursor.item/phone_v2', '+1 555 0001'),"
                    + " (2, 'Bob', 'com.google', 'vnd.android.cursor.item/phone_v2', '+1 555 0002'),"
                    + " (3, 'Cid', 'com.whatsapp.w4b', 'vnd.android.cursor.item/vnd.com.whatsapp.w4b.profile', '15550003@s.whatsapp.net')");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("data", projection, selection, args, null, null, sortOrder);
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

    private static List<String> names(JsonArray files) {
        List<String> names = new ArrayList<>();
        files.forEach(f -> names.add(f.getAsJsonObject().get("fileName").getAsString()));
        return names;
    }

    @Test
    public void backupMediaAndContactsComeFromWhatsApp() throws Exception {
        assertEquals("[]", get("/whatsapptype").text());
        installWhatsApp();
        assertEquals("[\"whatsapp\"]", get("/whatsapptype").text());

        assertEquals("{\"available\":false}", get("/whatsappisbackup").text());
        assertEquals(404, get("/whatsappbackup").code);
        file(FOLDER + "Databases/msgstore-2024-05-01.1.db.crypt14", "older").setLastModified(1_700_000_000_000L);
        file(FOLDER + "Databases/msgstore.db.crypt14", "newest backup").setLastModified(1_700_000_900_000L);
        file(FOLDER + "Databases/wa.db", "not a backup");
        assertEquals("{\"available\":true}", get("/whatsappisbackup").text());
        assertEquals("{\"available\":false}", get("/whatsappisbackup?type=business").text());
        Reply backup = get("/whatsappbackup");
        assertEquals(200, backup.code);
        assertEquals("newest backup", backup.text());
        assertEquals("attachment; filename=msgstore.db.crypt14", backup.header("Content-Disposition"));

        file(FOLDER + "Media/WhatsApp Images/IMG-20240501-WA0001.jpg", "jpeg");
        file(FOLDER + "Media/WhatsApp Voice Notes/202418/PTT-20240501-WA0002.opus", "opus");
        file(FOLDER + "Media/WhatsApp Images/.nomedia", "x");
        JsonArray media = JsonParser.parseString(get("/whatsappmedialist").text()).getAsJsonArray();
        assertEquals(List.of("IMG-20240501-WA0001.jpg", "PTT-20240501-WA0002.opus"), names(media));
        assertTrue(media.get(0).getAsJsonObject().get("downloadUrl").getAsString().endsWith("IMG-20240501-WA0001.jpg?category=download"));

        Robolectric.setupContentProvider(ContactsData.class, ContactsContract.AUTHORITY);
        assertEquals("[{\"id\":\"1\",\"name\":\"Ann\",\"number\":\"15550001\"}]", get("/whatsappcontact").text());
        assertEquals("[{\"id\":\"3\",\"name\":\"Cid\",\"number\":\"15550003\"}]", get("/whatsappcontact?type=business").text());
    }

    /** The user's choice on the all-files access screen. */
    private void allFilesAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    @Test
    public void storageAccessIsAskedForAndRestoreNeedsWhatsAppAndStorage() throws Exception {
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        assertEquals("{\"available\":false}", get("/checkwhatsappstoragepermmsion").text());
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, ask.getAction());
        assertEquals("package:com.zenrivio.anydroid", ask.getDataString());
        assertEquals("{\"available\":false}", get("/checkwhatsapprestore").text());

        // The user allows access to all files.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        assertEquals("{\"available\":true}", get("/checkwhatsappstoragepermmsion").text());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("{\"available\":false}", get("/checkwhatsapprestore").text());
        installWhatsApp();
        assertEquals("{\"available\":true}", get("/checkwhatsapprestore").text());
    }
}
