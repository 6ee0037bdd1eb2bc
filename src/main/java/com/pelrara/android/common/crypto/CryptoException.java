package com.pelrara.android.common.crypto;

/**
 * Thrown when a crypto provider cannot encrypt or decrypt
 */
public class CryptoException extends Exception {

	/**
	 * Message only, with no cause attached, so callers log the underlying exception themselves.
	 */
	public CryptoException(String message) {
		super(message);
	}
}
