/*
 * Decides, for 401 and 407 responses, whether a failed login should set authentication mode 1 in
 * the client preferences. A 407 that carries Proxy-Authenticate is left alone, and one without it
 * is first rewritten to 401. The mode is set when the context records that Basic credentials were
 * sent, or that NTLM had passed its second step. Every 401 or 407 is then logged as severe with
 * the request URL.
 */
package com.pelrara.android.common.d.auth.response;

import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.Resources2;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.auth.AuthenticationModePrefs;
import com.pelrara.android.common.auth.HttpManager;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

/**
 * A 401 (or 407 proxy) received after credentials were already submitted is converted to an authentication lockout.
 */
public class AuthLockoutInterceptor extends ResponseInterceptorBase{

    public AuthLockoutInterceptor(HttpManager client){
        super(client);
    }

    @Override
    public void process(HttpResponse response, HttpContext context)
                throws HttpException, IOException {
        // AuthChallengeInterceptor sets this flag while its retry request runs, so responses to
        // that retry skip this whole check.
        if(context.getAttribute("stopProcessingAttrib")==null){
            AppLogger.logEntry();
            int statusCode = response.getStatusLine().getStatusCode();
            switch(statusCode){
            case 401:
            case 407:
                //On 407 responses without a Proxy-Authenticate header, force a 401 and treat it the same
                if(statusCode == 407){
                    if(!response.containsHeader("Proxy-Authenticate")){
                        AppLogger.logFine("converting HTTP 407 into 401 to treat it the same");
                        // Only the response changes; the local statusCode keeps 407, and the
                        // severe log below uses that local value.
                        response.setStatusCode(401);
                    }else{
                        break;
                    }
                }
                // When the context holds no AuthTypeUsed value, the authentication mode is left
                // unchanged.
                String authTypeUsed = (String)context.getAttribute("AuthTypeUsed");
                if(authTypeUsed!=null){
                    if(authTypeUsed.compareTo("Basic")==0){
                        AppLogger.logFine("Turning on Authentication Lockout flag since we received a 401 after submitting credentials once already");
                        AuthenticationModePrefs.setAuthenticationMode(getClient().getPrefs(), 1);
                    }else if(authTypeUsed.compareTo("NTLM")==0){
                        // Lockout for NTLM needs a recorded step above 2. For example, step 3 sets
                        // mode 1, while step 1, step 2 or a missing step do not, so a 401 that
                        // arrives during the earlier steps does not set the mode.
                        Integer authNtlmStep = (Integer) context.getAttribute("AuthNtlmStep");
                        // if we have already performed NTLM authentication once!
                        if (authNtlmStep != null && authNtlmStep > 2) {
                            AppLogger.logFine("Turning on Authentication Lockout flag since we received a 401 after performing NTLM authentication");
                            AuthenticationModePrefs.setAuthenticationMode(getClient().getPrefs(), 1);
                        }
                    }
                }
                break;
            default:
                break;
            }

            // This switch reads the original statusCode, so a 407 kept unchanged because it had
            // Proxy-Authenticate is still logged as severe.
            switch(statusCode){
            case 401:
            case 407:
                AppLogger.logSevereResource(Resources2.LogMessage.http_error,
                      statusCode, LotusUtils.getRequestUrl(context, true));
            }
            AppLogger.logExit();
        }
    }

}
