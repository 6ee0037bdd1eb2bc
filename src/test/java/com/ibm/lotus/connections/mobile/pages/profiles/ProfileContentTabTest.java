/*
 * Opens Bob's profile on a stub server offering profiles, blogs and files, turns its pager to the
 * Content tab, waits until both the blog posts and the files section titles show, then taps Files
 * and expects the profile's public files screen to open next.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/**
 * A person's profile on a server with several of the services a profile lists: their Content tab
 * holds one section per service, each with its title, and a tap opens that service's page.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileContentTabTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        // Blogs and files are started with profiles so the Content tab has their sections to list.
        server = ContentJobs.start(app, "profiles", "blogs", "files");
        RunningApp.put(server, "/profiles/atom/profile.do/bob", "application/atom+xml",
                ProfileScreensTest.profile("bob", "Bob Stone", "k-bob", "555-0100", "bob@example.com"));
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void theContentTabShowsEachServicesSectionAndOpensIt() throws Exception {
        Activity screen = Screens.open(ShowProfile.class, ProfileHelper.createProfileIntent(app, "bob"));
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        String files = app.getString(R.string.files);
        // The sections fill in after the profile loads, so both titles are awaited before the tap.
        ContentJobs.waitFor(() -> Screens.texts(screen).contains(app.getString(R.string.blog_posts_content))
                && Screens.texts(screen).contains(files));
        Screens.clickText(screen, files);
        // Screens.next is given the screen the Files section must open.
        Screens.next(screen, ProfilesPublicFilesActivity.class);
    }
}
