package com.ibm.lotus.connections.mobile.pages.blogs.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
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
 * Liking a blog post: the like queued through EditService is posted to the blog's recommendation
 * feed for that post, named by the blog handle and the post id of the entry URI.
 */
@RunWith(RobolectricTestRunner.class)
public class LikePostTest {

    static {
        System.setProperty("skipLoadingUtilsHelper", "true");
    }


    private CollaborationServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FeatureFlags.disableFlag(4);
        FeatureFlags.disableFlag(8);
        AppCryptoInitializer.initialize(app);
        MDM.instance().sendInitComplete();
        shadowOf(Looper.getMainLooper()).idle();
        server = new CollaborationServer();
        server.start();
        HttpManager.init(app, 62717, null);
        Robolectric.setupContentProvider(AccountsProvider.class, ProviderAuthorities.accountsAuthority);
        Account account = new Account();
        account.setUrl(server.getUrl());
        account.setUsername("ann");
        AccountManager2.addAccount(account);
        AccountManager2.setActiveAccount(account);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void likeIsPostedForThePost() throws Exception {
        Intent intent = EditService.createIntent(app, BlogPostRecommender.class,
                "content://test/blogposts/teamblog/post-3", new BlogPost());
        BlogPostRecommender like = (BlogPostRecommender) EditTransaction.fromIntent(app, intent);

        like.performRequest();

        List<CollaborationServer.Request> requests = server.getRequests();
        CollaborationServer.Request post = requests.get(requests.size() - 1);
        assertEquals("POST", post.method);
        assertTrue(post.path, post.path.endsWith("/teamblog/api/recommend/entries/post-3"));
    }
}
