/*
 * Checks community creation against a stub server in two ways. One starts CommunityEditTask
 * through EditService with a community built by CommunityUtils; the other fills NewCommunityForm
 * and taps post. Each then runs the started edit with EditRuns.runStartedEdit and waits for the
 * POST to my communities before checking the Atom body text.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.communities.actions.CommunityEditTask;
import com.ibm.lotus.connections.mobile.pages.files.EditRuns;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import stubs.server.CollaborationServer;

/**
 * Creating a community: the new-community form builds the community and hands it to
 * CommunityEditTask, which posts it to my communities.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateCommunityJobTest {

    /**
     * Set anew for each test in startApp.
     */
    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = new CollaborationServer();
        // The server must be started before sign-in, because sign-in uses its URL.
        server.start();
        RunningApp.signedIn(server.getUrl(), "ann");
    }

    @After
    public void stopApp() {
        // The server is stopped before the app, the reverse of the start order.
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void restrictedCommunityIsPostedToMyCommunitiesWithItsNameEscaped() throws Exception {
        // as NewCommunityForm.onPostSelected builds it (position 1 of the type spinner)
        Community community = CommunityUtils.createCommunity("Design & UX guild", "Weekly reviews", "private");
        // The target URI is the my-communities feed, where the POST is expected. Nothing is
        // checked until runStartedEdit runs the started edit.
        EditService.startTransactionService(app, CommunityEditTask.class, CommunitiesProvider.communitiesMyUri.toString(), community);
        EditRuns.runStartedEdit(app);

        // waitForRequest waits for a matching request instead of reading the server at once.
        CollaborationServer.Request post = EditRuns.waitForRequest(server, "POST", "/service/atom/communities/my");
        String entry = new String(post.body, StandardCharsets.UTF_8);
        // The name "Design & UX guild" must arrive as "Design &amp; UX guild" in the title
        // element.
        assertTrue(entry, entry.contains("<title type=\"text\">Design &amp; UX guild</title>"));
        assertTrue(entry, entry.contains("Weekly reviews"));
        // The type argument "private" is posted as the snx:communityType value.
        assertTrue(entry, entry.contains("<snx:communityType>private</snx:communityType>"));
    }

    @Test
    public void communityTypedIntoTheNewCommunityFormIsPosted() throws Exception {
        // as the my-communities add item opens it (CommunityMenus.handleCommunityMenuItem)
        Activity form = Robolectric.buildActivity(NewCommunityForm.class, new Intent(app, NewCommunityForm.class)).setup().get();
        ((EditText) form.findViewById(R.id.nameText)).setText("Gardeners");
        ((EditText) form.findViewById(R.id.descriptionText)).setText("Plants and more");
        // Tapping post on the form starts the create. No type is chosen here, so only the name and
        // description are checked.
        shadowOf(form).clickMenuItem(R.id.menu_post);
        EditRuns.runStartedEdit(app);

        String entry = new String(EditRuns.waitForRequest(server, "POST", "/service/atom/communities/my").body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains("<title type=\"text\">Gardeners</title>"));
        assertTrue(entry, entry.contains("Plants and more"));
    }
}
