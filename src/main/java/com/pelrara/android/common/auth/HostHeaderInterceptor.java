package com.pelrara.android.common.auth;

import com.pelrara.android.common.logging.AppLogger;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.RequestTargetHost;

/**
 * Intercepts requests and fixes their host header to use "host" instead of "host:port" when the port is the default
 * one for the configured scheme (443 with SSL enabled, 80 otherwise).
 */
public class HostHeaderInterceptor extends RequestTargetHost
{
    private HttpManager config;

    /**
     * Constructor.
     * 
     * @param config The HTTP configuration manager.
     */
    public HostHeaderInterceptor(HttpManager config)
    {
        super();
        this.config = config;
    }

    @Override
    public void process(HttpRequest request, HttpContext context) throws HttpException, IOException
    {
        // usual processing to set the Host header and check the request
        super.process(request, context);

        // fix the Host header if it contains the default port

        Header header = request.getFirstHeader("Host");
        String hostValue = header.getValue();

        // find out if the HTTP port is included in host: value
        int portIndex = hostValue.indexOf(":");
        if (portIndex > 0 && portIndex < (hostValue.length() - 1))
        {
            // extract the port from the host-value
            String portValue = hostValue.substring(portIndex + 1);

            int port;
            boolean removePort = true;

            try
            {
                port = Integer.parseInt(portValue);

                if (config.getPrefs().getBoolean("com.pelrara.android.common.HttpClient.ssl_enabled", true))
                {
                    // don't remove the port if it's not the default
                    removePort = (port == 443);
                }
                else
                {
                    // don't remove the port if it's not the default
                    removePort = (port == 80);
                }
            }
            catch (NumberFormatException ex)
            {
                // shouldn't occur
                AppLogger.logFineThrowable(ex);
                removePort = false;
            }

            // if the default port is used, change the Host header to not include it
            if (removePort)
            {
                request.removeHeader(header);
                String newHeader = hostValue.substring(0, hostValue.indexOf(":"));
                request.addHeader("Host", newHeader);
            }
        }
    }
}
