/*
 * Starts the app and a local stub server, records free storage, registers five content providers,
 * adds one active account, then stores a service list and refreshes it so the app knows the files
 * and file-diff services before any transfer. download builds a transfer with
 * FileTransferManager.newTransfer and hands it to queueTransfer; the tests check the returned row
 * for completion and errors. localCopy reads the stored copy back through writeTransferTo for a
 * byte comparison. The delta test counts the requests the stub logged to show that version 2 came
 * from one file-diff download and no full media fetch.
 */
package com.ibm.lotus.connections.mobile.filetransfer.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.providers.EditTransactionsProvider;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.providers.ProviderAuthorities;
import com.ibm.lotus.connections.mobile.services.DataService;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.accounts.AccountsProvider;
import com.ibm.lotus.connections.mobile.support.settings.FeatureFlags;
import com.pelrara.android.common.auth.HttpManager;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.CollaborationServer;

/**
 * File downloads as the app queues them: the transfer row is stored and FileDownloader fetches the
 * version's media from the files service, keeping an encrypted local copy that reads back as the
 * server's bytes. When an earlier version is on the device and the server offers file diffs, only
 * the rsync delta is fetched and applied to the earlier copy.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    static {
        // Set in a static initializer, so the property is in place before setUp and before any app
        // class that reads it is used.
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
        // The device's storage: room for the downloads.
        ShadowStatFs.registerStats(app.getDataDir(), 100000, 100000, 100000);
        // The server is started before the account takes its URL from server.getUrl().
        server = new CollaborationServer();
        server.start();
        HttpManager.init(app, 62717, null);
        Robolectric.setupContentProvider(AccountsProvider.class, ProviderAuthorities.accountsAuthority);
        Robolectric.setupContentProvider(ConnectionsServicesProvider.class, ProviderAuthorities.servicesAuthority);
        Robolectric.setupContentProvider(FileTransferProvider.class, ProviderAuthorities.fileTransferAuthority);
        Robolectric.setupContentProvider(FilesProvider.class, ProviderAuthorities.filesAuthority);
        Robolectric.setupContentProvider(EditTransactionsProvider.class, ProviderAuthorities.transactionsAuthority);

        Account account = new Account();
        account.setUrl(server.getUrl());
        account.setUsername("ann");
        AccountManager2.addAccount(account);
        AccountManager2.setActiveAccount(account);

        // The server's service list names the files and file-diff services; the app loads it as
        // after sign-in.
        put("/homepage/Configuration", ("{\"identifier\":\"conn-1\",\"items\":["
                + "{\"name\":\"files\",\"server\":\"/files\"},{\"name\":\"filediff\",\"server\":\"/filediff\"}]}")
                .getBytes(StandardCharsets.UTF_8), "application/json");
        // The service list is refreshed last in setUp, after the account is active, and the call
        // blocks until the refresh reports a non-zero code.
        refreshServiceList();
    }

    @After
    public void tearDown() {
        server.stop();
        RunningApp.stop();
    }

    /**
     * Uses the same DataService pattern as a list screen, but on the services URI. Only the latch
     * matters here; the result code itself is not checked.
     */
    private void refreshServiceList() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        Intent intent = new DataService().createIntent(app, ConnectionsServicesProvider.connectionsServicesUri, 3, true);
        intent.putExtra("resultReceiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode != 0) {
                    done.countDown();
                }
            }
        });
        Robolectric.buildService(DataService.class, intent).create().get().onStartCommand(intent, 0, 1);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** Another client puts content on the server. */
    private void put(String path, byte[] body, String type) throws Exception {
        // Takes raw bytes, so binary media is uploaded unchanged; a status under 300 counts as
        // success.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        c.getOutputStream().write(body);
        assertTrue(c.getResponseCode() < 300);
        c.disconnect();
    }

    /**
     * The uploaded body's length is passed as the size, so the transfer expects exactly the bytes
     * that were put on the server. The tests check the returned row directly, so it is treated as
     * the finished transfer.
     */
    private FileTransfer download(String versionId, byte[] media) {
        FileTransfer queued = FileTransferManager.newTransfer("file-1", "lib-1", versionId, 1f, new Date(), media.length,
                null, "plan.txt", null, 0, null, false, false);
        return FileTransferManager.queueTransfer(app, queued, true, false, true, false);
    }

    /**
     * writeTransferTo writes the stored copy into the in-memory buffer, and the result is compared
     * byte for byte with what was uploaded.
     */
    private byte[] localCopy(FileTransfer transfer) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileTransferManager.writeTransferTo(app, transfer, out);
        return out.toByteArray();
    }

    /** 64 KB of text: inside the sizes the server allows diffs for. */
    private static byte[] document(String edit) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; sb.length() < 64 * 1024; i++) {
            sb.append("Line ").append(i).append(i == 700 ? edit : "").append(" of the quarterly plan.\n");
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void queuedDownloadKeepsTheServersBytes() throws Exception {
        // The edit is empty, so this is the plain document, uploaded as the ver-1 media.
        byte[] media = document("");
        put(CollaborationServer.mediaPath("lib-1", "file-1", "ver-1"), media, "application/octet-stream");

        FileTransfer done = download("ver-1", media);

        assertNotNull(done);
        assertTrue(done.getIsCompleteAsBoolean());
        // The exception flag can be null when no error was recorded; comparing with Boolean.TRUE
        // treats null as no error.
        assertFalse(Boolean.TRUE.equals(done.getIsExceptionAsBoolean()));
        assertArrayEquals(media, localCopy(done));
    }

    @Test
    public void newVersionComesAsADeltaAgainstTheCopyOnTheDevice() throws Exception {
        byte[] v1 = document("");
        byte[] v2 = document(" (revised: budget moved to Q3)");
        put(CollaborationServer.mediaPath("lib-1", "file-1", "ver-1"), v1, "application/octet-stream");
        put(CollaborationServer.mediaPath("lib-1", "file-1", "ver-2"), v2, "application/octet-stream");
        // Version 1 is downloaded in full first, so an earlier copy is on the device when version
        // 2 is requested.
        assertTrue(download("ver-1", v1).getIsCompleteAsBoolean());

        FileTransfer second = download("ver-2", v2);

        assertFalse(Boolean.TRUE.equals(second.getIsExceptionAsBoolean()));
        assertArrayEquals(v2, localCopy(second));
        int diffs = 0;
        int fullVersion2 = 0;
        // The stub logs every request, including the ones made in setUp and for version 1. Only
        // GETs on the two paths below are counted.
        for (CollaborationServer.Request r : server.getRequests()) {
            if ("GET".equals(r.method) && r.path.equals("/filediff/download")) {
                diffs++;
            }
            if ("GET".equals(r.method) && r.path.equals(CollaborationServer.mediaPath("lib-1", "file-1", "ver-2"))) {
                fullVersion2++;
            }
        }
        // Exactly one diff download and no full fetch of ver-2, together with the byte match
        // above, show that version 2 was built by applying the delta to version 1's copy.
        assertEquals(1, diffs);
        assertEquals(0, fullVersion2);
    }
}
