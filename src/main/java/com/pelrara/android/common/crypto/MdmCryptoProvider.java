/*
 * Encrypts and decrypts strings by delegating to the MDM singleton. The provider counts as ready
 * only when MDM reports encryption available and a fixed string survives an encrypt-then-decrypt
 * round trip. Each encrypt and decrypt call checks readiness first and throws CryptoException
 * instead of delegating when the check fails.
 */
package com.pelrara.android.common.crypto;

import com.pelrara.android.common.mdm.MDM;

public class MdmCryptoProvider extends CryptoModelBase {

	@Override
	public String encrypt(String plaintext) throws CryptoException {
		// Each encrypt and decrypt call repeats the isReady round trip before the real work.
		if (!isReady()) {
			throw new CryptoException(
					"MDMCryptoProvider is not ready to encrypt. The MDM.encrypt function is returning a null string, indicating a potential issue.");

		} else {
			return MDM.instance().encrypt(plaintext);
		}

	}

	@Override
	public String decrypt(String ciphertext) throws CryptoException {
		if (!isReady()) {
			throw new CryptoException(
					"MDMCryptoProvider is not ready to decrypt. The MDM.encrypt function is returning a null string, indicating a potential issue.");

		} else {
			return MDM.instance().decrypt(ciphertext);
		}
	}

	@Override
	public boolean isReady() {
		boolean isReady = MDM.instance().isMdmEncryptionAvailable();
		if (isReady) {
			String encryptedString = MDM.instance().encrypt("MDMCryptoProvider");
			// A null ciphertext from MDM ends the check as not ready without attempting
			// decryption.
			if (encryptedString != null) {
				isReady = true;
			} else {
				isReady = false;
			}
			if (isReady) {
				String decryptedString = MDM.instance().decrypt(encryptedString);
				// Calling equals on the literal also makes a null decryption result count as not
				// ready.
				isReady = "MDMCryptoProvider".equals(decryptedString);
			}

		}
		return isReady;
	}
}
