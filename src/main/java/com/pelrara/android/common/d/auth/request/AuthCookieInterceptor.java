/*
 * Decides for each request whether to send Basic credentials. If a Cookie header already carries a
 * recognised session token, the request goes as is; otherwise a Basic Authorization header is
 * built from the context's credentials provider. The outcome is stored in the context under
 * AuthCookieSet for later steps.
 */
package com.pelrara.android.common.d.auth.request;

import java.io.IOException;

import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.auth.PreferenceAuthScope;
import com.pelrara.android.common.logging.AppLogger;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.protocol.HttpContext;

public class AuthCookieInterceptor extends BaseRequestInterceptor {

    public AuthCookieInterceptor(HttpManager theConfig) {
        super(theConfig);
    }

    @Override
    public void process(HttpRequest request, HttpContext context) throws HttpException,
            IOException {
        AppLogger.logEntry();

        boolean authCookieSet = false;
        if (request.containsHeader("Cookie")) {
            Header[] headers = request.getHeaders("Cookie");
            for (Header header : headers) {
                String value = header.getValue();
                // Substring test on the whole cookie value, so a token name anywhere in it counts;
                // the first hit ends the scan.
                if (value.contains("DomAuthSessId") || value.contains("LtpaToken") || value.contains("LtpaToken2") || value.contains("LLN2Cookie")) {
                    authCookieSet = true;
                    break;
                }
            }
        }

        // Add the auth header if an auth cookie isn't set
        if (authCookieSet == false) {
            // Requires the http.auth.credentials-provider attribute in the context. Credentials
            // are looked up for a Basic scope built from the manager's preferences, then encoded
            // as UTF-8 into a non-proxy Authorization header.
            CredentialsProvider cp = (CredentialsProvider) context
                    .getAttribute("http.auth.credentials-provider");
            Credentials creds = cp
                    .getCredentials(new PreferenceAuthScope(super.getConfig().getPrefs(),
                            "Basic"));
            Header header = BasicScheme.authenticate(creds, "UTF-8", false);
            request.addHeader(header);
        }

        // Record whether an auth cookie was set.
        context.setAttribute("AuthCookieSet", authCookieSet);

        AppLogger.logExit();
    }

}
