package com.ibm.lotus.connections.mobile.auth;

import android.content.Context;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;

/**
 * Auth credentials
 *
 */
public class AuthCredentials {

    private int code;
    private String url;
    private String name;
    private String token;


    public AuthCredentials(int code, String url, String name) {
        this(code, url, name, null);
    }

    public AuthCredentials(int code, String url, String name, String token) {
        this.code = code;
        this.url = url;
        this.name = name;
        this.token = token;
    }

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }

    /**
     * The message shown for this error: a failed connection cannot reach the server; any other
     * error could not sign in.
     */
    public String getMessage() {
        Context context = ConnectionsApplication.getAppContext();
        return context.getString(code == FederatedAuthRetriever.CODE_CONNECTION_FAILED ? R.string.err_cant_connect
            : R.string.err_cant_login);
    }

    /**
     * The host of the URL, or null when there is no URL.
     */
    public String getHost() {
        return url == null ? null : android.net.Uri.parse(url).getHost();
    }
}
