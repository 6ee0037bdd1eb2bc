package com.ibm.lotus.connections.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ibm.lotus.connections.mobile.pages.ConnectionsLauncher;
import com.ibm.lotus.connections.mobile.pages.LotusConnections;
import com.ibm.lotus.connections.mobile.pages.config.ConfigureConnectionsContainerActivity;
import com.ibm.lotus.connections.mobile.pages.config.ConfigureConnectionsCredentials;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as a device does: the Application (ConnectionsApplication) is created and
 * initializes itself once the MDM layer reports that no agent manages it; the
 * launcher intent opens the launcher, which opens the home screen, whose launch sequence shows
 * the first screen, the sign-in wizard, because no account is set up yet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectionsApplication.class)
public class AppStartTest {

    @After
    public void stopApp() {
        RunningApp.stop();
    }

    @Test
    public void appStartsFromTheLauncherAndShowsTheSignIn() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof ConnectionsApplication);
        ConnectionsApplication app = RunningApp.start();
        assertNull(AccountManager2.getActiveAccount());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("a launcher activity is declared", launch);
        assertEquals(ConnectionsLauncher.class.getName(), launch.getComponent().getClassName());

        // the launcher forwards to the home screen
        Activity launcher = Robolectric.buildActivity(ConnectionsLauncher.class, launch).setup().get();
        Intent home = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LotusConnections.class.getName(), home.getComponent().getClassName());

        // the home screen (above the launcher in its task) runs its launch sequence
        ActivityController<LotusConnections> homeScreen = Robolectric.buildActivity(LotusConnections.class, home);
        shadowOf(homeScreen.get()).setIsTaskRoot(false);
        homeScreen.setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent first = shadowOf(homeScreen.get()).getNextStartedActivity();
        assertNotNull(first);
        assertEquals(ConfigureConnectionsContainerActivity.class.getName(), first.getComponent().getClassName());

        // the sign-in wizard shows and opens its first page: with no account set up and one
        // account type, the credentials form (server, user name, password)
        Activity wizard = Robolectric.buildActivity(ConfigureConnectionsContainerActivity.class, first).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wizard.isFinishing());
        Intent page = shadowOf(wizard).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(ConfigureConnectionsCredentials.class.getName(), page.getComponent().getClassName());
        assertNotNull(page.getParcelableExtra("accountType"));
    }
}
