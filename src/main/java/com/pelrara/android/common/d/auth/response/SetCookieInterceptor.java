/*
 * When a response carries a set-cookie header, passes the client's cookie store to each registered
 * cookie listener in list order.
 */
package com.pelrara.android.common.d.auth.response;

import java.io.IOException;
import java.util.ArrayList;

import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

public class SetCookieInterceptor extends ResponseInterceptorBase {

	public SetCookieInterceptor(HttpManager client) {
		super(client);
	}

	@Override
	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		AppLogger.logEntry();

		// Apache header lookup matches names case-insensitively, so "Set-Cookie" also matches.
		if (response.getFirstHeader("set-cookie") != null) {

			ArrayList<HttpManager.CookieListener> cookieListeners = getClient().getCookieListeners();
			if (cookieListeners.size() > 0) {
				// There is no catch, so an exception from one listener skips the listeners after
				// it.
				for (HttpManager.CookieListener cookieListener : cookieListeners) {
					cookieListener.onCookiesChanged(getClient().getCookieStore2());
				}
			}
		}

		AppLogger.logExit();

	}


}
