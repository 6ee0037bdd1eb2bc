/*
 * Drives a community's event screens against a stubbed server, through the app's own activities.
 * Setup starts the app, starts the server with the communities service and stores one event's Atom
 * entry. The static openEvent walks the user's path from the Events list to EventDetailActivity
 * and returns the page once the title shows. The tests then check the list's all-day label and
 * that tapping attend or follow posts to the calendar follow feed. Each test needs startApp to run
 * first, and stopApp ends the server before the app.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ToggleButton;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.files.EditRuns;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/**
 * A community's events as a user opens them from the community's calendar (CommunityWidget):
 * the list, one event's page, and attending it.
 */
@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {

    /** Event instances are named by UUIDs, the last 36 characters of their Atom id. */
    private static final String EVENT = "5b1f6a52-2c1e-4d51-9a3e-0c1d2e3f4a5b";

    /**
     * Set anew by startApp before each test, and read by openEvent() and the all-day test.
     */
    private ConnectionsApplication app;
    /**
     * The stub every screen in these tests talks to; the tests read back what the app posted to
     * it.
     */
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        // The app must be running before the server can be started for it.
        app = RunningApp.start();
        // The stored entry is found by the event id and the calendarUuid parameter c-1, the same
        // community id that openEvent puts into the list's intent.
        server = ContentJobs.start(app, "communities");
        RunningApp.put(server, "/communities/calendar/atom/calendar/event/" + EVENT + "?calendarUuid=c-1", "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
                + "<id>urn:lsid:ibm.com:calendar:event:" + EVENT + "</id><title type=\"text\">Seed swap</title>"
                + "<snx:eventUuid>ev-1</snx:eventUuid><snx:eventInstUuid>" + EVENT + "</snx:eventInstUuid><snx:communityUuid>c-1</snx:communityUuid>"
                + "<snx:startDate>2030-05-01T10:00:00.000Z</snx:startDate><snx:endDate>2030-05-01T12:00:00.000Z</snx:endDate>"
                + "<snx:location>Greenhouse</snx:location><snx:repeats>no</snx:repeats>"
                + "<author><name>Carl Diaz</name><snx:userid>carl</snx:userid></author>"
                + "<updated>2026-12-01T10:00:00.000Z</updated><summary type=\"text\">Bring seeds</summary></entry>");
    }

    @After
    public void stopApp() {
        // The server stops before the app so the app doesn't outlive the stub it talks to.
        server.stop();
        RunningApp.stop();
    }

    /**
     * The default event stored by startApp, found by its title.
     */
    private Activity openEvent() throws Exception {
        return openEvent(app, "Seed swap");
    }

    /** The community's calendar as CommunityWidget.createIntent opens it, then the event's row and page. */
    public static Activity openEvent(ConnectionsApplication app, String title) throws Exception {
        // Public and static, taking the app and the title as arguments, so it needs no instance of
        // this class.
        Intent events = new Intent(app, Events.class);
        // Community c-1, whose calendar matches the calendarUuid of the stored event.
        events.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", "c-1");
        // setup() takes the list through create, start and resume, so its rows can load.
        Activity list = Robolectric.buildActivity(Events.class, events).setup().get();
        // The row is picked by its visible title, not by its position.
        ContentJobs.clickRow(list, title);
        // Robolectric doesn't start the detail screen by itself; the click only records the
        // intent, which is read back here.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());

        // The detail page is built from the recorded intent, so it gets exactly the extras the
        // list put in.
        Activity page = Robolectric.buildActivity(EventDetailActivity.class, detail).setup().get();
        // The event loads in the background, so the page counts as open only once its title is on
        // screen.
        ContentJobs.waitFor(() -> Screens.texts(page).contains(title));
        return page;
    }

    @Test
    public void anAllDayEventIsListedOnTheDayItStarts() throws Exception {
        // an all-day event ends at the start of the next day
        java.util.Calendar day = java.util.Calendar.getInstance();
        // Local midnight in the device's default time zone; iso() turns it into UTC for the feed.
        day.set(2030, java.util.Calendar.JUNE, 10, 0, 0, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        // 86400000 ms is 24 hours, so the end time below is the next local midnight, which is how
        // an all-day event ends.
        long start = day.getTimeInMillis();
        String allDay = "6e2a7b10-3c4d-4e5f-8a9b-0c1d2e3f4a5c";
        RunningApp.put(server, "/communities/calendar/atom/calendar/event/" + allDay + "?calendarUuid=c-1", "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
                + "<id>urn:lsid:ibm.com:calendar:event:" + allDay + "</id><title type=\"text\">Harvest day</title>"
                + "<snx:eventUuid>ev-2</snx:eventUuid><snx:eventInstUuid>" + allDay + "</snx:eventInstUuid><snx:communityUuid>c-1</snx:communityUuid>"
                + "<snx:startDate>" + iso(start) + "</snx:startDate><snx:endDate>" + iso(start + 86400000L) + "</snx:endDate>"
                + "<snx:allday>1</snx:allday><snx:repeats>no</snx:repeats>"
                + "<author><name>Carl Diaz</name><snx:userid>carl</snx:userid></author>"
                + "<updated>2026-12-01T10:00:00.000Z</updated><summary type=\"text\">Bring baskets</summary></entry>");
        // Opened directly, without a click, because the label is checked in the list itself.
        Intent events = new Intent(app, Events.class);
        events.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", "c-1");
        Activity list = Robolectric.buildActivity(Events.class, events).setup().get();
        // The expected label is built from the same string resource and the date alone, start to
        // start, so it matches the app's formatting for the current locale.
        String onItsDay = app.getString(R.string.event_all_day,
                android.text.format.DateUtils.formatDateRange(app, start, start, android.text.format.DateUtils.FORMAT_SHOW_DATE));
        ContentJobs.waitFor(() -> Screens.texts(list).contains(onItsDay));
    }

    private static String iso(long time) {
        // Produces the feed's timestamp form: UTC time with milliseconds and a literal Z.
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(time));
    }

    @Test
    public void eventOpensFromTheListAndIsAttended() throws Exception {
        Activity page = openEvent();
        // The attend toggle only reacts once the event has loaded, hence the wait for it to be
        // shown and enabled.
        ToggleButton attend = (ToggleButton) page.findViewById(R.id.attendButton);
        ContentJobs.waitFor(() -> attend.isShown() && attend.isEnabled());
        attend.performClick();
        // The click only starts an edit; this runs it so the request actually reaches the server.
        EditRuns.runStartedEdit(app);
        // Attend and follow both post to this path; only the type in the query tells them apart.
        CollaborationServer.Request follow = ContentJobs.request(server, "POST", "/calendar/atom/follow");
        // The query is the failure message, so a wrong type shows what was sent.
        assertTrue(follow.query, follow.query.contains("type=attend"));
    }

    @Test
    public void eventIsFollowed() throws Exception {
        Activity page = openEvent();
        ToggleButton follow = (ToggleButton) page.findViewById(R.id.followingButton);
        ContentJobs.waitFor(() -> follow.isShown() && follow.isEnabled());
        follow.performClick();
        EditRuns.runStartedEdit(app);
        CollaborationServer.Request post = ContentJobs.request(server, "POST", "/calendar/atom/follow");
        assertTrue(post.query, post.query.contains("type=follow"));
    }
}
