package com.zenrivio.anydroid.model.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.CalendarContract;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.providers.FakeCalendarProvider;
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
public class CalendarRoutesTest {
    private FakeCalendarProvider calendar;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        calendar = Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
        Routes.start();
    }

    @After
    public void tearDown() {
        Routes.stop();
    }

    private JsonArray events(String calendarId) throws Exception {
        Reply reply = Routes.call("/calendarevent", "{\"calendarId\":\"" + calendarId + "\",\"start\":\"0\",\"count\":\"10\"}");
        assertEquals(200, reply.code);
        return JsonParser.parseString(reply.text()).getAsJsonObject().getAsJsonArray("dataList");
    }

    @Test
    public void calendarsAndEventsRoundTrip() throws Exception {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Work");
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.com");
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, "local");
        String calendarId = String.valueOf(ContentUris.parseId(calendar.insert(CalendarContract.Calendars.CONTENT_URI, values)));

        Reply reply = Routes.call("/calendarlist", "{\"start\":\"0\",\"count\":\"10\"}");
        JsonObject page = JsonParser.parseString(reply.text()).getAsJsonObject();
        assertEquals(-1, page.get("start").getAsLong());
        JsonObject work = page.getAsJsonArray("dataList").get(0).getAsJsonObject();
        assertEquals(calendarId, work.get("id").getAsString());
        assertEquals("Work", work.get("displayName").getAsString());
        assertEquals("me@example.com", work.get("accountName").getAsString());

        reply = Routes.call("/insertcalendarevent", "{\"calendarId\":\"" + calendarId + "\",\"title\":\"Standup\","
                + "\"description\":\"daily\",\"location\":\"Room 1\",\"dtstart\":1000,\"dtend\":2000}");
        assertEquals(200, reply.code);
        JsonObject event = events(calendarId).get(0).getAsJsonObject();
        assertEquals("Standup", event.get("title").getAsString());
        assertEquals("daily", event.get("description").getAsString());
        assertEquals("Room 1", event.get("location").getAsString());
        assertEquals(1000, event.get("dtstart").getAsLong());
        assertEquals(2000, event.get("dtend").getAsLong());

        String eventId = event.get("id").getAsString();
        reply = Routes.call("/updatecalendarevent", "{\"id\":\"" + eventId + "\",\"calendarId\":\"" + calendarId
                + "\",\"title\":\"Retro\",\"description\":\"weekly\",\"location\":\"Room 2\",\"dtstart\":3000,\"dtend\":4000}");
        assertEquals(200, reply.code);
        event = events(calendarId).get(0).getAsJsonObject();
        assertEquals("Retro", event.get("title").getAsString());
        assertEquals("Room 2", event.get("location").getAsString());
        assertEquals(3000, event.get("dtstart").getAsLong());

        reply = Routes.call("/deletecalendarevent", "{\"delCalendar\":[{\"id\":\"" + eventId + "\"}]}");
        assertEquals("[\"" + eventId + "\"]", reply.text());
        assertEquals(0, events(calendarId).size());

        Routes.call("/insertcalendarevent", "{\"calendarId\":\"" + calendarId + "\",\"title\":\"A\",\"dtstart\":1,\"dtend\":2}");
        reply = Routes.call("/erasecalendar", "");
        assertEquals(200, reply.code);
        assertEquals("calendar", JsonParser.parseString(reply.text()).getAsJsonObject().get("type").getAsString());
        assertEquals(0, events(calendarId).size());
    }
}
