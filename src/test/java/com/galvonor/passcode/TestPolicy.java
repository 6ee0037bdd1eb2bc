/*
 * Passcode policy for the tests, with package-visible fields that tests set directly and getters
 * that return them unchanged. The defaults are a numeric passcode of at least four digits, with no
 * auto-lock, expiry, history or failure limit, and with sequences allowed.
 */
package com.galvonor.passcode;

/**
 * A passcode policy for the tests, standing in for the host's policy adapter.
 */
class TestPolicy implements PasscodeConfiguration {
    PasscodeType type = PasscodeType.NUMERIC;
    int minLength = 4;
    int autoLockMinutes = 0;
    double expirationDays = 0;
    double alertDays = 0;
    int historyCount = 0;
    int failCount = 0;
    /**
     * Backs allowsSequences and both the ascending and the descending checks.
     */
    boolean sequences = true;
    /**
     * Minimum counts per character class, all 0 unless a test sets them.
     */
    int minNumeric, minLetters, minSymbols, minUpperCase, minLowerCase, minNonLetters;

    /**
     * Fingerprint is reported as not allowed, whatever the other fields hold.
     */
    @Override public boolean isFingerprintAllowed() { return false; }
    @Override public PasscodeType getPasscodeType() { return type; }
    @Override public int getMinPasscodeLength() { return minLength; }
    @Override public int getAutoLockPeriod() { return autoLockMinutes; }
    @Override public double getExpiration() { return expirationDays; }
    @Override public int getHistoryCount() { return historyCount; }
    @Override public int getFailCount() { return failCount; }
    @Override public boolean allowsSequences() { return sequences; }
    @Override public boolean allowsAscendingSequences() { return sequences; }
    @Override public boolean allowsDescendingSequences() { return sequences; }
    @Override public double getDefaultExpiration() { return alertDays; }
    @Override public int getMinNumeric() { return minNumeric; }
    @Override public int getMinLetters() { return minLetters; }
    @Override public int getMinSymbols() { return minSymbols; }
    @Override public int getMinUpperCase() { return minUpperCase; }
    @Override public int getMinLowerCase() { return minLowerCase; }
    @Override public int getMinNonLetters() { return minNonLetters; }
}
