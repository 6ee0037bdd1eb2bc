package com.galvonor.passcode.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galvonor.passcode.PasscodeService;
import com.galvonor.passcode.R;
import com.ui.window.WindowConfigurator;

import java.util.Date;

/**
 * Activity used for providing a screen that tells the user that the passcode for the application will
 * expire soon. Lets the user change the passcode or dismiss the alert.
 */
public class PasscodeAboutToExpireActivity extends Activity implements PasscodeBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode_about_to_expire);

        Date expiryDate =
                PasscodeService.getInstance().getExpirationDate();

        TextView warningLabel = ((TextView)findViewById(R.id.text_view_passcode_about_to_expire));
        // The date is passed three times so the format string can show it in up to three places,
        // such as date and time separately.
        warningLabel.setText(String.format(getString(R.string.passcode_about_to_expire_message), expiryDate, expiryDate, expiryDate));


        WindowConfigurator.getInstance().setGravity(Gravity.BOTTOM).applyTo(this);
    }

    public void changePasscode(View view) {
        // False here and true in cancel tell the service whether the user chose to change the
        // passcode or just dismissed the alert.
        PasscodeService.getInstance().dismissExpirationAlert(false);
        PasscodeAboutToExpireActivity.this.finish();
    }

    public void cancel(View view) {
        PasscodeService.getInstance().dismissExpirationAlert(true);
        PasscodeAboutToExpireActivity.this.finish();
    }

    /**
     * Empty implementation that does nothing to perform back press operation
     */
    @Override
    public void onBackPressed() {
        // Do nothing here...
    }
}
