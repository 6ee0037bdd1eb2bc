package com.ibm.lotus.connections.mobile.pages.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.pages.filetransfer.Downloads;
import com.ibm.lotus.connections.mobile.pages.filetransfer.FileSync;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/**
 * The sync and downloads screens (downloads allowed, the default): a server offering file sync
 * keeps its sync row and the app's sync page is the FileSync screen with its three pages; a server
 * without it gets the Downloads row, and the app's sync page is the Downloads screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSyncJobTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
    }

    @After
    public void stopApp() throws Exception {
        FileScreens.closeAll();
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void serverWithFileSyncOpensTheFileSyncScreen() throws Exception {
        server = FileScreens.signedIn(app, "files", "filesync");
        assertTrue(ServerConfig.getCurrentInstance().hasService("filesync"));
        assertFalse(ServerConfig.getCurrentInstance().hasService("downloads"));

        FileSync sync = (FileSync) FileScreens.open(FileTransferManager.getSyncActivityClass().asSubclass(FileSync.class),
                new Intent(app, FileTransferManager.getSyncActivityClass()));
        ViewPager pager = (ViewPager) sync.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount()); // this device, updates, other devices
        assertTrue(sync.findViewById(R.id.pager_title_strip) != null);
    }

    @Test
    public void serverWithoutFileSyncOpensTheDownloadsScreen() throws Exception {
        server = FileScreens.signedIn(app, "files");
        assertTrue(ServerConfig.getCurrentInstance().hasService("downloads"));
        assertFalse(ServerConfig.getCurrentInstance().hasService("filesync"));

        Downloads downloads = FileScreens.open(FileTransferManager.getSyncActivityClass().asSubclass(Downloads.class),
                new Intent(app, FileTransferManager.getSyncActivityClass()));
        // nothing downloaded yet
        RunningApp.waitFor(() -> FileScreens.texts(downloads).contains("View downloads empty"));
    }
}
