/*
 * Sets authentication mode 1 in the client preferences when a 401, or a 407 without a
 * Proxy-Authenticate header, arrives while the client holds no password. A 407 that does carry
 * Proxy-Authenticate breaks out before the password check and stays unchanged.
 */
package com.pelrara.android.common.d.auth.response;

import android.text.TextUtils;

import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.auth.AuthenticationModePrefs;
import com.pelrara.android.common.auth.HttpManager;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

/**
 * If this interceptor sees an auth challenge, and we do not have credentials set up, turn on the authentication lockout flag.
 */
public class NoCredentialsInterceptor extends ResponseInterceptorBase{

    public NoCredentialsInterceptor(HttpManager client){
        super(client);
    }

    @Override
    public void process(HttpResponse response, HttpContext context)
                throws HttpException, IOException {
        // The whole check is skipped while AuthChallengeInterceptor's retry has put this flag on
        // the context.
        if(context.getAttribute("stopProcessingAttrib")==null){
            AppLogger.logEntry();
            switch(response.getStatusLine().getStatusCode()){
                case 401:
                case 407:

                    if(response.getStatusLine().getStatusCode() == 407){
                        if(!response.containsHeader("Proxy-Authenticate")){
                            AppLogger.logFine("converting HTTP 407 into 401 to treat it the same");
                            // The status is rewritten on the response itself, so code that runs
                            // afterwards sees 401.
                            response.setStatusCode(401);
                        }else{
                            break;
                        }
                    }
                    // Both a null and an empty password count as missing and set mode 1. A
                    // non-empty password leaves the mode unchanged.
                    if(TextUtils.isEmpty(super.getClient().getPassword())){
                        AppLogger.logFine("turning on the Authentication Lockout flag since no credentials are set");
                        AuthenticationModePrefs.setAuthenticationMode(getClient().getPrefs(), 1);
                    }
                    break;
                default:
                    break;
            }
            AppLogger.logExit();
        }

    }
}
