package com.galvonor.passcode.activities;

import android.view.View;

import com.galvonor.passcode.PasscodeService;
import com.galvonor.passcode.R;

import java.util.Date;

/**
 * Activity used for providing a screen that tells the user that the passcode for the application
 * has expired. Prompts the user to force reset the passcode.
 */
public class PasscodeExpiredActivity extends PasscodeResetActivity {
    @Override
    protected String getExpiredMessage() {
        Date expiryDate =
                PasscodeService.getInstance().getExpirationDate();

        // The same date fills three format arguments, as on the about-to-expire screen.
        return String.format(getString(R.string.passcode_expired_message), expiryDate, expiryDate, expiryDate);
    }

    @Override
    public void changePasscode(View view) {
        // The expiry reset is acknowledged with the service before the screen closes.
        PasscodeService.getInstance().acknowledgeExpirationReset();
        PasscodeExpiredActivity.this.finish();
    }
}
