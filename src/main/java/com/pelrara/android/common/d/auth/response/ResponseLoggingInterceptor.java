/*
 * Logs each response's status line and request URL at fine level. At finer level it also logs
 * every header, with Set-Cookie values hidden, and the name and expiry of each cookie in the
 * client's store. It then wraps the response entity.
 */
package com.pelrara.android.common.d.auth.response;

import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.auth.RedactingHttpEntity;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.protocol.HttpContext;

public class ResponseLoggingInterceptor extends ResponseInterceptorBase {

	public ResponseLoggingInterceptor(HttpManager client) {
		super(client);
	}

	@Override
	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		AppLogger.logFine("%d %s - %s", Thread.currentThread().getId(), response.getStatusLine().toString(), LotusUtils.getRequestUrl(context, true)); //$NON-NLS-1$
		if (AppLogger.isLoggable(AppLogger.finerLevel)) {
			for (Header h : response.getAllHeaders()) {
				// cookie values carry session tokens
				String value = "Set-Cookie".equalsIgnoreCase(h.getName()) ? "<redacted>" : h.getValue(); //$NON-NLS-1$ //$NON-NLS-2$
				AppLogger.logFiner("%d Header [%s]: %s", Thread.currentThread().getId(), h.getName(), value); //$NON-NLS-1$
			}

			if (response.getHeaders("Set-Cookie") != null) {

				CookieStore cookieStore = getClient().getCookieStore2();
				if (cookieStore != null) {
					// Locks the store while its cookies are iterated.
					synchronized (cookieStore) {
						for (Cookie c : cookieStore.getCookies()) {
							AppLogger.logFine("Cookie name = %s expiry = %s", c.getName(), c.getExpiryDate()); //$NON-NLS-1$
						}
					}
				}
			}

			// The entity is wrapped only when finer logging is on; a null entity leaves the
			// response unchanged.
			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				response.setEntity(RedactingHttpEntity.wrap(entity));
			}
		}
	}
}
