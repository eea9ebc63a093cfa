package com.zenrivio.anydroid.model.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.ContactsContract;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anydroid.MainApplication;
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

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ContactRoutesTest {
    private FakeContactsProvider contacts;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        contacts = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        Routes.start();
    }

    @After
    public void tearDown() {
        Routes.stop();
    }

    private JsonArray list() throws Exception {
        Reply reply = Routes.call("/contactlist", "{\"start\":\"0\",\"count\":\"20\"}");
        assertEquals(200, reply.code);
        JsonObject page = JsonParser.parseString(reply.text()).getAsJsonObject();
        assertEquals(-1, page.get("start").getAsLong());
        return page.getAsJsonArray("dataList");
    }

    private static String value(JsonObject contact, String field) {
        return contact.getAsJsonObject(field).get("value").getAsString();
    }

    private static String firstValue(JsonObject contact, String field) {
        return contact.getAsJsonArray(field).get(0).getAsJsonObject().get("value").getAsString();
    }

    @Test
    public void listHeadImageDeleteAndErase() throws Exception {
        long ada = contacts.addContact("Ada", "Lovelace", "5551234", new byte[]{1, 2, 3});
        long bob = contacts.addContact("Bob", "Byron", "5555678", null);

        JsonArray all = list();
        assertEquals(2, all.size());
        JsonObject first = null;
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("id").getAsString().equals(String.valueOf(ada))) {
                first = e.getAsJsonObject();
            }
        }
        assertEquals("Ada Lovelace", value(first, "displayname"));
        assertEquals("5551234", firstValue(first, "phoneData"));

        Reply reply = Routes.call("/contactheadimage", null, "id", String.valueOf(ada));
        assertEquals("image/png", reply.mime);
        assertArrayEquals(new byte[]{1, 2, 3}, reply.body);
        assertEquals(404, Routes.call("/contactheadimage", null, "id", String.valueOf(bob)).code);

        reply = Routes.call("/delcontact", "{\"delContact\":[{\"id\":\"" + ada + "\",\"rowContactId\":\""
                + first.get("rowContactId").getAsString() + "\"}]}");
        assertEquals("[\"" + ada + "\"]", reply.text());
        all = list();
        assertEquals(1, all.size());
        assertEquals("Bob Byron", value(all.get(0).getAsJsonObject(), "displayname"));

        reply = Routes.call("/erasecontact", "");
        assertEquals(200, reply.code);
        assertEquals("contact", JsonParser.parseString(reply.text()).getAsJsonObject().get("type").getAsString());
        assertEquals(0, list().size());
    }

    @Test
    public void insertAndUpdateMapEachField() throws Exception {
        Reply reply = Routes.call("/insertcontact", "{\"id\":\"0\",\"firstName\":{\"value\":\"Ada\"},\"lastName\":{\"value\":\"Lovelace\"},"
                + "\"phoneData\":[{\"labletype\":\"2\",\"value\":\"5551234\"}],\"emailData\":[{\"labletype\":\"1\",\"value\":\"ada@example.com\"}],"
                + "\"nickname\":{\"value\":\"Countess\"},\"note\":{\"value\":\"math\"},"
                + "\"companyName\":{\"value\":\"Engines\"},\"companyJob\":{\"value\":\"Analyst\"}}");
        assertEquals(200, reply.code);

        JsonObject ada = list().get(0).getAsJsonObject();
        assertEquals("Ada", value(ada, "firstName"));
        assertEquals("Lovelace", value(ada, "lastName"));
        assertEquals("Ada Lovelace", value(ada, "displayname"));
        assertEquals("5551234", firstValue(ada, "phoneData"));
        assertEquals("2", ada.getAsJsonArray("phoneData").get(0).getAsJsonObject().get("labletype").getAsString());
        assertEquals("ada@example.com", firstValue(ada, "emailData"));
        assertEquals("Countess", value(ada, "nickname"));
        assertEquals("math", value(ada, "note"));
        assertEquals("Engines", value(ada, "companyName"));
        assertEquals("Analyst", value(ada, "companyJob"));

        // A name sent with isdelete is written; a phone with its dataid is edited in place.
        int phoneRow = ada.getAsJsonArray("phoneData").get(0).getAsJsonObject().get("dataid").getAsInt();
        reply = Routes.call("/updatecontact", "{\"id\":\"" + ada.get("id").getAsString() + "\",\"rowContactId\":"
                + ada.get("rowContactId").getAsInt() + ",\"firstName\":{\"value\":\"Augusta\",\"isdelete\":true},"
                + "\"phoneData\":[{\"labletype\":\"2\",\"value\":\"5559876\",\"dataid\":" + phoneRow + "}]}");
        assertEquals(200, reply.code);

        JsonArray all = list();
        assertEquals(1, all.size());
        ada = all.get(0).getAsJsonObject();
        assertEquals("Augusta", value(ada, "firstName"));
        assertEquals("Augusta Lovelace", value(ada, "displayname"));
        assertEquals(1, ada.getAsJsonArray("phoneData").size());
        assertEquals("5559876", firstValue(ada, "phoneData"));
        assertEquals("ada@example.com", firstValue(ada, "emailData"));
        assertEquals("math", value(ada, "note"));
        assertEquals("Countess", value(ada, "nickname"));

        // A contact new to the phone sent to /updatecontact gets its name, and a company without a title.
        reply = Routes.call("/updatecontact", "{\"id\":\"0\",\"firstName\":{\"value\":\"Bob\",\"isdelete\":true},"
                + "\"lastName\":{\"value\":\"Byron\",\"isdelete\":true},\"companyName\":{\"value\":\"Looms\",\"isdelete\":true}}");
        assertEquals(200, reply.code);
        JsonObject bob = list().get(0).getAsJsonObject();
        assertEquals("Bob Byron", value(bob, "displayname"));
        assertEquals("Looms", value(bob, "companyName"));

        // An inserted phone with a custom label (labletype "0") keeps the label's text.
        reply = Routes.call("/insertcontact", "{\"id\":\"0\",\"firstName\":{\"value\":\"Cy\"},"
                + "\"phoneData\":[{\"labletype\":\"0\",\"lable\":\"Lab\",\"value\":\"5550000\"}]}");
        assertEquals(200, reply.code);
        JsonObject phone = list().get(0).getAsJsonObject().getAsJsonArray("phoneData").get(0).getAsJsonObject();
        assertEquals(phone.toString(), "Lab", phone.has("lable") ? phone.get("lable").getAsString() : null);
    }

    @Test
    public void vcfExportThenImportRestoresTheContact() throws Exception {
        Routes.call("/insertcontact", "{\"id\":\"0\",\"firstName\":{\"value\":\"Ada\"},\"lastName\":{\"value\":\"Lovelace\"},"
                + "\"phoneData\":[{\"labletype\":\"2\",\"value\":\"5551234\"}],\"nickname\":{\"value\":\"Countess\"},"
                + "\"companyName\":{\"value\":\"Engines\"},\"companyJob\":{\"value\":\"Analyst\"}}");
        String id = list().get(0).getAsJsonObject().get("id").getAsString();

        Reply reply = Routes.call("/exportvcf", "{\"contactIds\":[{\"id\":\"" + id + "\"}]}");
        assertEquals(200, reply.code);
        assertTrue(reply.text().startsWith("BEGIN:VCARD"));
        File vcf = File.createTempFile("upload", ".vcf");
        Files.write(vcf.toPath(), reply.body);

        Routes.call("/erasecontact", "");
        assertEquals(0, list().size());

        reply = Routes.upload("/importvcf", vcf, "sessionId", "s1");
        assertEquals(200, reply.code);
        JsonArray imported = JsonParser.parseString(reply.text()).getAsJsonArray();
        assertEquals(1, imported.size());
        assertFalse(imported.get(0).getAsJsonObject().get("id").getAsString().isEmpty());

        JsonObject ada = list().get(0).getAsJsonObject();
        assertEquals("Ada Lovelace", value(ada, "displayname"));
        assertEquals("5551234", firstValue(ada, "phoneData"));
        assertEquals("Countess", value(ada, "nickname"));
        assertEquals("Engines", value(ada, "companyName"));
        assertEquals("Analyst", value(ada, "companyJob"));
    }
}
