/*
 * Builds this client's connection manager from an HttpManager, which supplies the shared
 * preferences, the NTLM auth scheme and the connection schemes; the per-route connection cap comes
 * from those preferences.
 */
package com.pelrara.android.common.auth;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * DefaultHttpClient configured by an HttpManager: the per-route connection limit comes from
 * its preferences and it registers the schemes.
 *
 */
public class ManagedHttpClient extends DefaultHttpClient {
    private HttpManager config = null;

    public ManagedHttpClient(HttpManager config) {
         this.config = config;
    }

    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();

        ConnManagerParams.setMaxConnectionsPerRoute(this.getParams(),
                new ConnPerRoute() {
                 public int getMaxForRoute(HttpRoute route) {
                    // Read on every route lookup, so a changed preference reaches later
                    // connections; 20 is used when none is stored.
                    return config.getPrefs().getInt("com.pelrara.android.common.max_http_connections",20);
                }
            });

        LoggingClientConnManager mgr = new LoggingClientConnManager(this.getParams(),registry);

        // NTLM is registered on this client, while the connection schemes go into the registry the
        // manager was built with.
        config.registerNtlmScheme(this);
        this.config.registerHttpScheme(registry);

        return mgr;
    }
}
