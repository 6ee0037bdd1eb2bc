package com.galvonor.passcode.validation;

/**
 * <p>The utility class to check parameters for methods.</p>
 */
public final class Preconditions {

    /**
     * <p>Checks the argument. If the argument is null, then throws the
     * IllegalArgumentException.</p>
     *
     * @param arg The argument to check.
     * @param argName The name of the argument.
     *
     * @throws IllegalArgumentException If the argument is null.
     */
    public static void checkNotNull(Object arg, String argName) {
        // Only null is rejected here; empty and blank strings pass.
        if (arg == null) {
            throw new IllegalArgumentException(String.format("The parameter: %s cannot be null.", argName));
        }
    }

    /**
     * <p>Checks the argument. If the argument is null or its trimmed representation is empty, then throws the
     * IllegalArgumentException.</p>
     *
     * @param arg The argument to check.
     * @param argName The name of the argument.
     *
     * @throws IllegalArgumentException If the argument is null or the trimmed representation is empty.
     */
    public static void checkNotEmpty(String arg, String argName) {
        checkNotNull(arg, argName);
        // Whitespace-only input such as "  " counts as empty and is rejected.
        if (arg.trim().length() == 0) {
            throw new IllegalArgumentException(String.format("The parameter: %s cannot be empty string.", argName));
        }
    }
}
