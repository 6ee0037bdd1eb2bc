package com.pelrara.android.common.auth;

import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A factory for ManagedHttpClients. This class should be treated as a singleton.
 *
 *
 */
public class ManagedHttpClientFactory {
    private static ManagedHttpClientFactory instance = null;
    /**
     * Holds only the most recently created client; each createClient call replaces it.
     */
    private DefaultHttpClient client = null;

    private ManagedHttpClientFactory() {

    }

    /**
     * @return the singleton instance
     */
    public static ManagedHttpClientFactory getInstance() {
        if (instance == null) {
            instance = new ManagedHttpClientFactory();
        }
        return instance;
    }

    /**
     * Creates a new client; a plain DefaultHttpClient when MDM asks for a single HTTP
     * instance per request, a ManagedHttpClient otherwise.
     * @param http the HttpManager configuring the client
     * @return the new client
     */
    public DefaultHttpClient createClient(HttpManager http) {

        // MDM is consulted on every call, so a changed setting applies to the next client created.
        if (MDM.instance().isSingleHttpInstancePerRequest()) {
            client = new DefaultHttpClient();
        } else {
            client = new ManagedHttpClient(http);
        }

        // Runs for both kinds of client; subclasses override configureClient to add their own
        // setup.
        configureClient(http, client);

        return client;
    }

    protected void configureClient(HttpManager http, DefaultHttpClient client) {
        relaxCertVerification(client);
    }

    // Only logs; certificate verification is left unchanged.
    private void relaxCertVerification(DefaultHttpClient c) {
        AppLogger.logFiner("ManagedHtpClientFactory.relaxCertVerification");
    }
}
