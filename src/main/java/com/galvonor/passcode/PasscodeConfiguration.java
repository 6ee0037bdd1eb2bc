package com.galvonor.passcode;

/**
 * Interface for the passcode policy settings that the passcode screens and the service enforce.
 *
 * The host application adapts its own policy model to this interface. The names used inside this
 * library (minimum length, lockout minutes, maximum attempts, ...) are joined to the policy names
 * the host implements.
 */
public interface PasscodeConfiguration {

    /**
     * @return true if the passcode may be entered with a fingerprint.
     */
    boolean isFingerprintAllowed();

    /**
     * @return the type of passcode required.
     */
    PasscodeType getPasscodeType();

    /**
     * @return the minimum passcode length.
     */
    int getMinPasscodeLength();

    /**
     * @return the minutes of inactivity after which the application locks, 0 for none.
     */
    int getAutoLockPeriod();

    /**
     * @return the days after which a passcode expires, 0 for never.
     */
    double getExpiration();

    /**
     * @return the number of previous passcodes that may not be reused.
     */
    int getHistoryCount();

    /**
     * @return the number of failed attempts after which the application is wiped, 0 for none.
     */
    int getFailCount();

    /**
     * @return true if repeated characters are allowed.
     */
    boolean allowsSequences();

    /**
     * @return true if ascending sequences are allowed.
     */
    boolean allowsAscendingSequences();

    /**
     * @return true if descending sequences are allowed.
     */
    boolean allowsDescendingSequences();

    /**
     * @return the days before expiry from which the user is warned.
     */
    double getDefaultExpiration();

    int getMinNumeric();

    int getMinLetters();

    int getMinSymbols();

    int getMinUpperCase();

    int getMinLowerCase();

    int getMinNonLetters();

    /**
     * @return the minimum passcode length.
     */
    default int getMinLength() {
        return getMinPasscodeLength();
    }

    /**
     * @return the number of digits of a numeric passcode.
     */
    default int getPasscodeLength() {
        return getMinPasscodeLength();
    }

    /**
     * @return the minutes after which an unlocked application locks again, 0 for none.
     */
    default int getLockoutMinutes() {
        return getAutoLockPeriod();
    }

    /**
     * @return the days after which a passcode expires, 0 for never.
     */
    default double getExpiryDays() {
        return getExpiration();
    }

    /**
     * @return the failed attempts allowed before the wipe, 0 for no limit.
     */
    default int getMaxAttempts() {
        return getFailCount();
    }

    default int getMinNumbers() {
        return getMinNumeric();
    }

    default boolean allowRepeating() {
        return allowsSequences();
    }

    default boolean allowAscending() {
        return allowsAscendingSequences();
    }

    default boolean allowDescending() {
        return allowsDescendingSequences();
    }

    /**
     * @return the days before expiry from which the user is warned.
     */
    default double getAlertDays() {
        return getDefaultExpiration();
    }
}
