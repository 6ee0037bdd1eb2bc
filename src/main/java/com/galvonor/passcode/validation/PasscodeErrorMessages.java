package com.galvonor.passcode.validation;

import android.app.Activity;

import com.galvonor.passcode.PasscodeService;
import com.galvonor.passcode.R;
import com.galvonor.passcode.activities.LockResultListener;

/**
 * Component that validates the input passcode (entered by user) and returns the corresponding error message if
 * passcode validation fails. Returns null if the passcode is valid.
 * The validation for wiping occurrences are also handled by this class.
 */
public class PasscodeErrorMessages {

    /**
     * The activity the messages are provided for.
     */
    private final Activity activity;

    /**
     * The maximum number of attempts for wiping used for comparison in validation methods.
     */
    private final int maxAttempts;

    /**
     * <p>Constructs the PasscodeErrorMessages with activity to provide error messages corresponding to inputs.</p>
     *
     * @param activity the activity. (cannot be null and must implement {@code LockResultListener}.)
     */
    public PasscodeErrorMessages(Activity activity) {
        Preconditions.checkNotNull(activity, "activity");
        // The listener is required because reaching the attempt limit calls back into the
        // activity.
        if (!(activity instanceof LockResultListener)) {
            throw new IllegalArgumentException("activity must implement PasscodeLockActivity interface.");
        }

        this.activity = activity;
        // Read once here, so later configuration changes do not affect this instance.
        this.maxAttempts = PasscodeService.getInstance().getConfiguration().getMaxAttempts();
    }

    /**
     * <p>Validates the passcode input and returns the corresponding error message. If validation passes, null is
     * returned. If the incorrect passcode input occurs, the increment of failed attempts count is done and
     * events are raised.</p>
     *
     * @param passcodeInput The passcode input.
     *
     * @return If the passcodeInput is valid, returns null. Else returns an error message.
     */
    public String getErrorMessage(String passcodeInput) {
        PasscodeService service = PasscodeService.getInstance();
        String errorMessage = null;

        // Correct passcode
        if (service.verifyPasscode(passcodeInput)) {
            // A correct entry clears the failure count and leaves the message null.
            service.resetFailureCount();
        } else { // Incorrect passcode

            // Beyond or near the threshold
            if (maxAttempts > 0) {
                // The listener fires only when the count equals the limit exactly; later failures
                // keep the wipe message without firing again.
                int failureCount = service.incrementFailureCount();

                // Invoke Wipe
                if (failureCount == maxAttempts) {
                    ((LockResultListener) activity).onMaxAttemptsReached(failureCount);
                    errorMessage = activity.getString(R.string.about_to_wipe);
                }
                // Beyond the threshold
                else if (failureCount >= maxAttempts) {
                    errorMessage = activity.getString(R.string.about_to_wipe);
                }
                // Near Wiping Threshold
                else if (failureCount >= Math.ceil(1.0 * maxAttempts / 2)) {
                    // Counts appear from half the limit, rounded up: a limit of 5 shows them from
                    // the 3rd failure, 10 from the 5th.
                    errorMessage = String.format(activity.getString(R.string.incorrect_passcode_with_count),
                            failureCount, this.maxAttempts);
                }
                // Beginning
                else {
                    errorMessage = activity.getString(R.string.incorrect_passcode);
                }

            } else {
                // With no positive limit, failures are neither counted nor lead to a wipe.
                errorMessage = activity.getString(R.string.incorrect_passcode);
            }
        }

        return errorMessage;
    }
}
