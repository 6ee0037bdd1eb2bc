package com.pelrara.android.common.crypto;

import android.content.SharedPreferences;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provider class for encrypting/decrypting bytes.
 */
public final class LegacyCryptoProvider implements CryptoProvider
{
    /**
     * One Cipher is reused by every call. Callers in AppCrypto serialize access through
     * synchronized methods.
     */
    private Cipher cipher;

    public LegacyCryptoProvider()
    {
	   	 this.cipher = createCipher();
	}
    
	private SecretKeySpec deriveKey(String key) throws Exception
	{
		// MD5 gives 16 bytes, so the key-wrapping key is AES-128.
		MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] bytes = digest.digest(key.getBytes("UTF-8"));

        return new SecretKeySpec(bytes, "AES");
	}
	
	private Cipher createCipher()
	{
		try
		{
			// No mode or padding is given, so the provider defaults apply and no IV is used.
			return Cipher.getInstance("AES");
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}
	
    /**
     * Encrypt binary data using the given key.
     */
    public byte[] encrypt(Key key, byte[] plain) throws Exception
    {
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(plain);
    }

    /**
     * Decrypt binary data using the given key.
     */
    public byte[] decrypt(Key key, byte[] cipherBytes) throws CryptoRuntimeException, Exception
    {
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(cipherBytes);
    }

	/**
	 * Stores an encryption key into user preferences.
	 */
	public void storeKey(byte[] plain, String key, SharedPreferences preferences, String prefsKey) throws Exception
    {
		// Initialize cipher with derived key
		this.cipher.init(Cipher.ENCRYPT_MODE, deriveKey(key));

		// Encrypt data
		String value = AppCrypto.toHex(this.cipher.doFinal(plain));

        preferences.edit().putString(prefsKey, value).commit();
	}

	/**
	 * Loads an encryption key from user preferences.
	 */
	public byte[] loadKey(String key, SharedPreferences preferences, String prefsKey) throws Exception
    {
		byte[] plain = null;
		// A missing preference gives null.
		String value = preferences.getString(prefsKey, null);

		if (value != null)
		{
			// Initialize cipher with derived key
			this.cipher.init(Cipher.DECRYPT_MODE, deriveKey(key));

			// Decrypt data
			plain = this.cipher.doFinal(AppCrypto.fromHex(value));
		}

		return plain;
	}
}
