/*
 * Logs each outgoing request at two log levels before it is sent. At fine level it logs the thread
 * id, method and full URL, but only for RequestWrapper requests, since those are the ones passed
 * to LotusUtils.getFullUrl here. At finer level it logs every header with any Authorization value
 * masked, and replaces an enclosed request body with a RedactingHttpEntity wrapper.
 */
package com.pelrara.android.common.d.auth.request;

import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.auth.RedactingHttpEntity;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.HttpContext;

/**
 * This request interceptor logs requests, masking sensitive data.
 */
public class RequestLoggingInterceptor extends BaseRequestInterceptor{

    public RequestLoggingInterceptor(HttpManager client){
        super(client);
    }

    @Override
    public void process(HttpRequest request, HttpContext context)
                throws HttpException, IOException {
        if(AppLogger.isLoggable(AppLogger.fineLevel)){
            if(request instanceof RequestWrapper) {
                String method = ((RequestWrapper)request).getMethod();
                String fullURL = LotusUtils.getFullUrl((RequestWrapper)request, context);
                AppLogger.logFine("%d %s: %s", Thread.currentThread().getId(), method, fullURL);
            }
        }

        if (AppLogger.isLoggable(AppLogger.finerLevel)) {
            // Log the headers, masking the Authorization value.
            for (Header header : request.getAllHeaders()) {
                // The name check ignores case, so "authorization" or "AUTHORIZATION" headers are
                // masked as well.
                String headerStringValue = header.getName().equalsIgnoreCase("Authorization")
                        ? "******"
                        : header.getValue();
                AppLogger.logFiner("%d Header[%s]: %s", Thread.currentThread().getId(), header.getName(), headerStringValue);
            }

            // Wrap the request entity in a RedactingHttpEntity.
            if (request instanceof HttpEntityEnclosingRequest) {
                HttpEntityEnclosingRequest req = (HttpEntityEnclosingRequest) request;
                HttpEntity entity = req.getEntity();
                if(entity!=null){
                    // The entity is replaced on the request itself, so the wrapper is what gets
                    // sent, not just what is logged. A request whose entity is null is left as it
                    // is.
                    req.setEntity(RedactingHttpEntity.wrap(entity));
                }
            }
        }
    }

}
