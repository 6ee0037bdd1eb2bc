/*
 * Runs the community bookmark action against a local stub server. It builds a bookmark whose title
 * and link contain ampersands and wraps it in an edit intent whose content URI carries a community
 * id. It then rebuilds the action from that intent and calls its request directly. The assertions
 * read the last request the server recorded and check the method, the feed path, the community id
 * in the query, and that the XML body escapes each ampersand.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.bookmarks.model.Bookmark;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.providers.ProviderAuthorities;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.accounts.AccountsProvider;
import com.ibm.lotus.connections.mobile.support.settings.FeatureFlags;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.crypto.AppCryptoInitializer;
import com.pelrara.android.common.mdm.MDM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.server.CollaborationServer;

/**
 * Adding a bookmark to a community: the add form queues the community bookmark action
 * (NewBookmarkForm) through EditService, which posts the bookmark entry to the community's
 * bookmarks feed named by the community id in the entry URI.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityBookmarkTest {

    static {
        // Set in a static block, so it is in place when the class loads and before setUp starts
        // the app.
        System.setProperty("skipLoadingUtilsHelper", "true");
    }


    /**
     * A new server per test, started in setUp and stopped in tearDown.
     */
    private CollaborationServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RunningApp.start();
        // Two feature flags are switched off by number after the app starts and before sign-in.
        // The test relies on them staying off while it runs.
        FeatureFlags.disableFlag(4);
        FeatureFlags.disableFlag(8);
        server = new CollaborationServer();
        server.start();
        // Sign-in needs the server's URL, so the server must already be started here.
        RunningApp.signedIn(server.getUrl(), "ann");
    }

    @After
    public void tearDown() {
        // The server is stopped before the app, which reverses the start order.
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void bookmarkIsPostedToTheCommunity() throws Exception {
        Bookmark bookmark = new Bookmark();
        Text title = new Text();
        title.setText("Specs & plans");
        bookmark.setTitle(title);
        bookmark.setLink("http://example.invalid/specs?a=1&b=2");
        // The URI segment comm-5 is the community id that the assertions later expect as
        // communityUuid=comm-5 in the query.
        Intent intent = EditService.createIntent(app, NewBookmarkForm.class,
                "content://test/bookmarks/community/comm-5/tx-1", bookmark);
        // The cast holds because the intent was built for NewBookmarkForm.
        NewBookmarkForm add = (NewBookmarkForm) EditTransaction.fromIntent(app, intent);

        // The request is made directly, not through the service, and the server is read right
        // after this call returns.
        add.performRequest();

        List<CollaborationServer.Request> requests = server.getRequests();
        // Only the most recent request is checked, so requests made during sign-in don't matter.
        // An empty list would throw here.
        CollaborationServer.Request post = requests.get(requests.size() - 1);
        assertEquals("POST", post.method);
        assertTrue(post.path, post.path.endsWith("/service/atom/community/bookmarks"));
        assertTrue(post.query, post.query.contains("communityUuid=comm-5"));
        String body = new String(post.body, StandardCharsets.UTF_8);
        // The title text "Specs & plans" must arrive as "Specs &amp; plans" in the XML.
        assertTrue(body, body.contains("<title type=\"text\">Specs &amp; plans</title>"));
        // Inside the href attribute, the link's query separator between a=1 and b=2 must also be
        // written as &amp;.
        assertTrue(body, body.contains("href=\"http://example.invalid/specs?a=1&amp;b=2\""));
    }
}
