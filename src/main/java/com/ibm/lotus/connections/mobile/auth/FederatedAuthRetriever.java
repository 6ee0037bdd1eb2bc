package com.ibm.lotus.connections.mobile.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.pelrara.android.common.AdvancedForm.AdvancedFormActivity;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLException;

/**
 * Federated (cloud) sign-in. The account's server first names its data centers; the chosen data
 * center names the endpoint that authenticates; that endpoint then takes the user's credentials,
 * or, when its method is "advancedForm", a web form in ConnectionsAdvancedFormActivity. The
 * session cookies it sets are what later requests carry.
 *
 * <p>Every step's answer is one JSON object, read by {@link #parseAuthResponse}:
 * <ul>
 * <li>{@code "code"} (with optional {@code "url"} and {@code "name"}): an error code; 0 or
 * missing means none;</li>
 * <li>{@code "choices"}, a list of URLs, with {@code "chosen"}, the index of the suggested
 * one;</li>
 * <li>{@code "url"} with optional {@code "uid"}: the URL of the next step;</li>
 * <li>{@code "method": "advancedForm"} with {@code "url"} and {@code "cookies"}: the step must run
 * in a web form that collects those cookies;</li>
 * <li>{@code "authenticated": true}: sign-in is complete, with the session token in
 * {@code "token"}.</li>
 * </ul>
 * The results go to a {@link Callback} on the handler's thread.
 */
public class FederatedAuthRetriever extends AuthHandlerBase {

    /** The auth method whose step runs in a web form. */
    public static final String METHOD_ADVANCED_FORM = "advancedForm";

    /** The query parameter of an auth endpoint that names its method. */
    static final String PARAM_AUTH_METHOD = "authMethod";

    /** Error code for an answer that could not be read. */
    public static final int CODE_BAD_RESPONSE = 1;
    /** Error code for a failed connection. */
    public static final int CODE_CONNECTION_FAILED = 2;
    /** Error code for a rejected sign-in. */
    public static final int CODE_NOT_AUTHORIZED = 3;
    /** Error code for a web form that was closed without signing in. */
    public static final int CODE_CANCELLED = 4;

    /** Result codes passed to a {@link ResultCallback}. */
    static final int RESULT_OK = 0;
    static final int RESULT_FAILED = 1;

    /**
     * Receives each step of the sign-in.
     */
    public interface Callback {
        void onDataCenterUrlRetrieval(String[] dataCenterUrls, int certHash, AuthCredentials error);

        void onAuthEndpointRetrieval(String authEndpointUrl, int certHash, AuthCredentials error);

        void onFederatedAuthTokensRetrieval(int certHash, AuthCredentials error);

        void startFederatedAuthActivity(Class<? extends Activity> intentClass, Bundle args);

        void restartFormAuth();
    }

    /**
     * Receives what one answer of the sign-in says; see the class comment.
     */
    public interface AuthListener {
        void onCode(int code, AuthCredentials credentials);

        void onClassResult(Class<? extends Activity> activityClass, Bundle activityExtras);

        void onChoices(String[] choices, int chosen, AuthCredentials credentials);

        void onComplete();

        void onUrl(String url, int uid, AuthCredentials credentials);
    }

    /**
     * Receives the end of a sign-in with the retriever's session token.
     */
    interface ResultCallback {
        void onResult(int result, String sessionToken, String url);
    }

    /**
     * Hands a result to a {@link ResultCallback} on the handler's thread.
     */
    static class ResultNotifier {
        final ResultCallback callback;
        final int result;
        final FederatedAuthRetriever retriever;
        final String url;

        ResultNotifier(FederatedAuthRetriever retriever, ResultCallback callback, int result, String url) {
            this.retriever = retriever;
            this.callback = callback;
            this.result = result;
            this.url = url;
        }

        void post(Handler handler) {
            Runnable notify = new FederatedAuthRetriever$ResultNotifier$1(this);
            if (handler != null) {
                handler.post(notify);
            } else {
                notify.run();
            }
        }
    }

    /** The session token of the last completed sign-in. */
    String sessionToken;

    /**
     * The auth method an endpoint names in its {@code authMethod} query parameter, or null.
     */
    public static String getAuthMethod(String authEndpoint) {
        if (TextUtils.isEmpty(authEndpoint)) {
            return null;
        }
        try {
            return Uri.parse(authEndpoint).getQueryParameter(PARAM_AUTH_METHOD);
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }

    /**
     * Asks the given URL for its sign-in answer, with the account's user name and password as
     * form fields when the account has them. The caller consumes the response.
     */
    public static HttpResponse fetchAuthResponse(HttpManager mgr, HttpContext ctx, String url, Account account)
        throws IOException {
        HttpRequestBase request;
        if (account != null && !TextUtils.isEmpty(account.getUsername()) && !TextUtils.isEmpty(account.getPassword())) {
            HttpPost post = new HttpPost(url);
            List<NameValuePair> fields = new ArrayList<NameValuePair>();
            fields.add(new BasicNameValuePair("username", account.getUsername()));
            fields.add(new BasicNameValuePair("password", account.getPassword()));
            post.setEntity(new UrlEncodedFormEntity(fields, HTTP.UTF_8));
            request = post;
        } else {
            request = new HttpGet(url);
        }
        request.setHeader("Accept", "application/json");
        return mgr.execute(request, ctx);
    }

    /**
     * True when the cookie store holds an unexpired session cookie for the URL's host, so the
     * account needs no new sign-in there.
     */
    public static boolean isAuthenticated(Account account, String url) {
        if (account == null || TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        HttpManager mgr = HttpManager.getInstance();
        if (mgr == null || mgr.getCookieStore() == null) {
            return false;
        }
        Date now = new Date();
        for (Cookie cookie : mgr.getCookieStore().getCookies()) {
            String domain = cookie.getDomain();
            if (domain == null || cookie.isExpired(now)) {
                continue;
            }
            if (domain.startsWith(".")) {
                domain = domain.substring(1);
            }
            if (host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads one answer and tells the listener what it says. An answer that is not a JSON object
     * is reported as {@link #CODE_BAD_RESPONSE}.
     */
    public static void parseAuthResponse(HttpEntity entity, AuthListener listener) throws IOException {
        parseAuthResponse(EntityUtils.toString(entity, HTTP.UTF_8), listener);
    }

    static void parseAuthResponse(String text, AuthListener listener) {
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            AppLogger.logFine("FederatedAuthRetriever: unreadable answer");
            listener.onCode(CODE_BAD_RESPONSE, new AuthCredentials(CODE_BAD_RESPONSE, null, null));
            return;
        }
        String url = json.optString("url", null);
        String name = json.optString("name", null);
        int code = json.optInt("code", 0);
        if (code != 0) {
            listener.onCode(code, new AuthCredentials(code, url, name));
            return;
        }
        JSONArray choices = json.optJSONArray("choices");
        if (choices != null && choices.length() > 0) {
            String[] urls = new String[choices.length()];
            for (int i = 0; i < urls.length; i++) {
                urls[i] = choices.optString(i);
            }
            listener.onChoices(urls, json.optInt("chosen", 0), new AuthCredentials(0, url, name));
            return;
        }
        if (METHOD_ADVANCED_FORM.equals(json.optString("method", null)) && !TextUtils.isEmpty(url)) {
            Bundle extras = new Bundle();
            extras.putString(AdvancedFormActivity.TARGET_URL, url);
            JSONArray cookies = json.optJSONArray("cookies");
            String[] required = new String[cookies == null ? 0 : cookies.length()];
            for (int i = 0; i < required.length; i++) {
                required[i] = cookies.optString(i);
            }
            extras.putStringArray(AdvancedFormActivity.REQUIRED_COOKIES, required);
            listener.onClassResult(ConnectionsAdvancedFormActivity.class, extras);
            return;
        }
        if (json.optBoolean("authenticated", false)) {
            String token = json.optString("token", null);
            if (!TextUtils.isEmpty(token)) {
                listener.onUrl(null, 0, new AuthCredentials(0, url, name, token));
            }
            listener.onComplete();
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            listener.onUrl(url, json.optInt("uid", 0), new AuthCredentials(0, url, name, json.optString("token", null)));
            return;
        }
        listener.onCode(CODE_BAD_RESPONSE, new AuthCredentials(CODE_BAD_RESPONSE, null, name));
    }

    /**
     * Asks the account's server for its data centers: one or more URLs, or an error.
     */
    public void retrieveDataCenterUrls(Handler handler, final Account account, final Callback callback) {
        setHandler(handler);
        runStep(account, account.getUrl(), new StepResult() {
            @Override
            void report(final int certHash, final AuthCredentials error) {
                final String[] urls = error == null ? collectUrls() : null;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDataCenterUrlRetrieval(urls, certHash, error);
                    }
                });
            }
        });
    }

    /**
     * Asks the account's (data center) server for the endpoint that authenticates.
     */
    public void retrieveAuthEndpoint(Handler handler, final Account account, final Callback callback) {
        setHandler(handler);
        runStep(account, account.getUrl(), new StepResult() {
            @Override
            void report(final int certHash, final AuthCredentials error) {
                String[] urls = collectUrls();
                final String endpoint = (error == null && urls.length > 0) ? urls[0] : null;
                final AuthCredentials reported = (error == null && endpoint == null)
                    ? new AuthCredentials(CODE_BAD_RESPONSE, account.getUrl(), null) : error;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAuthEndpointRetrieval(endpoint, certHash, reported);
                    }
                });
            }
        });
    }

    /**
     * Signs in at the endpoint. An endpoint whose method is "advancedForm" (or that asks for it)
     * is opened in the web form through {@link Callback#startFederatedAuthActivity}; its result
     * comes back through {@link #handleActivityResult}.
     */
    public void retrieveTokens(final Account account, Handler handler, final String authEndpoint, final Callback callback) {
        setHandler(handler);
        if (METHOD_ADVANCED_FORM.equals(getAuthMethod(authEndpoint))) {
            final Bundle extras = new Bundle();
            extras.putString(AdvancedFormActivity.TARGET_URL, authEndpoint);
            extras.putStringArray(AdvancedFormActivity.REQUIRED_COOKIES, new String[0]);
            post(new Runnable() {
                @Override
                public void run() {
                    callback.startFederatedAuthActivity(ConnectionsAdvancedFormActivity.class, extras);
                }
            });
            return;
        }
        runStep(account, authEndpoint, new StepResult() {
            @Override
            void report(final int certHash, final AuthCredentials error) {
                if (error == null && activityClass != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.startFederatedAuthActivity(activityClass, activityExtras);
                        }
                    });
                    return;
                }
                final AuthCredentials reported = (error == null && !complete)
                    ? new AuthCredentials(CODE_NOT_AUTHORIZED, authEndpoint, account.getUsername()) : error;
                notifyResult(new ResultCallback() {
                    @Override
                    public void onResult(int result, String sessionToken, String url) {
                        AppLogger.logFine("FederatedAuthRetriever: sign-in at " + url
                            + (result == RESULT_OK ? " complete" : " failed"));
                        callback.onFederatedAuthTokensRetrieval(certHash, reported);
                    }
                }, reported == null ? RESULT_OK : RESULT_FAILED, authEndpoint);
            }
        });
    }

    /**
     * Takes the web form's result: the cookies it collected go into the cookie store for the
     * account's host and the sign-in is reported complete; a cancelled form starts the form
     * sign-in again.
     */
    public void handleActivityResult(int resultCode, Account account, Intent data, Callback callback, Handler handler) {
        setHandler(handler);
        if (resultCode != Activity.RESULT_OK || data == null) {
            AppLogger.logFine("FederatedAuthRetriever: web form closed without signing in");
            callback.restartFormAuth();
            return;
        }
        String[] names = data.getStringArrayExtra(AdvancedFormActivity.COOKIE_NAMES);
        String[] values = data.getStringArrayExtra(AdvancedFormActivity.COOKIES_VALUES);
        String host = account == null ? null : Uri.parse(account.getUrl()).getHost();
        HttpManager mgr = HttpManager.getInstance();
        if (names != null && values != null && host != null && mgr != null) {
            for (int i = 0; i < names.length && i < values.length; i++) {
                BasicClientCookie cookie = new BasicClientCookie(names[i], values[i]);
                cookie.setDomain(host);
                cookie.setPath("/");
                mgr.getCookieStore().addCookie(cookie);
            }
        }
        callback.onFederatedAuthTokensRetrieval(-1, null);
    }

    private void post(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * What one step's answer said, gathered by the listener and reported at the end.
     */
    private abstract class StepResult implements AuthListener {
        final List<String> urls = new ArrayList<String>();
        Class<? extends Activity> activityClass;
        Bundle activityExtras;
        boolean complete;
        AuthCredentials error;

        abstract void report(int certHash, AuthCredentials error);

        String[] collectUrls() {
            return urls.toArray(new String[urls.size()]);
        }

        @Override
        public void onCode(int code, AuthCredentials credentials) {
            error = credentials;
        }

        @Override
        public void onClassResult(Class<? extends Activity> activityClass, Bundle activityExtras) {
            this.activityClass = activityClass;
            this.activityExtras = activityExtras;
        }

        @Override
        public void onChoices(String[] choices, int chosen, AuthCredentials credentials) {
            // The suggested choice comes first.
            if (chosen >= 0 && chosen < choices.length) {
                urls.add(choices[chosen]);
            }
            for (int i = 0; i < choices.length; i++) {
                if (i != chosen) {
                    urls.add(choices[i]);
                }
            }
        }

        @Override
        public void onComplete() {
            complete = true;
        }

        @Override
        public void onUrl(String url, int uid, AuthCredentials credentials) {
            if (url != null) {
                urls.add(url);
            }
            if (credentials != null && credentials.getToken() != null) {
                sessionToken = credentials.getToken();
            }
        }
    }

    /**
     * Runs one step off the main thread: asks the URL for its answer and reports what it said.
     * A connection that fails is reported as {@link #CODE_CONNECTION_FAILED}.
     */
    private void runStep(final Account account, final String url, final StepResult result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponse response = null;
                try {
                    if (TextUtils.isEmpty(url)) {
                        result.error = new AuthCredentials(CODE_CONNECTION_FAILED, url, null);
                    } else {
                        String[] urls = buildHttpUrls(url);
                        response = fetchAuthResponse(HttpManager.getInstance(), new BasicHttpContext(), urls[0], account);
                        int status = response.getStatusLine().getStatusCode();
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            String text = EntityUtils.toString(entity, HTTP.UTF_8);
                            // 599 is no status of the server's: a 200 page of a type not asked for gets it
                            // from ContentTypeResponseInterceptor, and is a bad response.
                            if (status != HttpStatus.SC_OK && status != 599 && !isJsonObject(text)) {
                                result.error = new AuthCredentials(CODE_NOT_AUTHORIZED, url, null);
                            } else {
                                parseAuthResponse(text, result);
                            }
                        } else if (status != HttpStatus.SC_OK) {
                            result.error = new AuthCredentials(CODE_NOT_AUTHORIZED, url, null);
                        }
                    }
                } catch (SSLException e) {
                    AppLogger.logFine("FederatedAuthRetriever: certificate not accepted for " + url);
                    result.error = new AuthCredentials(CODE_CONNECTION_FAILED, url, null);
                } catch (IOException e) {
                    AppLogger.logFine("FederatedAuthRetriever: cannot reach " + url);
                    result.error = new AuthCredentials(CODE_CONNECTION_FAILED, url, null);
                } finally {
                    if (response != null) {
                        HttpManager.consumeEntity(response.getEntity());
                    }
                }
                result.report(-1, result.error);
            }
        }, "FederatedAuthRetriever").start();
    }

    private static boolean isJsonObject(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Hands the end of a sign-in to a result callback, with this retriever's session token.
     */
    void notifyResult(ResultCallback callback, int result, String url) {
        new ResultNotifier(this, callback, result, url).post(handler);
    }
}
