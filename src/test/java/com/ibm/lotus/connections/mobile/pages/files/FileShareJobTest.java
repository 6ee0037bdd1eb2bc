package com.ibm.lotus.connections.mobile.pages.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.files.model.FileShare;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import stubs.server.CollaborationServer;

/**
 * Sharing a file with people: what the people picker returns becomes one share entry posted to
 * the document's feed, each person with the permission picked; a cancelled picker shares nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FileShareJobTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = new CollaborationServer();
        server.start();
        RunningApp.signedIn(server.getUrl(), "ann");
    }

    @After
    public void stopApp() throws Exception {
        EditRuns.finish(app);
        server.stop();
        RunningApp.stop();
    }

    private static Intent pickerResult() {
        ArrayList<FileShare> people = new ArrayList<FileShare>();
        FileShare bob = new FileShare();
        bob.setId("u-bob");
        bob.setType("user");
        bob.setPermission("Edit");
        people.add(bob);
        FileShare cy = new FileShare();
        cy.setId("u-cy");
        cy.setType("user");
        cy.setPermission("View");
        people.add(cy);
        Intent data = new Intent();
        data.putParcelableArrayListExtra("com.ibm.lotus.connections.mobile.fileSharesExtra", people);
        data.putExtra("com.ibm.lotus.connections.mobile.fileIsPrivateExtra", true);
        data.putExtra("com.ibm.lotus.connections.mobile.fileShareUri", FilesProvider.getFileUri("f-9"));
        return data;
    }

    @Test
    public void pickedPeopleAreSharedWithTheirPermissions() throws Exception {
        assertTrue(FileActions.handleSharingResult(app, 12288, Activity.RESULT_OK, pickerResult()));
        EditRuns.runStartedEdit(app);

        CollaborationServer.Request share = EditRuns.waitForRequest(server, "POST", "/basic/api/document/f-9/feed");
        assertEquals("enforcePermission=true", share.query);
        String feed = new String(share.body, StandardCharsets.UTF_8);
        assertTrue(feed, feed.contains("<sharedWhat xmlns=\"urn:ibm.com/td\">f-9</sharedWhat>"));
        assertTrue(feed, feed.contains("<sharePermission>Edit</sharePermission><user><userid xmlns=\"http://www.ibm.com/xmlns/prod/sn\">u-bob</userid>"));
        assertTrue(feed, feed.contains("<sharePermission>View</sharePermission><user><userid xmlns=\"http://www.ibm.com/xmlns/prod/sn\">u-cy</userid>"));
    }

    @Test
    public void cancelledPickerSharesNothing() {
        assertTrue(FileActions.handleSharingResult(app, 12288, Activity.RESULT_CANCELED, pickerResult()));
        // another screen's result is not taken for a share
        assertFalse(FileActions.handleSharingResult(app, 12290, Activity.RESULT_OK, pickerResult()));
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertFalse(started.getComponent().getClassName().endsWith(".EditService"));
        }
        assertNull(shadowOf(app).getNextStartedService());
    }
}
