/*
 * Checks that saving a stream update sends a PUT for that update with its saved flag set. setUp
 * prepares the app by hand: flags, crypto, app start, the HTTP layer, an accounts provider and an
 * active account whose URL is a freshly started CollaborationServer. The test builds an
 * ActivityStreamSave from the intent EditService creates, runs its request on the test thread, and
 * reads the last request the server recorded.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions2;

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
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamEntry;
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
 * Saving an update from a stream: the save action that SaveAction queues through EditService puts
 * the update's "saved" flag to the server for that update.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveUpdateTest {

    static {
        // Set in the static initialiser, so the property is in place before any setUp or test of
        // this class runs.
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
        // Runs what the app start posted to the main looper before the server and account are set
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        server = new CollaborationServer();
        server.start();
        HttpManager.init(app, 62717, null);
        Robolectric.setupContentProvider(AccountsProvider.class, ProviderAuthorities.accountsAuthority);
        Account account = new Account();
        // The account's URL is the local server, so the transaction's request goes there.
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
    public void saveIsPutForTheUpdate() throws Exception {
        ActivityStreamEntry entry = new ActivityStreamEntry();
        Intent intent = EditService.createIntent(app, ActivityStreamSave.class,
                "content://test/activitystreams/@me/@all/@all/entry-9", entry);
        // The transaction is rebuilt from the intent, as for a queued edit; the cast holds because
        // the intent names ActivityStreamSave.
        ActivityStreamSave save = (ActivityStreamSave) EditTransaction.fromIntent(app, intent);

        save.performRequest();

        List<CollaborationServer.Request> requests = server.getRequests();
        // Only the last request is checked, so requests made before the save do not matter.
        CollaborationServer.Request put = requests.get(requests.size() - 1);
        assertEquals("PUT", put.method);
        assertTrue(put.path, put.path.contains("entry-9"));
        String body = new String(put.body, StandardCharsets.UTF_8);
        // The flag is sent as the string "true" under connections.
        assertTrue(body, body.contains("\"connections\":{\"saved\":\"true\"}"));
    }
}
