/*
 * Builds Apache HttpClient instances from SharedPreferences and a bit mask of flags, and runs
 * requests through them. When MDM reports single-instance mode, buildClient assembles a new client
 * for every request and carries cookies, proxy, retry and keep-alive objects from one client to
 * the next through fields. Otherwise one lazily created default client is configured once in the
 * constructor and then adjusted by onSharedPreferenceChanged. The flags choose which request and
 * response interceptors are attached and whether the password lives in memory (0x1) or encrypted
 * in prefs (0x2). A process-wide instance exists between init and shutdown, while create builds
 * independent managers.
 */
package com.pelrara.android.common.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelrara.android.common.d.auth.request.AcceptHeaderInterceptor;
import com.pelrara.android.common.d.auth.request.AccountStateInterceptor;
import com.pelrara.android.common.d.auth.request.AppHeaderInterceptor;
import com.pelrara.android.common.d.auth.request.AuthCookieInterceptor;
import com.pelrara.android.common.d.auth.request.AuthTypeInterceptor;
import com.pelrara.android.common.d.auth.request.BearerTokenInterceptor;
import com.pelrara.android.common.d.auth.request.CompressionInterceptor;
import com.pelrara.android.common.d.auth.request.ConnectivityCheckInterceptor;
import com.pelrara.android.common.d.auth.request.LocaleHeaderInterceptor;
import com.pelrara.android.common.d.auth.request.MdmHeaderInterceptor;
import com.pelrara.android.common.d.auth.request.NoLogStatusCodesInterceptor;
import com.pelrara.android.common.d.auth.request.RequestLoggingInterceptor;
import com.pelrara.android.common.d.auth.request.UriMappingInterceptor;
import com.pelrara.android.common.d.auth.response.AuthChallengeInterceptor;
import com.pelrara.android.common.d.auth.response.AuthIgnoreInterceptor;
import com.pelrara.android.common.d.auth.response.AuthLockoutInterceptor;
import com.pelrara.android.common.d.auth.response.ContentDecodingInterceptor;
import com.pelrara.android.common.d.auth.response.ContentTypeResponseInterceptor;
import com.pelrara.android.common.d.auth.response.CookieClearingInterceptor;
import com.pelrara.android.common.d.auth.response.FormAuthInterceptor;
import com.pelrara.android.common.d.auth.response.HttpErrorLogInterceptor;
import com.pelrara.android.common.d.auth.response.InfoPageInterceptor;
import com.pelrara.android.common.d.auth.response.MetaRefreshInterceptor;
import com.pelrara.android.common.d.auth.response.NoCredentialsInterceptor;
import com.pelrara.android.common.d.auth.response.OAuthResponseInterceptor;
import com.pelrara.android.common.d.auth.response.ResponseDecompressInterceptor;
import com.pelrara.android.common.d.auth.response.ResponseLoggingInterceptor;
import com.pelrara.android.common.d.auth.response.SetCookieInterceptor;
import com.pelrara.android.common.d.auth.response.SiteMinderRedirectInterceptor;
import com.pelrara.android.common.crypto.AppCrypto;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;
import com.pelrara.android.common.ntlm.NtlmSchemeFactory;

import java.io.IOException;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URI;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.AuthPolicy;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.RequestTargetHost;

/**
 * Manager class for HTTP connections.
 */
public class HttpManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    /**
     * Called synchronously from init with the new instance, while the class lock is still held.
     */
    public interface InitCallback {
        public void onReady(HttpManager instance);
    }
    
    public interface ConnectionListener {
        public void onConnectionChanged(boolean available);
    }

    public interface CookieListener {
        public void onCookiesChanged(CookieStore cookies);
    }
    
    /**
     * Consulted by getPassword only with flag 0x1, and only while the in-memory password is empty.
     */
    public interface TokenProvider {
        String getToken();
    }
    
    public interface SessionHandler {
        String process(String uid, final HttpContext context, final HttpResponse res)
                throws HttpException, IOException;
    }
    
    /**
     * Set by init and cleared by shutdown, so getInstance returns null before the first
     * successful init and after shutdown.
     */
    private static HttpManager instance = null;

    private static Object lock;
    
    private Context context;
    private String password;
    private SharedPreferences prefs;
    private CertificateChecker certVerifier;
    private ClientAliasChooser clientCertChooser;
    private TokenProvider tokenProvider;
    private SessionHandler sessionHandler;
    
    private ConnectionKeepAliveStrategy keepAliveStrategy = null;
    private HttpRetryHandler retryHandler = null;
    /**
     * Carries cookies between per-request clients in single-instance mode. Each execute stores the
     * used client's store here, and buildClient installs it on the next client.
     */
    private CookieStore cookieStore = null;
    /**
     * When non-null, buildClient applies this one value to both the connect and socket timeouts of
     * each new client, replacing the values read from prefs.
     */
    private Integer connectionTimeout = null;
    /**
     * Recorded by applyProxy only in single-instance mode and read by buildClient. In shared mode
     * the proxy goes straight onto the default client's route planner instead.
     */
    private String proxyHost = null;
    private int proxyPort = 0;
    /**
     * Applied by buildClient after the proxy route planner, so a non-null value replaces that
     * planner on per-request clients.
     */
    private HttpRoutePlanner routePlanner = null;
    
    private ArrayList<CookieListener> cookieListeners;
    private ArrayList<ConnectionListener> connectionListeners;

    /**
     * Used as the User-Agent only when prefs hold no user_agent_string. It is read each time
     * applyParams runs.
     */
    public static String userAgent = "Sample Android";
    
    /**
     * Keys for user configurable preferences. 
     * Used to apply as settings to the global HTTP client.
     */
    static List<String> settingKeys = new ArrayList<String>();
    
    static {
        // Changing any of these keys makes onSharedPreferenceChanged rerun applyDefaultParams,
        // which reads the same keys in applyParams.
        settingKeys.add("com.pelrara.android.common.max_http_connections");
        settingKeys.add("com.pelrara.android.common.conn_pool_timeout");
        settingKeys.add("com.pelrara.android.common.HttpClient.socket_timeout");
        settingKeys.add("com.pelrara.android.common.HttpClient.connection_timeout");
        settingKeys.add("com.pelrara.android.common.socket_buffer_size");
        settingKeys.add("com.pelrara.android.common.HttpClient.user_agent_string");
        lock = new Object();
    }
    
    public static synchronized HttpManager getInstance() {
        return instance;
    }
    
    /**
     * Must follow a successful init, because instance is null before it and after shutdown. Only
     * the context field changes; clients and prefs built from the earlier context stay in place.
     */
    public static synchronized HttpManager setContext(Context context) {
        instance.context = context;
        return instance;
    }
    
    public Context getContext() {
        return context;
    }
    
    public SharedPreferences getPrefs() {
        return prefs;
    }
    
    /**
     * Returns false only for a null context. Any previous instance is shut down first, so its
     * preference listener, connection manager and listener lists are released before the
     * replacement is built.
     */
    public static synchronized boolean init(Context ctx, int flags, InitCallback cb) {
        if (null == ctx) {
            return false;
        }
        shutdown();
        instance = new HttpManager(ctx, null, flags);
        if (null != cb) {
            cb.onReady(instance);
        }
        return true;
    }

    /**
     * Order matters in shared-client mode: each apply step configures the default client, creating
     * it on first use, and flags must be set before the interceptor steps read them. In
     * single-instance mode every step here except applyProxy does nothing, and applyProxy only
     * records the proxy for buildClient.
     */
    private HttpManager(Context context, SharedPreferences prefs, int flags) {
        this.context = context;
        this.flags = flags;
        
        // With no prefs given, the default preferences are used and this manager listens to them.
        // Supplied prefs are used without registering, so their changes are not applied
        // automatically.
        if (prefs == null) {
            this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
            this.prefs.registerOnSharedPreferenceChangeListener(this);
        } else {
            this.prefs = prefs;
        }
        
        applyDefaultParams();
        
        applyRequestInterceptors();
    
        applyResponseInterceptors();
        
        applyHostInterceptor();
        applyRetryHandler();
        applyKeepAlive();
    
        cookieListeners = new ArrayList<CookieListener>();
        connectionListeners = new ArrayList<ConnectionListener>();
        
        tokenProvider = null;

        // Starts with no explicit proxy: a null host and port 0 select the system default
        // ProxySelector.
        applyProxy(null, 0);
    }

    // ------- HttpClient access and helpers -------
    //
    ArrayList<HttpResponseInterceptor> responseInterceptors = null;

    private DefaultHttpClient httpClient = null;
    /**
     * Created through ManagedHttpClientFactory on first use and kept for the life of the manager.
     * In single-instance mode it still supplies the connection manager for shutdown, idle cleanup
     * and resetHttpsScheme, and the first cookie store.
     */
    private synchronized DefaultHttpClient getDefaultClient() {
        if (httpClient == null) {
            httpClient = ManagedHttpClientFactory.getInstance().createClient(this);
        }
        return httpClient;
    }
    /**
     * In single-instance mode every call yields a new client and repeats the whole configuration,
     * reading prefs again each time. Preference changes therefore reach the next request without
     * the listener. Cookies, proxy, retry handler and keep-alive strategy come from this manager's
     * fields, so state survives from one client to the next.
     */
    private synchronized DefaultHttpClient buildClient() {
        DefaultHttpClient client;
        if (isSingleInstanceMode()) {
            client = ManagedHttpClientFactory.getInstance().createClient(this);
            applyParams(client);
            setCredentials(client);
            
            addRequestInterceptors(client);
            
            addResponseInterceptors(client);
                        
            addHostInterceptor(client);
            applyCookieStore(client, currentCookieStore());
            setProxyRoutePlanner(client, getProxyHost(), getProxyPort());
            setRoutePlanner(client, getRoutePlanner());

            SchemeRegistry schemeRegistry = client.getConnectionManager().getSchemeRegistry();
            registerHttpScheme(schemeRegistry);
    
            registerNtlmScheme(client);
            setRetryHandler(client);
            setKeepAliveStrategy(client);
            
            if (null != getConnectionTimeout()) {
                setTimeouts(client, getConnectionTimeout());
            }
        } else {
            // Shared mode: the default client received all of its configuration in the
            // constructor.
            client = getDefaultClient();
        }
        return client;
    }

    public void registerHttpScheme(SchemeRegistry schemeRegistry) {
        // Keeps the socket factory of an existing http scheme and re-registers it with the port
        // from prefs. For example, a stored http_port of 8080 makes URIs without a port connect to
        // 8080.
        SocketFactory plainFactory = schemeRegistry.getSchemeNames().contains("http") ?
                schemeRegistry.getScheme("http").getSocketFactory() : PlainSocketFactory.getSocketFactory();
        int port = prefs.getInt("com.pelrara.android.common.HttpClient.http_port", 80);
        schemeRegistry.register(new Scheme("http", plainFactory, port));
        
        registerHttps(schemeRegistry);

    }

    public void registerNtlmScheme(DefaultHttpClient client) {
        // Lets the client answer NTLM challenges. NT credentials are only supplied by
        // setCredentials when flag 0x100 is set.
        client.getAuthSchemes().register("NTLM", new NtlmSchemeFactory());
    }

    /**
     * The manager built here is not stored as the shared instance, so getInstance, setContext and
     * shutdown never reach it.
     */
    public static HttpManager create(Context context, SharedPreferences prefs, int flags) {
        return new HttpManager(context, prefs, flags);
    }

    /**
     * Stops listening for preference changes, shuts down the default client's connection manager
     * and empties both listener lists before clearing the instance. In single-instance mode the
     * default client may not exist yet, and getConnectionManager then creates it just to shut it
     * down.
     */
    public static synchronized void shutdown() {
        if (null != instance) {
            instance.prefs.unregisterOnSharedPreferenceChangeListener(instance);

            ClientConnectionManager manager = instance.getConnectionManager();
            manager.shutdown();
            
            if (instance.cookieListeners.size() > 0) {
                instance.cookieListeners.clear();
            }

            if (instance.connectionListeners.size() > 0) {
                instance.connectionListeners.clear();
            }
            
            instance = null;
        }
    }
    
    private ClientConnectionManager getConnectionManager() {
        return getDefaultClient().getConnectionManager();
    }

    /**
     * Reads the rest of the entity so its connection can be released. A null entity is skipped and
     * an IOException is ignored.
     */
    public static void consumeEntity(HttpEntity entity) {
        if (null != entity) {
            try {
                entity.consumeContent();
            } catch (IOException e) {
                // no-op
            }
        }
    }
    
    /**
     * Uses addHeader, so a header already on the request gets a second value instead of being
     * replaced. A null map adds nothing.
     */
    public void addHeaders(HttpRequestBase httpReq, Map<String, String> headers) {
        if (null != headers) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpReq.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }
    
    /**
     * Stores the request-line of the HTTP request as the user-token attribute
     * of the context.
     * 
     * @param request - whose request-line is stored
     * @param context - to bind to the http client, or null to create a new one
     * @return the specified or generated context
     */
    public final HttpContext prepareContext(HttpRequest request, HttpContext context) {
        // A null context is replaced by a new BasicHttpContext, so each call without one gets
        // fresh per-request state.
        if (context == null) {
            context = new BasicHttpContext();
        }
        context.setAttribute("http.user-token", 
                request.getRequestLine());
        
        return context;
    }

    /**
     * Stores the client's cookie store after the call, so the next client built in single-instance
     * mode starts with the cookies this response set.
     */
    public final HttpResponse execute(HttpHost host, HttpRequest request, HttpContext context) throws IOException, ClientProtocolException {
        DefaultHttpClient client = buildClient();
        HttpResponse response = client.execute(host, request, prepareContext(request, context));
        setCookieStore(client.getCookieStore());
        return response;
    }

    public final HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException, ClientProtocolException {
        DefaultHttpClient client = buildClient();
        HttpResponse response = client.execute(request, prepareContext(request, context));
        setCookieStore(client.getCookieStore());
        return response;
    }

    /**
     * Delegates with a null context, which prepareContext replaces with a new one.
     */
    public final HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
        return execute(request, null);
    }

    /**
     * This somewhat convoluted execute method shadows the one in the client, providing finer-grained 
     * control over headers and redirects. Redirects are followed up to ten times.
     */
    public final HttpResponse executeFollowingRedirects(HttpRequestBase request, String body, Map<String, String> headers) throws IOException {

        // Counts requests, not redirects, and the original request is one of them. Each redirect
        // response lowers count by one. If the tenth response is still a redirect, count reaches 0
        // and that response is returned unfollowed, so at most ten requests are sent.
        int count = 10;

        while (true) {
            // Headers and body are applied to every request in the chain. A redirected
            // entity-enclosing request is therefore sent again with the same body and headers.
            addHeaders(request, headers);
            if (null != body && request instanceof HttpEntityEnclosingRequestBase) {
                StringEntity restBody = new StringEntity(body, "UTF-8");
                ((HttpEntityEnclosingRequestBase) request).setEntity(restBody);
            }
            // Turns off the client's own redirect handling so that redirect responses come back to
            // this loop.
            request.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
            HttpContext localContext = prepareContext(request, null);

            // Built per hop, so in single-instance mode each hop gets a new client that receives
            // the cookies stored after the previous hop.
            DefaultHttpClient client = buildClient();
            HttpResponse response = client.execute(request, localContext);
            setCookieStore(client.getCookieStore());
            if (client.getRedirectHandler().isRedirectRequested(response, localContext)) {

                // The redirect response's body is read out before the next request is built and
                // sent.
                HttpManager.consumeEntity(response.getEntity());

                try {
                    // Try and build a new request.
                    URI ui = client.getRedirectHandler().getLocationURI(response, localContext);
                    // The follow-up request has the same class as the original, so an HttpGet
                    // stays an HttpGet, created through its no-argument constructor. If that
                    // fails, or resolving the Location fails, the redirect response is returned as
                    // it is.
                    HttpRequestBase r = request.getClass().newInstance();
                    r.setURI(ui);
                    request = r;
                } catch (Exception e) {
                    return response;
                }
                count--;
                if (count > 0) {
                    continue;
                }
            }

            return response;
        }
    }
    
    // ------- contextual fields -------
    //
    
    private int flags;
    
    // ------- Cert verification -------
    //
    
    public void setCertVerifier(CertificateChecker certVal) {
        // Read on every certificate decision made in registerHttps. With no verifier set, every
        // certificate offered to acceptCertificate is refused.
        certVerifier = certVal;
    }
    
    public void clearCertVerifier() {
        certVerifier = null;
    }
    
    public CertificateChecker getCertVerifier() {
        return certVerifier;
    }

    // ------- Client-cert alias chooser ---------------------------
    //
    
    public void setClientCertChooser(ClientAliasChooser chooser) {
        // Asked for a client-certificate alias during TLS handshakes. When no chooser is set, or
        // it returns null, no alias is offered and the https scheme is re-registered.
        clientCertChooser = chooser;
    }
    
    public void clearClientCertChooser() {
        clientCertChooser = null;
    }
    
    public ClientAliasChooser getClientCertChooser() {
        return clientCertChooser;
    }

    // ------- Authentication methods -------
    //
    
    public void setPassword(String passwd) {
        // Flag 0x1 keeps the password only in memory. Otherwise flag 0x2 stores it encrypted in
        // prefs, which with a registered listener also fires onSharedPreferenceChanged for the
        // password key. If 0x1 is set it wins over 0x2, and with neither flag the password is not
        // stored at all.
        if ((flags & 0x1) == 0x1) {
            this.password = passwd;
        } else if ((flags & 0x2) == 0x2) {
            prefs.edit().putString("com.pelrara.android.common.HttpClient.password",
                    AppCrypto.getInstance().encryptIfNeeded(passwd)).commit();
        }
        // Resetting the authentication mode and reapplying credentials puts the new password on
        // the shared client. In single-instance mode buildClient reads it on the next request
        // instead.
        AuthenticationModePrefs.setAuthenticationMode(prefs, 0);
        applyCredentials();
    }

    public String getUserId() {
        // Stored ids carry a version marker. With no marker (-1), the stored id is treated as
        // plain text: it is rewritten encrypted under version 1 and returned as read. With a
        // marker it is decrypted. An empty id is returned unchanged.
        String userId = prefs.getString("com.pelrara.android.common.HttpClient.user_id", "");
        if (!TextUtils.isEmpty(userId)) {
            if (prefs.getInt("com.pelrara.android.common.HttpClient.prefs.version", -1) < 0) {
                // Unversioned data: store it again in the current encrypted form.
                saveUserId(prefs, userId);
            } else {
                userId = AppCrypto.getInstance().decryptString(userId);
            }
        }
        return userId;
    }

    public static void saveUserId(SharedPreferences prefs, String userName) {
        // The version is written with the id so that getUserId knows to decrypt it. Null or empty
        // names are stored unencrypted because encrypt leaves them as they are.
        prefs.edit()
            .putInt("com.pelrara.android.common.HttpClient.prefs.version", 1)
            .putString("com.pelrara.android.common.HttpClient.user_id", encrypt(userName)).commit();
    }
    
    public static String encrypt(String text) {
        String ret = text;
        if (!TextUtils.isEmpty(text)) {
            ret = AppCrypto.getInstance().encryptString(text);
        }
        return ret;
    }

    public String getPassword() {
        // For token auth we want to check the token when we ask if the password is set
        if ((flags & 0x1) == 0x1) {
            // An empty in-memory password is filled from the token provider, and setPassword then
            // reapplies credentials. The password is set before applyCredentials calls back into
            // getPassword, so that nested call returns at once without fetching the token again.
            if (TextUtils.isEmpty(password) && null != tokenProvider ) {
                String token = tokenProvider.getToken();
                if (!TextUtils.isEmpty(token)) {
                    setPassword(token);
                }
            }
        } else if ((flags & 0x2) == 0x2) {
            // In prefs mode the password is reread and decrypted on every call, and the result is
            // cached in the password field. An empty string is passed to decryptIfPrefixed when
            // nothing is stored.
            password = AppCrypto.getInstance().decryptIfPrefixed(prefs.getString("com.pelrara.android.common.HttpClient.password", ""));
        }
        return password;
    }

    private void applyCookieStore(DefaultHttpClient client, CookieStore cookies) {
        if (null != cookies) {
            client.setCookieStore(cookies);
        }
    }

    /**
     * In single-instance mode, before any request has run, no cookie store has been stored yet.
     * The default client's store is then taken and kept, so later per-request clients share it. In
     * shared mode the default client's store is returned.
     */
    public synchronized CookieStore getCookieStore2() {
        CookieStore cookies = currentCookieStore();
        if (cookies == null) {
            cookies = getDefaultClient().getCookieStore();
            setCookieStore(cookies);
        }
        return cookies;
    }

    private synchronized CookieStore currentCookieStore() {
        return isSingleInstanceMode() ? cookieStore : getDefaultClient().getCookieStore();
    }
    
    private synchronized void setCookieStore(CookieStore cookies) {
        cookieStore = cookies;
    }

    public static boolean isSingleInstanceMode() {
        // Read from MDM on every call, so each branch on it follows the current setting, not the
        // one seen at construction.
        return MDM.instance().isSingleHttpInstancePerRequest();
    }

    /**
     * The apply methods configure only the shared client. In single-instance mode buildClient
     * calls the matching add or set method on each new client instead.
     */
    private void applyRequestInterceptors() {
        if (!isSingleInstanceMode()) {
            addRequestInterceptors(getDefaultClient());
        }
    }
    
    private void addRequestInterceptors(DefaultHttpClient client) {
        // Interceptors run in the order they are added. Flags gate most of them; the connectivity
        // check, compression, Accept and MDM header interceptors are always added.
        if ((this.flags & 0x40) == 0x40) {
            client.addRequestInterceptor(new AppHeaderInterceptor(this));
        }
        client.addRequestInterceptor(new ConnectivityCheckInterceptor(this));
        if ((this.flags & 0x8) == 0x8) {
            client.addRequestInterceptor(new AccountStateInterceptor(this));
        }
        client.addRequestInterceptor(new CompressionInterceptor(this));
        client.addRequestInterceptor(new AcceptHeaderInterceptor(this));
        if ((this.flags & 0x800) == 0x800) {
            client.addRequestInterceptor(new AuthCookieInterceptor(this));
        }
        if ((this.flags & 0x20) == 0x20) {
            client.addRequestInterceptor(new LocaleHeaderInterceptor(this));
        }
        if ((this.flags & 0x80) == 0x80) {
            client.addRequestInterceptor(new AuthTypeInterceptor(this));
        }
        if ((this.flags & 0x200) == 0x200) {
            client.addRequestInterceptor(new NoLogStatusCodesInterceptor(this));
        }
        client.addRequestInterceptor(new MdmHeaderInterceptor(this));

        if ((this.flags & 0x8000) == 0x8000) {
            client.addRequestInterceptor(BearerTokenInterceptor.getInstance());
            // Index 0 puts URI mapping ahead of every interceptor already on the client, so all
            // later ones see the mapped request.
            client.addRequestInterceptor(new UriMappingInterceptor(this), 0);
        }
        
        if ((this.flags & 0x4) == 0x4) {
            // Added after the other interceptors in this method, so it sees the headers they set,
            // though not the Host header that addHostInterceptor handles later.
            client.addRequestInterceptor(new RequestLoggingInterceptor(this));
        }
    }
    
    private void applyResponseInterceptors() {
        if (!isSingleInstanceMode()) {
            addResponseInterceptors(getDefaultClient());
        }
    }
    
    private void addResponseInterceptors(DefaultHttpClient client) {
        // Response interceptors also run in list order. AuthIgnore, NoCredentials, ContentDecoding
        // and ContentType are added regardless of flags.
        if ((this.flags & 0x10) == 0x10) {
            client.addResponseInterceptor(new SetCookieInterceptor(this));
        }
        
        if ((this.flags & 0x2000) == 0x2000) {
            client.addResponseInterceptor(new ResponseDecompressInterceptor(this));
        }
        if ((this.flags & 0x80) == 0x80) {
            client.addResponseInterceptor(new SiteMinderRedirectInterceptor(this));
        }
        client.addResponseInterceptor(new AuthIgnoreInterceptor(this));
        if ((this.flags & 0x400) == 0x400) {
            client.addResponseInterceptor(new AuthChallengeInterceptor(this));
        }
        client.addResponseInterceptor(new NoCredentialsInterceptor(this));
        if ((this.flags & 0x800) == 0x800) {
            client.addResponseInterceptor(new CookieClearingInterceptor(this));
        }
        if ((this.flags & 0x1000) == 0x1000) {
            client.addResponseInterceptor(new AuthLockoutInterceptor(this));
        }
        client.addResponseInterceptor(new ContentDecodingInterceptor(this));
        if ((this.flags & 0x4) == 0x4) {
            client.addResponseInterceptor(new ResponseLoggingInterceptor(this));
        }
        if ((this.flags & 0x4000) == 0x4000) {
            client.addResponseInterceptor(new MetaRefreshInterceptor(this));
        }
        if ((this.flags & 0x8) == 0x8) {
            client.addResponseInterceptor(new InfoPageInterceptor(this));
        }
        if ((this.flags & 0x80) == 0x80) {
            client.addResponseInterceptor(new FormAuthInterceptor(this));
        }
        if ((this.flags & 0x200) == 0x200) {
            client.addResponseInterceptor(new HttpErrorLogInterceptor(this));
        }
        client.addResponseInterceptor(new ContentTypeResponseInterceptor(this));

        if ((this.flags & 0x8000) == 0x8000) {
            // Index 0 makes the OAuth handler see each response before every other response
            // interceptor.
            client.addResponseInterceptor(new OAuthResponseInterceptor(this), 0);
        }
        
        // Extra interceptors go at the end. In shared-client mode this method runs only from the
        // constructor, when the list is still null, so the list only reaches per-request clients
        // built after it is set.
        if (null != responseInterceptors) {
            for (HttpResponseInterceptor interceptor : responseInterceptors) {
                client.addResponseInterceptor(interceptor);
            }
        }
    }

    private void applyHostInterceptor() {
        if (!isSingleInstanceMode()) {
            addHostInterceptor(getDefaultClient());
        }
    }
    
    private void addHostInterceptor(DefaultHttpClient client) {
        // Replaces the library's Host-header interceptor with HostHeaderInterceptor, which is
        // appended after all interceptors added so far.
        client.removeRequestInterceptorByClass(RequestTargetHost.class);
        client.addRequestInterceptor(new HostHeaderInterceptor(this));
    }

    private void applyRetryHandler() {
        if (!isSingleInstanceMode()) {
            setRetryHandler(getDefaultClient());
        }
    }
    
    private void setRetryHandler(DefaultHttpClient client) {
        client.setHttpRequestRetryHandler(getRetryHandler());
    }
    
    private HttpRetryHandler getRetryHandler() {
        // Created once and shared by every client this manager configures. It retries only
        // NoHttpResponseException and SSLException, and only while the execution count is below 5.
        if (retryHandler == null) {
            retryHandler = new HttpRetryHandler();
        }
        return retryHandler;
    }

    private ConnectionKeepAliveStrategy getKeepAliveStrategy() {
        if (keepAliveStrategy == null) {
            // Created once and shared. DefaultConnectionKeepAliveStrategy follows the server's
            // Keep-Alive timeout and otherwise keeps connections open with no time limit.
            keepAliveStrategy = new DefaultConnectionKeepAliveStrategy();
        }
        return keepAliveStrategy;
    }
    
    private void applyKeepAlive() {
        if (!isSingleInstanceMode()) {
            setKeepAliveStrategy(getDefaultClient());
        }
    }
    
    private void setKeepAliveStrategy(DefaultHttpClient client) {
        client.setKeepAliveStrategy(getKeepAliveStrategy());
    }

    /**
     * Also rerun by onSharedPreferenceChanged for the settingKeys entries, but only in shared
     * mode.
     */
    private void applyDefaultParams() {
        if (!isSingleInstanceMode()) {
            applyParams(getDefaultClient());
        }
    }
    
    protected void applyParams(DefaultHttpClient client) {
        HttpParams params = client.getParams();
        // Disables Expect: 100-continue, so request bodies are sent without waiting for an interim
        // response.
        params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, Boolean.FALSE);
        params.setParameter(CoreProtocolPNames.USER_AGENT, getPrefString("com.pelrara.android.common.HttpClient.user_agent_string", userAgent));
        params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
        // The defaults are 60000 ms for socket and connect timeouts, 2000 ms for the pool wait, 20
        // total connections and an 8192-byte buffer. Each can be overridden by the matching
        // settingKeys entry.
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, getPrefInt("com.pelrara.android.common.HttpClient.socket_timeout", 60000));
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, getPrefInt("com.pelrara.android.common.HttpClient.connection_timeout", 60000));
        params.setParameter(ClientPNames.HANDLE_AUTHENTICATION, true);
        // Circular redirects are allowed and relative Location values are accepted. Both matter
        // for executeFollowingRedirects, which asks the client's redirect handler.
        params.setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
        params.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
        params.setParameter("http.protocol.reject-relative-redirect", false);
        params.setParameter(ClientPNames.CONN_MANAGER_TIMEOUT, getPrefLong("com.pelrara.android.common.conn_pool_timeout", 2000L));
        params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, getPrefInt("com.pelrara.android.common.max_http_connections", 20));
        params.setParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, getPrefInt("com.pelrara.android.common.socket_buffer_size", 8192));
        client.setParams(params);
    }

    private long getPrefLong(String key, long defaultValue) {
        // These helpers fall back to the given default when prefs is null.
        return null != prefs ? prefs.getLong(key, defaultValue) : defaultValue;
    }

    private int getPrefInt(String key, int defaultValue) {
        return null != prefs ? prefs.getInt(key, defaultValue) : defaultValue;
    }

    private String getPrefString(String key, String defaultValue) {
        return null != prefs ? prefs.getString(key, defaultValue) : defaultValue;
    }
    
    private synchronized Integer getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Sets both connect and read timeouts to one value, e.g. 15000 sets both to 15 seconds,
     * replacing the values applied from prefs.
     */
    private void setTimeouts(DefaultHttpClient client, int ms) {
        HttpParams httpParams = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, ms);
        HttpConnectionParams.setSoTimeout(httpParams, ms);
    }
    
    public void registerHttps(final SchemeRegistry schemeRegistry) {
        // Stays null if the SSL factory cannot be built. In that case nothing is registered.
        SocketFactory sslFactory = null;

        try {
            CommonSSLSocketFactory.SslCallbacks callbacks = new CommonSSLSocketFactory.SslCallbacks() {
                @Override
                public Context getContext() {
                    return context;
                }
                @Override
                public boolean acceptCertificate(CertificateHolder certHolder) {
                    // Re-register the https scheme before asking the verifier.
                    if (isSingleInstanceMode()) {
                        reloadHttpsScheme(schemeRegistry);
                    } else {
                        resetHttpsScheme();
                    }
                    return null != certVerifier ? certVerifier.isTrusted(certHolder, context) : false;
                }

                @Override
                public String chooseAlias(String[] strings, Principal[] principals, Socket socket) {
                    String alias = null;
                    if (null != clientCertChooser) {
                        alias = clientCertChooser.chooseAlias(strings, principals, socket);
                    }
                    // With no alias, the https scheme on the default client's registry is rebuilt.
                    if (null == alias) {
                        resetHttpsScheme();
                    }
                    return alias;
                }
            };
            sslFactory = new CommonSSLSocketFactory(callbacks);
        } catch (Exception e) {
            AppLogger.logFineThrowable(e);
        }
        
        if (null != sslFactory) {
            // The port comes from prefs, 443 by default, and is used for https URIs that carry no
            // port.
            int port = prefs.getInt("com.pelrara.android.common.HttpClient.https_port", 443);
            schemeRegistry.register(new Scheme("https", sslFactory, port));
        }
    }

    private void applyCredentials() {
        if (!isSingleInstanceMode()) {
            setCredentials(getDefaultClient());
        }
    }
    
    /**
     * Credentials are set only when both user id and password are non-empty. Otherwise the client
     * gets an empty provider, so credentials set earlier are no longer sent.
     */
    protected void setCredentials(DefaultHttpClient client) {
        String uid = getUserId();
        String pwd = getPassword();
        CredentialsProvider cp;
        
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(pwd)) {
            // Basic credentials are always set. NT credentials with empty workstation and domain
            // are added under a second scope only with flag 0x100. Both scopes are
            // PreferenceAuthScope objects built on prefs.
            cp = new BasicCredentialsProvider();
            Credentials creds = new UsernamePasswordCredentials(uid, pwd);
            cp.setCredentials(new PreferenceAuthScope(prefs,
                    AuthPolicy.BASIC), creds);
            if ((this.flags & 0x100) == 0x100) {
                Credentials ntc = new NTCredentials(uid, pwd, "", "");
                cp.setCredentials(new PreferenceAuthScope(prefs,
                        AuthPolicy.NTLM), ntc);
            }
        } else {
            cp = new BasicCredentialsProvider();
        }
        client.setCredentialsProvider(cp);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only an enabled ssl_enabled resets the https scheme. Turning it off, or changing the
        // port while it is off, leaves the registered scheme as it is.
        if ("com.pelrara.android.common.HttpClient.https_port".equals(key)
                || "com.pelrara.android.common.HttpClient.ssl_enabled".equals(key)) {
            if (prefs.getBoolean("com.pelrara.android.common.HttpClient.ssl_enabled", false)) {
                resetHttpsScheme();
            }
        } else if ("com.pelrara.android.common.HttpClient.user_id".equals(key)
                || "com.pelrara.android.common.HttpClient.password".equals(key)
                || "com.pelrara.android.common.HttpClient.auth_host".equals(key)
                || "com.pelrara.android.common.HttpClient.auth_port".equals(key)
                || "com.pelrara.android.common.HttpClient.auth_realm".equals(key)) {
            // Any change to an auth key resets the authentication mode and reapplies credentials,
            // the same steps setPassword takes.
            AuthenticationModePrefs.setAuthenticationMode(prefs, 0);
            applyCredentials();
        } else if ("proxyHost".equals(key)
                || "proxyPort".equals(key)) {
            // Missing keys yield null and 0, which restores the system default proxy selector.
            applyProxy(prefs.getString("proxyHost", null), prefs.getInt("proxyPort", 0));
        } else if (settingKeys.contains(key)) {
            // Does nothing in single-instance mode, where buildClient reads these prefs for each
            // new client anyway.
            applyDefaultParams();
        }
    }

    private void applyProxy(String host, int port) {
        // Single-instance mode only records the values for buildClient. Shared mode replaces the
        // default client's route planner at once.
        if (isSingleInstanceMode()) {
            setProxy(host, port);
        } else {
            setProxyRoutePlanner(getDefaultClient(), host, port);
        }
    }
    
    private synchronized void setProxy(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    private synchronized String getProxyHost() {
        return proxyHost;
    }

    private synchronized int getProxyPort() {
        return proxyPort;
    }

    private void setProxyRoutePlanner(DefaultHttpClient client, String proxyHost, int proxyPort) {
        // The system selector is used only when the host is null and the port is 0 together. Any
        // other pair, e.g. host "proxy" with port 0, gets a FixedProxySelector that routes every
        // URI through that HTTP proxy.
        ProxySelector proxySelector = (proxyHost == null && proxyPort == 0) ? ProxySelector.getDefault() : new FixedProxySelector(proxyHost, proxyPort);
        client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(),  proxySelector));
    }

    private synchronized HttpRoutePlanner getRoutePlanner() {
        return routePlanner;
    }

    private void setRoutePlanner(DefaultHttpClient client, HttpRoutePlanner routePlanner) {
        // A null planner leaves the planner already on the client in place.
        if (null != routePlanner) {
            client.setRoutePlanner(routePlanner);
        }
    }

    public void clearCookies() {
        // Goes through getCookieStore2, so in single-instance mode the store cleared is the one
        // the next per-request client receives.
        CookieStore cookies = getCookieStore2();
        if (cookies != null) {
            AppLogger.logFine("Clearing cookies");
            cookies.clear();
        }
    }

    /**
     * Forgets the session after a failed sign-in: the cookies and the password are cleared.
     */
    public void clearAuthState() {
        clearCookies();
        // With flag 0x1 and a token provider, the next getPassword can fill the password again
        // from the token.
        setPassword("");
    }

    public CookieStore getCookieStore() {
        return getCookieStore2();
    }

    /**
     * Duplicates are kept, so a listener added twice is stored twice.
     */
    public void addCookieListener(CookieListener listener) {
        cookieListeners.add(listener);
    }

    /**
     * Returns the live list, which shutdown empties.
     */
    public ArrayList<CookieListener> getCookieListeners() {
        return cookieListeners;
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public ArrayList<ConnectionListener> getConnectionListeners() {
        return connectionListeners;
    }

    public void setTokenProvider(TokenProvider provider) {
        tokenProvider = provider;
    }
    
    public void setSessionHandler(SessionHandler handler) {
        sessionHandler = handler;
    }

    public SessionHandler getSessionHandler() {
        return sessionHandler;
    }

    /**
     * Acts only on the default client's connection manager, creating that client if needed.
     */
    public void closeIdleConnections(long idleTime, TimeUnit tunit) {
        ClientConnectionManager connectionManager = getConnectionManager(); 
        connectionManager.closeIdleConnections(idleTime, tunit);
    }

    /**
     * Always targets the default client's registry, even in single-instance mode.
     */
    public void resetHttpsScheme() {
        ClientConnectionManager connectionManager = getConnectionManager(); 
        SchemeRegistry schemeRegistry = connectionManager.getSchemeRegistry();
        reloadHttpsScheme(schemeRegistry);
    }

    public void reloadHttpsScheme(SchemeRegistry schemeRegistry) {
        // Unregisters first so that registerHttps installs a new SSL socket factory and port. If
        // building the factory fails, no https scheme remains.
        schemeRegistry.unregister("https");
        registerHttps(schemeRegistry);
    }

}
