package com.ibm.lotus.connections.mobile.support.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.server.CollaborationServer;

/**
 * The server's mobile configuration (app name, inactivity timeout, copy/paste and other policies)
 * is loaded from the stand-in server into the account's settings, and loaded again (refreshed)
 * when the server changes it, as the app does after each successful sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectionsApplication.class)
public class ServerConfigurationTest {

    private CollaborationServer server;
    private ServerConfig config;

    @Before
    public void startApp() throws Exception {
        RunningApp.start();
        server = new CollaborationServer();
        server.start();
        RunningApp.signedIn(server.getUrl(), "ann");
        config = ServerConfig.getCurrentInstance();
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void mobileConfigurationIsLoadedAndRefreshed() throws Exception {
        config.setCapabilities("1"); // the server offers the mobile configuration
        RunningApp.put(server, "/homepage/MobileConfiguration", "application/json",
                "{\"AppName\":\"Team Hub\",\"InactivityTimeout\":5,\"AllowCopyandPaste\":false}");

        assertTrue(config.loadMobileConfiguration(false, false));
        assertEquals("Team Hub", config.getAppName());
        assertEquals(5 * 60000L, config.getInactivityTimeout());
        assertFalse(config.isCopyPasteAllowed());

        List<CollaborationServer.Request> sent = server.getRequests();
        CollaborationServer.Request get = sent.get(sent.size() - 1);
        assertEquals("GET", get.method);
        assertTrue(get.query, get.query.startsWith("screenDensity="));

        RunningApp.put(server, "/homepage/MobileConfiguration", "application/json",
                "{\"AppName\":\"Team Hub 2\",\"InactivityTimeout\":0,\"AllowCopyandPaste\":true}");
        assertTrue(config.loadMobileConfiguration(false, false));
        assertEquals("Team Hub 2", config.getAppName());
        assertEquals(0L, config.getInactivityTimeout());
        assertTrue(config.isCopyPasteAllowed());
    }

    @Test
    public void aServerWithoutTheCapabilityIsNotAsked() throws Exception {
        int before = server.getRequests().size();
        assertTrue(config.loadMobileConfiguration(false, false));
        assertEquals(before, server.getRequests().size());
    }

    @Test
    public void aMissingConfigurationFailsTheLoad() throws Exception {
        config.setCapabilities("1");
        assertFalse(config.loadMobileConfiguration(false, false));
    }
}
