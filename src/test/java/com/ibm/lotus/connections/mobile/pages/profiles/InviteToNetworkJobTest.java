/*
 * Drives the invite-to-network flow against a stub collaboration server serving Bob's profile.
 * inviteForm opens Bob's profile, taps the invite button and builds the form from the intent it
 * started; accept opens my invitations and taps Accept on the row with a given message;
 * assertInNetwork refreshes My Network and waits for a name. The first test checks the posted
 * connection entry and its escaping; the others accept an invitation held on the server, or send
 * one from one signed-in account and accept it from a second on the same device.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import com.ibm.lotus.connections.mobile.pages.files.EditRuns;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import stubs.server.CollaborationServer;

/**
 * Inviting a colleague to my network: from another's profile, its invite button opens the
 * invitation form; Send hands a Connection with the typed message to the edit service, which
 * posts a pending colleague connection for that person.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteToNetworkJobTest {

    /**
     * Set in setup and shared by every helper and test; a new app and server per test.
     */
    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = ContentJobs.start(app, "profiles");
        RunningApp.put(server, "/profiles/atom/profile.do/bob", "application/atom+xml",
                ProfileScreensTest.profile("bob", "Bob Stone", "k-bob", "555-0100", "bob@example.com"));
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    /** Bob's profile, its invite button tapped: the invitation form it opens. */
    private Activity inviteForm() throws Exception {
        Activity profile = Robolectric.buildActivity(ShowProfile.class, ProfileHelper.createProfileIntent(app, "bob")).setup().get();
        ContentJobs.waitFor(() -> Screens.texts(profile).contains("Bob Stone"));
        View invite = profile.findViewById(R.id.invite_to_network_button);
        // The invite button shows only once the profile is known, so it is awaited before the
        // click.
        ContentJobs.waitFor(() -> invite.isShown());
        invite.performClick();
        // Robolectric records started activities instead of launching them, so the form is built
        // from that recorded intent.
        Intent started = shadowOf(profile).getNextStartedActivity();
        assertEquals(InviteToNetworkForm.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(InviteToNetworkForm.class, started).setup().get();
    }

    /** My invitations: the one with this message accepted from its row. */
    private void accept(String message) throws Exception {
        Activity invitations = Screens.open(Profiles.class, ProfileHelper.createNetworkIntent(app));
        ContentJobs.waitFor(() -> Screens.texts(invitations).contains(message));
        // From the view showing the message, its ancestors are climbed to the nearest one holding
        // an accept button, which is that invitation's row.
        View row = Screens.shown(invitations, message);
        while (row.findViewById(R.id.accept_invitation) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.accept_invitation).performClick();
        // The accept starts an edit; it is run and all edits awaited, so the server holds the
        // accepted connection before the network is checked.
        EditRuns.runStartedEdit(app);
        EditRuns.waitForEdits(app);
    }

    /** My Network, refreshed: this person's profile. */
    private void assertInNetwork(String name) throws Exception {
        Activity network = Screens.open(Profiles.class, ProfileHelper.createAllProfilesIntent(app));
        // clickMenuItem reports whether the item was handled, so a missing refresh item fails
        // here.
        assertTrue(shadowOf(network).clickMenuItem(R.id.menu_refresh));
        // Waiting for the job title as well as the name means the person's profile details have
        // loaded, not only the name.
        ContentJobs.waitFor(() -> Screens.texts(network).contains(name) && Screens.texts(network).contains("Engineer"));
    }

    @Test
    public void invitationIsPostedAsPendingColleagueConnection() throws Exception {
        Activity form = inviteForm();
        EditText message = (EditText) form.findViewById(R.id.invitation_text);
        // emptied, the field still says what goes in it
        assertEquals(app.getString(R.string.bookmark_notify_message), String.valueOf(message.getHint()));
        // The message carries &, <, ' and > so the posted entry shows how they are escaped.
        message.setText("Hi Bob & team, <let's> connect");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        EditRuns.runStartedEdit(app);

        // The request is awaited because the edit reaches the server after runStartedEdit returns.
        CollaborationServer.Request post = EditRuns.waitForRequest(server, "POST", "/atom/connections.do");
        assertTrue(post.query, post.query.contains("userid=bob"));
        assertTrue(post.query, post.query.contains("connectionType=colleague"));
        String entry = new String(post.body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains("term=\"pending\""));
        // Each special character arrives XML-escaped: & as &amp;, < and > as &lt; and &gt;, ' as
        // &#39;.
        assertTrue(entry, entry.contains("Hi Bob &amp; team, &lt;let&#39;s&gt; connect"));
    }

    @Test
    public void anAcceptedInvitationJoinsMyNetwork() throws Exception {
        // Pia's own profile is served so she can show in My Network once accepted.
        RunningApp.put(server, "/profiles/atom/profile.do/pia", "application/atom+xml",
                ProfileScreensTest.profile("pia", "Pia Holm", "k-pia", "555-0111", "pia@example.com"));
        // Pia invited me: her pending connection with me, as the profiles service holds it
        RunningApp.put(server, "/profiles/atom/connections.do/c-2", "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
                + "<id>tag:profiles.ibm.com,2006:entryc-2</id><title type=\"text\">Pia Holm</title>"
                + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"connection\"/>"
                + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/connection/type\" term=\"colleague\"/>"
                + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/status\" term=\"pending\"/>"
                + "<author><name>Pia Holm</name><snx:userid>pia</snx:userid></author>"
                + "<content type=\"html\">Join my network</content><snx:connection>"
                + "<contributor snx:rel=\"http://www.ibm.com/xmlns/prod/sn/connection/source\"><name>Pia Holm</name><snx:userid>pia</snx:userid></contributor>"
                + "<contributor snx:rel=\"http://www.ibm.com/xmlns/prod/sn/connection/target\"><name>Ann Lee</name><snx:userid>u-ann</snx:userid></contributor>"
                + "</snx:connection></entry>");
        // The invitation is found by its content text, Join my network.
        accept("Join my network");
        assertInNetwork("Pia Holm");
    }

    @Test
    public void anInvitationISendIsAcceptedByThePersonInvited() throws Exception {
        // Ann's profile is served so Bob's network can show her after he accepts.
        RunningApp.put(server, "/profiles/atom/profile.do/u-ann", "application/atom+xml",
                ProfileScreensTest.profile("u-ann", "Ann Lee", "k-ann", "555-0199", "ann@example.com"));
        // Bob signs in on this device too; the server asks each for their password, which their account holds
        Account me = AccountManager2.getActiveAccount();
        // Signing in Bob leaves his account active, which is why it is read right after.
        ContentJobs.signIn(app, server, "6.0", "", "bob", "bob", "Bob Stone", "profiles");
        Account bob = AccountManager2.getActiveAccount();
        // Both users get the same password on the server and in their accounts, so each account
        // can sign in when active.
        server.addUser("ann", "secret");
        server.addUser("bob", "secret");
        me.setPassword("secret");
        bob.setPassword("secret");
        // I, switched back to, invite Bob; he, switched to, accepts it; then I find him in my network
        assertTrue(AccountManager2.setActiveAccount(me));
        Activity form = inviteForm();
        ((EditText) form.findViewById(R.id.invitation_text)).setText("Shall we trade dye recipes?");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        EditRuns.runStartedEdit(app);
        // All edits are awaited so the invitation is on the server before the switch to Bob.
        EditRuns.waitForEdits(app);
        assertTrue(AccountManager2.setActiveAccount(bob));
        accept("Shall we trade dye recipes?");
        // From Bob's side the accepted invitation puts Ann in his network; switching back, mine
        // must then show Bob.
        assertInNetwork("Ann Lee");
        assertTrue(AccountManager2.setActiveAccount(me));
        assertInNetwork("Bob Stone");
    }
}
