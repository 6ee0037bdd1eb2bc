package com.ibm.lotus.connections.mobile.auth;

/**
 * Auth marker
 *
 */
public interface AuthMarker {
}
