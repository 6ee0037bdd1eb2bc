package com.pelrara.android.common.d.auth.response;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;

import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

/**
 * This interceptor stops the processing of further response interceptors for 401/407 responses
 * when the authIgnore flag is set in the Http context.
 *
 */
public class AuthIgnoreInterceptor extends ResponseInterceptorBase {

        /**
         * Interceptor constructor
         */
        public AuthIgnoreInterceptor(HttpManager client) {
                super(client);
        }

        public void process(HttpResponse response, HttpContext context)
                        throws HttpException, IOException {

                if (context.getAttribute("stopProcessingAttrib") != null) {
                        // another interceptor has indicated that there is no point in continuing                       
                        return;
                }
                AppLogger.logEntry();
                switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_UNAUTHORIZED:
                case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
                        if (context.getAttribute("authIgnore") == Boolean.TRUE) {
                                AppLogger.logFine("Ignore auth attribute set, stopping processing of response interceptors");
                                context.setAttribute("stopProcessingAttrib", "stopProcessingAttrib");
                        }
                        break;
                }
                AppLogger.logExit();
        }


}
