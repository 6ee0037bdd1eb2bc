package com.ibm.lotus.connections.mobile.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.SignInScreens;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreams;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.CollaborationServer;

/**
 * Federated (cloud) sign-in through the sign-in form: the app's setup names the cloud account
 * type, whose server names its data centers; the user picks one in the form's chooser and its
 * endpoint asks for the password; Log in signs in there and opens the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class FederatedSignInTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = new CollaborationServer();
        server.start();
    }

    @After
    public void stopApp() throws Exception {
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void theFormSignsInAtTheChosenDataCenterToTheHomePage() throws Exception {
        String eu = server.getUrl() + "/eu";
        SignInScreens screens = passwordStep();
        // Log in runs the steps again with the credentials: the user confirms the data center,
        // whose endpoint signs in and opens the session that the app's calls then carry
        screens.field(R.id.add_account_password_edit).setText("secret");
        screens.click(R.id.ok_button);
        pickDataCenter(eu);
        RunningApp.waitFor(() -> screens.form.isFinishing() || SignInScreens.alert() != null);
        assertEquals(null, SignInScreens.alert());
        assertEquals(eu, AccountManager2.getActiveAccount().getUrl());
        CollaborationServer.Request signIn = null;
        CollaborationServer.Request configuration = null;
        for (CollaborationServer.Request r : server.getRequests()) {
            if ("POST /eu/auth".equals(r.method + " " + r.path)) {
                signIn = r;
            } else if (r.path.equals("/eu/homepage/Configuration")) {
                configuration = r;
            }
        }
        assertEquals("username=ann&password=secret", new String(signIn.body, "UTF-8"));
        assertTrue(configuration.header("Cookie").contains("LtpaToken2="));
        Activity home = screens.home();
        assertEquals(ActivityStreams.class, home.getClass());
    }

    @Test
    public void aWrongPasswordIsRefusedAtTheFirstStep() throws Exception {
        SignInScreens screens = passwordStep();
        screens.field(R.id.add_account_password_edit).setText("wrong");
        screens.click(R.id.ok_button);
        RunningApp.waitFor(() -> SignInScreens.alert() != null);
        assertEquals(app.getString(R.string.err_cant_login), SignInScreens.alert());
        CollaborationServer.Request last = server.getRequests().get(server.getRequests().size() - 1);
        assertEquals("POST /dc", last.method + " " + last.path);
        assertFalse(screens.form.isFinishing());
    }

    /**
     * The cloud as its administrator sets it up (the data centers, the chosen one's endpoint, a
     * user), the app's setup offering the cloud account; the form from the launcher through the
     * user name and the data-center choice up to the password.
     */
    private SignInScreens passwordStep() throws Exception {
        String eu = server.getUrl() + "/eu";
        SignInScreens.configureAt(server, "/eu", null, "ann", "secret", "homepage", "opensocial", "files");
        SignInScreens.putAs(server, "ann", "secret", "/dc", "application/json",
                "{\"choices\":[\"" + server.getUrl() + "/na\",\"" + eu + "\"],\"chosen\":1}");
        SignInScreens.putAs(server, "ann", "secret", "/eu", "application/json", "{\"url\":\"" + eu + "/auth\"}");
        // the cloud's discovery steps answer before the user is known
        server.allowAnonymous("/dc");
        server.allowAnonymous("/eu");
        // the app's setup (raw/appsetup "Accounts", as a deployment names it) offers the cloud account
        AppSettings.getInstance().setOtherAccountsAllowed(false);
        AppSettings.getInstance().setAccountDefs("[{\"label\":\"$lotuslive_account_type\",\"url\":\"" + server.getUrl() + "/dc\"}]");
        SignInScreens.behindTheGate(app);

        SignInScreens screens = SignInScreens.fromLauncher(app);
        // the cloud type's URL is set by the setup: the form does not ask for a server
        assertEquals(View.GONE, screens.field(R.id.add_account_server_edit).getVisibility());
        assertEquals(Arrays.asList(app.getString(R.string.email_address_hint)), screens.shownFieldWords());
        screens.field(R.id.add_account_username_edit).setText("ann");
        screens.click(R.id.continue_button);
        pickDataCenter(eu);
        RunningApp.waitFor(() -> screens.form.findViewById(R.id.ok_button).getVisibility() == View.VISIBLE);

        // the chosen data center's endpoint asks for the password: the form shows its field
        assertEquals(View.VISIBLE, screens.field(R.id.add_account_password_edit).getVisibility());
        assertEquals(Arrays.asList(app.getString(R.string.email_address_hint), app.getString(R.string.validation_pwd),
                app.getString(R.string.remember_password)), screens.shownFieldWords());
        CollaborationServer.Request last = server.getRequests().get(server.getRequests().size() - 1);
        assertEquals("GET /eu", last.method + " " + last.path);

        return screens;
    }

    /** The form's data-center chooser: a list of the URLs; the user picks one and confirms. */
    private static void pickDataCenter(String url) throws Exception {
        RunningApp.waitFor(() -> SignInScreens.alert() != null || ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = chooser.getListView();
        assertTrue("the chooser shows, not: " + SignInScreens.alert(), choices != null);
        int index = -1;
        for (int i = 0; i < choices.getCount(); i++) {
            if (url.equals(choices.getItemAtPosition(i))) {
                index = i;
            }
        }
        assertTrue("the chooser lists " + url, index >= 0);
        choices.performItemClick(choices.getAdapter().getView(index, null, choices), index, index);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignInScreens.idle();
    }
}
