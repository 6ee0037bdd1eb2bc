package com.ibm.lotus.connections.mobile.pages.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import android.widget.EditText;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.SignInScreens;
import com.ibm.lotus.connections.mobile.pages.IBMSCPLauncher;
import com.ibm.lotus.connections.mobile.pages.config.ConfigureConnectionsCredentials;
import com.ibm.lotus.connections.mobile.pages.files.Files;
import com.ibm.lotus.connections.mobile.providers.LaunchLinkProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/**
 * The home screen after a sign-in through the form: its drawer opens a service, and the app's
 * links (ibmscp:// links from notifications and other apps, and links to pages of the server)
 * open their pages.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private ConnectionsApplication app;
    private CollaborationServer server;
    private Activity home;

    @Before
    public void signIn() throws Exception {
        app = RunningApp.start();
        server = new CollaborationServer();
        server.start();
        // The server must be started before signing in against it; the returned activity is the
        // home screen that the drawer test clicks in.
        home = SignInScreens.signedInHome(app, server);
    }

    @After
    public void stopApp() {
        // Stops the server before the app, the reverse of the start order in signIn.
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void theDrawerOpensAService() throws Exception {
        SignInScreens.row(SignInScreens.openDrawer(home), "files").performClick();
        Activity page = SignInScreens.follow(home);
        assertEquals(Files.class, page.getClass());
        // Catches a page that starts and then finishes itself at once.
        assertFalse(page.isFinishing());
    }

    @Test
    public void anIbmscpLinkOpensItsPage() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ibmscp://com.ibm.connections/files"));
        ResolveInfo handler = app.getPackageManager().resolveActivity(link, 0);
        assertNotNull("the app takes ibmscp:// links", handler);
        // Confirms that the manifest, not the test, routes this scheme to IBMSCPLauncher;
        // setClassName then makes the intent explicit for that activity.
        assertEquals(IBMSCPLauncher.class.getName(), handler.activityInfo.name);
        link.setClassName(app, handler.activityInfo.name);

        Activity page = SignInScreens.follow(SignInScreens.open(link));
        assertEquals(Files.class, page.getClass());
    }

    @Test
    public void aLinkToAServerPageOpensItsPage() throws Exception {
        // the form in which the app hands on links to its server (LaunchLinkProvider)
        Uri link = LaunchLinkProvider.launchUri.buildUpon()
                .appendQueryParameter("originalUrl", server.getUrl() + "/files/app").build();
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        // The intent goes to whichever activity the package manager resolves for the wrapped link,
        // as a real launch would.
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        Activity page = SignInScreens.follow(SignInScreens.open(intent));
        assertEquals(Files.class, page.getClass());
    }

    @Test
    public void aLinkNamingAnotherServerOpensTheSignInForIt() throws Exception {
        String other = "http://127.0.0.1:9/";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ibmscp://com.ibm.connections/files?accountserver="
                + Uri.encode(other) + "&accountuser=bob"));
        link.setClassName(app, app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        Activity page = SignInScreens.follow(SignInScreens.open(link));
        // The address differs from the signed-in server's, so the link leads to the sign-in form
        // with both fields filled from the link.
        assertEquals(ConfigureConnectionsCredentials.class, page.getClass());
        assertEquals(other, ((EditText) page.findViewById(R.id.add_account_server_edit)).getText().toString());
        assertEquals("bob", ((EditText) page.findViewById(R.id.add_account_username_edit)).getText().toString());
    }
}
