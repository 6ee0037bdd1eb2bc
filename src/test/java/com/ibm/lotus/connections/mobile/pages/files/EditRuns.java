package com.ibm.lotus.connections.mobile.pages.files;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.providers.EditTransactionsProvider;

import stubs.server.CollaborationServer;

/**
 * Test support: lets the EditService that the app starts run its edits (the host runs started
 * services, and RunningApp.stop ends them), finds what reached the server.
 */
public final class EditRuns {

    private EditRuns() {
    }

    /** Lets the last edit the app started run (other services, such as data refreshes, are skipped). */
    public static void runStartedEdit(ConnectionsApplication app) {
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !EditService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("an edit was started", started);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The first request with this method whose path ends so, once it has arrived. */
    public static CollaborationServer.Request waitForRequest(final CollaborationServer server, final String method,
            final String pathEnd) throws InterruptedException {
        final CollaborationServer.Request[] found = new CollaborationServer.Request[1];
        RunningApp.waitFor(() -> (found[0] = ContentJobs.find(server, method, pathEnd)) != null);
        return found[0];
    }

    /**
     * Lets the edits finish (an edit the server refused stays queued for a retry), so that nothing
     * of this test runs on into the next one.
     */
    public static void finish(ConnectionsApplication app) throws InterruptedException {
        for (int i = 0; i < 40 && pending(app) > 0; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
    }

    /** Waits until the edits the app started are done, none of them left queued. */
    public static void waitForEdits(ConnectionsApplication app) throws InterruptedException {
        RunningApp.waitFor(() -> pending(app) == 0);
    }

    private static int pending(ConnectionsApplication app) {
        Cursor c = app.getContentResolver().query(EditTransactionsProvider.editTransactionsUri, null, null, null, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
