/*
 * Drives GCMIntentService directly with a push intent built the way the messaging service sends
 * it. It then inspects the Robolectric shadows of the notification manager and the application for
 * the visible effects. Before each test, setUp starts the app and a stub collaboration server and
 * signs ann in against it, so the host named in a message can match the active account. tearDown
 * stops the server and then the app, the reverse of the order they were started.
 */
package com.ibm.lotus.connections.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.providers.ActivityStreamProvider;
import com.ibm.lotus.connections.mobile.services.DataService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/**
 * A push message as the messaging service delivers it: GCMIntentService checks that it is meant
 * for the active account's server and hands it to the handler of its service; a homepage update
 * refreshes the action stream and shows a notification with the message text.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    private CollaborationServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RunningApp.start();
        server = new CollaborationServer();
        server.start();
        RunningApp.signedIn(server.getUrl(), "ann");
        // A new sign-in starts with an empty homepage inbox.
        HomepagePushHandler.clearInstance();
    }

    @After
    public void tearDown() {
        server.stop();
        RunningApp.stop();
    }

    /**
     * Builds an intent carrying the three extras the service reads and hands it to a freshly
     * created service instance. handleIntent runs it synchronously, so every effect can be checked
     * as soon as this returns.
     */
    private void deliver(String serverName, String service, String message) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("SERVER_NAME", serverName);
        push.putExtra("CONNECTIONS_SERVICE", service);
        push.putExtra("MESSAGE", message);
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
    }

    @Test
    public void homepageUpdateRefreshesTheActionStreamAndNotifies() {
        // Service "2" with update_mentions must produce exactly one notification whose text is
        // Mentions and one started DataService refresh.
        deliver("127.0.0.1", "2", "update_mentions");

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Mentions", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        // getNextStartedService returns the first service intent the app started. Its uri extra
        // must name the action stream, so the refresh targets the actions feed.
        Intent refresh = shadowOf(app).getNextStartedService();
        assertNotNull(refresh);
        assertEquals(DataService.class.getName(), refresh.getComponent().getClassName());
        assertEquals(ActivityStreamProvider.actionsUri.toString(), refresh.getStringExtra("uri"));
    }

    @Test
    public void messageWithoutAServerNameIsDropped() {
        // An empty server name must stop the message before any handler runs. That is why neither
        // a notification nor a started service may appear.
        deliver("", "2", "update_mentions");

        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
