package com.ibm.lotus.connections.mobile.pages.profiles;

import com.ibm.lotus.connections.mobile.pages.files.EditRuns;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.pages.profiles.actions.SendInvitation;
import com.ibm.lotus.connections.mobile.profiles.model.Connection;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import stubs.server.CollaborationServer;

/**
 * Inviting a colleague to my network: the invitation form hands a Connection with the typed
 * message to the edit service, which posts a pending colleague connection for that person.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteToNetworkJobTest {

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
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void invitationIsPostedAsPendingColleagueConnection() throws Exception {
        // as InviteToNetworkForm.onPostSelected builds it
        Uri transactionUri = Uri.withAppendedPath(Uri.withAppendedPath(ProfilesProvider.connectionsUri, "ann"), "bob");
        Connection connection = new Connection();
        EncryptedText message = new EncryptedText();
        message.setType("text");
        message.setText("Hi Bob & team, <let's> connect");
        connection.setContent(message);
        EditService.startTransactionService(app, SendInvitation.class, transactionUri.toString(), connection);
        EditRuns.runStartedEdit(app);

        CollaborationServer.Request post = EditRuns.waitForRequest(server, "POST", "/atom/connections.do");
        assertTrue(post.query, post.query.contains("userid=bob"));
        assertTrue(post.query, post.query.contains("connectionType=colleague"));
        String entry = new String(post.body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains("term=\"pending\""));
        assertTrue(entry, entry.contains("Hi Bob &amp; team, &lt;let&#39;s&gt; connect"));
    }
}
