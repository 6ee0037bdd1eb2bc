package com.ibm.lotus.connections.mobile.pages.news.posting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.server.CollaborationServer;

/**
 * Deleting a status update: the delete queued through EditService asks the server to delete the
 * board entry named by the last segment of the update's URI.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteUpdateTest {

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
    public void deleteNamesTheEntry() throws Exception {
        // The update was posted earlier (by this or another client).
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/atom/mv/theboard/entry.do").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/atom+xml");
        c.getOutputStream().write("<entry/>".getBytes(StandardCharsets.UTF_8));
        assertTrue(c.getResponseCode() < 300);
        c.disconnect();

        Intent intent = EditService.createIntent(app, DeleteUpdate.class,
                "content://test/updates/own/upd-12", null);
        DeleteUpdate delete = (DeleteUpdate) EditTransaction.fromIntent(app, intent);

        delete.performRequest();

        List<CollaborationServer.Request> requests = server.getRequests();
        CollaborationServer.Request request = requests.get(requests.size() - 1);
        assertEquals("DELETE", request.method);
        assertTrue(request.path, request.path.endsWith("/atom/mv/theboard/entry.do"));
        assertEquals("entryId=upd-12", request.query);
        assertNull(server.get("/atom/mv/theboard/entry.do"));
    }
}
