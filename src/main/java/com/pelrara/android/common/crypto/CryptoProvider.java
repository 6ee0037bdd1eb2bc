package com.pelrara.android.common.crypto;

import android.content.SharedPreferences;

import java.security.Key;

/**
 * Generic interface for encrypting/decrypting bytes.
 */
public interface CryptoProvider
{
	/**
	 * Encrypt binary data.
	 *
	 * @param key KEy to use to encrypt.
	 * @param plain Bytes to encrypt.
	 *
	 * @return Encrypted bytes.
	 */
	public byte[] encrypt(Key key, byte[] plain) throws Exception;

	/**
	 * Decrypt encrypted data.
	 *
	 * @param key KEy to use to decrypt.
	 * @param cipher Bytes to decrypt.
	 *
	 * @return Plain text bytes.
	 */
	public byte[] decrypt(Key key, byte[] cipher) throws CryptoRuntimeException, Exception;

	/**
	 * Stores an encryption key into user preferences.
	 *
	 * @param plain Bytes to encrypt.
	 * @param key KEy to use to encrypt.
	 * @param preferences User preferences.
	 * @param prefsKey Preference key to store the encrypted bytes under.
	 */
	public void storeKey(byte[] plain, String key, SharedPreferences preferences, String prefsKey) throws Exception;

	/**
	 * Loads an encryption key from user preferences.
	 *
	 * @param key KEy to use to decrypt.
	 * @param preferences User preferences.
	 * @param prefsKey Preference key the encrypted bytes are stored under.
	 *
	 * @return Decrypted bytes.
	 */
	public byte[] loadKey(String key, SharedPreferences preferences, String prefsKey) throws Exception;
}
