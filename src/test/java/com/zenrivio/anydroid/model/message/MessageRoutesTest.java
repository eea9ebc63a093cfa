package com.zenrivio.anydroid.model.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.providers.FakeContactsProvider;
import com.zenrivio.anydroid.model.providers.FakeTelephonyProvider;
import com.zenrivio.anydroid.model.providers.Routes;
import com.zenrivio.anydroid.model.providers.Routes.Reply;
import com.zenrivio.anydroid.view.activity.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowRoleManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class MessageRoutesTest {
    private FakeTelephonyProvider telephony;
    private FakeContactsProvider contacts;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.READ_CONTACTS);
        telephony = Robolectric.setupContentProvider(FakeTelephonyProvider.class, "sms;mms;mms-sms");
        contacts = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        Routes.start();
    }

    @After
    public void tearDown() {
        Routes.stop();
    }

    private JsonObject page(String route, String start, String count) throws Exception {
        Reply reply = Routes.call(route, "{\"start\":\"" + start + "\",\"count\":\"" + count + "\"}");
        assertEquals(200, reply.code);
        return JsonParser.parseString(reply.text()).getAsJsonObject();
    }

    @Test
    public void conversationsWithContactPhotoAndAttachment() throws Exception {
        long ada = contacts.addContact("Ada", "Lovelace", "5551234", new byte[]{7, 7});
        telephony.addSms("5551234", "hello", 1000, Telephony.Sms.MESSAGE_TYPE_INBOX, true);
        telephony.addSms("5551234", "hi Ada", 2000, Telephony.Sms.MESSAGE_TYPE_SENT, true);
        telephony.addMms("5559999", 3, "look", "image/png", new byte[]{9, 8, 7});

        JsonArray threads = page("/messagelist", "0", "10").getAsJsonArray("dataList");
        assertEquals(2, threads.size());
        JsonObject mms = threads.get(0).getAsJsonObject();
        assertEquals("5559999", mms.get("threadsname").getAsString());
        JsonObject picture = mms.getAsJsonArray("messageList").get(0).getAsJsonObject();
        assertEquals("look", picture.get("body").getAsString());
        assertEquals(3000, picture.get("date").getAsLong());
        String partId = picture.getAsJsonArray("attachments").get(0).getAsJsonObject().get("partId").getAsString();

        JsonObject sms = threads.get(1).getAsJsonObject();
        assertEquals("Ada Lovelace", sms.get("threadsname").getAsString());
        assertEquals(ada, sms.get("contactId").getAsLong());
        assertTrue(sms.get("isHeadImage").getAsBoolean());
        JsonArray messages = sms.getAsJsonArray("messageList");
        assertEquals("hello", messages.get(0).getAsJsonObject().get("body").getAsString());
        assertEquals("hi Ada", messages.get(1).getAsJsonObject().get("body").getAsString());
        assertEquals("5551234", sms.getAsJsonArray("recipients").get(0).getAsString());

        Reply reply = Routes.call("/getContactHeaderImage", null, "contactId", String.valueOf(ada));
        assertArrayEquals(new byte[]{7, 7}, reply.body);
        reply = Routes.call("/getMessageAttachment", null, "partId", partId);
        assertArrayEquals(reply.text(), new byte[]{9, 8, 7}, reply.body);

        telephony.addSms("5550000", "unread", 4000, Telephony.Sms.MESSAGE_TYPE_INBOX, false);
        threads = page("/newmessagelist", "0", "10").getAsJsonArray("dataList");
        assertEquals(1, threads.size());
        assertEquals("5550000", threads.get(0).getAsJsonObject().get("threadsname").getAsString());
    }

    @Test
    public void pagesFollowTheLastThreadId() throws Exception {
        telephony.addSms("5550001", "a", 1000, Telephony.Sms.MESSAGE_TYPE_INBOX, true);
        telephony.addSms("5550002", "b", 3000, Telephony.Sms.MESSAGE_TYPE_INBOX, true);
        telephony.addSms("5550003", "c", 2000, Telephony.Sms.MESSAGE_TYPE_INBOX, true);

        JsonObject first = page("/messagelist", "0", "2");
        JsonArray threads = first.getAsJsonArray("dataList");
        assertEquals(2, threads.size());
        assertEquals("b", threads.get(0).getAsJsonObject().get("snippet").getAsString());
        assertEquals("c", threads.get(1).getAsJsonObject().get("snippet").getAsString());
        assertEquals(threads.get(1).getAsJsonObject().get("id").getAsLong(), first.get("start").getAsLong());

        JsonObject second = page("/messagelist", first.get("start").getAsString(), "2");
        assertEquals(-1, second.get("start").getAsLong());
        assertEquals(1, second.getAsJsonArray("dataList").size());
        assertEquals("a", second.getAsJsonArray("dataList").get(0).getAsJsonObject().get("snippet").getAsString());
    }

    @Test
    public void insertDeleteAndErase() throws Exception {
        Reply reply = Routes.call("/insertmessage", "{\"recipients\":[\"5551234\"],\"messageList\":["
                + "{\"kind\":\"SMS\",\"type\":1,\"body\":\"restored\",\"date\":1000,\"read\":true}]}");
        assertEquals("{\"result\":true}", reply.text());
        JsonObject thread = page("/messagelist", "0", "10").getAsJsonArray("dataList").get(0).getAsJsonObject();
        JsonObject restored = thread.getAsJsonArray("messageList").get(0).getAsJsonObject();
        assertEquals("5551234", restored.get("address").getAsString());
        assertEquals("restored", restored.get("body").getAsString());
        assertEquals(1, restored.get("type").getAsInt());

        long other = telephony.addSms("5552222", "x", 2000, Telephony.Sms.MESSAGE_TYPE_INBOX, true);
        long mms = telephony.addMms("5553333", 3, "pic", "image/png", new byte[]{1});
        reply = Routes.call("/deletemessage", "{\"sms_ids\":[\"" + other + "\",\"999\"],\"mms_ids\":[\"" + mms
                + "\"],\"threads_ids\":[\"" + thread.get("id").getAsString() + "\"]}");
        JsonObject deleted = JsonParser.parseString(reply.text()).getAsJsonObject();
        assertEquals("[\"" + other + "\"]", deleted.get("sms_ids").toString());
        assertEquals("[\"" + mms + "\"]", deleted.get("mms_ids").toString());
        assertEquals("[\"" + thread.get("id").getAsString() + "\"]", deleted.get("threads_ids").toString());
        assertEquals(0, page("/messagelist", "0", "10").getAsJsonArray("dataList").size());

        telephony.addSms("5552222", "y", 2000, Telephony.Sms.MESSAGE_TYPE_INBOX, true);
        telephony.addMms("5553333", 3, "pic", "image/png", new byte[]{1});
        reply = Routes.call("/erasemessage", "");
        assertEquals("message", JsonParser.parseString(reply.text()).getAsJsonObject().get("type").getAsString());
        assertEquals(0, page("/messagelist", "0", "10").getAsJsonArray("dataList").size());
    }

    @Test
    public void defaultSmsAppIsRequestedAndResetThroughPermissionActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowRoleManager roles = shadowOf(app.getSystemService(RoleManager.class));
        roles.addAvailableRole(RoleManager.ROLE_SMS);
        JsonObject state = JsonParser.parseString(Routes.call("/isDefaultSMSApp", null).text()).getAsJsonObject();
        assertFalse(state.get("isDefaultSMSApp").getAsBoolean());

        assertEquals("{\"setDefaultSMSApp\":true}", Routes.call("/setDefaultSMSApp", null).text());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("setDefaultSMSApp", started.getStringExtra("permissionKind"));
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        Intent roleRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RoleManager.ROLE_SMS, roleRequest.getStringExtra(Intent.EXTRA_ROLE_NAME));

        roles.addHeldRole(RoleManager.ROLE_SMS);
        shadowOf(activity).receiveResult(roleRequest, android.app.Activity.RESULT_OK, null);
        state = JsonParser.parseString(Routes.call("/isDefaultSMSApp", null).text()).getAsJsonObject();
        assertTrue(state.get("isDefaultSMSApp").getAsBoolean());

        assertEquals("{\"resetDefaultSMSApp\":true}", Routes.call("/resetDefaultSMSApp", null).text());
        started = shadowOf(app).getNextStartedActivity();
        assertEquals("resetDefaultSMSApp", started.getStringExtra("permissionKind"));
    }
}
