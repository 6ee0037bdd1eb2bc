package com.pelrara.android.common.crypto;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.pelrara.android.common.crypto.CryptoModel.CryptoMode;
import com.pelrara.android.common.logging.AppLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Singleton for encryption/decryption of application data with a key
 * kept in shared preferences.
 */
public class AppCrypto
{
    /** Singleton class instance. */
    private static AppCrypto instance = null;

    /** Flag indicating successful initialization. */
    private boolean initialized = false;

    /** Symmetric encryption/decryption key. */
    private SecretKeySpec key = null;

    /** Value indicating creation time of current encryption key. */
    private long keyTimestamp = -1;

    /** Provider used to encrypt data and to store keys. */
    private CryptoProvider provider;

    /** Stored preferences. **/
    private SharedPreferences preferences;

    /**
     * Mode read from the providerId preference and cached. It stays null until an id is stored or
     * read, and it is never reread once set.
     */
    private CryptoMode modelType = null;

        /** Returns the singleton class instance. */
    public static synchronized AppCrypto getInstance()
    {
        // Created lazily on first use and shared by every caller afterwards.
        if (instance == null)
        {
            instance = new AppCrypto();
        }

        return instance;
    }

    /**
     * Initializes instance.  Should be called at least once before any
     * calls to encrypt or decrypt methods.  Should be called again any
     * time the encryption key is changed.
     *
     * @param preferences User preferences used to store encryption key.
     *                    Also used to communicate with any security provider.
     *
     * @return True if successful, false if failure.
     */
    public boolean initialize(SharedPreferences preferences)
    {
        // The legacy key derivation is considered only when no encryption key has been stored yet
        // and the OS is below API 17. Once a key exists, the newer path is always used.
        boolean needsLegacy = !preferences.contains("com.pelrara.android.common.encryption_key") && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1);

        // For these OS versions, use the legacy encryption format, for all later versions make the most up to date available.
        return initialize(preferences, needsLegacy);
    }

    /**
     * Initializes instance.  Should be called at least once before any
     * calls to encrypt or decrypt methods.  If a security provider is
     * active, it should already have been initialized.
     *
     * @param preferences User preferences used to store encryption key.
     * @param createLegacy whether to create the legacy byte array for the encryption key preference.
     *                      false means use newer method.
     * @return True if successful, false if failure.
     */
    public synchronized boolean initialize(SharedPreferences preferences, boolean createLegacy)
	{
        // After one success, later calls return true without touching the given preferences, so a
        // different preferences object passed later is ignored.
        if (initialized) {
            return initialized;
        }

        this.preferences = preferences;

        // Runs first so that a providerId is stored before loadModelType reads it. A failed
        // migration returns false, which makes AppCryptoInitializer retry.
        if (!migrateIfNeeded(preferences)) {
            return initialized;
        }

        // A model that is not ready yet fails initialization so it can be retried later. Nothing
        // is written to the key preferences on this path.
        if (!loadModelType(preferences).getProvider().isReady()) {
            return initialized;
        }

        // Must come before setUpKey, because storeKey and loadKey delegate to the selected
        // provider.
        selectProvider(preferences);

		try
		{
            setUpKey(preferences, createLegacy);

			// Initialization was a success
			initialized = true;
		}
		catch (Exception ex)
		{
			// Any failure leaves initialized false, so a later call runs the whole sequence again.
			AppLogger.logFineThrowableMessage(ex, "Unexpected failure in initializing AppCrypto.");
		}

		return initialized;
	}

    /**
     * Assigns a model id first if none is stored, then moves ts1 to the latest ready model. The
     * second step is skipped if the first fails.
     */
    private boolean migrateIfNeeded(SharedPreferences preferences) {
        boolean result = true;

        if (lacksProviderId(preferences)) {
            result = migrateLegacyModel(preferences);
        }

        if (result && needsCryptoMigration(preferences)) {
            result = migrateCryptoIfNeeded(preferences);
        }

        return result;
    }

    /**
     * Pick which crypto to use.  If we have the legacy field out of what was initially and can't find anything else, then use legacy modes, otherwise pick best from sharedPreferences.
     * If we don't have the legacy field, and we don't have any crypto Model, it means we just downloaded application, so use CBC mode and remember that for future.
     * */
    private void selectProvider(SharedPreferences preferences) {
        // No stored encryption key means nothing was encrypted yet, so the CBC format (version 1)
        // is recorded. A key with no version predates the version field and is read with the
        // legacy format. Unknown versions fall back to CBC.
        if (!preferences.contains("com.pelrara.android.common.encryption_key")) {
            preferences.edit().putInt("com.pelrara.android.common.crypto.version", 1).commit();
            provider = new CbcCryptoProvider();
        } else {
            if (preferences.contains("com.pelrara.android.common.crypto.version")) {
                int value = preferences.getInt("com.pelrara.android.common.crypto.version", 1);

                if (value == 0) {
                    provider = new LegacyCryptoProvider();
                } else if (value == 1) {
                    provider = new CbcCryptoProvider();
                } else {
                    provider = new CbcCryptoProvider();
                }
            } else {
                int value = 0;
                preferences.edit().putInt("com.pelrara.android.common.crypto.version", value).commit();
                provider = new LegacyCryptoProvider();
            }
        }
    }
    
    /**
     * Three paths. A legacy key derived from ts1 and id is timestamped 0. A stored key is
     * decrypted, and its timestamp is read back. Otherwise a random key is created and timestamped
     * now.
     */
    private void setUpKey(SharedPreferences preferences, boolean createLegacy) throws Exception{
        byte[] bytes = null;
        String uuid = null;

        if (createLegacy) {
            // Must run before createKeyMaterial, because createKeyMaterial overwrites the ts1
            // preference this derivation reads.
            bytes = readLegacyKey(preferences);
        }
        if (bytes != null)
        {
            AppLogger.logFine("AppCrypto.initialize: using legacy key");

            uuid = createKeyMaterial(preferences);
            storeKey(bytes, uuid, preferences, "com.pelrara.android.common.encryption_key");
            KeyMaterialEvents.onKeyMaterialReady();
            keyTimestamp = 0;
        }
        else
        {
            // Check for existing stored encypted key
            uuid = readStoredKey(preferences);

            if (uuid != null)
            {
                AppLogger.logFine("AppCrypto.initialize: using previously stored encryption keys");

                bytes = loadKey(uuid, preferences, "com.pelrara.android.common.encryption_key");
                keyTimestamp = preferences.getLong("com.pelrara.android.common.encryption_key_timestamp", 0);
            }
            else
            {
                AppLogger.logFine("AppCrypto.initialize: no keys stored, create new");

                // None exists, create new keys
                uuid = createKeyMaterial(preferences);
            }

            KeyMaterialEvents.onKeyMaterialReady();

            // Create encryption key if it wasn't already created
            if (bytes == null)
            {
                // A null salt gives a random 256-bit key, 32 bytes.
                bytes = generateAesKey(null);

                keyTimestamp = System.currentTimeMillis();

                storeKey(bytes, uuid, preferences, "com.pelrara.android.common.encryption_key");
                // Persisted so that a later initialization restores the same timestamp through the
                // stored-key path.
                preferences.edit().putLong("com.pelrara.android.common.encryption_key_timestamp", keyTimestamp).commit();
            }
        }

        key = new SecretKeySpec(bytes, "AES");
    }
    
    /**
     * Returns null when an encryption key is already stored, or when ts1 or id is missing.
     */
    private byte[] readLegacyKey(SharedPreferences preferences) throws Exception{
        byte[] legacyKey = null;

        // check for legacy key
        if (!preferences.contains("com.pelrara.android.common.encryption_key"))
        {
            String ts1 = preferences.getString("com.pelrara.android.common.ts1", null);
            String id  = preferences.getString("com.pelrara.android.common.id", null);

            if ((ts1 != null) && (id != null))
            {
                // The same ts1 and id strings always give the same salt.
                byte[] salt = interleaveBytes(ts1, id);
                legacyKey = generateAesKey(salt);
            }
        }
        
        return legacyKey;
    }
	
	/**
	 * Generates a 256 bit AES key.
	 *
	 * @param salt Seed for the random generator, or null for a random key.
	 *
	 * @return byte[] encryption key data.
	 */
	public byte[] generateAesKey(byte[] salt){
		try
        {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            SecureRandom random = null;
            random = SecureRandom.getInstance("SHA1PRNG");

            if(null != salt) {
            	random.setSeed(salt);
            }
            // 256 bits, so getEncoded returns 32 bytes.
            keyGenerator.init(256, random);
            SecretKey key = keyGenerator.generateKey();

            return key.getEncoded();
        }
        catch (NoSuchAlgorithmException e){
            throw new RuntimeException(e);
        }
	}
	
	/**
     * This generates an array of bytes that interleaves the max and min of the two strings.
     */
    private byte[] interleaveBytes(String key1, String key2)
    {
        // Alternates max and min byte by byte, padding the shorter input with 53. Example: "AB"
        // (65,66) and "C" (67) give {max(65,67), min(66,53)} = {67,53}.
        boolean max = true;
        int defaultByte = 53;
        byte[] k1 = key1.getBytes();
        byte[] k2 = key2.getBytes();
        int size1 = k1.length;
        int size2 = k2.length;
        int arraySize = (size1 > size2) ? size1 : size2;

        byte[] salt = new byte[arraySize];

        for (int i = 0; i < arraySize; i++)
        {
            int v1 = (i < size1) ? k1[i] : defaultByte;
            int v2 = (i < size2) ? k2[i] : defaultByte;

            salt[i] = (max) ? (byte) Math.max(v1, v2) : (byte) Math.min(v1, v2);
            max = !max;
        }

        return salt;
    }
    
    /**
     * Builds a three-level chain. ts1 is encrypted by the model, ts2 by ts1, and the known value
     * by ts2. Returns ts2, which then protects the data key.
     */
    private String createKeyMaterial(SharedPreferences preferences) throws Exception
	{
        // Generate ts1 and ts2 string key material
        String ts1 = toHex(generateAesKey(null));
        String ts2 = toHex(generateAesKey(null));

        // Encrypt the first key as ts1
        try{
        	preferences.edit().putString("com.pelrara.android.common.ts1", loadModelType(preferences).getProvider().encrypt(ts1)).apply();
        }catch (CryptoException e){
        	AppLogger.logFineThrowableMessage(e, "Unable to create secret, current cryptoProvider is not ready");
        	// Rethrown so that initialize fails and is retried rather than storing ts2 under an
        	// unreadable ts1.
        	throw e;
        }


        // Encrypt the second key as ts2
        storeKey(ts2.getBytes(), ts1, preferences, "com.pelrara.android.common.ts2");

        // Use the second key to encrypt a known value string
        storeKey("Lotus Traveler".getBytes(), ts2, preferences, "com.pelrara.android.common.known_value");

		return ts2;
	}
	
	/**
	 * Returns ts2 only when all three preferences exist, ts1 decrypts, and the known value
	 * round-trips. Null makes setUpKey create new key material and a new data key, so data
	 * encrypted under the old key no longer decrypts.
	 */
	private String readStoredKey(SharedPreferences preferences) throws Exception
	{
        String key = null;

        // Decrypt keys if they exists
        if (preferences.contains("com.pelrara.android.common.ts1") &&
            preferences.contains("com.pelrara.android.common.ts2") &&
            preferences.contains("com.pelrara.android.common.known_value"))
        {
            // Decrypt ts1 with master key
            String ts1e = preferences.getString("com.pelrara.android.common.ts1", null);
            String ts1 = loadModelType(preferences).getProvider().decrypt(ts1e);

            if (ts1 != null)
            {
                // Decrypt ts2 with ts1
                String ts2 = new String(loadKey(ts1, preferences, "com.pelrara.android.common.ts2"));

                // Use ts2 to decrypt known value string
                String knownValue = new String(loadKey(ts2, preferences, "com.pelrara.android.common.known_value"));

                // If known value matches, use ts2 as the encryption key
                if ("Lotus Traveler".equals(knownValue))
                {
                    key = ts2;
                    AppLogger.logFine("Know value decrypt success, encryption key valid.");
                }
                else{
                    AppLogger.logFine("Know value decrypt unsuccessful, encryption key was invalid.");
                }
            } else {
                AppLogger.logFine("Know value decrypt failed, encryption key was null.");
            }
        } else {
            AppLogger.logFine("Know value decrypt failed, encryption key was missing from sharedPreferences.");
        }

        return key;
	}

    /**
     * Synchronized on the same monitor as initialize and the encrypt and decrypt methods, because
     * each provider uses one shared Cipher.
     */
    private synchronized void storeKey(byte[] plainText, String key, SharedPreferences preferences, String prefsKey) throws Exception{
    	provider.storeKey(plainText, key, preferences, prefsKey);
    }

    private synchronized byte[] loadKey(String key, SharedPreferences preferences, String prefsKey) throws Exception{
    	return provider.loadKey(key, preferences, prefsKey);
    }

    private boolean lacksProviderId(SharedPreferences preferences) {
        return !preferences.contains("com.pelrara.android.common.providerId");
    }

    /**
     * Moves mdm.ts1 into ts1 and records the MDM model. Without it, the NONE model is recorded.
     */
    private boolean migrateLegacyModel(SharedPreferences preferences) {
        boolean success = true;

        try {
            if (!preferences.contains("com.pelrara.android.common.providerId")) {
                if (preferences.contains("com.pelrara.android.common.mdm.ts1")) {
                    preferences.edit()
                        .putString("com.pelrara.android.common.ts1", preferences.getString("com.pelrara.android.common.mdm.ts1", null))
                        .remove("com.pelrara.android.common.mdm.ts1")
                        .commit();

                    storeModelId(preferences, CryptoMode.MDM.getId());
                } else {
                    storeModelId(preferences, CryptoMode.NONE.getId());
                }
            }
        } catch(Exception ex) {
            AppLogger.logFineThrowableMessage(ex, "Unexpected Exception while doing an AppCrypto Model Migration.");
            success = false;
        }

        return success;
    }

    private boolean needsCryptoMigration(SharedPreferences preferences) {
        // True when the stored mode is hidden or is not the best ready visible mode.
        return(loadModelType(preferences).isHidden() || (loadModelType(preferences).getId() != getLatestModelId()));
    }

    private boolean migrateCryptoIfNeeded(SharedPreferences preferences) {
        boolean success = true;

        long latestModelId = getLatestModelId();

        CryptoMode latestMode = CryptoMode.fromId(latestModelId);
        CryptoMode currentMode = loadModelType(preferences);

        boolean isMigrationNeeded = (latestModelId != currentMode.getId());

        // isLowerThan is the ordering findLatestModelId uses to pick the best mode, so this only
        // moves towards that mode.
        if (isMigrationNeeded && latestMode.isLowerThan(currentMode)) {
            CryptoModel oldProvider = currentMode.getProvider();
            CryptoModel newProvider = CryptoMode.fromId(latestModelId).getProvider();

            success = migrateProvider(preferences, oldProvider, newProvider);
        }

        return success;
    }

    /**
     * Returns false unless both providers are ready. The model id is stored only after ts1 is
     * re-encrypted and committed, so a failure leaves the old id matching ts1. With no ts1, only
     * the id changes.
     */
    private boolean migrateProvider(SharedPreferences preferences, CryptoModel oldProvider, CryptoModel newProvider) {
        boolean success = false;

        if (oldProvider.isReady() && newProvider.isReady()) {
            try {
                if (preferences.contains("com.pelrara.android.common.ts1")) {
                    String plainText = oldProvider.decrypt(preferences.getString("com.pelrara.android.common.ts1", null));
                    String reencrypted = newProvider.encrypt(plainText);
                    preferences.edit().putString("com.pelrara.android.common.ts1", reencrypted).commit();
                }

                storeModelId(preferences, CryptoMode.fromProvider(newProvider).getId());
                success = true;
            } catch(Exception ex) {
                AppLogger.logFineThrowableMessage(ex, "AppCrypto.cryptoProviderMigration failed. Unexpected exception received while attempting to migrate.");
            }
        }

        return success;
    }

    /** This method is used at run time to upgrade the crypto model, older to newer.
     * @param fromModel model currently in use
     * @param toModel model to migrate to
     * */
    protected boolean migrateModel(CryptoModel fromModel, CryptoModel toModel) {
        // Refused before initialization, or when fromModel is not the stored mode.
        if (!initialized) {
            return false;
        }

        if (loadModelType(preferences).getId() != CryptoMode.fromProvider(fromModel).getId()) {
            return false;
        }

        return migrateProvider(preferences, fromModel, toModel);
    }

    private long getLatestModelId() {
        return findLatestModelId(null);
    }

    /**
     * Picks the ready visible mode that ranks lowest under isLowerThan, optionally skipping one
     * mode. Returns -1 when no visible mode is ready.
     */
    private long findLatestModelId(CryptoMode latestVersionToIgnore) {
        CryptoMode[] versions = CryptoMode.getVisibleModes();
        CryptoMode maxVersion = null;
        long maxVersionId = -1;

        for(CryptoMode version : versions) {
            if ((latestVersionToIgnore != null) && (latestVersionToIgnore.getId() == version.getId())) {
                continue;
            }

            if (maxVersion == null || (version.isLowerThan(maxVersion))) {
                if (version.getProvider().isReady()) {
                    maxVersion = version;
                    maxVersionId = version.getId();
                }
            }
        }

        return maxVersionId;
    }

    private CryptoMode loadModelType(SharedPreferences preferences) {
        if (modelType == null) {
            // -1 marks an absent preference, which leaves modelType null.
            Long id = preferences.getLong("com.pelrara.android.common.providerId", -1);
            if (id != -1) {
                modelType = CryptoMode.fromId(id);
            }
        }

        return modelType;
    }

    private void storeModelId(SharedPreferences preferences, Long id) {
        // Writes only when the id differs from the cached mode, so repeated calls cost no commit.
        if ((id != null) && (modelType == null || id != modelType.getId())) {
            preferences.edit().putLong("com.pelrara.android.common.providerId", id).commit();
            modelType = CryptoMode.fromId(id);
        }
    }

    /**
	 * Returns the time the current encryption key was generated.
	 *
	 * @return Encryption key timestamp.
	 */
	public long getKeyTimestamp()
	{
		// 0 for a key derived by the legacy path, -1 before initialization.
		return keyTimestamp;
	}

    /**
     * Creates and initializes a cipher for use in encryption/decryption.
     * It is strongly recommended to use a unique IV
     * for each stream and to store it as part of the
     * stream.
     */
    public Cipher createCipher(int mode, String salt) throws Exception {
        // Same salt always gives the same IV. The digest is 32 bytes, but only the first 16 are
        // used.
        byte[] saltBytes = MessageDigest.getInstance("SHA-256").digest(salt.getBytes("UTF-8"));

        return createCipher(null,mode,  saltBytes);
    }

	/**
	 * Creates and initializes a cipher for use in encryption/decryption.
	 * It is strongly recommended to use a unique IV
	 * for each stream and to store it as part of the
	 * stream.
	 */
	public Cipher createCipher(int mode, byte[] iv) throws Exception
	{
        return createCipher(null, mode, iv);
	}

    /**
     * A null IV uses a new plain "AES" cipher and ignores the passed cipher. Otherwise AES/CTR is
     * used, reusing the passed cipher if given. Only the first 16 IV bytes are read, so a shorter
     * IV throws.
     */
    public Cipher createCipher(Cipher cipher, int mode, byte[] iv) throws Exception {
		if (key == null) throw new CryptoRuntimeException();

		if (iv == null)
		{
			cipher = Cipher.getInstance("AES");
			cipher.init(mode, key);
		}
		else
		{
			if (cipher == null) {
                cipher = Cipher.getInstance("AES/CTR/NoPadding");
            }

			cipher.init(mode, key, new IvParameterSpec(iv, 0, 16));
		}

		return cipher;
	}

	/**
	 * Encrypts a string.  Not suitable for large files.
	 *
	 * @param s String to encrypt.
	 *
	 * @return Encrypted string.
	 */
	public String encryptString(String s) throws CryptoRuntimeException
	{
		// Null or empty input, or a missing key, gives null. A failed encryption also gives
		// null.
		if (TextUtils.isEmpty(s)) return null;
		
        if (key == null)
        {
        	AppLogger.logFine("Unable to encrypt string, no encryption key found.");
            return null;
        }

		String hex = "";
		
		try
		{
			hex = encryptToHex(s);
		}
		catch (Exception ex)
		{
			AppLogger.logFineThrowableMessage(ex, "Unexpected exception when trying to encrypt a string.");
			hex = null;
		}

		return hex;
	}
    
	private String encryptToHex(String s) throws Exception
	{
        // Platform default charset, matched by new String in decryptFromHex.
        byte[] plain = s.getBytes();

        byte[] cipher = encryptBytes(plain);

		return toHex(cipher);
	}

	/**
	 * Encrypts a byte array.  Not suitable for large files.
	 *
	 * @param plain Byte array to encrypt, can be empty, but not null.
	 *
	 * @return Encrypted byte array.
	 */
	public synchronized byte[] encryptBytes(byte[] plain) throws Exception
	{
		// Synchronized because the provider reuses a single Cipher between calls.
		return provider.encrypt(key, plain);
	}

    /**
	 * Decrypts encrypted hex string.  Not suitable for large files.
	 *
	 * @param hex Encrypted hex string.
	 *
	 * @return Plain text string.
	 */
	public String decryptString(String hex) throws CryptoRuntimeException
	{
		if (TextUtils.isEmpty(hex)) return null;

        if (key == null)
        {
        	AppLogger.logFine("Unable to encrypt string, no decryption key found.");
            return null;
        }

		// Stays null when decryption fails, which callers see as a null result.
		String s = null;
		
		try
		{
			s = decryptFromHex(hex);
		}
		catch (Exception ex)
		{
			AppLogger.logFineThrowableMessage(ex, "Unexpected exception when trying to decrypt a string.");
		}

		return s;
	}
    
	private String decryptFromHex(String hex) throws Exception
	{
        byte[] cipher = fromHex(hex);

        byte[] plain = decryptBytes(cipher);

		return new String(plain);
	}

	/**
	 * Decrypts byte array.  Not suitable for large files.
	 *
	 * @param cipher Encrypted byte array.
	 *
	 * @return Plain text byte array.
	 */
	public synchronized byte[] decryptBytes(byte[] cipher) throws CryptoRuntimeException, Exception
    {
		return provider.decrypt(key, cipher);
	}

    public String decryptIfPrefixed(String value) {
        // Only values carrying the {enc} prefix are decrypted. Others are returned unchanged.
        if ((value == null) || (value.length() == 0) || !value.startsWith("{enc}")) {
            return value;
        }

        return decryptString(value.substring("{enc}".length()));
    }

    public String encryptIfNeeded(String value) {
        if ((value == null) || (value.length() == 0)) {
            return null;
        }

        // Values already prefixed are returned as is, so they are never encrypted twice.
        if (value.startsWith("{enc}")) {
            return value;
        }

        String encrypted = encryptString(value);

        if (encrypted == null) {
            throw new CryptoRuntimeException();
        }

        return "{enc}" + encrypted;
    }

	/** Generate a byte array filled with random values. **/
	public static byte[] randomBytes(int length) {

		try{
			byte[] random = new byte[length];
			SecureRandom.getInstance("SHA1PRNG").nextBytes(random);
			return random;
		} catch (Exception ex){
			throw new RuntimeException(ex);
		}
	}

    /**
     * Generates a random 16 byte initialization vector.
     */
    public static byte[] randomIv()
    {
        // 16 bytes, one AES block, the IV length every cipher here expects.
        return randomBytes(16);
    }

    public static byte[] generateIv()
    {
        return randomIv();
    }

	/**
	 * Converts a hex string into bytes.
	 *
	 * @param  s Hex string.
	 *
	 * @return Byte array representation of hex string.
	 */
	protected static byte[] fromHex(String s)
	{
		// Expects an even number of hex digits. An odd length reads past the end of the array and
		// throws. Example: "0A1F" gives {0x0A, 0x1F}.
		int len = s.length();
		char[] hex = s.toCharArray();
		byte[] bytes = new byte[len/2];
		int i = 0;
		
		for (int j = 0; j < len;)
		{
			byte high = (byte) Character.digit(hex[j++], 16);
			byte low  = (byte) Character.digit(hex[j++], 16);
			byte b = (byte) (high << 4 | low);
			
			bytes[i++] = b;
		}
		
		return bytes;
	}

	/**
	 * Converts bytes to a hex string.
	 *
	 * @param bytes Byte array to convert.
	 *
	 * @return Hex string.
	 */
	protected static String toHex(byte[] bytes)
	{
		String hex = "";
		
		// Null input gives an empty string.
		if (bytes == null) return hex;
		
		int len = bytes.length;
		StringBuffer buf = null;

        try {
           buf = new StringBuffer(len * 2);

        } catch (Exception e) {
            AppLogger.logFineThrowableMessage(e, "AppCrypto::toHex - exception encountered for %ld size buffer", len);
            return null;
        }
		
		for (byte b : bytes)
		{
			// The mask undoes sign extension. Example: byte -1 gives h=15 and l=15, which is "FF".
			// Output is always uppercase.
			int h = (b >> 4) & 0xf;
			int l = b & 0xf;
            char[] hexStr = "0123456789ABCDEF".toCharArray();

            buf.append(hexStr[h]).append(hexStr[l]);
		}
		
		hex = buf.toString();
		
		return hex;
	}
    
    /**
     * Ignored before initialization. Migrates only when the incoming model ranks lower than the
     * stored one under isLowerThan.
     */
    public void upgradeModel(CryptoModel model) {

        if (!initialized) {
            return;
        }

        CryptoMode incomingModel = CryptoMode.fromProvider(model);
        CryptoMode currentModel = loadModelType(preferences);
        boolean cryptoNeedsUpgraded = incomingModel.isLowerThan(currentModel);

        if (cryptoNeedsUpgraded) {
            CryptoModel fromModel = currentModel.getProvider();
            CryptoModel lowerModel = incomingModel.getProvider();

            migrateProvider(preferences, fromModel, lowerModel);
        }
    }

    public void downgradeModel(CryptoModel model) {
        if (!initialized) {
            return;
        }

        CryptoMode latestModelInstanceBeingRemoved = CryptoMode.fromProvider(model);
        CryptoMode userModelType = loadModelType(preferences);
        // Acts only when the model being removed is the stored one. It then moves to the best
        // remaining ready visible mode.
        boolean downgradeNeeded = (latestModelInstanceBeingRemoved.getId() == userModelType.getId());

        if (downgradeNeeded) {
            CryptoModel fromModel = userModelType.getProvider();
            CryptoModel toModel = CryptoMode.fromId(findLatestModelId(latestModelInstanceBeingRemoved)).getProvider();
            migrateProvider(preferences, fromModel, toModel);
        }
    }
    
    public static String sha512Hex(String str){
    	byte[] digest = sha512(str.getBytes());
    	return (digest == null ? null : toHex(digest));
    }
    
    public static byte[] sha512(byte[] str){
    	// Stays null when SHA-512 is unavailable. sha512Hex then returns null.
    	byte[] digest = null;
    	
    	try {
    		MessageDigest md = MessageDigest.getInstance("SHA-512");
    		digest = md.digest(str);
    	} catch(Exception ignore){
    		
    	}
    	
    	return digest;
    }
}
