/*
 * Drives one flag-topic edit end to end against a local stub server. The setup starts the app and
 * the server, then adds an account whose URL is that server and makes it active, so the edit's
 * HTTP request goes there. The test builds the edit from the intent EditService would carry, runs
 * its request directly on the test thread, and checks the last request the server recorded.
 */
package com.ibm.lotus.connections.mobile.pages.forums.actions;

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
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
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
 * Flagging a forum topic: the report the flag form queues through EditService is posted to the
 * forums service's reports feed, naming the topic and carrying the reason as HTML-escaped text.
 */
@RunWith(RobolectricTestRunner.class)
public class FlagTopicTest {

    static {
        // Set in a static initializer, so the property is in place when the class loads, before
        // setUp or any app code runs.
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
        RunningApp.start();
        // Runs the tasks that starting the app posted to the main looper, so they finish before
        // the server and account are set up.
        shadowOf(Looper.getMainLooper()).idle();
        server = new CollaborationServer();
        server.start();
        HttpManager.init(app, 62717, null);
        Robolectric.setupContentProvider(AccountsProvider.class, ProviderAuthorities.accountsAuthority);
        Account account = new Account();
        // The server must already be started here, because its URL becomes the account's URL and
        // so the place the edit posts to.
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
    public void reportIsPostedForTheTopic() throws Exception {
        Entry report = new Entry();
        EncryptedText reason = new EncryptedText();
        reason.setTextAsString("spam <b>&</b> ads");
        report.setContent(reason);
        Intent intent = EditService.createIntent(app, FlagTopic.class,
                "content://test/forums/topic/topic-7", report);
        // Rebuilding the edit from the intent covers the trip through the intent as well as the
        // request; the cast fails if the intent names another edit class.
        FlagTopic flag = (FlagTopic) EditTransaction.fromIntent(app, intent);

        flag.performRequest();

        List<CollaborationServer.Request> requests = server.getRequests();
        // Only the newest recorded request is checked; an empty list throws here instead of
        // passing.
        CollaborationServer.Request post = requests.get(requests.size() - 1);
        assertEquals("POST", post.method);
        assertTrue(post.path.endsWith("/atom/reports"));
        String body = new String(post.body, StandardCharsets.UTF_8);
        // The topic id is the last segment of the content URI, topic-7; passing the body as the
        // message prints it when the check fails.
        assertTrue(body, body.contains("topicUuid=topic-7"));
        // Each markup character is escaped once: < becomes &lt;, > becomes &gt; and & becomes
        // &amp;, so "spam <b>&</b> ads" must arrive exactly as shown.
        assertTrue(body, body.contains("<content>spam &lt;b&gt;&amp;&lt;/b&gt; ads</content>"));
    }
}
