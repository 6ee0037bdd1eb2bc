package com.pelrara.android.common.d.auth.response;

import com.pelrara.android.common.auth.HttpManager;

import org.apache.http.HttpResponseInterceptor;

/**
 * Base class for response interceptors to maintain a link to the {@link HttpManager} that initiated
 * this request.
 */
public abstract class ResponseInterceptorBase implements HttpResponseInterceptor {
	/**
	 * Set once in the constructor and never reassigned. Subclasses reach it only through
	 * getClient.
	 */
	private HttpManager client;

	public ResponseInterceptorBase(HttpManager client) {
		this.client = client;
	}

	protected synchronized HttpManager getClient() {
		return client;
	}
}
