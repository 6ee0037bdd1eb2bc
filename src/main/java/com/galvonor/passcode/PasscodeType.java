package com.galvonor.passcode;

/**
 * Enumeration for types of passcodes supported by numeric and alphanumeric screens.
 */
public enum PasscodeType {
    /**
     * Stored by name in PasscodeInfo JSON; renaming a constant makes fromJson throw on older data.
     */
    NUMERIC, ALPHABETIC, ALPHANUMERIC, COMPLEX
}
