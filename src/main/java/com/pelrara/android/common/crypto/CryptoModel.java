package com.pelrara.android.common.crypto;

import java.util.ArrayList;
import java.util.List;

/**
 * Perform en/decryption based on configured cryptography protocol
 */
public interface CryptoModel {

	/**
	 * An en/decryption protocol enumeration
	 */
	public enum CryptoMode {

		/**
		 * MDM on-device encryption
		 */
		MDM(0, 0, new MdmCryptoProvider()),

		/**
		 * User configured passcode encryption
		 */
		APP_PASSCODE(1, 1, new PasscodeCryptoProvider()),

		/**
		 * Plaintext mode
		 */
		NONE(2, 2, new PlaintextCryptoModel());

		/**
		 * Each mode owns one provider instance, built when the enum is initialized and shared by
		 * every getProvider caller.
		 */
		private long id;
		private boolean hidden;
		private int level;
		private CryptoModel provider;

		/**
		 * All three modes use this constructor, so none of them is hidden.
		 */
		CryptoMode(long id, int level, CryptoModel provider) {
			this(id, false, level, provider);
		}

		CryptoMode(long id, boolean hidden, int level,
				CryptoModel provider) {
			this.id = id;
			this.hidden = hidden;
			this.level = level;
			this.provider = provider;
		}

		public long getId() {
			return id;
		}

		public boolean isHidden() {
			return hidden;
		}

		/**
		 * Compares level, not id, and is strict, so a mode is never lower than itself.
		 */
		public boolean isLowerThan(CryptoMode that) {
			return this.level < that.level;
		}
		
		public CryptoModel getProvider() {
			return provider;
		}

		/**
		 * Returns null for an unknown id.
		 */
		public static CryptoMode fromId(long id) {
			for (CryptoMode next : CryptoMode.values()) {
				if (next.getId() == id) {
					return next;
				}
			}

			return null;
		}

		/**
		 * Matches by provider class, not instance, so a new provider of the same class maps to its
		 * mode; provider must not be null.
		 */
		public static CryptoMode fromProvider(CryptoModel provider) {
			for (CryptoMode next : CryptoMode.values()) {
				if (next.getProvider().getClass().equals(provider.getClass()))
					return next;
			}
			return null;
		}

		public static CryptoMode[] getVisibleModes() {
			List<CryptoMode> modes = new ArrayList<CryptoMode>();
			for (CryptoMode mode : CryptoMode.values()) {
				if (!mode.isHidden()) {
					modes.add(mode);
				}
			}

			return modes.toArray(new CryptoMode[modes.size()]);
		}
	}

	/**
	 * Encrypt plaintext data to ciphertext based on implementation
	 * 
	 * @param plaintext
	 *            Original content
	 * @return Encrypted content
	 * @throws CryptoException
	 *             Encryption not supported
	 */
	String encrypt(String plaintext) throws CryptoException;

	/**
	 * Decrypt ciphertext data to plaintext based on implementation
	 * 
	 * @param ciphertext
	 *            Encrypted content
	 * @return Original content
	 * @throws CryptoException
	 *             Decryption not supported
	 */
	String decrypt(String ciphertext) throws CryptoException;

	boolean isReady();
}
