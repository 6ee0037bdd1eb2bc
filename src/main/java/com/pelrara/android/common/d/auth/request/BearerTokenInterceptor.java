package com.pelrara.android.common.d.auth.request;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.pelrara.android.common.BaseApplication;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.auth.UrlUtils;
import com.pelrara.android.common.auth.http.UriExemptions;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.HttpContext;

/**
 * Adds an OAuth bearer token to requests.
 */
public class BearerTokenInterceptor extends BaseRequestInterceptor {
    /**
     * This constant doubles as the lock for token and tokenUri. updateToken, process and
     * clearToken all synchronize on it.
     */
    private static final String EXISTING_AUTH_HEADER_NAME = "Authorization";

    private static BearerTokenInterceptor instance;

    private static String token;

    private static Uri tokenUri;

    public static BearerTokenInterceptor getInstance() {
        if (instance == null) {
            instance = new BearerTokenInterceptor(HttpManager.getInstance());
        }

        return instance;
    }

    private BearerTokenInterceptor(HttpManager client) {
        super(client);
    }

    /**
     * Remember the new token for the specified uri.
     *
     * @param newToken the new token value to send in the Authorization header
     * @param uri source URI of the new token
     * @return true if there was a previous token and it differs from the new one
     */

    public boolean updateToken(String newToken, Uri uri) {
        synchronized (EXISTING_AUTH_HEADER_NAME) {
            // Returns true only on a real change. A first token (previous one empty) returns
            // false, and so does a token equal to the current one.
            boolean updated = !TextUtils.isEmpty(token) && !token.equals(newToken);
            token = newToken;
            tokenUri = uri;
            return updated;
        }
    }

    /**
     * Add the OAuth Authorization header unless the request itself contains an Authorization header, or if this is
     * a request for more OAuth Authentication data.
     */
    @Override
    public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
        // Stays true only while every check below passes. With no token, or no absolute request
        // URI, no header is added.
        boolean addAuthorization = true;

        synchronized (EXISTING_AUTH_HEADER_NAME) {
            if (hasToken()) {
                Uri uri = getRequestUri(request, context);

                if (uri != null) {
                    // The URI is recorded before any header check, so this runs for every absolute
                    // request made while a token is held.
                    UriExemptions.getInstance().addUri(uri);

                    // Don't add header if the request has already set an Authorization header
                    addAuthorization = request.getHeaders(EXISTING_AUTH_HEADER_NAME).length == 0;

                    if (addAuthorization) {
                        // If a different URI is being requested, then make sure to only send the token bearer if the
                        // scheme, host and port match what is configured.
                        addAuthorization = isSameOrigin(uri, tokenUri);
                    }

                    // Requests to the token endpoint never carry the bearer header, even from the
                    // same origin.
                    if (addAuthorization) {
                        if (isTokenRequest(request)) {
                            addAuthorization = false;
                        }
                    }

                    if (addAuthorization && !TextUtils.isEmpty(token)) {
                        request.addHeader(EXISTING_AUTH_HEADER_NAME, bearerHeader(token));
                    }
                }
            }
        }
    }

    private Uri getRequestUri(HttpRequest request, HttpContext context) {
        Uri uri = null;

        if (request instanceof RequestWrapper) {
            String fullUrl = LotusUtils.getFullUrl((RequestWrapper) request, context);
            uri = Uri.parse(fullUrl);
        }
        else {
            uri = Uri.parse(request.getRequestLine().getUri());
        }

        // A relative URI from a request that is not a RequestWrapper has no scheme. Returning null
        // makes process add no header, because the origin cannot be compared.
        if (TextUtils.isEmpty(uri.getScheme())) {
            AppLogger.logFiner(String.format(
                    "Unable to get RequestUri from %s because it is relative and is not a RequestWrapper class object "
                            + "(which should be handled by CommonUtil.", request.getClass()));
            uri = null;
        }

        return uri;
    }

    private boolean isSameOrigin(Uri uri, Uri originUri) {
        boolean isSameOrigin = true;

        if (originUri != null) {
            isSameOrigin &= uri.getScheme().equalsIgnoreCase(originUri.getScheme());

            if (isSameOrigin) {
                isSameOrigin &= uri.getHost().equalsIgnoreCase(originUri.getHost());
            }

            if (isSameOrigin) {
                isSameOrigin &= UrlUtils.getPortOrDefault(uri) == UrlUtils.getPortOrDefault(originUri);
            }
        }

        return isSameOrigin;
    }

    private boolean isTokenRequest(HttpRequest request) {
        boolean isTokenRequest = false;

        // This is a substring match, so any URI that contains this path anywhere is treated as a
        // token request.
        isTokenRequest |= request.getRequestLine().getUri().contains("/social/auth/token");

        return isTokenRequest;
    }

    private String bearerHeader(String token) {
        return "Bearer " + token;
    }

    /**
     * Clears the in-memory token and also removes the persisted one.
     */
    public void reset() {
        clearToken(true);
    }

    /**
     * Clear the current token from memory, and also optionally clear the token that is persisted.
     *
     * @param clearPersisted true to delete any stored token, otherwise keep it in preferences
     */
    public void clearToken(boolean clearPersisted) {
        synchronized (EXISTING_AUTH_HEADER_NAME) {
            token = null;
            tokenUri = null;

            // The in-memory token is already cleared before the stored one is removed, so a failed
            // removal still leaves memory empty.
            if (clearPersisted) {
                SharedPreferences prefs = BaseApplication.getPreferencesProvider().getPreferences();
                try {
                    prefs.edit().remove("oauthHeaderToken").apply();

                } catch (Exception e) {
                    // failures to remove the stored token are ignored
                }
            }
        }
    }

    /**
     * Clears the in-memory token and keeps the persisted one.
     */
    public void clearToken() {
        clearToken(false);
    }

    /**
     * No expiry time is kept with the token, so a token counts as expired once none is held.
     */
    public boolean isTokenExpired() {
        return !hasToken();
    }

    /**
     * @return true if a bearer token is set
     */
    public boolean hasToken() {
        return !TextUtils.isEmpty(token);
    }
}
