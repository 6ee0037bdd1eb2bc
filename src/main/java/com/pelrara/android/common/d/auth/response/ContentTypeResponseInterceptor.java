package com.pelrara.android.common.d.auth.response;

import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.auth.AuthenticationModePrefs;
import com.pelrara.android.common.auth.HttpManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Check the content type expected vs the one we actually get back.
 * Intercepted responses:
 * - any response with a 200 or 206 and an incorrect content type
 */
public class ContentTypeResponseInterceptor extends ResponseInterceptorBase{

    public ContentTypeResponseInterceptor(HttpManager client){
        super(client);
    }

    @Override
    public void process(HttpResponse response, HttpContext context)
                throws HttpException, IOException {
        // Skipped while AuthChallengeInterceptor replays a request, since it sets this attribute
        // for the length of its retry.
        if(context.getAttribute("stopProcessingAttrib")==null){
            AppLogger.logEntry();
            int responseStatus = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();

            // Responses with no entity or no Content-Type header pass through unchanged.
            Header headerContentType = (entity == null) ? null : entity.getContentType();
            String contentType = (headerContentType != null ? headerContentType.getValue() : null);
            if(contentType != null){
                AppLogger.logFine("content type is available and entity content exists");

                //A success status with an unexpected content type is treated as an authentication error.
                if((responseStatus==200 || responseStatus==206) &&
                        !isAcceptedContentType(contentType, context)){
                    AppLogger.logFine("received a 200 with an unexpected content type, treating as Authentication error");
                    //Turn on the authentication lockout flag.
                    AuthenticationModePrefs.setAuthenticationMode(getClient().getPrefs(), 1);

                    // 599 is not a status the server sent. Together with the lockout flag set
                    // above, it makes callers see a failure for a 200 or 206 with the wrong type.
                    response.setStatusCode(599);  //Set the status to a fake one here so that clients will not see success when we know it's a failure.

                    //Log plain text content, save anything else to a file.
                    if(contentType.startsWith("text/plain")){
                        // EntityUtils.toString reads the entity's stream, so a non-repeatable body
                        // cannot be read again by the caller.
                        AppLogger.logInfo(EntityUtils.toString(entity, "UTF-8"));
                    }else{
                        saveUnexpectedResponse(entity);
                    }
                } else if (responseStatus != 200 &&
                        responseStatus != 202 &&
                        responseStatus != 206 &&
                        responseStatus != 401 &&
                        contentType.startsWith("text/plain")) {
                    //This non-200, 206 request received a text/plain content type
                    AppLogger.logFine("received a non-200,206 with a text/plain content type: %s",
                                      response.getStatusLine().toString());
                }


            }
            AppLogger.logExit();
        }
    }

     /**
      * Inspect the HTTP response to determine if the content type was the expected content type.
      * Accepted HttpResponse values: all if "AcceptTypes" attribute is null or empty
      * or any content type starting with the value of an HttpContext Attribute called "AcceptTypes".
      * @param contentType Value set in the content type for the response header
      * @param context HTTP context
      * @return true if content type is supported or if "AcceptTypes" attribute does not exist
      */
     private boolean isAcceptedContentType(String contentType, HttpContext context) {
         AppLogger.logEntry();

         // When AcceptTypes is missing or empty, every content type is accepted.
         boolean result = true;    // Default to true in case "AcceptTypes" is null
         String contentTypes = (String)context.getAttribute("AcceptTypes");
         //Check if the httpcontext has a certain content type expected
         if(contentTypes != null && contentTypes.length() > 0){
             boolean isMatchFound;
             if (contentType != null) {
                 // AcceptTypes is a single prefix. "application/json" accepts "application/json;
                 // charset=UTF-8", but "text/xml,application/json" only matches types that start
                 // with that whole string.
                 isMatchFound = contentType.startsWith(contentTypes);
             } else {
                 AppLogger.logFine("Received content type is null");
                 isMatchFound = false;
             }

             // log result(s) before proceeding
             AppLogger.logFine("Response content Type = %s Accept content type = %s match = %b",
                     contentType, contentTypes, isMatchFound);

             if (isMatchFound) {
                 result = true;
             } else {
                 //This content type is not serviced by the app
                 AppLogger.logFine("Invalid Content Type received in response. Response content type = %s",contentType);
                 result = false;
             }
         }
         AppLogger.logExitMessage("%b", result);
         return result;
     }

     /**
      * Save the unexpected response to a file for debugging.
     * @param entity Http Response entity
     */
    private void saveUnexpectedResponse(HttpEntity entity){
         try{
            File dir = LotusUtils.getFilesDir(getClient().getContext());
            // Nothing is saved when the files directory is not writable. IOExceptions are logged
            // at fine level and not rethrown.
            if(dir.canWrite()){
                 // The file name is fixed, so each saved response overwrites the previous one.
                 File file = new File(dir, "unexpected_response.html");
                 FileWriter fstream = new FileWriter(file);
                 BufferedWriter out = new BufferedWriter(fstream);
                 try {
                     out.write(EntityUtils.toString(entity, "UTF-8"));
                 } finally {
                     out.close();
                 }
            }
         }catch (IOException e){
            AppLogger.logFineThrowable(e);
         }
    }

}
