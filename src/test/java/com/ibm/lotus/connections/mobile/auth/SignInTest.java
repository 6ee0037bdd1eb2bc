package com.ibm.lotus.connections.mobile.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.SignInScreens;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreams;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.pelrara.android.common.AdvancedForm.AdvancedFormActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/**
 * Signing in to a server (the stand-in server): the server check that the sign-in screen runs
 * first (ServerAuthenticator) and the cloud (federated) sign-in steps (FederatedAuthRetriever).
 * The OAuth start is in OAuthSignInTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private ConnectionsApplication app;
    private CollaborationServer server;
    /**
     * Handler bound to the main looper, handed to ServerAuthenticator and FederatedAuthRetriever
     * as the handler for their calls.
     */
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
        // The OAuth singleton and the stored security settings are cleared so one test's sign-in
        // state does not carry into the next; clearSettings is given the app, so it runs before
        // RunningApp.stop.
        OauthAuthentication.clearInstance();
        SecurityConfigLoader.clearSettings(app);
        RunningApp.stop();
    }

    /** What ServerAuthenticator reports to the sign-in screen. */
    private static class Reply implements AuthCallback {
        /**
         * A Boolean rather than a boolean, so null means no answer yet; the tests wait until it is
         * non-null.
         */
        Boolean success;
        String error;
        String authUrl;
        int responseType;
        byte[] body;

        @Override
        public void onAuthResult(boolean success, boolean authAttempted, String error, int certHash, String authUrl,
                int responseType, byte[] body, String finalUrl) {
            this.error = error;
            this.authUrl = authUrl;
            this.responseType = responseType;
            this.body = body;
            // Set last, so once a waiting test sees success non-null, the error, URL, response
            // type and body are already written.
            this.success = success;
        }
    }

    @Test
    public void theFormSignsInAndOpensHome() throws Exception {
        SignInScreens.configure(server, "ann", "secret", "homepage", "opensocial", "files", "profiles");
        SignInScreens.behindTheGate(app);
        SignInScreens screens = SignInScreens.fromLauncher(app);
        screens.signIn(server.getUrl(), "ann", "secret");
        // The alert text is the failure message, so a sign-in that leaves the form open shows why.
        assertTrue(SignInScreens.alert(), screens.form.isFinishing());
        assertEquals("ann", AccountManager2.getActiveAccount().getUsername());
        assertEquals("ann-id", AccountManager2.getActiveAccount().getUserId());

        // home: the activity stream, its drawer listing the services the configuration offers,
        // the profile header and the account
        Activity home = screens.home();
        assertEquals(ActivityStreams.class, home.getClass());
        List<String> drawer = SignInScreens.texts(SignInScreens.openDrawer(home));
        assertTrue(drawer.toString(), drawer.containsAll(Arrays.asList("ann", "files", "profiles", "Settings", "Logout")));
        // The second drawer entry must be the active account's name, after the first one.
        assertEquals(AccountManager2.getActiveAccount().getAccountName(), drawer.get(1));
    }

    /** A server whose version has a two-digit major number (10.0) is newer than the oldest one the app takes: the form signs in. */
    @Test
    public void aServerOfVersionTenSignsIn() throws Exception {
        SignInScreens.configure(server, "ann", "secret", "homepage", "opensocial", "files");
        // Replaces the served configuration with one reporting version 10.0; compared character by
        // character, "10.0" would sort below "6.0", while by major number 10 is above 6.
        SignInScreens.putAs(server, "ann", "secret", "/homepage/Configuration", "text/json",
                SignInScreens.configuration(server, "10.0", "ann", null, "homepage", "opensocial", "files"));
        SignInScreens.behindTheGate(app);
        SignInScreens screens = SignInScreens.fromLauncher(app);
        screens.signIn(server.getUrl(), "ann", "secret");
        assertTrue(SignInScreens.alert(), screens.form.isFinishing());
        assertEquals("ann", AccountManager2.getActiveAccount().getUsername());
    }

    @Test
    public void theFormRefusesAnEmptyServerUrlAndAWrongPassword() throws Exception {
        SignInScreens.configure(server, "ann", "secret", "homepage", "opensocial", "files");
        SignInScreens.behindTheGate(app);
        SignInScreens screens = SignInScreens.fromLauncher(app);
        // With an empty server address, Continue stops at the validation_server alert.
        screens.field(R.id.add_account_server_edit).setText("");
        screens.click(R.id.continue_button);
        assertEquals(app.getString(R.string.validation_server), SignInScreens.alert());
        // The alert is dismissed so that the next alert checked is the one from the wrong
        // password.
        SignInScreens.dismissAlert();

        screens.signIn(server.getUrl(), "ann", "wrong");
        assertFalse(screens.form.isFinishing());
        assertEquals(app.getString(R.string.err_cant_login), SignInScreens.alert());
        // A refused password leaves no active account behind.
        assertNull(AccountManager2.getActiveAccount());
    }

    @Test
    public void theFormSaysWhatGoesInEachFieldFromTheServerToThePassword() throws Exception {
        SignInScreens.configure(server, "ann", "secret", "homepage", "opensocial", "files");
        SignInScreens.behindTheGate(app);
        SignInScreens screens = SignInScreens.fromLauncher(app);
        // a server of the user's own: its address, and a name for the account
        assertEquals(Arrays.asList(app.getString(R.string.account_name), app.getString(R.string.validation_server)),
                screens.shownFieldWords());
        screens.field(R.id.add_account_server_edit).setText(server.getUrl());
        screens.click(R.id.continue_button);
        // The user, password and remember fields appear only after the server check; the OK button
        // becoming visible marks that point.
        RunningApp.waitFor(() -> screens.form.findViewById(R.id.ok_button).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList(app.getString(R.string.account_name), app.getString(R.string.validation_server),
                app.getString(R.string.validation_user), app.getString(R.string.validation_pwd),
                app.getString(R.string.remember_password)), screens.shownFieldWords());
    }

    @Test
    public void formSignInChecksTheServerConfiguration() throws Exception {
        String config = "{\"version\":\"6.0\",\"services\":[\"files\",\"profiles\"]}";
        RunningApp.put(server, "/homepage/Configuration", "text/json", config);

        final Reply reply = new Reply();
        new ServerAuthenticator().authenticate(app, server.getUrl(), main, reply);
        RunningApp.waitFor(() -> reply.success != null);

        assertTrue(reply.error, reply.success);
        assertEquals(2, reply.responseType); // JSON
        assertEquals(server.getUrl(), reply.authUrl);
        // The body passed to the callback is the configuration exactly as the server served it.
        assertEquals(config, new String(reply.body, "UTF-8"));
    }

    @Test
    public void aServerWithoutConfigurationFailsTheCheck() throws Exception {
        final Reply reply = new Reply();
        // Nothing is served at /homepage/Configuration here, so the check reports failure with
        // response type 0.
        new ServerAuthenticator().authenticate(app, server.getUrl(), main, reply);
        RunningApp.waitFor(() -> reply.success != null);

        assertFalse(reply.success);
        assertEquals(0, reply.responseType);
    }

    /** What the federated sign-in reports to the sign-in screen. */
    private static class Steps implements FederatedAuthRetriever.Callback {
        /**
         * Null until the data-center list arrives; the test waits on it.
         */
        String[] dataCenters;
        boolean tokensDone;
        AuthCredentials tokensError;
        Class<? extends Activity> form;
        Bundle formArgs;

        @Override
        public void onDataCenterUrlRetrieval(String[] urls, int certHash, AuthCredentials error) {
            dataCenters = urls;
        }

        /**
         * Not used by these tests; left empty.
         */
        @Override
        public void onAuthEndpointRetrieval(String authEndpointUrl, int certHash, AuthCredentials error) {
        }

        @Override
        public void onFederatedAuthTokensRetrieval(int certHash, AuthCredentials error) {
            tokensError = error;
            tokensDone = true;
        }

        @Override
        public void startFederatedAuthActivity(Class<? extends Activity> intentClass, Bundle args) {
            form = intentClass;
            formArgs = args;
        }

        /**
         * Not used by these tests; left empty.
         */
        @Override
        public void restartFormAuth() {
        }
    }

    @Test
    public void federatedSignInPicksADataCenterAndCompletes() throws Exception {
        String eu = server.getUrl() + "/eu";
        // The list names two data centers, na then eu, with chosen index 1 (eu).
        RunningApp.put(server, "/dc", "application/json",
                "{\"choices\":[\"" + server.getUrl() + "/na\",\"" + eu + "\"],\"chosen\":1}");
        RunningApp.put(server, "/eu/auth", "application/json", "{\"authenticated\":true,\"token\":\"S-1\"}");
        Account account = new Account();
        // The account's URL is the data-center list endpoint, not the server root.
        account.setUrl(server.getUrl() + "/dc");
        account.setUsername("ann");

        FederatedAuthRetriever retriever = new FederatedAuthRetriever();
        final Steps steps = new Steps();
        retriever.retrieveDataCenterUrls(main, account, steps);
        RunningApp.waitFor(() -> steps.dataCenters != null);
        // The chosen entry comes first and the rest follow, so [na, eu] with chosen 1 gives [eu,
        // na].
        assertArrayEquals(new String[] { eu, server.getUrl() + "/na" }, steps.dataCenters);

        // The eu endpoint answers authenticated true with token S-1, which the retriever keeps in
        // sessionToken.
        retriever.retrieveTokens(account, main, eu + "/auth", steps);
        RunningApp.waitFor(() -> steps.tokensDone);
        assertNull(steps.tokensError);
        assertEquals("S-1", retriever.sessionToken);
    }

    @Test
    public void anEndpointAnsweringWithAPageReportsABadResponse() throws Exception {
        // a login page instead of the JSON answer of the sign-in protocol
        RunningApp.put(server, "/eu/auth", "text/html", "<html><body><form>login</form></body></html>");
        assertEquals(FederatedAuthRetriever.CODE_BAD_RESPONSE, tokensErrorCode());
    }

    @Test
    public void anEndpointRefusingTheSignInWithAPageReportsNotAuthorized() throws Exception {
        // the server asks for credentials that the account does not have: a 401 with its login page
        server.addUser("ann", "secret");
        assertEquals(FederatedAuthRetriever.CODE_NOT_AUTHORIZED, tokensErrorCode());
    }

    @Test
    public void anEndpointThatOnlyNamesAnotherStepIsNotASignIn() throws Exception {
        // A JSON answer that only names a next URL, with no authenticated flag or token, is
        // reported as not authorized.
        RunningApp.put(server, "/eu/auth", "application/json", "{\"url\":\"" + server.getUrl() + "/eu/next\"}");
        assertEquals(FederatedAuthRetriever.CODE_NOT_AUTHORIZED, tokensErrorCode());
    }

    /** Ann's tokens asked of the endpoint /eu/auth: the code of the error that the sign-in reports. */
    private int tokensErrorCode() throws Exception {
        // The account has no password and points at the server root; only the endpoint passed
        // below changes between callers.
        Account account = new Account();
        account.setUrl(server.getUrl());
        account.setUsername("ann");

        final Steps steps = new Steps();
        new FederatedAuthRetriever().retrieveTokens(account, main, server.getUrl() + "/eu/auth", steps);
        RunningApp.waitFor(() -> steps.tokensDone);
        // A finished retrieval with no error object would fail here rather than return a code.
        assertNotNull(steps.tokensError);
        return steps.tokensError.getCode();
    }

    @Test
    public void anAdvancedFormEndpointOpensTheWebForm() throws Exception {
        Account account = new Account();
        account.setUrl(server.getUrl());
        // The authMethod=advancedForm query makes the retriever open the web form instead of
        // fetching tokens, and the whole endpoint is passed on as the form's target URL.
        String endpoint = server.getUrl() + "/idp/login?authMethod=advancedForm";

        final Steps steps = new Steps();
        new FederatedAuthRetriever().retrieveTokens(account, main, endpoint, steps);
        RunningApp.waitFor(() -> steps.form != null);
        assertEquals(ConnectionsAdvancedFormActivity.class, steps.form);
        assertEquals(endpoint, steps.formArgs.getString(AdvancedFormActivity.TARGET_URL));
    }
}
