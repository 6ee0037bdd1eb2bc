package com.pelrara.android.common.d.auth.response;

import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.auth.AuthenticationModePrefs;
import com.pelrara.android.common.auth.HttpManager;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.protocol.HttpContext;

/**
 * Clear out the cookie jar for any REST request that returns any HTTP status other than HTTP Status Code 200 (success),
 * 206 (partial response) and 302 (resource moved temporarily).
 */
public class CookieClearingInterceptor extends ResponseInterceptorBase{

    public CookieClearingInterceptor(HttpManager client){
        super(client);
    }

    @Override
    public void process(HttpResponse response, HttpContext context)
                throws HttpException, IOException {
        if(context.getAttribute("stopProcessingAttrib")==null){
            AppLogger.logEntry();
            switch(response.getStatusLine().getStatusCode()){
            case 401:
            case 407:

                //On 407 responses without a Proxy-Authenticate header, force a 401 and treat it the same
                if(response.getStatusLine().getStatusCode() == 407){
                    // A 407 with Proxy-Authenticate skips the lockout logic here. It still reaches
                    // the second switch, which clears the cookies.
                    if(!response.containsHeader("Proxy-Authenticate")){
                        AppLogger.logFine("converting HTTP 407 into 401 to treat it the same");
                        // The status is rewritten on the shared response, so later interceptors
                        // and the caller see 401.
                        response.setStatusCode(401);
                    }else{
                        break;
                    }
                }

                //On 401 responses, either turn on authentication lockout flag or process it as an authentication challenge
                Boolean bCookies = (Boolean)context.getAttribute("AuthCookieSet");
                // Only a challenge on a request that sent the auth cookie is left as a challenge.
                // A missing AuthCookieSet attribute counts as false.
                if(bCookies!= null && bCookies && response.containsHeader("WWW-Authenticate")){
                    AppLogger.logFine("processing auth challenge, since auth cookie was used");
                }else{
                    AppLogger.logFine("turning on the Authentication Lockout flag since this is not an auth challenge");
                    AuthenticationModePrefs.setAuthenticationMode(getClient().getPrefs(), 1);
                }
                break;
            default:
                break;
            }
            // The status is read again, so a rewritten 407 is seen here as 401.
            switch(response.getStatusLine().getStatusCode()){
            case 200:
            case 206:
            case 302: //Leave the cookies alone if this is a 302 response.
                break;
            default:
                // Every other status, including 401, 304 and redirects other than 302, empties the
                // whole cookie store.
                CookieStore cs = getClient().getCookieStore2();
                if(cs !=null){
                    AppLogger.logFine("Clearing cookies");
                    cs.clear();
                }
                break;
            }
            AppLogger.logExit();
        }
    }

}
