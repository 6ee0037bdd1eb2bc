package com.ibm.lotus.connections.mobile.communities.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.database.Cursor;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.communities.model.Event;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.ProviderAuthorities;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.accounts.AccountsProvider;
import com.ibm.lotus.connections.mobile.support.settings.FeatureFlags;
import com.pelrara.android.common.crypto.AppCryptoInitializer;
import com.pelrara.android.common.mdm.MDM;
import com.pelrara.android.common.model.XmlRawCapture;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Community event reminders: the alarm refresh reads the stored events and sets a wake-up alarm
 * the chosen number of minutes before each start; when the alarm goes off, the receiver hands it
 * to the event alarm service, which shows the reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class EventAlarmTest {

    static {
        System.setProperty("skipLoadingUtilsHelper", "true");
    }


    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FeatureFlags.disableFlag(4);
        FeatureFlags.disableFlag(8);
        AppCryptoInitializer.initialize(app);
        // The app finishes starting once its MDM layer reports in (posted to the main looper).
        RunningApp.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ConnectionsApplication) app).isInitialized());
        Robolectric.setupContentProvider(AccountsProvider.class, ProviderAuthorities.accountsAuthority);
        Robolectric.setupContentProvider(CommunitiesProvider.class, ProviderAuthorities.communitiesAuthority);

        Account account = new Account();
        account.setUrl("http://127.0.0.1");
        account.setUsername("ann");
        AccountManager2.addAccount(account);
        AccountManager2.setActiveAccount(account);
    }

    private static String iso(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    /** Waits for work the service does on its own worker thread. */
    private static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static final String EVENT_ID = "5f0c6a9e-1b2d-4c3e-8f4a-0123456789ab";

    @Test
    public void reminderIsScheduledBeforeTheStartAndShownWhenItFires() throws Exception {
        long start = (System.currentTimeMillis() / 1000 + 3600) * 1000;
        Event event = new Event();
        XmlRawCapture.parse(event, new StringReader(
                "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
                + "<id>urn:lsid:ibm.com:calendar:event-" + EVENT_ID + "</id><title type=\"text\">Planning</title>"
                + "<snx:eventUuid>ev-1</snx:eventUuid><snx:eventInstUuid>" + EVENT_ID + "</snx:eventInstUuid>"
                + "<snx:communityUuid>comm-9</snx:communityUuid><snx:allday>0</snx:allday>"
                + "<snx:startDate>" + iso(start) + "</snx:startDate><snx:endDate>" + iso(start + 3600000) + "</snx:endDate>"
                + "</entry>"));
        event.setAppAlarmPeriod("15");
        app.getContentResolver().bulkInsert(CommunitiesProvider.getEventsUri("comm-9"), new ContentValues[] { event.getContentValues() });

        Intent refresh = EventAlarmService.createIntent(app, 0x4);
        Robolectric.buildService(EventAlarmService.class, refresh).create().get().onStartCommand(refresh, 0, 1);
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(await(() -> !alarms.getScheduledAlarms().isEmpty()));
        ShadowAlarmManager.ScheduledAlarm reminder = null;
        ShadowAlarmManager.ScheduledAlarm update = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            String action = shadowOf(a.operation).getSavedIntent().getAction();
            if ("com.ibm.lotus.connections.mobile.event.alarm".equals(action)) {
                reminder = a;
            } else if ("com.ibm.lotus.connections.mobile.event.refresh".equals(action)) {
                update = a;
            }
        }
        assertNotNull(reminder);
        assertEquals(start - 15 * 60000L, reminder.triggerAtTime);
        // The event is refreshed from the server five minutes before its reminder.
        assertNotNull(update);
        assertEquals(start - 20 * 60000L, update.triggerAtTime);

        // The alarm goes off.
        Intent fired = shadowOf(reminder.operation).getSavedIntent();
        new EventAlarmReceiver().onReceive(app, fired);
        // Other work may have started the service before; the reminder is the start asking for 0x1.
        Intent notify;
        do {
            notify = shadowOf(app).getNextStartedService();
            assertNotNull(notify);
        } while ((notify.getIntExtra("extraFlags", 0) & 0x1) == 0);
        assertEquals(CommunitiesProvider.getEventUri("comm-9", EVENT_ID), notify.getData());
        Robolectric.buildService(EventAlarmService.class, notify).create().get().onStartCommand(notify, 0, 2);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(await(() -> !shadowOf(nm).getAllNotifications().isEmpty()));
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertTrue(String.valueOf(shown.get(0).extras), String.valueOf(shown.get(0).extras.get(Notification.EXTRA_TITLE)).contains("Planning")
                || String.valueOf(shown.get(0).extras.get(Notification.EXTRA_TEXT)).contains("Planning"));
        // The row is marked notified, so later scans do not post it again.
        final Uri eventUri = notify.getData();
        assertTrue(await(() -> {
            Cursor c = app.getContentResolver().query(eventUri, null, "APPALARMNOTIFIED=1", null, null);
            try { return c != null && c.getCount() == 1; } finally { if (c != null) c.close(); }
        }));
    }
}
