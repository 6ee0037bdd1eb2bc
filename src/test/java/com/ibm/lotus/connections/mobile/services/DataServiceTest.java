/*
 * Runs one DataService refresh end to end against a stub collaboration server. The app, its
 * content providers and an active account are set up by hand instead of through sign-in. setUp
 * disables two feature flags, initializes crypto, starts the app and idles the main looper until
 * it reports initialized. It then starts the server and HttpManager, registers the accounts and
 * services providers, and stores and activates an account. The test publishes a configuration over
 * HTTP, starts the service with a result receiver and waits on a latch. Finally it checks both the
 * provider's rows and ServerConfig.
 */
package com.ibm.lotus.connections.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.providers.ProviderAuthorities;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.accounts.AccountsProvider;
import com.ibm.lotus.connections.mobile.support.settings.FeatureFlags;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.crypto.AppCryptoInitializer;
import com.pelrara.android.common.mdm.MDM;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.CollaborationServer;

/**
 * A refresh as the app runs it after sign-in: DataService asks the router for the handler of the
 * service-list URI, which fetches the server's launcher configuration through AtomClient and
 * stores each service through the services provider, where the server configuration reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

    static {
        // A static initializer sets the property once, when the class is loaded, before setUp or
        // any test runs.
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
        // The app finishes starting once its MDM layer reports in (posted to the main looper).
        RunningApp.start();
        // Without this idle the posted start-up work would stay queued, and isInitialized would
        // still be false.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ConnectionsApplication) app).isInitialized());
        server = new CollaborationServer();
        server.start();
        HttpManager.init(app, 62717, null);
        // Registering the providers under their authorities lets content resolver calls against
        // those authorities reach them, including the query at the end of the test.
        Robolectric.setupContentProvider(AccountsProvider.class, ProviderAuthorities.accountsAuthority);
        Robolectric.setupContentProvider(ConnectionsServicesProvider.class, ProviderAuthorities.servicesAuthority);

        Account account = new Account();
        account.setUrl(server.getUrl());
        account.setUsername("ann");
        // The account is stored before it is made active; AccountSwitchTest shows setActiveAccount
        // refusing an account that was never added.
        AccountManager2.addAccount(account);
        AccountManager2.setActiveAccount(account);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Another client (the server's admin) publishes the launcher configuration. */
    private void put(String path, String body, String type) throws Exception {
        // Opens a plain HTTP connection to the stub server. Writing to the output stream sends the
        // body, and getResponseCode completes the exchange, so a status of 300 or more fails the
        // test before the service runs.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        assertTrue(c.getResponseCode() < 300);
        c.disconnect();
    }

    @Test
    public void serviceListIsFetchedAndStored() throws Exception {
        // The configuration lists two services. files has a relative server path that the final
        // checks expect to be resolved against the server URL; filediff is checked only for
        // presence.
        put("/homepage/Configuration",
                "{\"identifier\":\"conn-1\",\"userId\":\"u-ann\",\"userName\":\"Ann\",\"version\":\"6.0\","
                + "\"items\":[{\"name\":\"files\",\"server\":\"/files\",\"label_singular\":\"File\"},"
                + "{\"name\":\"filediff\",\"server\":\"/filediff\"}]}",
                "application/json");

        // results records every code the receiver gets, in order. The latch opens only on a
        // nonzero code, so codes of zero are recorded but do not end the wait.
        final List<Integer> results = new ArrayList<Integer>();
        final CountDownLatch done = new CountDownLatch(1);
        Intent intent = new DataService().createIntent(app, ConnectionsServicesProvider.connectionsServicesUri, 3, true);
        intent.putExtra("resultReceiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                results.add(resultCode);
                if (resultCode != 0) {
                    done.countDown();
                }
            }
        });
        // Robolectric creates the service, which only runs onCreate, so the intent is delivered
        // explicitly through onStartCommand.
        DataService service = Robolectric.buildService(DataService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        // await blocks for up to 20 seconds and fails the test if no nonzero result has arrived by
        // then.
        assertTrue(done.await(20, TimeUnit.SECONDS));

        // The last recorded code must be 1, so the final result reported for the refresh is 1 and
        // not some other nonzero code.
        assertEquals(Integer.valueOf(1), results.get(results.size() - 1));
        Cursor c = app.getContentResolver().query(ConnectionsServicesProvider.connectionsServicesUri, null, null, null, null);
        List<String> names = new ArrayList<String>();
        // Collects NAME from every row the services provider now holds; the list must include
        // files.
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndex("NAME")));
        }
        c.close();
        assertTrue(names.contains("files"));
        // ServerConfig's current instance must see the stored filediff service. Its URL for files
        // must be the server URL with the item's /files path appended.
        assertTrue(ServerConfig.getCurrentInstance().hasService("filediff"));
        assertEquals(server.getUrl() + "/files", ServerConfig.getCurrentInstance().getServiceUrl("files"));
    }
}
