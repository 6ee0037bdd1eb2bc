/*
 * An IOException that stores an HTTP status code alongside its message in a private field.
 */
package com.ibm.lotus.connections.mobile.model;

import java.io.IOException;

public class AtomStatusException extends IOException {

	private int statusCode;

	public AtomStatusException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}
}
