package com.pelrara.android.common.d.auth.request;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpContext;

import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.auth.HttpManager;

/**
 * Interceptor that passes the status codes that we want to suppress from being logged as errors
 * from the request parameters on to the context.
 */
public class NoLogStatusCodesInterceptor extends BaseRequestInterceptor {

	public NoLogStatusCodesInterceptor(HttpManager client) {
		super(client);
	}

	@Override
	public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
		AppLogger.logEntry();
		if (request.getParams() != null) {
			if (request.getParams().getParameter("X-Lotus-NoLogStatusCodes") != null) {
				// The attribute keeps the parameter's name as its key, and it is set only when the
				// parameter exists, so an earlier value in the context is never cleared.
				context.setAttribute("X-Lotus-NoLogStatusCodes",
									request.getParams().getParameter("X-Lotus-NoLogStatusCodes"));
			}
		}
		AppLogger.logExit();
	}
}
