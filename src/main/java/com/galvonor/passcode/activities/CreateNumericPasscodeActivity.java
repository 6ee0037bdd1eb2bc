/*
 * Runs the two-entry flow for creating a numeric passcode on the keypad from
 * NumericPasscodeActivity. The first full entry is validated by getPasscodeError and the second
 * must match it; a match stores the passcode with its PasscodeInfo, unlocks and finishes.
 * firstPasscode carries the state between entries.
 */
package com.galvonor.passcode.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.galvonor.passcode.PasscodeInfo;
import com.galvonor.passcode.PasscodeService;
import com.galvonor.passcode.R;

/**
 * Activity used for creating a numeric passcode for the application.
 * Obtains and confirms the passcode for the application.
 */
public class CreateNumericPasscodeActivity extends NumericPasscodeActivity {
    private String firstPasscode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMessage(getResources().getString(R.string.create_application_passcode));
    }

    @Override
    protected int getPasscodeLength() {
        // The keypad length comes from the configuration, so the configuration must be available
        // before the base onCreate builds the dots.
        return PasscodeService.getInstance().getConfiguration().getPasscodeLength();
    }

    @Override
    protected boolean onPasscodeEntered(final String passcode) {
        boolean complete = false;
        PasscodeInfo info = PasscodeInfo.fromPasscode(
                passcode,
                PasscodeService.getInstance().getConfiguration());

        if (firstPasscode == null) {
            firstPasscode = passcode;

            String error = PasscodeService.getInstance().getPasscodeError(passcode, info);

            if (error == null) {
                resetInput();
                showMessage(getResources().getString(R.string.confirm_application_passcode));
                showError("");
            } else {
                // Clearing firstPasscode on a policy error keeps the next entry in the first step.
                firstPasscode = null;

                resetInput();

                showError(error);
            }
        } else if (firstPasscode.equals(passcode)) {
            resetInput();

            PasscodeService.getInstance().createPasscode(passcode, info);
            PasscodeService.getInstance().unlock();

            if (PasscodeService.getInstance().clearEncryptedPasscode()) {
                Toast.makeText(this, getString(R.string.passcode_error_fingerprint), Toast.LENGTH_LONG).show();
            }

            finish();
            complete = true;
        } else {
            // On a mismatch the input is not reset: enteredCount stays at the full length, so the
            // keypad ignores every key until the back button's listener resets the input, returns
            // to the first step and hides the button.
            showError(getResources().getString(R.string.numeric_passcodes_not_match));

            setBackButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMessage(getResources().getString(R.string.create_application_passcode));
                    resetInput();

                    firstPasscode = null;
                    showError(null);
                    view.setVisibility(View.INVISIBLE);
                }
            });
        }

        return complete;
    }
}
