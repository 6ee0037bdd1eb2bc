package com.pelrara.android.common.crypto;

import java.security.Key;

import com.pelrara.android.common.logging.AppLogger;

public class PasscodeCryptoProvider implements CryptoModel {

	private String knownValue = null;
	private boolean initialized = false;
	private Key key;
	private CryptoProvider cipher;

	public PasscodeCryptoProvider() {
		cipher = new CbcCryptoProvider();

	}

	@Override
	public String encrypt(String plaintext) throws CryptoException {
		if (!isReady()) {
			throw new CryptoException(
					"PasscodeCryptoProvider is not ready to encrypt.");

		}
		try {
			// Uses the default charset, so decrypt must rebuild text with the same one. The
			// output is hex.
			return AppCrypto.toHex(encryptBytes(plaintext.getBytes()));
		} catch (Exception e) {
			AppLogger.logFineThrowableMessage(e,
					"PasscodeCryptoProvider failed to encrypt.");

			throw new CryptoException(
					"PasscodeCryptoProvider is not ready to encrypt. isReady returned true however, there was an exception when attempting to encrypt.");
		}
	}

	private byte[] encryptBytes(byte[] bytes) throws Exception {

		return cipher.encrypt(key, bytes);
	}

	@Override
	public String decrypt(String ciphertext) throws CryptoException {
		if (!isReady()) {
			throw new CryptoException(
					"PasscodeCryptoProvider is not ready to decrypt.");

		}
		try{

		return new String(decryptBytes(AppCrypto.fromHex(ciphertext)));
		} catch (Exception e){

			AppLogger.logFineThrowableMessage(e,
					"PasscodeCryptoProvider failed to decrypt.");

			throw new CryptoException(
					"PasscodeCryptoProvider is not ready to decrypt. isReady returned true however, there was an exception when attempting to decrypt.");

		}
	}

	private byte[] decryptBytes(byte[] ciphertext) throws Exception {
		return cipher.decrypt(key, ciphertext);

	}

	@Override
	public boolean isReady() {
		return false;
	}

	/**
	 * @param key
	 *            Passcode-derived key used for encrypting credentials, or
	 *            null to reset
	 */
	public void setKey(Key key) {
		String encryptedValue = null;
		// knownValue is the fixed string encrypted with the key, used to tell whether the key has
		// changed.
		if(key!=null){
		try {
			// Encrypt the reference value with the supplied passcode

			encryptedValue = new String(cipher.encrypt(key,
            		"PasscodeCryptoProvider".getBytes()));
			// Same key as last time, so there is nothing to do.
			if (encryptedValue.equals(knownValue)) {
				return;
			} else if (this.key != null) {
				// current key is not null, but the known value doesn't match
				PasscodeCryptoProvider oldProvider = new PasscodeCryptoProvider();
				// On the new provider this takes the first-key path, including upgradeModel.
				oldProvider.setKey(this.key);
				this.key = key;
				this.knownValue = encryptedValue;
				// Moves stored data from the old key to the new one.
				AppCrypto.getInstance().migrateModel(oldProvider, this);
				return;
			}
		} catch (Exception e) {
			// key and knownValue stay unchanged on failure.
			AppLogger
					.logFineThrowableMessage(e,
							"PasscodeCryptoProvider failed to encrypt the known value."
					);
			/**
			 * Return early as the key must match the encrypted value.
			 * We should not set the key either as we need both
			 * values to be in sync
			 */

			return;
		}} else {
			// Key is being reset, so migrate back to a decrypted state
			AppCrypto.getInstance().downgradeModel(this);
		}

		this.key = key;
		// First key since start or since a reset: upgrade stored data to this provider.
		if (knownValue == null) {
			AppCrypto.getInstance().upgradeModel(this);
		}
		// Null after a reset, so the next key counts as a first key again.
		knownValue = encryptedValue;
	}
}
