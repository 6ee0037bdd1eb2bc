package com.ibm.lotus.connections.mobile.auth;

/**
 * Receives the result of an authentication attempt.
 */
public interface SecurityConfigCallback {

	/**
	 * Pass back the result of the authentication attempt.
	 */
    public void onAuthResult(boolean status, int httpResponseCode, String message, String[] headers, boolean needsAdvancedAuth,
    		String sessionToken, int port, Exception exception);
}
