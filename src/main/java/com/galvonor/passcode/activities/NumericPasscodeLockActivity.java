/*
 * Lock screen for numeric passcodes that accepts a full keypad entry or a fingerprint. Both routes
 * reach onPasscodeEntered, which uses PasscodeErrorMessages to verify the passcode and count
 * failures. The activity passes itself as the required LockResultListener and schedules a wipe
 * when the maximum is reached. A cipher received after a fingerprint success is kept so that the
 * next correct passcode is stored encrypted.
 */
package com.galvonor.passcode.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.galvonor.passcode.PasscodeService;
import com.galvonor.passcode.R;
import com.galvonor.passcode.validation.PasscodeErrorMessages;

import javax.crypto.Cipher;

/**
 * Activity used for providing a lock screen for the application.
 * Displays a screen that prompts for a numeric passcode.
 */

public class NumericPasscodeLockActivity extends NumericPasscodeActivity implements LockResultListener {

    private PasscodeErrorMessages passcodeErrors;
    private Cipher cipher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMessage(getResources().getString(R.string.enter_application_passcode));
        this.passcodeErrors = new PasscodeErrorMessages(this);

        PasscodeService.getInstance().bindFingerprintView(this, this, getFragmentManager(), findViewById(R.id.fingerprintIcon));
    }

    @Override
    protected boolean onPasscodeEntered(final String passcode) {
        boolean complete = false;

        String error = passcodeErrors.getErrorMessage(passcode);

        if (error == null) {
            if (cipher != null) {
                PasscodeService.getInstance().storeEncryptedPasscode(passcode, cipher);
            }
            PasscodeService.getInstance().unlock();
            finish();

            complete = true;
        } else {
            // The error stays on screen until the next digit press clears it.
            showError(error);

            resetInput();
        }

        return complete;
    }

    @Override
    public void onMaxAttemptsReached(int numFailedAttempts) {
        PasscodeService.getInstance().scheduleWipe();
    }

    @Override
    protected int getPasscodeLength() {
        // The length comes from the configuration and is read once by the base onCreate.
        return PasscodeService.getInstance().getConfiguration().getPasscodeLength();
    }

    @Override
    public void onFingerprintAuthenticated(Cipher cipher) {
        this.cipher = cipher;

        if (PasscodeService.getInstance().hasEncryptedPasscode()) {
            // The decrypted passcode is verified like a typed one and counts as a failed attempt
            // if wrong, after which the stored encrypted copy is cleared.
            final boolean completed = onPasscodeEntered(PasscodeService.getInstance().decryptPasscode(cipher));

            if (!completed) {
                PasscodeService.getInstance().clearEncryptedPasscode();
            }
        } else {
            Toast.makeText(this, R.string.passcode_enter, Toast.LENGTH_LONG).show();
        }

        hideFingerprintIcon();
    }

    @Override
    public void onFingerprintError(int code) {
        final int FINGERPRINT_LOCKOUT = 7;

        // Only the lockout code hides the icon and shows a toast; other codes leave the screen
        // unchanged.
        if (FINGERPRINT_LOCKOUT == code) {
            hideFingerprintIcon();
            Toast.makeText(this, R.string.passcode_error_fingerprint_lockout, Toast.LENGTH_LONG).show();
        }
    }

    private void hideFingerprintIcon() {
        final View fingerprintImage = findViewById(R.id.fingerprintIcon);
        fingerprintImage.setVisibility(View.GONE);
    }
}
