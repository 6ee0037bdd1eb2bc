package com.ibm.lotus.connections.mobile.support.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.config.InactivityTimeoutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * With an inactivity timeout in the settings (set by the MDM policy or the server), a screen that
 * is used again after the timeout has passed sends the signed-in user to the inactivity screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectionsApplication.class)
public class InactivityLockoutTest {

    private Activity page;
    private ConnectionsApplication app;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        RunningApp.signedIn("https://one.example.com", "ann");
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopApp() {
        AppSettings.getInstance().setInactivityTimeout(AppSettings.getGlobalStore(), null);
        RunningApp.stop();
    }

    @Test
    public void idleLongerThanTheTimeoutLocksTheApp() throws Exception {
        AppSettings.getInstance().setInactivityTimeout(AppSettings.getGlobalStore(), 150L);
        assertEquals(150L, ServerConfig.getCurrentInstance().getInactivityTimeout());

        ServerConfig.handleInactivity(page); // first use records the activity time
        assertNull(shadowOf(page).getNextStartedActivity());
        ServerConfig.handleInactivity(page); // used again within the timeout
        assertNull(shadowOf(page).getNextStartedActivity());

        Thread.sleep(400);
        ServerConfig.handleInactivity(page);
        Intent locked = shadowOf(page).getNextStartedActivity();
        assertEquals(InactivityTimeoutActivity.class.getName(), locked.getComponent().getClassName());
    }

    @Test
    public void theManagedTimeoutIsGivenInMinutes() throws Exception {
        // the device management console sends the app's policy in minutes
        Bundle policy = new Bundle();
        policy.putString("com.ibm.mobile.connections.InactivityTimeout", "5");
        app.handleConfig(app, policy);
        assertEquals(5 * 60000L, ServerConfig.getCurrentInstance().getInactivityTimeout());
    }

    @Test
    public void withoutATimeoutTheAppNeverLocks() throws Exception {
        ServerConfig.handleInactivity(page);
        Thread.sleep(200);
        ServerConfig.handleInactivity(page);
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
