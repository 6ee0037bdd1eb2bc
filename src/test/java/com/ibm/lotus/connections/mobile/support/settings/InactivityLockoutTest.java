/*
 * Checks the inactivity lockout of the running app under Robolectric. Each test starts the app
 * before it and stops it after, and the timeout in the global settings store is reset to null on
 * teardown so a value set by one test does not carry into another. One test signs in against a
 * local CollaborationServer, sets a short timeout, returns to the home page late and follows the
 * started intent to the credentials form. The other two feed a managed policy bundle through
 * handleConfig, and call handleInactivity with no timeout set.
 */
package com.ibm.lotus.connections.mobile.support.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.SignInScreens;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.pages.config.ConfigureConnectionsCredentials;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.pages.config.InactivityTimeoutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/**
 * With an inactivity timeout in the settings (set by the MDM policy or the server), a page that is
 * used again after the timeout has passed logs the user out (the inactivity screen) and the
 * sign-in form asks for the password again.
 */
@RunWith(RobolectricTestRunner.class)
public class InactivityLockoutTest {

    /**
     * The plain activity that signedInElsewhere builds; only the no-timeout test passes it to
     * handleInactivity.
     */
    private Activity page;
    private ConnectionsApplication app;
    /**
     * Stays null in tests that never start a server, which is why stopApp checks it before
     * stopping.
     */
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
    }

    /**
     * Marks a user as signed in to a host that needs no running server, then builds a plain
     * activity taken through create, start and resume by setup.
     */
    private void signedInElsewhere() {
        RunningApp.signedIn("https://one.example.com", "ann");
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopApp() {
        // AppSettings is reached through getInstance and a global store, so without this reset the
        // 150 ms timeout from the lockout test could still apply in later tests.
        AppSettings.getInstance().setInactivityTimeout(AppSettings.getGlobalStore(), null);
        if (server != null) {
            server.stop();
        }
        RunningApp.stop();
    }

    @Test
    public void homeUsedAgainAfterTheTimeoutLogsOutAndAsksForThePassword() throws Exception {
        server = new CollaborationServer();
        server.start();
        Activity home = SignInScreens.signedInHome(app, server);
        // The timeout is set only after signing in, and the 400 ms spent away in leaveAndReturn is
        // more than twice it, so the return counts as inactive.
        AppSettings.getInstance().setInactivityTimeout(AppSettings.getGlobalStore(), 150L);

        SignInScreens.leaveAndReturn(home, 400);
        // peekNextStartedActivity reads the intent without taking it off the queue, so
        // SignInScreens.follow below can still use it to reach the next screen.
        Intent locked = shadowOf(home).peekNextStartedActivity();
        assertEquals(InactivityTimeoutActivity.class.getName(), locked.getComponent().getClassName());

        // logged out; the account stays, without its password, and the sign-in form asks for it
        Activity form = SignInScreens.follow(home);
        assertEquals(ConfigureConnectionsCredentials.class, form.getClass());
        Account ann = AccountManager2.findAccountByUrlAndUsername(server.getUrl(), "ann");
        // An empty password shows the account was kept but its stored password was cleared.
        assertTrue(TextUtils.isEmpty(ann.getPassword()));
        assertEquals(View.VISIBLE, form.findViewById(R.id.add_account_password_edit).getVisibility());
    }

    @Test
    public void theManagedTimeoutIsGivenInMinutes() throws Exception {
        // the device management console sends the app's policy in minutes
        Bundle policy = new Bundle();
        signedInElsewhere();
        // The value arrives as a string of minutes; "5" is expected to become 5 × 60000 = 300000
        // ms in the current ServerConfig.
        policy.putString("com.ibm.mobile.connections.InactivityTimeout", "5");
        app.handleConfig(app, policy);
        assertEquals(5 * 60000L, ServerConfig.getCurrentInstance().getInactivityTimeout());
    }

    @Test
    public void withoutATimeoutTheAppNeverLocks() throws Exception {
        signedInElsewhere();
        // Two calls 200 ms apart: with no timeout set the gap never counts as inactivity, so no
        // activity is started.
        ServerConfig.handleInactivity(page);
        Thread.sleep(200);
        ServerConfig.handleInactivity(page);
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
