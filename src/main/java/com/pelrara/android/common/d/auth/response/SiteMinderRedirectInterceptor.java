package com.pelrara.android.common.d.auth.response;

import android.net.Uri;
import android.text.TextUtils;

import com.pelrara.android.common.AppPreferences;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.HttpContext;

/**
 * Siteminder may set a cookie called SMSESSION with the value of LOGGEDOFF.
 *
 * This interceptor would find the string SMSESSION and LOGGEDOFF in the response's set-cookie header and redirect the user to authentication url.
 */
public class SiteMinderRedirectInterceptor extends ResponseInterceptorBase {


    public SiteMinderRedirectInterceptor(HttpManager client) {
        super(client);
    }

    @Override
    public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
        // break out of endless loop if we've set the redirect responses
        if (context.getAttribute("stopProcessingAttrib") != null) {
            return;
        }
        AppLogger.logEntry();

        if (response.getFirstHeader("set-cookie") != null) {
            // check header to see if it contains the cookie corresponding to logged off SM session
            boolean loggedOffCookiePresent = false;
            Header[] cookies = response.getHeaders("set-cookie");
            for (Header cookie : cookies) {
                // English locale keeps the upper-casing locale-independent, so the match ignores
                // case on any device.
                String cookieStr = cookie.getValue().toUpperCase(Locale.ENGLISH);
                if (cookieStr.contains("SMSESSION") && cookieStr.contains("LOGGEDOFF")) {
                    loggedOffCookiePresent = true;
                    break;
                }
            }
            if (loggedOffCookiePresent) {
                AppPreferences prefs = AppPreferences.getInstance(getClient().getContext());
                String authUrl = prefs.getAuthUrl();
                // Without a configured auth URL the response passes through unchanged.
                if (authUrl == null) {
                    AppLogger.logExit();
                    return;
                }

                AppLogger.logFine("Detected logged off Siteminder session cookie, authentication URL is %s", authUrl);

                // strip the fragment and the query from the authUrl
                Uri uri = Uri.parse(authUrl);
                String cleanAuthUrl = authUrl;

                if (!TextUtils.isEmpty(uri.getFragment())) {
                    cleanAuthUrl = cleanAuthUrl.replace("#" + uri.getFragment(), "");
                }

                if (!TextUtils.isEmpty(uri.getEncodedQuery())) {
                    cleanAuthUrl = cleanAuthUrl.replace(uri.getEncodedQuery(), "");
                }

                AppLogger.logFine("Starting to rebuild TARGET query param with url %s", cleanAuthUrl);

                // rebuild the TARGET query param
                StringBuilder sb = new StringBuilder(cleanAuthUrl);
                List<NameValuePair> pairs;
                try {
                    // Pairs come from the original URL in their original order; parse returns
                    // decoded values, and non-TARGET values are encoded again before appending.
                    pairs = URLEncodedUtils.parse(new URI(authUrl), "UTF-8");
                    for (Iterator<NameValuePair> iterator = pairs.iterator(); iterator.hasNext(); ) {
                        NameValuePair pair = iterator.next();
                        if (pair.getName().equalsIgnoreCase("TARGET")) {
                            sb.append("TARGET");
                            sb.append("=");
                            sb.append("$SM$");
                            sb.append(LotusUtils.getRequestScheme(context).toUpperCase(Locale.ENGLISH));
                            String reqUrl = LotusUtils.getRequestUrl(context, true);
                            AppLogger.logFiner("Original request URL: %s", reqUrl);
                            // Drops the first "http" or "https", which for a normal request URL is
                            // the scheme, leaving "://host/...".
                            reqUrl = reqUrl.replaceFirst("http(s)?", "");
                            AppLogger.logFiner("reqUrl after replaceFirst(\"http(s)?\"): %s", reqUrl);
                            reqUrl = URLEncoder.encode(reqUrl, "UTF-8");
                            AppLogger.logFiner("encoded reqUrl: %s", reqUrl);
                            sb.append(reqUrl);

                        } else {
                            sb.append(pair.getName()).append("=");
                            if (!TextUtils.isEmpty(pair.getValue())) {
                                sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                            }

                        }

                        // check first, then append "&" 
                        if (iterator.hasNext()) {
                            sb.append("&");
                        }
                    }
                } catch (URISyntaxException e) {
                    // The exception comes from building the URI, before any pair is appended, so
                    // the redirect still goes to the cleaned URL with no query.
                    e.printStackTrace();

                }

                // redirect the response
                AppLogger.logFine("Redirecting user to %s", sb.toString());
                // set status code
                response.setStatusCode(HttpStatus.SC_MOVED_TEMPORARILY);
                // remove existing Location header
                response.removeHeaders("Location");

                // add a location header with the desired path
                response.addHeader("Location", sb.toString());

                // set an attribute in the context, so that when it comes back to be
                // processed, if the attribute is present, we can stop processing further
                context.setAttribute("stopProcessingAttrib", "stopProcessingAttrib");

                AppLogger.logExit();
                return;
            }
        }

        AppLogger.logExit();

    }
}
