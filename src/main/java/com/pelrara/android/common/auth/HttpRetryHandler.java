package com.pelrara.android.common.auth;

import java.io.IOException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Retry handler that retries requests failing with NoHttpResponseException
 * or SSLException while fewer than five attempts were made.
 */

public class HttpRetryHandler implements HttpRequestRetryHandler {

    /**
     * executionCount counts the attempts made so far, so up to five attempts run in all. Any other
     * IOException is never retried.
     */
    @Override
    public boolean retryRequest(IOException exception,
            int executionCount, HttpContext context) {
        boolean retried = false;
        if (executionCount < 5) {
            if (exception instanceof NoHttpResponseException) {
                retried = true;
            } else if (exception instanceof SSLException) {
                retried = true;
            }
        }
        return retried;
    }

}
