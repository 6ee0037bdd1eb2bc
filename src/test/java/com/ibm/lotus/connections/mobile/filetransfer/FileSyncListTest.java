/*
 * Starts the app and a local stub collaboration server, registers the three content providers a
 * DataService refresh uses, and makes one account that points at the stub the active account. The
 * test stores a sync list on the server with an HTTP PUT, runs a DataService refresh of
 * MANAGED_URI, and reads the managed rows back through FileTransferProvider. It then stores a
 * shorter list and refreshes again, so the test covers rows being removed as well as added.
 * tearDown stops the server and the app, so each test starts from a fresh setUp.
 */
package com.ibm.lotus.connections.mobile.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.services.DataService;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.providers.ProviderAuthorities;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.accounts.AccountsProvider;
import com.ibm.lotus.connections.mobile.support.settings.FeatureFlags;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.auth.HttpManager;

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

import stubs.server.CollaborationServer;

/**
 * The file-sync list: a refresh of the managed-files URI goes through DataService to the file-sync
 * handler, which fetches this device's sync list from the file-sync service and stores each file
 * as a managed transfer row; files dropped from the server's list leave the device's list.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSyncListTest {

    static {
        // The property is set in a static initializer, so it is in place before setUp runs and
        // before any app class that reads it is used.
        System.setProperty("skipLoadingUtilsHelper", "true");
    }


    private CollaborationServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        FeatureFlags.disableFlag(4);
        FeatureFlags.disableFlag(8);
        // the app as it starts in each process (its logger and MDM layer start once per process)
        app = RunningApp.start();
        // The server is started before the account is built, because the account's URL is taken
        // from server.getUrl().
        server = new CollaborationServer();
        server.start();
        // Called after RunningApp.start, so the HTTP layer is set up with the running Application.
        HttpManager.init(app, 62717, null);
        // Each provider is registered under the authority the app's code resolves, so
        // content-resolver calls from DataService and from this test reach these instances.
        Robolectric.setupContentProvider(AccountsProvider.class, ProviderAuthorities.accountsAuthority);
        Robolectric.setupContentProvider(ConnectionsServicesProvider.class, ProviderAuthorities.servicesAuthority);
        Robolectric.setupContentProvider(FileTransferProvider.class, ProviderAuthorities.fileTransferAuthority);

        Account account = new Account();
        account.setUrl(server.getUrl());
        account.setUsername("ann");
        AccountManager2.addAccount(account);
        // The account is added and then made active, so the refresh runs for this account.
        AccountManager2.setActiveAccount(account);
    }

    @After
    public void tearDown() {
        server.stop();
        RunningApp.stop();
    }

    /** The server's copy of this user's sync list, as its other devices left it. */
    private void put(String path, String body, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // getResponseCode completes the request and waits for the reply, so the body written above
        // has been delivered before the status is checked.
        assertTrue(c.getResponseCode() < 300);
        c.disconnect();
    }

    /** Runs one DataService refresh of the URI, as the list screens start it. */
    private int refresh(android.net.Uri uri) throws Exception {
        // results collects every code the receiver gets. The latch opens on the first non-zero
        // code, so codes of 0 are treated as progress and the last recorded code is returned.
        final List<Integer> results = new ArrayList<Integer>();
        final CountDownLatch done = new CountDownLatch(1);
        Intent intent = new DataService().createIntent(app, uri, 3, true);
        // A ResultReceiver with no Handler calls onReceiveResult on the thread that sends the
        // result, so the list and the latch are updated from the service's side.
        intent.putExtra("resultReceiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                results.add(resultCode);
                if (resultCode != 0) {
                    done.countDown();
                }
            }
        });
        // The service is built and created, then onStartCommand is called directly with the same
        // intent and start id 1. The wait of up to 20 seconds covers work that finishes on another
        // thread.
        Robolectric.buildService(DataService.class, intent).create().get().onStartCommand(intent, 0, 1);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return results.get(results.size() - 1);
    }

    private List<String> managedTitles() {
        // The rows are read through the content resolver, so the titles are what the provider
        // returns for the managed URI. The TITLE column is found by name.
        Cursor c = app.getContentResolver().query(FileTransferProvider.MANAGED_URI, null, null, null, null);
        List<String> titles = new ArrayList<String>();
        while (c.moveToNext()) {
            titles.add(c.getString(c.getColumnIndex("TITLE")));
        }
        c.close();
        return titles;
    }

    @Test
    public void syncListIsFetchedAndStoredAsManagedFiles() throws Exception {
        // The deviceids entry is keyed by this install's device id, so each server entry names the
        // device being refreshed.
        String device = "\"" + AppSettings.getInstance().getDeviceId() + "\":\"phone\"";
        put("/synclist", "{\"entries\":["
                + "{\"uuid\":\"file-1\",\"libraryid\":\"lib-1\",\"title\":\"plan.odt\",\"autosync\":\"true\",\"deviceids\":{" + device + "}},"
                + "{\"uuid\":\"file-2\",\"libraryid\":\"lib-1\",\"title\":\"budget.ods\",\"autosync\":\"false\",\"deviceids\":{" + device + "}}]}",
                "application/json");

        // The refresh must end with code 1, and both titles must be stored even though one entry
        // has autosync true and the other false.
        assertEquals(1, refresh(FileTransferProvider.MANAGED_URI));
        List<String> titles = managedTitles();
        assertTrue(titles.toString(), titles.contains("plan.odt"));
        assertTrue(titles.toString(), titles.contains("budget.ods"));

        // The new list keeps only file-1. After the refresh, budget.ods must be gone and plan.odt
        // must stay, so files no longer on the server's list are removed from the device's list.
        put("/synclist", "{\"entries\":["
                + "{\"uuid\":\"file-1\",\"libraryid\":\"lib-1\",\"title\":\"plan.odt\",\"autosync\":\"true\",\"deviceids\":{" + device + "}}]}",
                "application/json");
        assertEquals(1, refresh(FileTransferProvider.MANAGED_URI));
        titles = managedTitles();
        assertTrue(titles.toString(), titles.contains("plan.odt"));
        assertTrue(titles.toString(), !titles.contains("budget.ods"));
    }
}
