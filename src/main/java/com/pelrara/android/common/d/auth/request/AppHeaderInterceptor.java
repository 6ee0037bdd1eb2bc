/*
 * Adds a request header whose name and value come from app preferences, replacing any header of
 * that name already on the request. It also adds X-Requested-With carrying the app's package name.
 */
package com.pelrara.android.common.d.auth.request;

import android.text.TextUtils;

import java.io.IOException;

import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.AppPreferences;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpContext;

public class AppHeaderInterceptor extends BaseRequestInterceptor {

	private String packageName;
	
	public AppHeaderInterceptor(HttpManager theConfig) {
		super(theConfig);
		
		// The package name is resolved once, at construction; a missing manager or context, or any
		// exception, leaves it null, and a null name later skips the X-Requested-With header.
		try {
			if (theConfig != null && theConfig.getContext() != null) {
				this.packageName = theConfig.getContext().getPackageName();
			} else {
				this.packageName = null;
			}
		} catch (Exception e) {
			this.packageName = null;
		}
	}

	@Override
	public void process(HttpRequest request, HttpContext context) throws HttpException,
			IOException {
		AppLogger.logEntry();

		final AppPreferences prefs = AppPreferences.getInstance(getConfig().getContext());
		String headerName = prefs.getRequestHeaderName();
		String headerValue = prefs.getRequestHeaderValue();
		
		if( false == TextUtils.isEmpty(headerName)){
			// Removing first leaves exactly one header with the configured name, even if the
			// caller already set one.
			if( request.containsHeader( headerName )){
				request.removeHeaders(headerName );
			}
			if (TextUtils.isEmpty(headerName)) headerValue = "";
			request.addHeader(headerName, headerValue);
		}

		if (this.packageName != null) {
			request.addHeader("X-Requested-With", this.packageName);
		}
	}
}
