package com.galvonor.passcode;

import android.app.Activity;
import android.content.Context;

import java.security.Key;

/**
 * Interface for the controller that manages storing and validating passcodes and some additional information such
 * as passcode expiry and wiping date.
 */
public interface PasscodeController {

    /**
     * Initializes the controller with the app context.
     *
     * @param context
     *                  The context
     */
    public void initialize(Context context);

    /**
     * Gets the passcode configuration settings.
     *
     * @return The passcode configuration.
     */
    public PasscodeConfiguration getPasscodeSettings();

    /**
     * Gets the set passcode type.
     * @return the passcode type.
     */
    public PasscodeType getPasscodeType();

    /**
     * Stores a passcode. Also stores the info object.
     *
     * @param passcode The passcode
     * @param passcodeInfo The info object for the passcode
     */
    public void storePasscode(String passcode, PasscodeInfo passcodeInfo);

    /**
     * Verifies the provided passcode against the stored passcode.
     *
     * @param passcode The passcode
     * @return True, if the passcode is as provided and false otherwise
     */
    boolean verifyPasscode(String passcode);

    /**
     * Gets the stored fingerprint enabled value
     *
     * @return true, if finger print is enabled or false otherwise
     */
    boolean isFingerprintEnabled();

    /**
     * Sets the encryption key
     * @param key the key to set
     */
    void setEncryptionKey(Key key);

    /**
     * Sets the encryption key
     * @param key the key to set
     */
    default void setKey(Key key) {
        setEncryptionKey(key);
    }

    /**
     * Gets the stored passcode salt.
     *
     * @return the salt
     */
    String getSalt();

    /**
     * Gets the failed attempts count.
     *
     * @return The count of failed attempts
     */
    int getFailedAttempts();

    /**
     * Gets the expiry time of the passcode.
     *
     * @return The expiry time in Epoch
     */
    long getExpiryTime();

    /**
     * Gets the time until when lockout must proceed
     *
     * @return The epoch
     */
    long getLockoutUntil();

    /**
     * Checks if the passcode has expired
     *
     * @return True, if the passcode has expired, false otherwise
     */
    boolean isPasscodeExpired();

    /**
     * Sets the expiry time
     *
     * @param expiry
     *          The new expiry time in millis epoch
     */
    void setExpiryTime(long expiry);

    /**
     * Sets the lockout until
     *
     * @param lockoutUntil
     *          The epoch
     */
    void setLockoutUntil(long lockoutUntil);

    /**
     * Clears the passcode and other info from store.
     */
    void clearPasscode();

    /**
     * Get the hosting activity object
     * @return the activity object
     */
    Activity getActivity();

}
