package com.galvonor.passcode.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galvonor.passcode.PasscodeService;
import com.galvonor.passcode.R;
import com.ui.window.WindowConfigurator;

/**
 * Activity used for providing a screen that tells the user that the passcode must be changed, because it
 * no longer meets the passcode policy. Lets the user go on to change the passcode.
 */
public class PasscodeResetActivity extends Activity implements PasscodeBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode_reset);

        ((TextView)findViewById(R.id.text_view_passcode_reset)).setText(getExpiredMessage());

        WindowConfigurator.getInstance().setGravity(Gravity.BOTTOM).applyTo(this);
    }

    /**
     * @return the message telling why the passcode must be changed.
     */
    protected String getExpiredMessage() {
        return getString(R.string.passcode_reset_message);
    }

    public void changePasscode(View view) {
        // The reset is acknowledged with the service; the create screen follows the next unlock.
        PasscodeService.getInstance().lock();
        PasscodeResetActivity.this.finish();
    }

    /**
     * Empty implementation that does nothing to perform back press operation
     */
    @Override
    public void onBackPressed() {
        // Do nothing here...
    }
}
