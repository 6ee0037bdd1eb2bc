package com.ibm.lotus.connections.mobile.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.pelrara.android.common.AppPreferences;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.server.CollaborationServer;

/**
 * OAuth sign-in: once the server's security configuration (from the stand-in server) names
 * OAuth, the sign-in starts at the authorization endpoint it names, with the app's client id and
 * redirect. AppAuth's AuthorizationService needs the support library's custom tabs classes
 * (com.android.support:customtabs), which the build must supply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectionsApplication.class)
public class OAuthSignInTest {

    private ConnectionsApplication app;
    private CollaborationServer server;
    private final Handler main = new Handler(Looper.getMainLooper());

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = new CollaborationServer();
        server.start();
    }

    @After
    public void stopApp() {
        server.stop();
        OauthAuthentication.clearInstance();
        SecurityConfigLoader.clearSettings(app);
        RunningApp.stop();
    }

    @Test
    public void oauthSignInStartsAtTheEndpointTheServerNames() throws Exception {
        RunningApp.put(server, "/mobile/homepage/SecurityConfiguration", "text/json",
                "{\"AuthType\":\"oauth\",\"OAuthAuthorizationURL\":\"" + server.getUrl() + "/oauth2/authorize\","
                        + "\"OAuthTokenURL\":\"" + server.getUrl() + "/oauth2/token\",\"OAuthClientId\":\"team-mobile\"}");
        Account account = RunningApp.signedIn(server.getUrl(), "ann");

        final Boolean[] loaded = new Boolean[1];
        new SecurityConfigLoader().fetchSecurityConfig(app, account, main, new AuthCallback2() {
            @Override
            public void onAuthResult(boolean status, int code, String message, String[] headers, boolean advanced,
                    String token, int port, Exception e) {
                loaded[0] = status;
            }
        }, true);
        RunningApp.waitFor(() -> loaded[0] != null);
        assertTrue(loaded[0]);
        AppPreferences prefs = AppPreferences.getInstance(app);
        assertEquals(64, prefs.getAuthType());
        assertEquals(server.getUrl() + "/oauth2/token", prefs.getOauthTokenEndpoint());

        final List<Intent> launched = new ArrayList<Intent>();
        OauthAuthentication oauth = OauthAuthentication.getInstance(app, account, new OauthAuthentication.AuthListener() {
            @Override
            public void onLaunchIntent(Intent intent) {
                launched.add(intent);
            }

            @Override
            public void onAuthComplete(boolean authenticated, String errorDescription) {
            }
        });
        assertFalse(oauth.isAuthenticated());
        oauth.authenticate();
        RunningApp.waitFor(() -> !launched.isEmpty());

        Intent start = launched.get(0);
        assertEquals(AuthorizationManagementActivity.class.getName(), start.getComponent().getClassName());
        Intent browser = start.getParcelableExtra("authIntent");
        Uri request = browser.getData();
        assertEquals(server.getUrl() + "/oauth2/authorize", request.buildUpon().clearQuery().build().toString());
        assertEquals("team-mobile", request.getQueryParameter("client_id"));
        assertEquals("code", request.getQueryParameter("response_type"));
        assertEquals("com.ibm.ibmscp://com.ibm.mobile.connections/token", request.getQueryParameter("redirect_uri"));
    }

}
