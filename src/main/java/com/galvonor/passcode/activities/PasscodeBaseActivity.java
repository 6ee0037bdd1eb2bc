package com.galvonor.passcode.activities;

/**
 * Marker for activities that are never covered by the passcode lock: the passcode screens
 * themselves and the host's own launch and sign-in screens.
 */
public interface PasscodeBaseActivity {
}
