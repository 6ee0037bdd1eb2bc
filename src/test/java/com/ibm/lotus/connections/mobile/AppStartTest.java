package com.ibm.lotus.connections.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.support.v4.app.DialogFragment;

import com.ibm.lotus.connections.mobile.pages.config.EulaDialog;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import stubs.server.CollaborationServer;

/**
 * The start command: the app starts as a device starts it (the Application ConnectionsApplication,
 * then the launcher intent), with the stand-in server started and holding a user and a
 * configuration as its administrator sets them. The launcher opens the launch sequence, which
 * opens the sign-in wizard and its form. A first start stops at the EULA / integrity gate
 * (EulaDialog), which stays in force; the start then goes on behind it, as a user who accepted the
 * EULA on an earlier start: through the form's own fields and buttons to the home screen. It
 * prints what it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private CollaborationServer server;

    @After
    public void stopApp() {
        if (server != null) {
            server.stop();
        }
        RunningApp.stop();
    }

    @Test
    public void appStartsFromTheLauncherToTheHomeScreen() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof ConnectionsApplication);
        ConnectionsApplication app = RunningApp.start();
        assertNull(AccountManager2.getActiveAccount());
        server = new CollaborationServer();
        server.start();
        SignInScreens.configure(server, "ann", "secret", "homepage", "opensocial", "files", "profiles", "communities");
        System.out.println("[start] server " + server.getUrl() + " holds the user ann and a configuration");

        // a first start: the sign-in form shows the EULA, whose integrity checks run first
        SignInScreens first = SignInScreens.fromLauncher(app);
        assertNotNull("the launcher leads to the sign-in form", first.form);
        System.out.println("[start] launcher -> " + first.sequence.getClass().getSimpleName() + " -> "
                + first.wizard.getClass().getSimpleName() + " -> " + first.form.getClass().getSimpleName());
        DialogFragment gate = (DialogFragment) first.form.getSupportFragmentManager()
                .findFragmentByTag(EulaDialog.class.getName());
        if (gate != null) {
            AlertDialog dialog = (AlertDialog) gate.getDialog();
            System.out.println("[start] stopped by the EULA / integrity gate: \""
                    + Shadows.shadowOf(dialog).getTitle() + ": " + Shadows.shadowOf(dialog).getMessage() + "\"");
            System.out.println("[start] going on behind the gate, as a user who accepted the EULA on an earlier start");
            SignInScreens.behindTheGate(app);
        }

        SignInScreens screens = SignInScreens.fromLauncher(app);
        screens.signIn(server.getUrl(), "ann", "secret");
        assertTrue(String.valueOf(SignInScreens.alert()), screens.form.isFinishing());
        System.out.println("[start] signed in: " + AccountManager2.getActiveAccount().getUsername() + " at "
                + AccountManager2.getActiveAccount().getUrl());

        Activity home = screens.home();
        List<String> drawer = SignInScreens.texts(SignInScreens.openDrawer(home));
        System.out.println("[start] home screen: " + home.getClass().getSimpleName());
        System.out.println("[start] drawer: " + drawer);
        assertEquals("ann", drawer.get(0));
        assertTrue(drawer.toString(), drawer.contains("communities"));
    }
}
