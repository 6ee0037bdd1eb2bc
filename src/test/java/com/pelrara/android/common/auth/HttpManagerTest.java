/*
 * Sends real HTTP requests through HttpManager's shared client to a loopback HttpServer and checks
 * what arrives there. Before each test the server starts on a free port and HttpManager.init runs
 * with the app's flags. After each test the URI mapping, the bearer token and the authentication
 * mode are reset, because they live in static state, a singleton or shared preferences and would
 * otherwise carry over. The handler records each request's path and Authorization header in
 * volatile fields, since it runs on the server's threads while the test thread reads them.
 */
package com.pelrara.android.common.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;

import com.pelrara.android.common.d.auth.request.ApiMappingType;
import com.pelrara.android.common.d.auth.request.BearerTokenInterceptor;
import com.pelrara.android.common.d.auth.request.UriMappingInterceptor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The shared HTTP client as the app sets it up (HttpManager.init with the app's flags) sending
 * requests through its interceptors to a local test server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library alone, without the app that starts it
public class HttpManagerTest {

    static {
        // MDM loads the MaaS360 provider, whose SDK would load its native helper library; there is
        // none on the JVM.
        System.setProperty("skipLoadingUtilsHelper", "true");
    }

    /** The flags the app's Application passes to HttpManager.init. */
    private static final int APP_FLAGS = 62717;

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Built from the port the server was given, so every request in these tests goes to this
     * server.
     */
    private String base;
    private volatile String seenPath;
    private volatile String seenAuthorization;
    /** When set, a request without credentials is answered with a Basic challenge. */
    private volatile boolean challenge;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                seenPath = exchange.getRequestURI().getPath();
                seenAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
                // Only requests with no Authorization header are challenged, so any request
                // carrying credentials gets 200 whether they are right or not.
                boolean challenged = challenge && seenAuthorization == null;
                byte[] body = (challenged ? "sign in" : "ok").getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "text/plain");
                if (challenged) {
                    exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"files\"");
                }
                // A positive length sends the body with a fixed Content-Length, 7 bytes for "sign
                // in" and 2 for "ok"; the 401 comes with the Basic realm header set above.
                exchange.sendResponseHeaders(challenged ? 401 : 200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();

        HttpManager.init(app, APP_FLAGS, null);
    }

    @After
    public void tearDown() {
        UriMappingInterceptor.setMappingType(null);
        BearerTokenInterceptor.getInstance().clearToken();
        // Mode 0 is restored because the locked-out test writes mode 1 into the client's shared
        // preferences.
        AuthenticationModePrefs.setMode(HttpManager.getInstance().getPrefs(), 0);
        server.stop(0);
    }

    private String get(String path) throws IOException {
        // Each request goes through the client's interceptors, and reading the whole entity into a
        // string consumes the response.
        HttpResponse response = HttpManager.getInstance().execute(new HttpGet(base + path));
        return EntityUtils.toString(response.getEntity());
    }

    @Test
    public void oauthSignInMapsFormPathsAndSendsTheBearerToken() throws IOException {
        // With OAUTH_APIS, /files/basic/api/… is rewritten to /files/oauth/api/…, and the token is
        // bound to the test server's own origin, so it is added.
        UriMappingInterceptor.setMappingType(ApiMappingType.OAUTH_APIS);
        BearerTokenInterceptor.getInstance().updateToken("token-123", Uri.parse(base));

        assertEquals("ok", get("/files/basic/api/myuserlibrary/feed"));

        // Only basic became oauth; the rest of the path reached the server unchanged.
        assertEquals("/files/oauth/api/myuserlibrary/feed", seenPath);
        assertEquals("Bearer token-123", seenAuthorization);
    }

    @Test
    public void pathsAlreadyMappedAndUnknownPathsAreLeftAlone() throws IOException {
        UriMappingInterceptor.setMappingType(ApiMappingType.OAUTH_APIS);

        get("/files/oauth/api/feed");
        assertEquals("/files/oauth/api/feed", seenPath);

        get("/unmapped/thing");
        // A path matching no mapped prefix passes through as it was sent.
        assertEquals("/unmapped/thing", seenPath);
    }

    @Test
    public void aPathShorterThanEveryMappedPrefixIsLeftAlone() throws IOException {
        UriMappingInterceptor.setMappingType(ApiMappingType.OAUTH_APIS);

        get("/mobile");

        // /mobile is shorter than every mapped prefix and still reaches the server unchanged.
        assertEquals("/mobile", seenPath);
    }

    @Test
    public void aFailedSignInsPasswordIsNotSentAgain() throws IOException {
        // With the challenge on, the first request without credentials gets a 401, which the
        // client must answer with the saved user id and password.
        challenge = true;
        // the user id is kept encrypted and each challenge is logged, as in the app
        com.pelrara.android.common.crypto.AppCryptoInitializer.initialize(app);
        com.pelrara.android.common.logging.AppLogger.initialize(app);
        try {
            HttpManager.saveUserId(HttpManager.getInstance().getPrefs(), "ann");
            HttpManager.getInstance().setPassword("wrong");
            // "ok" shows the retry carried credentials, since only requests without them are
            // challenged; the server accepts any credentials, so even the wrong password passes.
            assertEquals("ok", get("/files/basic/api/feed"));

            // After clearing the auth state the next challenge is not answered with the old
            // password: the body is "sign in" and no Authorization header arrived.
            HttpManager.getInstance().clearAuthState();

            assertEquals("sign in", get("/files/basic/api/feed"));
            assertNull(seenAuthorization);
        } finally {
            // The logger is shut down in finally so a failed assert does not leave it running for
            // later tests.
            com.pelrara.android.common.logging.AppLogger.shutdown();
        }
    }

    @Test
    public void theTokenIsNotSentToAnotherOrigin() throws IOException {
        // The token is bound to a host other than base, so requests to localhost must go out
        // without it.
        BearerTokenInterceptor.getInstance().updateToken("token-123", Uri.parse("https://other.example.com"));

        get("/profiles/atom/profile.do");

        assertNull(seenAuthorization);
    }

    @Test
    public void lockedOutAuthenticationStopsRequestsBeforeTheyAreSent() throws IOException {
        AuthenticationModePrefs.setMode(HttpManager.getInstance().getPrefs(), 1);
        // Cleared so that any non-null value afterwards could only come from this request reaching
        // the server.
        seenPath = null;
        try {
            get("/files/basic/api/feed");
            fail("expected the request to be refused");
        } catch (ClientProtocolException expected) {
            // The refusal comes wrapped: a ClientProtocolException with an AuthenticationException
            // as its cause, and the null seenPath shows nothing reached the server.
            assertTrue(expected.getCause() instanceof AuthenticationException);
            assertNull(seenPath);
        }
    }
}
