/*
 * Checks following and unfollowing a person against a stub collaboration server: setup starts the
 * app with only the profiles service and serves Bob's profile entry, the test drives two profile
 * screens, and teardown finishes pending edits before stopping the server and the app. The first
 * screen's follow button must produce a POST to the follow resources, and a second, freshly built
 * screen must then offer Unfollow, whose DELETE removes that resource from the server.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import com.ibm.lotus.connections.mobile.pages.files.EditRuns;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import stubs.server.CollaborationServer;

/**
 * Following a person from their profile: the follow button posts a follow resource naming the
 * profile; the profile, opened again, offers Unfollow in its menu, which deletes that resource.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowPersonJobTest {

    /**
     * Shared by setup, the test and teardown; each test gets a newly started app.
     */
    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = ContentJobs.start(app, "profiles");
        RunningApp.put(server, "/profiles/atom/profile.do/bob", "application/atom+xml",
                ProfileScreensTest.profile("bob", "Bob Stone", "k-bob", "555-0100", "bob@example.com"));
    }

    @After
    public void stopApp() throws Exception {
        // Edits are finished while the server still runs, since it is stopped on the next line.
        EditRuns.finish(app);
        server.stop();
        RunningApp.stop();
    }

    /** Bob's profile, once it shows. */
    private Activity bobsProfile() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so the screen is live when
        // returned.
        Activity screen = Robolectric.buildActivity(ShowProfile.class, ProfileHelper.createProfileIntent(app, "bob")).setup().get();
        // The profile is read from the server after the screen starts, so the name shows only some
        // time later.
        ContentJobs.waitFor(() -> Screens.texts(screen).contains("Bob Stone"));
        return screen;
    }

    /** Whether the menu, prepared as its overflow opens, offers Unfollow. */
    private static boolean offersUnfollow(Activity screen) {
        // The shadow's options menu reflects the last preparation, so it is invalidated and the
        // main looper idled to run the preparation again with the current follow state.
        screen.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem unfollow = shadowOf(screen).getOptionsMenu().findItem(R.id.menu_unfollow);
        // findItem gives null when the item is not in the menu at all, which also counts as not
        // offered.
        return unfollow != null && unfollow.isVisible();
    }

    @Test
    public void personIsFollowedThenUnfollowedFromTheProfile() throws Exception {
        Activity screen = bobsProfile();
        // The button shows only once the profile has loaded.
        ContentJobs.waitFor(() -> screen.findViewById(R.id.followingButton).isShown());
        screen.findViewById(R.id.followingButton).performClick();
        // The click starts an edit; it is run here so its POST reaches the server before the
        // request is looked up.
        EditRuns.runStartedEdit(app);
        CollaborationServer.Request post = ContentJobs.request(server, "POST", "/follow/atom/resources");
        assertTrue(post.query, post.query.contains("source=profiles") && post.query.contains("type=profile"));
        // The posted entry names Bob as the followed resource by a category whose term is his user
        // id.
        assertTrue(new String(post.body, StandardCharsets.UTF_8).contains("resource-id\" term=\"bob\""));
        EditRuns.finish(app);

        // A new screen, so the follow state is read again rather than kept from the first one.
        Activity again = bobsProfile();
        ContentJobs.waitFor(() -> offersUnfollow(again));
        shadowOf(again).clickMenuItem(R.id.menu_unfollow);
        EditRuns.runStartedEdit(app);
        // The DELETE is looked up with an empty path, and its path is checked below by prefix,
        // since the resource's id at its end is not known to the test.
        CollaborationServer.Request delete = ContentJobs.request(server, "DELETE", "");
        assertTrue(delete.path, delete.path.startsWith("/profiles/follow/atom/resources/"));
        // After the DELETE the server no longer holds the resource at that path.
        assertTrue(server.get(delete.path) == null);
    }
}
