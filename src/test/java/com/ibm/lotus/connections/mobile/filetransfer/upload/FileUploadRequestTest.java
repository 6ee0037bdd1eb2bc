/*
 * Uploads a picked local file through FileUploadRequest against a stub collaboration server and
 * checks what both sides keep. Before each test, setUp starts the app and the server, registers
 * the content providers and an active account, publishes a services configuration naming the files
 * service, and waits until DataService has loaded it. Each test stores an upload row through
 * pick(), calls upload(), then reads the server's stored resources and the transfer row. The first
 * test checks that the row is re-keyed under the server's file and version ids; the second checks
 * that a refused upload leaves the row complete, with the error, under its local key.
 */
package com.ibm.lotus.connections.mobile.filetransfer.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.FileUploadInfo;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.providers.ProviderAuthorities;
import com.ibm.lotus.connections.mobile.services.DataService;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.accounts.AccountsProvider;
import com.ibm.lotus.connections.mobile.support.settings.FeatureFlags;
import com.pelrara.android.common.auth.HttpManager;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
 * A file upload as the app makes it: the upload row is stored for a picked local file, and
 * FileUploadRequest posts its bytes to the user's library with the file name as Slug and a nonce
 * fetched from the files service; the server's entry for the new file gives the row its id,
 * library and version.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUploadRequestTest {

    static {
        // Set in a static initializer, so the property is already in place when any test's setUp
        // starts the app.
        System.setProperty("skipLoadingUtilsHelper", "true");
    }


    private CollaborationServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Both flags are turned off before RunningApp.start, so the app starts with them off.
        FeatureFlags.disableFlag(4);
        FeatureFlags.disableFlag(8);
        // the app as it starts in each process (its logger and MDM layer start once per process)
        app = RunningApp.start();
        // The server must run before the account is built, because the account's URL is taken from
        // server.getUrl().
        server = new CollaborationServer();
        server.start();
        HttpManager.init(app, 62717, null);
        // The providers are registered under the app's authorities, so the account, services,
        // transfer and files data the app reads and writes go to working providers in this
        // process.
        Robolectric.setupContentProvider(AccountsProvider.class, ProviderAuthorities.accountsAuthority);
        Robolectric.setupContentProvider(ConnectionsServicesProvider.class, ProviderAuthorities.servicesAuthority);
        Robolectric.setupContentProvider(FileTransferProvider.class, ProviderAuthorities.fileTransferAuthority);
        Robolectric.setupContentProvider(FilesProvider.class, ProviderAuthorities.filesAuthority);

        Account account = new Account();
        account.setUrl(server.getUrl());
        account.setUsername("ann");
        account.setUserId("u-ann");
        AccountManager2.addAccount(account);
        // Marking the account active makes it the one whose server the upload request and the data
        // service talk to.
        AccountManager2.setActiveAccount(account);

        // Puts on the server a configuration whose only service is "files" at /files; a status
        // below 300 shows it was stored before DataService asks for it.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/homepage/Configuration").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write("{\"identifier\":\"conn-1\",\"items\":[{\"name\":\"files\",\"server\":\"/files\"}]}"
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(c.getResponseCode() < 300);
        c.disconnect();

        // Results with code 0 are ignored; any other code releases the latch, so the wait ends
        // once the service reports it has finished.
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
        // The service is built and its command is run directly with start id 1, so it does not
        // depend on the host starting services.
        Robolectric.buildService(DataService.class, intent).create().get().onStartCommand(intent, 0, 1);
        // setUp fails if the services load takes more than 20 seconds, so no test runs without the
        // files service configured.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        // The server is stopped before the app, in the reverse of the order setUp started them.
        server.stop();
        RunningApp.stop();
    }

    /** The upload row for a picked file, as the upload page stores it, and the request that sends it. */
    private FileUploadRequest pick(String localId, String name, byte[] media) throws Exception {
        // The file is named after localId in the cache directory, so each test's picks are
        // separate files.
        java.io.File picked = new java.io.File(app.getCacheDir(), localId);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(media);
        }
        File file = new File();
        Text title = new Text();
        title.setText(name);
        file.setTitle(title);
        file.setType("text/plain");
        Person me = new Person();
        me.setUserId("u-ann");
        file.setAuthor(me);
        FileUploadInfo info = new FileUploadInfo();
        info.setFile(file);
        info.setVisibility("private");
        // A null result means the row was not stored; the request below would then have no row to
        // find.
        assertNotNull(FileTransferManager.createUploadTransfer(app, info, localId, picked.getAbsolutePath(), false));
        // The request finds its row by the local version key (localId, "UPLOAD"), the only key the
        // row has before the server answers.
        return new FileUploadRequest(app, FileTransferProvider.getLocalVersionUri(localId, "UPLOAD"), false, false);
    }

    @Test
    public void uploadedFileTakesTheServersIdentity() throws Exception {
        // The line is 38 ASCII bytes, so the media is 38 × 200 = 7600 bytes; the accented name
        // checks that a non-ASCII file name survives the upload.
        byte[] media = "Quarterly plan: budget, hires, dates.\n".repeat(200).getBytes(StandardCharsets.UTF_8);
        FileUploadRequest request = pick("plan-local", "Plan \u00e9t\u00e9.txt", media);
        request.upload();

        FileTransfer sent = request.getFileTransfer();
        String fileId = sent.getFileId();
        String versionId = sent.getLocalVersionId();
        // A file id different from the local id shows the server's id replaced it.
        assertFalse("plan-local".equals(fileId));
        // The server kept the bytes as the new file's first version, under the name the app sent.
        CollaborationServer.Resource stored = server.get(CollaborationServer.mediaPath(sent.getLibraryId(), fileId, versionId));
        assertNotNull(stored);
        assertArrayEquals(media, stored.body);
        // The library feed for the new file carries the accented name unchanged.
        assertTrue(server.get("/files/basic/api/myuserlibrary/feed/" + fileId).text().contains("Plan \u00e9t\u00e9.txt"));
        // The upload row now stands under the server's file and version, complete and without error.
        FileTransfer row = FileTransferManager.findTransfer(app, FileTransferProvider.getLocalVersionUri(fileId, versionId));
        assertNotNull(row);
        assertTrue(row.getIsCompleteAsBoolean());
        assertFalse(Boolean.TRUE.equals(row.getIsExceptionAsBoolean()));
        assertEquals("Plan \u00e9t\u00e9.txt", row.getTitle());
        // The stored size must equal the 7600 bytes sent.
        assertEquals(media.length, row.getLocalMediaSizeAsLong());
    }

    @Test
    public void secondFileOfTheSameNameIsRefusedAndTheRowSaysSo() throws Exception {
        byte[] media = "Minutes\n".getBytes(StandardCharsets.UTF_8);
        // The first upload must succeed; an exception here would fail the test before the
        // duplicate is tried.
        pick("first-local", "minutes.txt", media).upload();

        FileUploadRequest again = pick("second-local", "minutes.txt", media);
        // The expected text is the app's localized string, so the assertions hold in any locale
        // the resources give.
        String expected = app.getString(com.ibm.lotus.connections.mobile.R.string.err_file_already_exists_short);
        try {
            again.upload();
            fail("the server refused the upload");
        } catch (java.io.IOException e) {
            assertEquals(expected, e.getMessage());
        }
        // The failed row is still under its local key, because the server never gave it an id.
        FileTransfer row = FileTransferManager.findTransfer(app, FileTransferProvider.getLocalVersionUri("second-local", "UPLOAD"));
        assertNotNull(row);
        assertTrue(row.getIsExceptionAsBoolean());
        assertEquals(expected, row.getErrorMessage());
        // Finished, even though it failed.
        assertTrue(row.getIsCompleteAsBoolean());
    }
}
