package com.ibm.lotus.connections.mobile.support;

import android.content.Context;

import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * Server addresses for the metrics events.
 */
public class ServerUrls {

    /**
     * The address of the server that serves the tenant. All tenants of an account share the
     * account's server, so this is the current server's URL; null when no server is configured.
     */
    public static String getServerUrl(Context context, String tenantId) {
        ServerConfig config = ServerConfig.getCurrentInstance();
        return config == null ? null : config.getServerUrlAsUri().toString();
    }
}
