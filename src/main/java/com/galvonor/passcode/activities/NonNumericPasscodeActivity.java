package com.galvonor.passcode.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galvonor.passcode.R;
import com.ui.window.WindowConfigurator;

/**
 * Non-Numeric Passcode screen base activity for displaying alphanumeric/complex keypad and processing input.
 */
public abstract class NonNumericPasscodeActivity extends Activity implements PasscodeBaseActivity {
    protected EditText passcodeInput;
    private TextView detailedErrorText;
    private TextView errorText;
    private TextView messageText;

    /**
     * Called when a passcode is entered. The passcode can be processed from here.
     *
     * @param  passcode the entered passcode
     * @return true if successfully processed, false otherwise
     */
    protected boolean onPasscodeEntered(final String passcode) {
        // Do nothing, override in subclass
        return false;
    }

    public void clearPasscodeInput() {
        passcodeInput.setText("");
    }

    /**
     * Focus returns to the input only for a non-blank error; null or blank just clears the text.
     */
    protected void showError(String error) {
        errorText.setText(error);
        if ((error != null) && (error.trim().length() > 0)) {
            passcodeInput.requestFocus();
        }
    }

    protected void showDetailedError(String error) {
        detailedErrorText.setText(error);
    }

    protected void showMessage(String message) {
        messageText.setText(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_non_numeric_passcode);

        // Phones are locked to portrait; tablets keep any orientation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        errorText = (TextView) findViewById(R.id.text_view_pin_error);
        detailedErrorText = (TextView) findViewById(R.id.text_view_pin_detailed_error);
        messageText = (TextView) findViewById(R.id.text_view_pin_message);

        passcodeInput = (EditText) findViewById(R.id.edit_text_pin);
        passcodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, or an Enter key-down from a hardware keyboard, submits the current text.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
                    // When processing did not complete, returning true consumes the action and
                    // skips the default Done handling; on completion the default proceeds.
                    return !onPasscodeEntered(passcodeInput.getText().toString());
                }
                return false;
            }
        });

        WindowConfigurator.getInstance().setGravity(Gravity.BOTTOM).applyTo(this);
    }

    /**
     * Empty implementation that does nothing to perform back press operation
     */
    @Override
    public void onBackPressed() {
        // Do nothing here...
    }
}
