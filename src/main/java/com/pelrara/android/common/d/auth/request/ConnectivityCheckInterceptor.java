/*
 * Blocks each request with AuthenticationException unless the authentication mode stored in the
 * manager's preferences is 0, so requests only proceed in that mode.
 */
package com.pelrara.android.common.d.auth.request;

import java.io.IOException;

import com.pelrara.android.common.auth.AuthenticationException;
import com.pelrara.android.common.auth.AuthenticationModePrefs;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpContext;

public class ConnectivityCheckInterceptor extends BaseRequestInterceptor {

	public ConnectivityCheckInterceptor(HttpManager theConfig) {
		super(theConfig);
	}
	
	@Override
	public void process(HttpRequest request, HttpContext context) throws HttpException,
			IOException {
		AppLogger.logEntry();

		// The mode is read on every call, so a change applies from the next request.
		final int mode = AuthenticationModePrefs
				.getAuthenticationMode(getConfig().getPrefs());
		if (mode != 0) {
			throw new AuthenticationException();
		}

		AppLogger.logExit();
	}
	
}
