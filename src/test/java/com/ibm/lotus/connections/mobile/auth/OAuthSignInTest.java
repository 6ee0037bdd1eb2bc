package com.ibm.lotus.connections.mobile.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.SignInScreens;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreams;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.pelrara.android.common.AppPreferences;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.CollaborationServer;

/**
 * OAuth sign-in: once the server's security configuration (from the stand-in server) names
 * OAuth, the sign-in starts at the authorization endpoint it names, with the app's client id and
 * redirect; the code the server sends back is exchanged for tokens over https, and the app signs
 * in with them. AppAuth's AuthorizationService needs the support library's custom tabs classes
 * (com.android.support:customtabs), which the build must supply.
 */
@RunWith(RobolectricTestRunner.class)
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
        System.clearProperty("javax.net.ssl.trustStore");
        server.stop();
        OauthAuthentication.clearInstance();
        SecurityConfigLoader.clearSettings(app);
        RunningApp.stop();
    }

    @Test
    public void theFormSignsInWithOAuthOverHttpsToTheHomePage() throws Exception {
        server.stop();
        server = new CollaborationServer();
        server.startHttps();
        // the OAuth side of the server's API (where the app asks once it holds a token)
        SignInScreens.configureAt(server, "/mobile/oauth", null, "ann", "secret", "homepage", "opensocial", "files");
        SignInScreens.putAs(server, "ann", "secret", "/mobile/homepage/SecurityConfiguration", "text/json",
                "{\"AuthType\":\"oauth\",\"OAuthAuthorizationURL\":\"" + server.getUrl() + "/oauth2/authorize\","
                        + "\"OAuthTokenURL\":\"" + server.getUrl() + "/oauth2/token\",\"OAuthClientId\":\"team-mobile\"}");
        SignInScreens.behindTheGate(app);
        // OAuth takes only a certificate the device trusts: the organisation's certificate is
        // installed on the device
        deviceTrusts(server.getCertificate());

        SignInScreens screens = SignInScreens.fromLauncher(app);
        screens.field(R.id.add_account_server_edit).setText(server.getUrl());
        screens.click(R.id.continue_button);
        // the sign-in page of the server (in the app's web view): the user signs in there and the
        // server redirects to the app with a code
        RunningApp.waitFor(() -> shadowOf(screens.form).peekNextStartedActivity() != null);
        Intent start = shadowOf(screens.form).getNextStartedActivity();
        assertEquals(AuthorizationManagementActivity.class.getName(), start.getComponent().getClassName());
        Activity management = SignInScreens.open(start);
        shadowOf(management).getNextStartedActivity(); // the page in the app's web view, which the test plays
        Uri authorize = ((Intent) start.getParcelableExtra("authIntent")).getData();
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(signInAtServer(authorize, "ann", "secret")));
        redirect.setClassName(app, app.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        Uri back = redirect.getData();
        assertEquals(RedirectUriReceiverActivity.class.getName(), redirect.getComponent().getClassName());
        assertEquals(authorize.getQueryParameter("state"), back.getQueryParameter("state"));
        assertFalse(TextUtils.isEmpty(back.getQueryParameter("code")));

        // the redirect comes back to the page that started the sign-in, which hands it on to the app
        Activity receiver = SignInScreens.open(redirect);
        Intent response = shadowOf(receiver).getNextStartedActivity();
        assertEquals(AuthorizationManagementActivity.class.getName(), response.getComponent().getClassName());
        SignInScreens.deliver(management, response);
        Intent complete = shadowOf(management).getNextStartedActivity();
        assertEquals(OauthLoginHelperActivity.class.getName(), complete.getComponent().getClassName());
        SignInScreens.open(complete);
        // the app exchanges the code for tokens over https, keeps them in the account and signs in
        RunningApp.waitFor(() -> screens.form.isFinishing() || SignInScreens.alert() != null);
        assertEquals(null, SignInScreens.alert());
        // the token the server issued for the code is kept in the account and signs the app's calls
        String access = OauthAuthentication.marshalOauthData(AccountManager2.getActiveAccount()).getString("OauthAccessTokenKey");
        assertFalse(TextUtils.isEmpty(access));
        CollaborationServer.Request configuration = null;
        for (CollaborationServer.Request r : server.getRequests()) {
            if ("GET".equals(r.method) && r.path.equals("/mobile/oauth/homepage/Configuration")) {
                configuration = r;
            }
        }
        assertEquals("Bearer " + access, configuration.header("Authorization"));
        Activity home = screens.home();
        assertEquals(ActivityStreams.class, home.getClass());
    }

    /** The device's trusted certificates (the JVM's trust store, which the host's TLS reads) hold the certificate. */
    private static void deviceTrusts(java.security.cert.X509Certificate certificate) throws Exception {
        java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("organisation", certificate);
        java.io.File file = java.io.File.createTempFile("device-trust", ".p12");
        file.deleteOnExit();
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            store.store(out, "trust".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "trust");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** The user's sign-in on the server's authorization page; returns where the server sends the browser. */
    private String signInAtServer(Uri authorize, String user, String password) throws Exception {
        java.net.HttpURLConnection c = SignInScreens.connect(server, authorize.toString());
        c.setInstanceFollowRedirects(false);
        c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes("UTF-8")));
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    @Test
    public void oauthSignInStartsAtTheEndpointTheServerNames() throws Exception {
        RunningApp.put(server, "/mobile/homepage/SecurityConfiguration", "text/json",
                "{\"AuthType\":\"oauth\",\"OAuthAuthorizationURL\":\"" + server.getUrl() + "/oauth2/authorize\","
                        + "\"OAuthTokenURL\":\"" + server.getUrl() + "/oauth2/token\",\"OAuthClientId\":\"team-mobile\"}");
        Account account = RunningApp.signedIn(server.getUrl(), "ann");

        final Boolean[] loaded = new Boolean[1];
        new SecurityConfigLoader().fetchSecurityConfig(app, account, main, new SecurityConfigCallback() {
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
