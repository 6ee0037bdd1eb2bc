/*
 * Parses one Atom calendar entry into an Event through XmlRawCapture, writes the Event's content
 * values into a newly created in-memory table, reads the row back into a second Event and checks
 * its typed getters. Each test builds its own database and table, so the only state shared between
 * tests is the static encryption switch that the @Before method sets on EncryptedStringConverter.
 * The second test also sets an alarm field that the feed does not carry, which shows that fields
 * set on the device make the same trip through getContentValues and read.
 */
package com.ibm.lotus.connections.mobile.communities.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.pelrara.android.common.model.XmlRawCapture;

import java.io.StringReader;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * A community event as the calendar feed sends it, bound through the model's XML paths and
 * stored and read back through its column converters: the data the event alarms rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class EventStorageTest {

    /**
     * The start time is in UTC but the end time carries a +01:00 offset, so the two must come back
     * as the same instant only if the offset is applied when the times are parsed or stored. The
     * self link comes before the alternate link, so a binder that kept the first link would fail
     * the getAlternate assertion.
     */
    private static final String ENTRY =
            "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
            + "<id>urn:lsid:ibm.com:calendar:event-1</id>"
            + "<title type=\"text\">Planning</title>"
            + "<summary>Quarterly planning</summary>"
            + "<snx:eventUuid>ev-1</snx:eventUuid>"
            + "<snx:eventInstUuid>inst-1</snx:eventInstUuid>"
            + "<snx:communityUuid>comm-9</snx:communityUuid>"
            + "<snx:startDate>2026-03-02T09:30:00Z</snx:startDate>"
            + "<snx:endDate>2026-03-02T10:30:00+01:00</snx:endDate>"
            + "<snx:allday>1</snx:allday>"
            + "<snx:location>Room 4</snx:location>"
            + "<link rel=\"self\" href=\"http://host/calendar/atom/calendar/event?eventInstUuid=inst-1\"/>"
            + "<link rel=\"alternate\" href=\"http://host/communities/event?id=inst-1\"/>"
            + "</entry>";

    /**
     * The switch is a static call on the converter, so it covers both the write done by
     * getContentValues and the read done by read.
     */
    @Before
    public void plainColumns() {
        // As LocalStoreHelper does when field encryption is off.
        EncryptedStringConverter.setEncryptionEnabled(false);
    }

    @Test
    public void feedEntryIsBoundStoredAndReadBack() throws Exception {
        Event parsed = new Event();
        XmlRawCapture.parse(parsed, new StringReader(ENTRY));

        // Creating the database with a null path gives an in-memory database, so each test starts
        // with no tables and leaves nothing on disk.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // The table name is passed in rather than fixed inside Event, which matches the
        // per-account names the store uses, such as events_account7.
        Event.createTable(db, "events_account1");
        db.insert("events_account1", null, parsed.getContentValues());

        Cursor cursor = db.query("events_account1", null, null, null, null, null, null);
        // insert returns -1 on failure rather than throwing, so a failed write only shows up here,
        // as a cursor with no first row.
        assertTrue(cursor.moveToFirst());
        Event stored = new Event();
        // read fills a new Event from the cursor's columns, so the assertions check values that
        // went through storage, not values left over on the parsed object.
        stored.read(cursor);
        cursor.close();

        assertEquals("ev-1", stored.getUuid());
        assertEquals("inst-1", stored.getInstanceUuid());
        assertEquals("comm-9", stored.getCommunityUuid());
        assertEquals("Room 4", stored.getLocation());
        assertEquals("http://host/communities/event?id=inst-1", stored.getAlternate());
        // 09:30 UTC
        assertEquals(Date.UTC(126, 2, 2, 9, 30, 0), stored.getStartDateAsDate().getTime());
        // 10:30 at +01:00 is 09:30 UTC
        assertEquals(Date.UTC(126, 2, 2, 9, 30, 0), stored.getEndDateAsDate().getTime());
        // The allday element is the text 1 in the feed and must come back as an Integer, so the
        // check covers the conversion from text to a number.
        assertEquals(Integer.valueOf(1), stored.getAllDayAsInteger());
        // No alarm has been set for it yet
        assertNull(stored.getAppAlarmAllDayTimeAsDate());
    }

    @Test
    public void notifiedFlagSurvivesTheRoundTrip() throws Exception {
        Event event = new Event();
        XmlRawCapture.parse(event, new StringReader(ENTRY));
        // The flag is set as the string "true", and getAppAlarmNotifiedAsBoolean has to turn it
        // back into a Boolean after the round trip.
        event.setAppAlarmNotified("true");

        SQLiteDatabase db = SQLiteDatabase.create(null);
        Event.createTable(db, "events_account1");
        db.insert("events_account1", null, event.getContentValues());
        Cursor cursor = db.query("events_account1", null, null, null, null, null, null);
        cursor.moveToFirst();
        Event stored = new Event();
        stored.read(cursor);
        cursor.close();

        assertTrue(stored.getAppAlarmNotifiedAsBoolean());
        // The cleared flag is never set, so it may come back as null or false; comparing with
        // Boolean.TRUE accepts either one.
        assertFalse(Boolean.TRUE.equals(stored.getAppAlarmNotifyClearedAsBoolean()));
    }
}
