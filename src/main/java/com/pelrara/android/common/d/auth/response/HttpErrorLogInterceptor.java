package com.pelrara.android.common.d.auth.response;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;

import com.pelrara.android.common.Resources2;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

/**
 * This interceptor is responsible for validating the response status code. If the status code is not 
 * one of the handled ones then an error with the status code is logged. Status codes that should not be
 * logged can be put in the X-Lotus-NoLogStatusCodes context attribute.
 * 
 *
 */
public class HttpErrorLogInterceptor extends ResponseInterceptorBase {

	/**
	 * Interceptor constructor
	 */
	public HttpErrorLogInterceptor(HttpManager client) {
		super(client);
	}

	public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {		
		if (context.getAttribute("stopProcessingAttrib") != null) 
		{
			return;
		}
		
		AppLogger.logEntry();
				
		int statusCode = response.getStatusLine().getStatusCode();

		// An explicit list of codes that it's ok for our code to handle.
		if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT
				&& statusCode != HttpStatus.SC_MOVED_TEMPORARILY) {
			List<Integer> statusCodes = (List<Integer>) context.getAttribute("X-Lotus-NoLogStatusCodes");
			if (statusCodes == null || !statusCodes.contains(statusCode)) {
				AppLogger.logSevereResource(Resources2.LogMessage.http_error, statusCode);				
			}
		}
		
		// clean up the no log status codes attribute
		context.removeAttribute("X-Lotus-NoLogStatusCodes");
		
		AppLogger.logExit();	
	}
}
