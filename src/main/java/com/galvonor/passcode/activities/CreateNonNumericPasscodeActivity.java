/*
 * Runs the two-entry flow for creating a typed passcode. The first entry is checked against the
 * service's policy via getPasscodeError, and the second must match it exactly. Only then is the
 * passcode stored with its PasscodeInfo, the lock released and the screen closed. firstPasscode
 * holds the state between the two entries and is reset to null on a policy error or a mismatch,
 * returning the flow to the first step.
 */
package com.galvonor.passcode.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.galvonor.passcode.PasscodeConfiguration;
import com.galvonor.passcode.PasscodeInfo;
import com.galvonor.passcode.PasscodeService;
import com.galvonor.passcode.PasscodeType;
import com.galvonor.passcode.R;

/**
 * Activity used for creating an alphanumeric or complex passcode for the application.
 * Obtains and confirms the passcode for the application.
 */
public class CreateNonNumericPasscodeActivity extends NonNumericPasscodeActivity {
    private String firstPasscode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMessage(getResources().getString(R.string.create_application_passcode));

        PasscodeConfiguration passcodeConfiguration = PasscodeService.getInstance().getConfiguration();
        // For the complex type the policy description is shown up front in the detailed error
        // area.
        if (passcodeConfiguration != null && PasscodeType.COMPLEX.equals(passcodeConfiguration.getPasscodeType())) {
            showDetailedError(PasscodeService.describeComplexPolicy(this, passcodeConfiguration));
        }
    }

    @Override
    protected boolean onPasscodeEntered(final String passcode) {
        boolean complete = false;
        // Info is built from every entry; the one stored is built from the confirming entry, which
        // equals the first.
        PasscodeInfo info = PasscodeInfo.fromPasscode(
                passcode,
                PasscodeService.getInstance().getConfiguration());
        if (firstPasscode == null) {
            firstPasscode = passcode;

            String error = PasscodeService.getInstance().getPasscodeError(passcode, info);

            if (error == null) {
                clearPasscodeInput();
                showMessage(getResources().getString(R.string.confirm_application_passcode));
                showError("");
                showDetailedError("");
                passcodeInput.requestFocus();
            } else {
                firstPasscode = null;
                clearPasscodeInput();

                showError(getString(R.string.invalid_passcode));
                showDetailedError(error);
            }
        } else if (firstPasscode.equals(passcode)) {
            clearPasscodeInput();

            PasscodeService.getInstance().createPasscode(passcode, info);
            PasscodeService.getInstance().unlock();

            // A true result from clearEncryptedPasscode shows the fingerprint toast before the
            // screen closes.
            if (PasscodeService.getInstance().clearEncryptedPasscode()) {
                Toast.makeText(this, getString(R.string.passcode_error_fingerprint), Toast.LENGTH_LONG).show();
            }

            finish();

            complete = true;
        } else {
            showError(getResources().getString(R.string.numeric_passcodes_not_match));
            showMessage(getResources().getString(R.string.create_application_passcode));
            clearPasscodeInput();

            firstPasscode = null;
        }

        // The base editor listener returns the negation of this value, so the Done action stays
        // consumed while the flow is unfinished.
        return complete;
    }
}
