package com.ibm.lotus.connections.mobile.pages.surveys;

import static org.junit.Assert.assertTrue;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;
import com.ibm.lotus.connections.mobile.services.SurveysDataHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/** A community's surveys as the app opens them from the community's surveys row. */
@RunWith(RobolectricTestRunner.class)
public class SurveyJobsTest {

    static final String COMMUNITY = "c0000000-0000-0000-0000-000000000001";

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = ContentJobs.start(app, "surveys", "communities");
        // the community's survey "Lunch poll", active, as its owner Bob made it
        RunningApp.put(server, "/surveys/secure/org/connectionsApp/s1?groupId=" + COMMUNITY, "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:nitro=\"http://www.ibm.com/xmlns/prod/forms/nitro/feed/1.0\">"
                + "<id>s1</id><title type=\"text\">Lunch poll</title><author><name>Bob</name></author>"
                + "<summary>Where do we eat?</summary><nitro:created>2026-12-01T10:00:00Z</nitro:created>"
                + "<nitro:status>active</nitro:status><updated>2026-12-01T10:00:00Z</updated></entry>");
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void surveysListShowsTheCommunitysSurveys() throws Exception {
        SurveysListActivity page = Screens.open(SurveysListActivity.class, SurveysDataHandler.createSurveysIntent(app, COMMUNITY));
        ContentJobs.waitForRow(page, "Lunch poll");
        assertTrue(Screens.texts(page).contains("Survey created by Bob"));
    }
}
