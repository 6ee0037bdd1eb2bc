package com.pelrara.android.common.d.auth.response;

/**
 * Interface for providing a mechanism to authenticate via OAuth and a means for
 * checking if the reporter is authenticated
 */
public interface OAuthListener {

	/**
	 * Called after a login header switches the authentication mode.
	 */
	void onAuthenticationFailed(OAuthResponseInterceptor interceptor);

	boolean isAuthenticated();

	/**
	 * What the listener calls back on the interceptor it was handed, once the authentication it
	 * started has completed.
	 */
	interface Completion {
		void notifyAuthListeners(boolean attempted, String message);
	}
}
