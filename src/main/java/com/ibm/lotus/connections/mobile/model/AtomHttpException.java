/*
 * An IOException carrying the HTTP status code that made AtomClient's status check reject a
 * response.
 */
package com.ibm.lotus.connections.mobile.model;

import java.io.IOException;

public class AtomHttpException extends IOException {

	private int statusCode;

	public AtomHttpException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
