/*
 * A trampoline activity that relaunches ConnectionsLauncher with the incoming URL string in an
 * extra, then closes itself.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvonor.passcode.activities.PasscodeBaseActivity;

/**
 * Entry point for an ibmscp url. Forwards the url data to {@link ConnectionsLauncher}.
 */
public class IBMSCPLauncher extends Activity implements PasscodeBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = new Intent(this, ConnectionsLauncher.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("com.ibm.lotus.connections.mobile.ibmscp", getIntent().getDataString());
        // CLEAR_TOP removes activities above an existing ConnectionsLauncher in the task, so the
        // launcher handles the URL from the top of the stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
        // Finishing at once keeps this activity out of the back stack.
        finish();
    }

}
