/*
 * Presents a PasscodePolicy as a PasscodeConfiguration, reading each rule from the wrapped policy
 * through its typed getters on every call rather than copying values. It also supplies static
 * conversions between stored passcode type names and PasscodeType values, which PasscodeCallbacks
 * uses too.
 */
package com.ibm.lotus.connections.mobile;

import com.ibm.lotus.connections.mobile.accounts.model.PasscodePolicy;
import com.galvonor.passcode.PasscodeConfiguration;
import com.galvonor.passcode.PasscodeType;

/**
 * Adapt {@code PasscodePolicy} to {@code PasscodeConfiguration}.
 */
public class PasscodePolicyAdapter implements PasscodeConfiguration {
    private PasscodePolicy policy;
    /**
     * Never changed in this class, so getDefaultExpiration always returns 0.
     */
    private double defaultExpiration = 0;

    public PasscodePolicyAdapter(PasscodePolicy policy) {
        this.policy = policy;
    }

    @Override
    public boolean isFingerprintAllowed() {
        // Either of the two policy flags is enough to allow it.
        return policy.getAllowFingerprintAuthenticationAsBoolean() || policy.getAllowTouchIdAsBoolean();
    }

    @Override
    public PasscodeType getPasscodeType() {
        return parsePasscodeType(policy.getPasscodeType());
    }

    @Override
    public int getMinPasscodeLength() {
        return policy.getMinPasscodeLengthAsInt();
    }

    @Override
    public int getAutoLockPeriod() {
        return policy.getAutoLockPeriodAsInt();
    }

    @Override
    public double getExpiration() {
        // The int value is widened to double for the interface.
        return policy.getExpirationAsInt();
    }

    @Override
    public int getHistoryCount() {
        return policy.getHistoryCountAsInt();
    }

    @Override
    public int getFailCount() {
        return policy.getFailCountAsInt();
    }

    @Override
    public boolean allowsSequences() {
        return policy.getAllowSequencesAsBoolean();
    }

    @Override
    public boolean allowsAscendingSequences() {
        // Reads the same allow-sequences flag as allowsSequences, as does
        // allowsDescendingSequences.
        return policy.getAllowSequencesAsBoolean();
    }

    @Override
    public boolean allowsDescendingSequences() {
        return policy.getAllowSequencesAsBoolean();
    }

    @Override
    public double getDefaultExpiration() {
        return defaultExpiration;
    }

    /**
     * Case-insensitive match on four names; anything else, null included since
     * equalsIgnoreCase(null) is false, falls back to NUMERIC. Example: alphanumeric gives
     * ALPHANUMERIC and Pin gives NUMERIC.
     */
    public static PasscodeType parsePasscodeType(String passcodeType) {
        PasscodeType type = null;

        if ("Numeric".equalsIgnoreCase(passcodeType)) {
            type = PasscodeType.NUMERIC;
        } else if ("Alphabetic".equalsIgnoreCase(passcodeType)) {
            type = PasscodeType.ALPHABETIC;
        } else if ("Alphanumeric".equalsIgnoreCase(passcodeType)) {
            type = PasscodeType.ALPHANUMERIC;
        } else if ("Complex".equalsIgnoreCase(passcodeType)) {
            type = PasscodeType.COMPLEX;
        }

        if (type == null) {
            type = PasscodeType.NUMERIC;
        }
        return type;
    }

    /**
     * Inverse of parsePasscodeType with fixed capitalisation, so alphanumeric parsed then
     * formatted comes back as Alphanumeric; a null argument throws NullPointerException at the
     * switch.
     */
    public static String formatPasscodeType(PasscodeType passcodeType) {
        String type;

        switch (passcodeType) {
            case NUMERIC:
                type = "Numeric";
                break;
            case ALPHABETIC:
                type = "Alphabetic";
                break;
            case ALPHANUMERIC:
                type = "Alphanumeric";
                break;
            case COMPLEX:
                type = "Complex";
                break;
            default:
                type = "Numeric";
        }
        return type;
    }

    @Override
    public int getMinNumeric() {
        // The minimum-count rules here and below are read from the policy as ints.
        return policy.getMinNumericAsInt();
    }

    @Override
    public int getMinLetters() {
        return policy.getMinLettersAsInt();
    }

    @Override
    public int getMinSymbols() {
        return policy.getMinSymbolsAsInt();
    }

    @Override
    public int getMinUpperCase() {
        return policy.getMinUpperCaseAsInt();
    }

    @Override
    public int getMinLowerCase() {
        return policy.getMinLowerCaseAsInt();
    }

    @Override
    public int getMinNonLetters() {
        return policy.getMinNonLettersAsInt();
    }
}
