/*
 * Keeps the encoded database key and its IV in one process-wide instance that activate creates and
 * cleanup clears. getInstance throws until activate has run, and getEncryptionKey throws when the
 * key is null or empty. EncryptedSQLiteOpenHelper's default constructor depends on both checks to
 * get its password.
 */
package com.zalrenex.maas360.android.dlpsdk.security;

import android.text.TextUtils;

import com.zalrenex.maas360.logging.AppLogger;

/**
 * This class stores an in-memory copy of the key received as part of activation.
 */
public class SdkKeyManager {

    public static final String SDK_NOT_ACTIVATED_MESSAGE = "SDK is not activated. Make sure SDK is activated before using this API";

    private static final String LOG_TAG = SdkKeyManager.class.getSimpleName();

    public static final String KEY_EMPTY_MAAS_OLD_MESSAGE = "Encryption Key is not available. Maas could be older than 5.25 or SDK is not activated.";

    // Local instance of key Manager
    private static volatile SdkKeyManager sharedInstance;

    // Lock for thread safety
    private static final Object KEYMANAGER_SERVICE_LOCK = new Object();

    // Encoded key used for database encryption.
    private String mEncodedEncKey;

    // IV belonging to mEncodedEncKey
    private String mEncodedIv;

    private SdkKeyManager(String encKey, String iv) {
        mEncodedEncKey = encKey;
        mEncodedIv = iv;
    }

    /**
     * Activate the sdk Key manager.
     */
    public static SdkKeyManager activate(String encodedEncryption, String iv) {

        // Double-checked locking: only the first call's key and IV are stored. Later calls return
        // the existing instance and ignore their arguments until cleanup resets it, after which
        // activate accepts new values.
        if (sharedInstance == null) {
            synchronized (KEYMANAGER_SERVICE_LOCK) {
                if (sharedInstance == null) {
                    sharedInstance = new SdkKeyManager(encodedEncryption, iv);
                }
            }
        }
        return sharedInstance;
    }

    public static SdkKeyManager getInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException(SDK_NOT_ACTIVATED_MESSAGE);
        }
        return sharedInstance;
    }

    /**
     * Nulls both fields before dropping the instance, so code still holding the old reference gets
     * IllegalStateException from getEncryptionKey.
     */
    public static void cleanup() {
        if (sharedInstance == null) {
            AppLogger.warn(LOG_TAG, "SDKKeyManager already cleaned up.");
        } else {
            sharedInstance.mEncodedEncKey = null;
            sharedInstance.mEncodedIv = null;
            sharedInstance = null;
        }
    }

    public String getEncryptionKey() {
        if (TextUtils.isEmpty(mEncodedEncKey)) {
            throw new IllegalStateException(KEY_EMPTY_MAAS_OLD_MESSAGE);
        }
        return mEncodedEncKey;
    }

}
