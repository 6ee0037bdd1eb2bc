/*
 * Checks how the signed-in account's ServerConfig fetches the server's mobile configuration from a
 * local CollaborationServer and reloads it after the server changes it. Each test starts the app
 * and the server first and stops both afterwards. Three tests sign in directly through RunningApp
 * and call loadMobileConfiguration; one goes through the sign-in screens and then runs the refresh
 * task that sign-in scheduled. The requests the server records show whether, and how, the
 * configuration was fetched.
 */
package com.ibm.lotus.connections.mobile.support.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.SignInScreens;
import com.ibm.lotus.connections.mobile.pages.config.ConfigUpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import stubs.server.CollaborationServer;

/**
 * The server's mobile configuration (app name, inactivity timeout, copy/paste and other policies)
 * is loaded from the stand-in server into the account's settings, and loaded again (refreshed)
 * when the server changes it, as the app does after each successful sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigurationTest {

    private ConnectionsApplication app;
    private CollaborationServer server;
    /**
     * Set by signedIn from ServerConfig.getCurrentInstance, so it is null until a test calls
     * signedIn.
     */
    private ServerConfig config;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = new CollaborationServer();
        server.start();
    }

    /**
     * Signs in to the running server's URL without the sign-in screens, then takes the config
     * instance that sign-in made current.
     */
    private void signedIn() {
        RunningApp.signedIn(server.getUrl(), "ann");
        config = ServerConfig.getCurrentInstance();
    }

    @Test
    public void theRefreshThatSignInStartsLoadsWhatTheServerChanged() throws Exception {
        // the server offers a mobile configuration, which the sign-in loads
        SignInScreens.configureAt(server, "", "1", "ann", "secret", "homepage", "opensocial", "files");
        SignInScreens.putAs(server, "ann", "secret", "/homepage/MobileConfiguration", "application/json",
                "{\"AppName\":\"Team Hub\"}");
        SignInScreens.behindTheGate(app);
        SignInScreens screens = SignInScreens.fromLauncher(app);
        screens.signIn(server.getUrl(), "ann", "secret");
        // The form finishing means the sign-in went through; otherwise the assert message shows
        // whatever alert the screens raised.
        assertTrue(SignInScreens.alert(), screens.form.isFinishing());
        assertEquals("Team Hub", ServerConfig.getCurrentInstance().getAppName());
        // The first JSON has no InactivityTimeout, so the timeout stays at 0.
        assertEquals(0L, ServerConfig.getCurrentInstance().getInactivityTimeout());

        // the administrator changes it
        SignInScreens.putAs(server, "ann", "secret", "/homepage/MobileConfiguration", "application/json",
                "{\"AppName\":\"Team Hub 2\",\"InactivityTimeout\":5}");
        // Counting the requests now lets the check below look only at the ones the refresh sends.
        int before = server.getRequests().size();

        // the background refresh that the sign-in scheduled (every 15 minutes) runs
        Field scheduled = ConfigUpdateManager.class.getDeclaredField("updateRunnable");
        scheduled.setAccessible(true);
        Runnable refresh = (Runnable) scheduled.get(null);
        assertNotNull("the sign-in starts the refresh", refresh);
        refresh.run();
        // The refresh finishes off the test thread, so the test polls until the new name appears
        // instead of asserting at once.
        RunningApp.waitFor(() -> "Team Hub 2".equals(ServerConfig.getCurrentInstance().getAppName()));
        // The 5 minutes in the changed JSON are stored as 300000 ms.
        assertEquals(5 * 60000L, ServerConfig.getCurrentInstance().getInactivityTimeout());
        // the server's configuration is asked for on the refresh's own thread
        RunningApp.waitFor(() -> {
            // The subList from before skips requests sent during sign-in, so a Configuration fetch
            // made then cannot satisfy this check.
            for (CollaborationServer.Request r : server.getRequests().subList(before, server.getRequests().size())) {
                if (r.path.endsWith("/homepage/Configuration")) {
                    return true;
                }
            }
            return false;
        });
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void mobileConfigurationIsLoadedAndRefreshed() throws Exception {
        signedIn();
        config.setCapabilities("1"); // the server offers the mobile configuration
        RunningApp.put(server, "/homepage/MobileConfiguration", "application/json",
                "{\"AppName\":\"Team Hub\",\"InactivityTimeout\":5,\"AllowCopyandPaste\":false}");

        // True means the JSON was fetched and applied: a timeout of 5 becomes 300000 ms and
        // AllowCopyandPaste false turns copy and paste off.
        assertTrue(config.loadMobileConfiguration(false, false));
        assertEquals("Team Hub", config.getAppName());
        assertEquals(5 * 60000L, config.getInactivityTimeout());
        assertFalse(config.isCopyPasteAllowed());

        List<CollaborationServer.Request> sent = server.getRequests();
        // The newest request is taken as the configuration fetch; it must be a GET whose query
        // starts with the screen density parameter.
        CollaborationServer.Request get = sent.get(sent.size() - 1);
        assertEquals("GET", get.method);
        assertTrue(get.query, get.query.startsWith("screenDensity="));

        RunningApp.put(server, "/homepage/MobileConfiguration", "application/json",
                "{\"AppName\":\"Team Hub 2\",\"InactivityTimeout\":0,\"AllowCopyandPaste\":true}");
        // Loading again replaces each earlier value, including a timeout of 0 that overwrites the
        // 300000 ms.
        assertTrue(config.loadMobileConfiguration(false, false));
        assertEquals("Team Hub 2", config.getAppName());
        assertEquals(0L, config.getInactivityTimeout());
        assertTrue(config.isCopyPasteAllowed());
    }

    @Test
    public void aServerWithoutTheCapabilityIsNotAsked() throws Exception {
        signedIn();
        int before = server.getRequests().size();
        // With no capabilities set the load still returns true, and the unchanged request count
        // shows the server was not asked.
        assertTrue(config.loadMobileConfiguration(false, false));
        assertEquals(before, server.getRequests().size());
    }

    @Test
    public void aMissingConfigurationFailsTheLoad() throws Exception {
        signedIn();
        config.setCapabilities("1");
        // The capability is set but nothing was put at the configuration path, so the fetch fails
        // and the load returns false.
        assertFalse(config.loadMobileConfiguration(false, false));
    }
}
