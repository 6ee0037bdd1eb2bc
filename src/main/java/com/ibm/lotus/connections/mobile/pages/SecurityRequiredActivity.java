/*
 * Asks the user to set a device password. The enable button opens the system screen for choosing a
 * new password, and the cancel button leaves. Whatever that system screen returns, the caller gets
 * RESULT_OK and this activity finishes; cancel or back gives RESULT_CANCELED. The title and
 * message come from resources formatted with the app name.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.mdm.MDMActivity;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;

public class SecurityRequiredActivity extends MDMActivity {
    private static final String COPYRIGHT = "Licensed Materials - Property of Acme Labs, 5724-S68, Copyright Acme Labs 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Labs.";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.securty_required);

        Button enable = (Button) findViewById(R.id.security_enable_button);
        Button cancel = (Button) findViewById(R.id.security_cancel_button);

        enable.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openPasswordSettings();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        String message = TextFormatUtils.formatWithAppName(this, R.string.security_required_top_message);
        TextView txtProgress = (TextView) findViewById(R.id.security_required_message);
        txtProgress.setText(message);

        this.setTitle(TextFormatUtils.formatWithAppName(this, R.string.device_admin_title));

    }

    private void openPasswordSettings() {
        Intent settingsintent;
        settingsintent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        // If the password screen cannot be started, the failure is only logged and this activity
        // stays open with its buttons.
        try {
            LotusUtils.startActivityForResultSafely(this, settingsintent, 1);
        }
        catch (Exception e) {
            AppLogger.logFineThrowable(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is logged but not checked, so even a cancelled password change reports
        // RESULT_OK to the caller.
        AppLogger.logFine("Result code in SecurityRequiredActivity is " + resultCode);

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result is set before finish so the caller receives RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }
}
