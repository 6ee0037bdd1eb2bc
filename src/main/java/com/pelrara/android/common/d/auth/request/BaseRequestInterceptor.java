/*
 * Common base that holds the HttpManager from which each request interceptor reads its context and
 * preferences.
 */
package com.pelrara.android.common.d.auth.request;

import com.pelrara.android.common.auth.HttpManager;

import org.apache.http.HttpRequestInterceptor;

public abstract class BaseRequestInterceptor implements HttpRequestInterceptor {
	private HttpManager config;
	
	public BaseRequestInterceptor(HttpManager theConfig) {
		this.config = theConfig;
	}
	
	protected synchronized HttpManager getConfig() {
		return this.config;
	}

}
