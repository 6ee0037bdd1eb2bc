package com.ibm.lotus.connections.mobile.pages.profiles;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.editing.EditService;

import org.robolectric.Robolectric;

import java.util.List;

import stubs.server.CollaborationServer;

/** Test support for the social pages' jobs: run the edit a page started, find what it sent. */
public final class SocialJobs {

    private SocialJobs() {
    }

    /** Runs the edit service the way the system would for the edit the page started. */
    public static void runStartedEdit(ConnectionsApplication app) {
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !EditService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("an edit was started", started);
        Robolectric.buildService(EditService.class, started).create().startCommand(0, 1);
    }

    /** Waits until the stand-in server got a request of that method to a path ending so. */
    public static CollaborationServer.Request waitForRequest(final CollaborationServer server, final String method,
            final String pathEnd) throws InterruptedException {
        final CollaborationServer.Request[] found = new CollaborationServer.Request[1];
        RunningApp.waitFor(() -> {
            List<CollaborationServer.Request> sent = server.getRequests();
            for (CollaborationServer.Request r : sent) {
                if (r.method.equals(method) && r.path.endsWith(pathEnd)) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
