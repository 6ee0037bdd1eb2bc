package com.pelrara.android.common.d.auth.response;

import com.pelrara.android.common.AppPreferences;
import com.pelrara.android.common.auth.HttpManager;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

import com.pelrara.android.common.logging.AppLogger;

/**
 * Checks for an auth challenge in the response object and retries the response using a different authentication url if available.
 */
public class AuthChallengeInterceptor extends ResponseInterceptorBase{

    public AuthChallengeInterceptor(HttpManager client){
        super(client);
    }

    @Override
    public void process(HttpResponse response, HttpContext context)
                throws HttpException, IOException {
        if(context.getAttribute("stopProcessingAttrib")==null){
            AppLogger.logEntry();
            // 401 and 407 always trigger a retry. Any other status triggers one only when it
            // carries a WWW-Authenticate header.
            switch(response.getStatusLine().getStatusCode()){
            case 401:
            case 407:
                retryWithAuth(response, context);
                break;
            default:
                if(response.getFirstHeader("WWW-Authenticate")!=null){
                    retryWithAuth(response, context);
                }
                break;
            }
            AppLogger.logExit();
        }
    }

    /**
     * Retrieve the content using the AlternativeAuthURL if the original response was an auth challenge.
     * @param response  Original request response
     * @param context   HTTP context
     * @throws HttpException
     * @throws IOException
     */
    private synchronized void retryWithAuth(HttpResponse response, HttpContext context) throws HttpException, IOException{

        // The method is synchronized, so retries through one interceptor instance run one at a
        // time.
        HttpManager client = getClient();
        AppPreferences appPreferences  = AppPreferences.getInstance(client.getContext());

        if(appPreferences.getAlternativeAuthUrl()!=null){ // if alternate url is not given then just return the authentication required status  code back to caller in previous step
            String authUrl = appPreferences.getAlternativeAuthUrl();
            if(client.getSessionHandler()!=null){ //if we have session handler call it
                // The session handler may replace the URL, or return null to cancel the retry.
                authUrl = client.getSessionHandler().process(authUrl, context, response);
            }
            if(authUrl!=null){ // if there is still an authUrl then proceed with the request
                //Repeat the original request method against the authentication url.
                HttpRequest oldRequest = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
                HttpHost targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
                // Only the original method is reused. Headers and any entity of the original
                // request are not copied to the retry.
                HttpRequest getAuthRetry = new BasicHttpRequest(oldRequest.getRequestLine().getMethod(), authUrl);
                //Set the stop-processing flag so that subsequent executions of process methods return immediately
                context.setAttribute("stopProcessingAttrib", "stopProcessingAttrib");
                try{
                    // The nested execute uses this same context. While the flag is set, the
                    // response interceptors that check it return at once, this one included, so
                    // the retry cannot trigger another retry.
                    HttpResponse authResponse = client.execute(targetHost, getAuthRetry, context);
                    // The retry's headers, entity and status overwrite the original response in
                    // place, so the caller sees only the retry's result.
                    response.setHeaders(authResponse.getAllHeaders());
                    response.setEntity(authResponse.getEntity());
                    response.setStatusLine(authResponse.getStatusLine());
                }finally{
                    context.removeAttribute("stopProcessingAttrib"); //Remove the flag so that the next request can be processed properly.
                }
            }
        }
    }

}
