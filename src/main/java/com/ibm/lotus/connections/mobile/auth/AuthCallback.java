/*
 * Declares the one callback through which an authentication attempt reports its outcome and server
 * details.
 */
package com.ibm.lotus.connections.mobile.auth;

/**
 * Authentication Callback
 *
 */
public interface AuthCallback {
    public void onAuthResult(boolean success, boolean cancelled, String loginName, int serverVersion, String errorMsg, int minAppVersion, byte[] thirdPartySecret, String tokenStr);
}
