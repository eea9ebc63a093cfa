package com.zenrivio.anydroid.model.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.providers.FakeCallLogProvider;
import com.zenrivio.anydroid.model.providers.FakeContactsProvider;
import com.zenrivio.anydroid.model.providers.Routes;
import com.zenrivio.anydroid.model.providers.Routes.Reply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class CallLogRoutesTest {
    private FakeCallLogProvider calls;
    private FakeContactsProvider contacts;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CONTACTS);
        calls = Robolectric.setupContentProvider(FakeCallLogProvider.class, CallLog.AUTHORITY);
        contacts = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        Routes.start();
    }

    @After
    public void tearDown() {
        Routes.stop();
    }

    private void addCall(String number, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, 10);
        values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        calls.insert(CallLog.Calls.CONTENT_URI, values);
    }

    private JsonObject list(String start, String count) throws Exception {
        Reply reply = Routes.call("/callloglist", "{\"start\":\"" + start + "\",\"count\":\"" + count + "\"}");
        assertEquals(200, reply.code);
        return JsonParser.parseString(reply.text()).getAsJsonObject();
    }

    @Test
    public void insertListDeleteAndErase() throws Exception {
        contacts.addContact("Ada", "Lovelace", "555 1234", null);
        Reply reply = Routes.call("/insertcalllog", "{\"number\":\"5551234\",\"duration\":42,\"date\":1700000000000,\"type\":2}");
        assertEquals(200, reply.code);

        JsonArray rows = list("0", "10").getAsJsonArray("dataList");
        assertEquals(1, rows.size());
        JsonObject call = rows.get(0).getAsJsonObject();
        assertEquals("5551234", call.get("phoneNumber").getAsString());
        assertEquals(42, call.get("duration").getAsLong());
        assertEquals(1700000000000L, call.get("date").getAsLong());
        assertEquals(2, call.get("type").getAsInt());
        assertEquals("Ada Lovelace", call.get("cachedName").getAsString());

        String id = call.get("id").getAsString();
        reply = Routes.call("/deletecalllog", "{\"delCalllog\":[{\"id\":\"" + id + "\"},{\"id\":\"999\"}]}");
        assertEquals("[\"" + id + "\"]", reply.text());
        assertEquals(0, list("0", "10").getAsJsonArray("dataList").size());

        addCall("5550001", 1);
        addCall("5550002", 2);
        reply = Routes.call("/erasecalllog", "");
        assertEquals(200, reply.code);
        assertEquals("ok", JsonParser.parseString(reply.text()).getAsJsonObject().get("result").getAsString());
        assertEquals(0, list("0", "10").getAsJsonArray("dataList").size());

        // Calls with no number and from a hidden caller (empty number) are listed with the ones after
        // them, and not under Ada's name.
        addCall(null, 3);
        addCall("", 2);
        addCall("5550001", 1);
        rows = list("0", "10").getAsJsonArray("dataList");
        assertEquals(3, rows.size());
        assertFalse(rows.get(1).toString(), rows.get(1).toString().contains("Ada"));
        assertEquals("5550001", rows.get(2).getAsJsonObject().get("phoneNumber").getAsString());
    }

    @Test
    public void listPagesNewestFirst() throws Exception {
        addCall("5550001", 1000);
        addCall("5550002", 3000);
        addCall("5550003", 2000);

        JsonObject page = list("0", "2");
        assertEquals(2, page.get("start").getAsLong());
        JsonArray rows = page.getAsJsonArray("dataList");
        assertEquals("5550002", rows.get(0).getAsJsonObject().get("phoneNumber").getAsString());
        assertEquals("5550003", rows.get(1).getAsJsonObject().get("phoneNumber").getAsString());

        page = list("2", "2");
        assertEquals(-1, page.get("start").getAsLong());
        rows = page.getAsJsonArray("dataList");
        assertEquals(1, rows.size());
        assertEquals("5550001", rows.get(0).getAsJsonObject().get("phoneNumber").getAsString());
    }
}
