package com.ibm.lotus.connections.mobile.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.SignInScreens;
import com.ibm.lotus.connections.mobile.pages.accounts.AccountsListingActivity;
import com.ibm.lotus.connections.mobile.pages.config.ConfigureConnectionsCredentials;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;

import stubs.server.CollaborationServer;

/**
 * Managed configuration: the work profile's device management names the server and the user (the
 * application restrictions, set before the app's process starts); the app starts with them.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ManagedConfigurationTest {

    private CollaborationServer server;

    @After
    public void stopApp() {
        if (server != null) {
            server.stop();
        }
        RunningApp.stop();
    }

    /** The texts of an accounts list's rows, laid out as a screen shows them. */
    private static List<String> rows(Activity accounts) {
        ListView list = (ListView) accounts.findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        return SignInScreens.texts(list);
    }

    /** A value set for the app's own layer wins over the one for every mobile app of the organisation. */
    @Test
    public void theAppsOwnLayerWinsOverTheGeneralOne() throws Exception {
        server = new CollaborationServer();
        server.start();
        Bundle config = new Bundle();
        config.putString("com.ibm.mobile.connections.serverURL.a1", server.getUrl());
        config.putString("com.ibm.mobile.connections.user.a1", "ann");
        config.putString("com.ibm.mobile.connections.serverName.a1", "Work server");
        config.putString("com.ibm.mobile.serverName.a1", "Mobile server");
        RestrictionsManager restrictions = Shadow.newInstanceOf(RestrictionsManager.class);
        shadowOf(restrictions).setApplicationRestrictions(config);

        RuntimeEnvironment.getApplication();
        ConnectionsApplication app = RunningApp.start();
        SignInScreens.behindTheGate(app);
        Activity accounts = SignInScreens.open(SignInScreens.fromLauncher(app).formIntent);
        RunningApp.waitFor(() -> rows(accounts).contains("Work server"));
        assertTrue(rows(accounts).toString(), !rows(accounts).contains("Mobile server"));
    }

    @Test
    public void theConfiguredAccountShowsSignsInAndFollowsAChange() throws Exception {
        server = new CollaborationServer();
        server.start();
        SignInScreens.configure(server, "ann", "secret", "homepage", "opensocial", "files", "profiles");
        Bundle config = new Bundle();
        config.putString("com.ibm.mobile.connections.serverURL", server.getUrl());
        config.putString("com.ibm.mobile.connections.user", "ann");
        config.putString("com.ibm.mobile.connections.serverName", "Work server");
        // the host's restrictions hold for every RestrictionsManager; the app is not made yet (lazy)
        RestrictionsManager restrictions = Shadow.newInstanceOf(RestrictionsManager.class);
        shadowOf(restrictions).setApplicationRestrictions(config);

        // the process starts (the Application's onCreate starts the MDM library), then the launcher
        RuntimeEnvironment.getApplication();
        ConnectionsApplication app = RunningApp.start();
        SignInScreens.behindTheGate(app);
        SignInScreens screens = SignInScreens.fromLauncher(app);
        assertEquals(AccountsListingActivity.class.getName(), screens.formIntent.getComponent().getClassName());
        Activity accounts = SignInScreens.open(screens.formIntent);
        RunningApp.waitFor(() -> rows(accounts).contains("Work server"));

        // the account's row, then its password on the sign-in form, then home
        ListView list = (ListView) accounts.findViewById(android.R.id.list);
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        shadowOf(screens.wizard).receiveResult(screens.formIntent, shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
        SignInScreens.idle();
        screens.formIntent = shadowOf(screens.wizard).getNextStartedActivity();
        screens.form = (ConfigureConnectionsCredentials) SignInScreens.open(screens.formIntent);
        screens.logIn("secret");
        assertTrue(String.valueOf(SignInScreens.alert()), screens.form.isFinishing());
        Activity home = screens.home();
        assertEquals("ann", SignInScreens.texts(SignInScreens.openDrawer(home)).get(0));

        // the device management changes the user and announces it; the accounts list shows it
        config.putString("com.ibm.mobile.connections.user", "bob");
        shadowOf(restrictions).setApplicationRestrictions(config);
        app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        SignInScreens.idle();
        SignInScreens.row(SignInScreens.openDrawer(home), app.getString(R.string.logout)).performClick();
        Activity listed = SignInScreens.follow(home);
        assertEquals(AccountsListingActivity.class, listed.getClass());
        RunningApp.waitFor(() -> rows(listed).contains("bob"));
    }
}
