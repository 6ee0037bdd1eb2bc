/*
 * Marks responses to exempt request URIs as 401 when the server asks for a login, and hands
 * control to one static listener shared by every instance. process returns early unless a listener
 * is set and the request URI is in the shared UriExemptions set, and removes a matched URI so it
 * is handled only once. If the stored authentication mode is not yet 1, it sets the mode to 1,
 * clears every exemption and calls onAuthenticationFailed. The listener later calls
 * notifyAuthListeners, which passes isAuthenticated to each connection listener on a background
 * task.
 */
package com.pelrara.android.common.d.auth.response;

import android.net.Uri;

import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.auth.AuthenticationModePrefs;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.auth.http.UriExemptions;
import com.pelrara.android.common.logging.AppLogger;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;

public class OAuthResponseInterceptor extends ResponseInterceptorBase implements OAuthListener.Completion {
	private static String AUTH_HEADER = "isam_op"; //$NON-NLS-1$
	private static String LOGIN_VALUE = "login"; //$NON-NLS-1$
	private static OAuthListener authListener;

	public OAuthResponseInterceptor(HttpManager client) {
		super(client);
	}

	@Override
	public void process(HttpResponse response, HttpContext context) {
		if (authListener == null) {
			return;
		}
		UriExemptions exemptions = UriExemptions.getInstance();
		Uri uri = Uri.parse(LotusUtils.getRequestUrl(context, true));
		if (!exemptions.isExempt(uri)) {
			return;
		}
		exemptions.removeUri(uri);

		boolean containsAuthHeader = false;

		// Any one header of this name with the exact value LOGIN_VALUE is enough; the comparison
		// is case-sensitive.
		for (Header header : response.getHeaders(AUTH_HEADER)) {
			if (LOGIN_VALUE.equals(header.getValue())) {
				containsAuthHeader = true;
				break;
			}
		}

		if (containsAuthHeader) {
			// report the response as unauthorized
			response.setStatusCode(HttpStatus.SC_UNAUTHORIZED);
			int currentAuthMode = AuthenticationModePrefs
					.getAuthenticationMode(getClient().getPrefs());
			// When the mode is already 1, only the status changes and the listener is not called
			// again.
			if (currentAuthMode != 1) {
				AuthenticationModePrefs.setAuthenticationMode(
						getClient().getPrefs(),
						1);
				exemptions.clearUris();
				authListener.onAuthenticationFailed(this);
				AppLogger.logExit();
				return;
			}
		}
	}

	public static void setAuthListener(OAuthListener l) {
		authListener = l;
	}

	public static void clearAuthListener() {
		setAuthListener(null);
	}

	@Override
	public void notifyAuthListeners(boolean attempted, String message) {
		if (getClient().getConnectionListeners().size() > 0) {
			// Read once on the calling thread, so every connection listener gets the same value.
			final boolean authenticated = authListener.isAuthenticated();
			TaskExecutor.execute(new Runnable() {
				public void run() {
					for (HttpManager.ConnectionListener mConnectionListener : getClient()
							.getConnectionListeners()) {
						// An exception from one listener is logged, and the remaining listeners
						// are still notified.
						try {
							mConnectionListener
									.onConnectionChanged(authenticated);
						} catch (Exception e) {
							AppLogger
									.logFinerThrowableMessage(
											e,
											"OAuthResponseInterceptor received an exception on notifying AuthenticationListeners.", new Object[0]); //$NON-NLS-1$
						}
					}
				}
			});

		}
	}
}
