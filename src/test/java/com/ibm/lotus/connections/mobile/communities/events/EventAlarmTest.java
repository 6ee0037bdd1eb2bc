package com.ibm.lotus.connections.mobile.communities.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.communities.EventScreensTest;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.CollaborationServer;

/**
 * A community event's reminder as the user sets it on the page of an event they attend: the Alarm
 * row's dialog, a period chosen, the wake-up alarm set that many minutes before the start, and the
 * reminder shown as a notification when the alarm goes off.
 */
@RunWith(RobolectricTestRunner.class)
public class EventAlarmTest {

    /**
     * Event instance id, used both in the served URL path and in the entry's eventInstUuid.
     */
    private static final String EVENT = "5f0c6a9e-1b2d-4c3e-8f4a-0123456789ab";

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = ContentJobs.start(app, "communities");
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    /**
     * Formats epoch milliseconds as UTC ISO-8601 with milliseconds and a literal Z; for example 0
     * becomes 1970-01-01T00:00:00.000Z, and Locale.US keeps the digits ASCII.
     */
    private static String iso(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    @Test
    public void reminderChosenOnTheEventsPageIsShownWhenItsAlarmGoesOff() throws Exception {
        // One hour from now, rounded down to a whole second so the feed's milliseconds are 000 and
        // the parsed start equals start exactly; for example now 1700000000123 gives
        // 1700003600000.
        long start = (System.currentTimeMillis() / 1000 + 3600) * 1000;
        // The query's calendarUuid c-1 matches the entry's communityUuid.
        RunningApp.put(server, "/communities/calendar/atom/calendar/event/" + EVENT + "?calendarUuid=c-1", "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
                + "<id>urn:lsid:ibm.com:calendar:event:" + EVENT + "</id><title type=\"text\">Planning</title>"
                + "<snx:eventUuid>ev-1</snx:eventUuid><snx:eventInstUuid>" + EVENT + "</snx:eventInstUuid><snx:communityUuid>c-1</snx:communityUuid>"
                + "<snx:startDate>" + iso(start) + "</snx:startDate><snx:endDate>" + iso(start + 3600000) + "</snx:endDate>"
                + "<snx:allday>0</snx:allday><snx:repeats>no</snx:repeats><snx:attended>instance</snx:attended>"
                + "<author><name>Carl Diaz</name><snx:userid>carl</snx:userid></author>"
                + "<updated>2026-12-01T10:00:00.000Z</updated><summary type=\"text\">Next quarter</summary></entry>");
        Activity page = EventScreensTest.openEvent(app, "Planning");

        // the Alarm row of an attended event opens the period dialog
        Screens.clickText(page, page.getString(R.string.alarm));
        // The dialog opens asynchronously, so the test waits until it is the latest dialog and
        // showing.
        ContentJobs.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tenMinutes).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm[] reminder = new ShadowAlarmManager.ScheduledAlarm[1];
        // Other alarms may be scheduled too; only one whose saved intent has the event alarm
        // action is taken, and the last match wins.
        ContentJobs.waitFor(() -> {
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                if ("com.ibm.lotus.connections.mobile.event.alarm".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                    reminder[0] = a;
                }
            }
            return reminder[0] != null;
        });
        // Ten minutes is 600000 ms, so the trigger is start minus 600000.
        assertEquals(start - 10 * 60000L, reminder[0].triggerAtTime);

        // the alarm goes off: the reminder shows as the notification
        reminder[0].operation.send();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ContentJobs.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertNotNull(shown.contentIntent);
        // Passes if the event title appears in either the notification's text or its title; the
        // extras are printed on failure.
        assertTrue(String.valueOf(shown.extras), String.valueOf(shown.extras.get(Notification.EXTRA_TEXT)).contains("Planning")
                || String.valueOf(shown.extras.get(Notification.EXTRA_TITLE)).contains("Planning"));
    }
}
