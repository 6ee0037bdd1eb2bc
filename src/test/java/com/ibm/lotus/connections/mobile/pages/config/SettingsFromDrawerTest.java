/*
 * Signs in against a stub collaboration server, opens the settings list from the drawer's Settings
 * row, then clicks each row of that list and records its label and the screen it starts, comparing
 * both lists in order. Setup starts the app before the server, and teardown stops the server
 * first, then the app.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.SignInScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.CollaborationServer;

/**
 * The drawer's Settings row opens the settings list, and each of its rows opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFromDrawerTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void signIn() throws Exception {
        app = RunningApp.start();
        server = new CollaborationServer();
        server.start();
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void eachSettingsRowOpensItsScreen() throws Exception {
        // The home screen is signed in to the stub server, and clicking the drawer row with the
        // Settings label starts a screen, which is then taken as the settings list.
        Activity home = SignInScreens.signedInHome(app, server);
        SignInScreens.row(SignInScreens.openDrawer(home), app.getString(R.string.settings)).performClick();
        Activity settings = SignInScreens.follow(home);
        assertEquals(SettingsActivity.class, settings.getClass());

        ListView list = settings.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<String>();
        List<String> opened = new ArrayList<String>();
        // Each row's view is built fresh from the adapter and clicked. The intent it started is
        // then taken off the shadow's queue, so one row's start never shows up in the next row's
        // check.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            rows.add(row.getText().toString());
            list.performItemClick(row, i, i);
            Intent started = shadowOf(settings).getNextStartedActivity();
            // A row that starts nothing adds null, so the comparison below fails with the row's
            // position kept rather than throwing here.
            opened.add(started == null ? null : started.getComponent().getShortClassName());
        }
        assertEquals("[" + app.getString(R.string.caching) + ", " + app.getString(R.string.logging) + ", "
                + app.getString(R.string.certificates) + ", " + app.getString(R.string.bidi) + ", "
                + app.getString(R.string.help_support) + "]", rows.toString());
        // Short class names are relative to the app package, hence the leading dot, and their
        // order must match the labels above: for example, the third row, Certificates, opens
        // ImportClientCertActivity.
        assertEquals("[.pages.config.CachingSettingsActivity, .pages.config.LoggingSettingsActivity, "
                + ".pages.config.ImportClientCertActivity, .pages.config.BidiSettingsActivity, "
                + ".pages.config.AboutActivity]", opened.toString());
    }
}
