/*
 * Builds an HttpClient AuthScope from a host, port and realm stored in SharedPreferences, with the
 * scheme name supplied by the caller.
 */
package com.pelrara.android.common.auth;

import android.content.SharedPreferences;

import org.apache.http.auth.AuthScope;

public class PreferenceAuthScope extends AuthScope
{
	/* (non-Javadoc)
	 * @see org.apache.http.auth.AuthScope#AuthScope(java.lang.String, int, java.lang.String, String)
	 */
	public PreferenceAuthScope(SharedPreferences prefs, String schemeName)
	{
		// Any missing key falls back to the matching AuthScope wildcard, so an empty preference
		// file gives a scope that matches any host, port and realm.
		super(prefs.getString("com.pelrara.android.common.HttpClient.auth_host", AuthScope.ANY_HOST),
		      prefs.getInt("com.pelrara.android.common.HttpClient.auth_port", AuthScope.ANY_PORT),
		      prefs.getString("com.pelrara.android.common.HttpClient.auth_realm", AuthScope.ANY_REALM),
		      schemeName);
	}

}
