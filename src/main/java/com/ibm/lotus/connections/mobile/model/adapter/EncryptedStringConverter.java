package com.ibm.lotus.connections.mobile.model.adapter;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelrara.android.common.crypto.AppCrypto;
import com.pelrara.android.common.crypto.CryptoRuntimeException;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * parse and format leave text unchanged; only read and write go through the cipher, so only the
 * database copy is encrypted.
 */
public class EncryptedStringConverter implements StorableColumn<String> {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Co. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Co.";
	public static EncryptedStringConverter INSTANCE = new EncryptedStringConverter();
	/**
	 * Process-wide and shared by every instance; it must hold the same value when a row is written
	 * and when it is read, because with it off decrypt returns stored ciphertext unchanged.
	 */
	private static boolean encryptionEnabled = true;

	static public void setEncryptionEnabled(boolean enabled) {
		encryptionEnabled = enabled;
	}
	
	public EncryptedStringConverter() {
		super();
	}

	@Override
	public String fromKey(String key) {
		return passThrough(key);
	}

	@Override
	public String toKey(String value) {
		return identity(value);
	}

	public String passThrough(String key) {
        return key;
    }

    public String identity(String s) {
		return s;
	}
	
	/**
	 * Either returns the passed-in string or decrypts it based on the static flag.
	 * @param encrypted the optionally-encrypted value
	 * @return the decrypted value or the passed in value, depending on the encryption flag
	 */
	public static String decrypt(String encrypted) {
		String decrypted = encrypted;
		if (encryptionEnabled) {
			try {
				// A value that fails to decrypt reads as null instead of throwing; the failure is
				// only logged.
				decrypted = AppCrypto.getInstance().decryptString(encrypted);	
			} catch (CryptoRuntimeException e) {
				AppLogger.logFinerThrowable(e);
				decrypted = null;
			}
		}
		return decrypted;
	}
	
	/**
	 * Either returns the passed-in string or encrypts it based on the static flag.
	 * @param value the value to optionally encrypt
	 * @return the encrypted value or the passed in value, depending on encryption flag
	 */
	public static String encrypt(String value) {
		if (encryptionEnabled) {
			// Unlike decrypt, nothing is caught here, so an exception from encryptString reaches
			// the caller of write.
			value = AppCrypto.getInstance().encryptString(value);
		}
		return value;
	}

	@Override
	public String readObject(Cursor cursor, int index, StorableModelObject model) {
		return readDecrypted(cursor, index, model);
	}

	@Override
	public void fillValues(String value, String column, ContentValues cv, StorableModelObject model) {
		writeEncrypted(value, column, cv, model);
	}

	public String readDecrypted(Cursor cursor, int index, StorableModelObject model) {
        return decrypt(cursor.getString(index));
    }

    public void writeEncrypted(String value, String column, ContentValues cv, StorableModelObject model) {
        String encrypted = encrypt(value);
        cv.put(column, encrypted);
    }

    public String getTableName() {
        return "TEXT";
    }

}
