package com.galvonor.passcode.activities;

import javax.crypto.Cipher;

/**
 * Implemented by the lock screens to receive the results of fingerprint authentication and of
 * passcode validation.
 */
public interface LockResultListener {

    /**
     * Called when the fingerprint was authenticated.
     *
     * @param cipher the cipher unlocked by the fingerprint.
     */
    void onFingerprintAuthenticated(Cipher cipher);

    /**
     * Called when fingerprint authentication failed with an error.
     *
     * @param code the fingerprint error code.
     */
    void onFingerprintError(int code);

    /**
     * Called when the failed attempts reach the configured maximum.
     *
     * @param numFailedAttempts the failed attempts so far.
     */
    void onMaxAttemptsReached(int numFailedAttempts);
}
