/*
 * In-memory PasscodeController for the tests. It keeps passcodes and their infos in lists and the
 * two times in plain fields, so tests can read or set them directly. Policy questions go to the
 * shared TestPolicy. storePasscode trims the history and prepends to both lists, and verification
 * checks membership in that history.
 */
package com.galvonor.passcode;

import android.app.Activity;
import android.content.Context;

import java.security.Key;
import java.util.ArrayList;
import java.util.List;

/**
 * An in-memory passcode store for the tests, with the same meanings as the host's controller: the
 * history holds the passcode hashes (newest first), "lockout until" is the passcode expiry and
 * "expiry time" the auto-lock time.
 */
class TestController implements PasscodeController {
    final TestPolicy policy;
    /**
     * Passcodes as passed to storePasscode, newest at index 0.
     */
    final List<String> history = new ArrayList<>();
    /**
     * Infos saved with each passcode, newest at index 0. Unlike history, this list is never
     * trimmed.
     */
    final List<PasscodeInfo> states = new ArrayList<>();
    /**
     * Read and written through the lockout-until pair of methods, and -1 until set.
     */
    long passcodeExpiry = -1;
    /**
     * Read and written through the expiry-time pair. Tests also set it directly to move auto-lock
     * into the past.
     */
    long autoLockTime = -1;
    Key key;
    /**
     * Becomes true only when initialize is called.
     */
    boolean wiped;
    /**
     * Returned from getActivity; tests set it to the screen the service should act on.
     */
    Activity activity;

    TestController(TestPolicy policy) {
        this.policy = policy;
    }

    @Override public void initialize(Context context) { wiped = true; }
    @Override public PasscodeConfiguration getPasscodeSettings() { return policy; }
    @Override public PasscodeType getPasscodeType() { return policy.getPasscodeType(); }

    @Override
    public void storePasscode(String passcode, PasscodeInfo passcodeInfo) {
        // Keeps at most max(historyCount, 1) entries. With historyCount 3, the loop cuts the list
        // to 2 before the new passcode goes in front. With 0, it cuts the list to 0, leaving only
        // the new passcode.
        while (history.size() > Math.max(policy.getHistoryCount() - 1, 0)) {
            history.remove(history.size() - 1);
        }
        history.add(0, passcode);
        states.add(0, passcodeInfo);
    }

    /**
     * Any passcode still in history verifies, not only the newest.
     */
    @Override public boolean verifyPasscode(String passcode) { return history.contains(passcode); }
    /**
     * Fingerprint counts as enabled once any passcode is stored.
     */
    @Override public boolean isFingerprintEnabled() { return !history.isEmpty(); }
    @Override public void setEncryptionKey(Key key) { this.key = key; }
    /**
     * Returns the newest passcode, or null before any is stored.
     */
    @Override public String getSalt() { return history.isEmpty() ? null : history.get(0); }
    @Override public int getFailedAttempts() { return 0; }
    @Override public long getExpiryTime() { return autoLockTime; }
    @Override public long getLockoutUntil() { return passcodeExpiry; }
    @Override public boolean isPasscodeExpired() { return true; }
    @Override public void setExpiryTime(long expiry) { autoLockTime = expiry; }
    @Override public void setLockoutUntil(long lockoutUntil) { passcodeExpiry = lockoutUntil; }
    @Override public void clearPasscode() { }
    @Override public Activity getActivity() { return activity; }
}
