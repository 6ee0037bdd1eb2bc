/*
 * Tests, under Robolectric against a stub collaboration server, which sync screen the app opens
 * and how a file joins the sync list. Each test signs in with a set of server services and checks
 * the resulting server configuration. It then opens whatever activity
 * FileTransferManager.getSyncActivityClass() returns, or drives the file details and the sync list
 * to the server. One test checks that a synced file's managed row takes the version label and
 * modified time that My Files reports. Every test starts a fresh app in startApp, and stopApp
 * closes its screens, stops its server and stops the app.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.pages.filetransfer.Downloads;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.pages.filetransfer.FileSync;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import stubs.server.CollaborationServer;

/**
 * The sync and downloads screens (downloads allowed, the default): a server offering file sync
 * keeps its sync row and the app's sync page is the FileSync screen with its three pages; a server
 * without it gets the Downloads row, and the app's sync page is the Downloads screen. A file is
 * marked for sync from its details' sync button, and the FileSync screen then lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSyncJobTest {

    /**
     * Started fresh before each test; the tests use it to build intents and query the content
     * resolver.
     */
    private ConnectionsApplication app;
    /**
     * Each test assigns it when signing in, because each test chooses its own services; stopApp
     * stops it.
     */
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
    }

    @After
    public void stopApp() throws Exception {
        // Screens are closed before the server stops and the app shuts down.
        FileScreens.closeAll();
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void serverWithFileSyncOpensTheFileSyncScreen() throws Exception {
        // Signs in with both the files and filesync services, so the server configuration should
        // list filesync and not downloads.
        server = FileScreens.signedIn(app, "files", "filesync");
        assertTrue(ServerConfig.getCurrentInstance().hasService("filesync"));
        assertFalse(ServerConfig.getCurrentInstance().hasService("downloads"));

        // The activity class is chosen at runtime, so asSubclass both documents and checks that
        // filesync makes it FileSync.
        FileSync sync = (FileSync) FileScreens.open(FileTransferManager.getSyncActivityClass().asSubclass(FileSync.class),
                new Intent(app, FileTransferManager.getSyncActivityClass()));
        ViewPager pager = (ViewPager) sync.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount()); // this device, updates, other devices
        assertTrue(sync.findViewById(R.id.pager_title_strip) != null);
    }

    @Test
    public void fileIsMarkedForSyncFromItsDetails() throws Exception {
        server = FileScreens.signedIn(app, "files", "filesync");
        // Seeds My Files with f-1 so the details screen has a file to load.
        FileScreens.seed(server, "/files/basic/api/myuserlibrary/feed", "f-1", FileScreens.file("f-1", "Plan.pdf", "lib-1", "2048"));
        FileDetails details = FileScreens.open(FileDetails.class, FilesDataProvider.fileIntent(app, "f-1"));
        // The sync button is clicked only once the details have loaded and the button is shown.
        RunningApp.waitFor(() -> FileScreens.texts(details).contains("Plan.pdf")
                && details.findViewById(R.id.fileDetailsFileSyncButton).isShown());

        details.findViewById(R.id.fileDetailsFileSyncButton).performClick();
        RunningApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The not-synced dialog lists its actions in a ListView, and its first row must read "Add
        // to Sync".
        ListView actions = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        assertEquals("Add to Sync", ((TextView) actions.getAdapter().getView(0, null, actions)).getText().toString());
        actions.performItemClick(null, 0, 0); // the not-synced dialog's one action
        // The action starts a queued edit, and running it sends the sync request.
        EditRuns.runStartedEdit(app);
        // The POST path ends with this device's id, so the file goes into this device's sync list.
        CollaborationServer.Request post = EditRuns.waitForRequest(server, "POST", "/filesync/synclist/"
                + AppSettings.getInstance().getDeviceId());
        assertTrue(new String(post.body, StandardCharsets.UTF_8).contains("f-1"));
        EditRuns.finish(app);

        // the drawer's FileSync row: this device's page lists the file by its title
        FileSync sync = (FileSync) FileScreens.open(FileTransferManager.getSyncActivityClass().asSubclass(FileSync.class),
                new Intent(app, FileTransferManager.getSyncActivityClass()));
        FileScreens.row(sync, "Plan.pdf");
    }

    /** A column of file f-1's managed (sync) row as text, or null while there is no such row. */
    private String managedColumn(String column) {
        // Filters the managed rows on FILEID, and try-with-resources closes the cursor.
        try (android.database.Cursor c = app.getContentResolver().query(FileTransferProvider.MANAGED_URI, null, "FILEID=?", new String[] { "f-1" }, null)) {
            // Returns null for a null cursor or an empty result, so waitFor callers keep polling
            // until the row exists.
            return c != null && c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        }
    }

    @Test
    public void aSyncedFilesNewVersionListedInMyFilesKeepsItsModifiedTime() throws Exception {
        server = FileScreens.signedIn(app, "files", "filesync");
        // Maps this device's id to "phone" inside deviceids, so the synclist entry counts as
        // synced on this device.
        String device = "\"" + AppSettings.getInstance().getDeviceId() + "\":\"phone\"";
        RunningApp.put(server, "/filesync/synclist", "application/json", "{\"entries\":[{\"uuid\":\"f-1\",\"libraryid\":\"lib-1\","
                + "\"title\":\"Plan.pdf\",\"versionlabel\":\"1\",\"autosync\":\"false\",\"deviceids\":{" + device + "}}]}");
        IntentBuilder builder = ServiceRegistry.getService(IntentBuilder.class);
        builder.startIntent(app, builder.createIntent(app, FileTransferProvider.MANAGED_URI, 3, true));
        // The managed-row sync fills the row from the synclist entry, so its TITLE becomes
        // Plan.pdf.
        RunningApp.waitFor(() -> "Plan.pdf".equals(managedColumn("TITLE")));

        // the file's second version, modified on 5 December, as My Files lists it
        FileScreens.seed(server, "/files/basic/api/myuserlibrary/feed", "f-1", FileScreens.file("f-1", "Plan.pdf", "lib-1", "2048")
                .replace("<td:versionLabel>1<", "<td:versionLabel>2<").replace("<td:modified>2026-12-01T10:00:00Z<", "<td:modified>2026-12-05T10:00:00Z<"));
        // Refreshing My Files has to carry the second version's label and modified time into the
        // managed row.
        builder.startIntent(app, builder.createIntent(app, FilesProvider.filesUri, 3, true));
        RunningApp.waitFor(() -> "2".equals(managedColumn("VERSIONLABEL")));
        // LASTMODIFIEDTIME is read back with getString, so the expected value is the new modified
        // timestamp as epoch milliseconds in decimal text.
        assertEquals(String.valueOf(java.time.Instant.parse("2026-12-05T10:00:00Z").toEpochMilli()), managedColumn("LASTMODIFIEDTIME"));
    }

    @Test
    public void serverWithoutFileSyncOpensTheDownloadsScreen() throws Exception {
        // Signing in with only files makes the configuration offer downloads and not filesync.
        server = FileScreens.signedIn(app, "files");
        assertTrue(ServerConfig.getCurrentInstance().hasService("downloads"));
        assertFalse(ServerConfig.getCurrentInstance().hasService("filesync"));

        // Here the sync class must be Downloads; with nothing downloaded, the screen shows its
        // empty text.
        Downloads downloads = FileScreens.open(FileTransferManager.getSyncActivityClass().asSubclass(Downloads.class),
                new Intent(app, FileTransferManager.getSyncActivityClass()));
        // nothing downloaded yet
        RunningApp.waitFor(() -> FileScreens.texts(downloads).contains(app.getString(R.string.view_downloads_empty)));
    }
}
