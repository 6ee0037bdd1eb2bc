package com.ibm.lotus.connections.mobile.pages.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityCreator;
import com.ibm.lotus.connections.mobile.pages.profiles.SocialJobs;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import stubs.server.CollaborationServer;

/**
 * Creating an activity: the new-activity form fills an Activity and starts ActivityCreator with a
 * fresh transaction URI, which posts the activity to the activities feed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectionsApplication.class)
public class CreateActivityJobTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = new CollaborationServer();
        server.start();
        RunningApp.signedIn(server.getUrl(), "ann");
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void newActivityIsPostedToTheActivitiesFeed() throws Exception {
        // as NewActivityForm.prepareFormData and createSaveIntent build it
        Activity activity = new Activity();
        EditService.fillEntryText(activity, "Launch plan", "Steps for the launch");
        activity.setIsMineAsBoolean(Boolean.TRUE);
        activity.setPriority("1");
        Intent save = EditService.createIntent(app, ActivityCreator.class,
                EditService.newTransactionUri(ActivitiesProvider.ACTIVITIES_URI), activity);
        app.startService(save);
        SocialJobs.runStartedEdit(app);

        CollaborationServer.Request post = SocialJobs.waitForRequest(server, "POST", "/service/atom2/activities");
        String entry = new String(post.body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains("Launch plan"));
        assertTrue(entry, entry.contains("Steps for the launch"));
    }
}
