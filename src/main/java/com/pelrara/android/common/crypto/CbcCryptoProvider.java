package com.pelrara.android.common.crypto;

import android.content.SharedPreferences;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Security provider that uses CBC mode for encrypting/decrypting data using AES-256 algorithm.
 */
public class CbcCryptoProvider implements CryptoProvider
{
	/** Prefix for encrypted byte arrays. */
    public static final String BYTES_PREFIX = "{20160406}";

	/** Cipher to use for encrypting/decrypting data. */
	private Cipher cipher;

	public CbcCryptoProvider()
	{
		this.cipher = createCipher();
	}

	/**
	 * Creates an appropriate cipher for encrypting/decrypting binary data.
	 *
	 * @param key Key string hashed with SHA-256 into the AES key.
	 * @param iv Initialization vector to use for encrypting/descrypting.
	 * @param ivOffset Offset into initialization vector.
	 * @param ivSize Size of initialization vector.
	 * @param mode Mode in which to use cipher.
	 *
	 * @return Initialized cipher.
	 */
	private Cipher createCbcCipher(String key, byte[] iv, int ivOffset, int ivSize, int mode) throws Exception
	{
		// SHA-256 gives a 32-byte AES-256 key. The same key string always gives the same key.
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] bytes = digest.digest(key.getBytes("UTF-8"));
		SecretKeySpec aesKey = new SecretKeySpec(bytes, "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(iv, ivOffset, ivSize);

		this.cipher.init(mode, aesKey, ivSpec);

		return this.cipher;
	}

	/**
	 * Creates the appropriate cipher.
	 *
	 * @return Appropriate cipher.
	 */
	private Cipher createCipher()
	{
		try
		{
			return Cipher.getInstance("AES/CBC/PKCS5Padding");
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

    /**
     * Encrypt binary data using the given key.
     *
     * @param key Encryption key.
     * @param plain Binary data to encrypt.
     */
    public byte[] encrypt(Key key, byte[] plain) throws Exception
    {
    	// A fresh IV is used for each call and prepended to the result. Example: 5 plain bytes pad
    	// to 16, giving 16 + 16 = 32 bytes.
    	byte[] iv = AppCrypto.randomBytes(16);
        byte[] cipherBytes = null;

        this.cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

        // Encrypt data
        cipherBytes = this.cipher.doFinal(plain);

        // Build a byte array with the concatenated iv and cipher bytes
        byte[] bytes = new byte[iv.length + cipherBytes.length];

        System.arraycopy(iv, 0, bytes, 0, iv.length);
        System.arraycopy(cipherBytes, 0, bytes, iv.length, cipherBytes.length);

        return bytes;
    }

    /**
     * Decrypt binary data using the given key.
     *
     * @param key Encryption key.
     * @param cipherBytes Encrypted data.
     */
    public byte[] decrypt(Key key, byte[] cipherBytes) throws CryptoRuntimeException, Exception
    {
        byte[] plain = null;

        // Input must start with the 16-byte IV that encrypt prepends.
        this.cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(cipherBytes, 0, 16));

        plain = this.cipher.doFinal(cipherBytes, 16, cipherBytes.length - 16);

        return plain;
    }

	/**
	 * Stores an encryption key into user preferences.
	 *
	 * @param plain Binary data to encrypt.
	 * @param key Encryption key to use to encrypt binary data.
	 * @param preferences User preferences.
	 * @param prefsKey Preference key to use to store encryption key.
	 */
	public void storeKey(byte[] plain, String key, SharedPreferences preferences, String prefsKey) throws Exception
    {
		// Create IV
		byte[] iv = AppCrypto.randomBytes(16);

		// Initialize cipher
		Cipher cipher = this.createCbcCipher(key, iv, 0, iv.length, Cipher.ENCRYPT_MODE);

		// Encrypt data
		byte[] cipherBytes = cipher.doFinal(plain);
		String ivString = AppCrypto.toHex(iv);
		String cipherString = AppCrypto.toHex(cipherBytes);
		// Stored as the prefix, then 32 hex characters of IV, then the hex ciphertext.
		String value = CbcCryptoProvider.BYTES_PREFIX + ivString + cipherString;

        preferences.edit().putString(prefsKey, value).commit();
	}

	/**
	 * Loads an encryption key from user preferences.
	 *
	 * @param key Encryption key to use to encrypt binary data.
	 * @param preferences User preferences.
	 * @param prefsKey Preference key to use to store encryption key.
	 */
	public byte[] loadKey(String key, SharedPreferences preferences, String prefsKey) throws Exception
    {
		byte[] plain = null;
		String value = preferences.getString(prefsKey, null);

		// Values without the prefix, such as legacy-format ones, return null rather than throw.
		if ((value != null) && value.startsWith(CbcCryptoProvider.BYTES_PREFIX))
		{
			// Extract cipher text
			value = value.substring(CbcCryptoProvider.BYTES_PREFIX.length());

			// The first 16 decoded bytes are the IV. The rest is ciphertext.
			byte[] bytes = AppCrypto.fromHex(value);

			// Initialize cipher
			Cipher cipher = this.createCbcCipher(key, bytes, 0, 16, Cipher.DECRYPT_MODE);

			// Decrypt data
			plain = cipher.doFinal(bytes, 16, bytes.length - 16);
		}

		return plain;
    }
}
