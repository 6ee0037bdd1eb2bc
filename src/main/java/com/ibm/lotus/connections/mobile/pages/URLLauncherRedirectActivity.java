package com.ibm.lotus.connections.mobile.pages;

import android.content.Context;
import android.content.Intent;

import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

/**
 * Opens the URL passed in the baseUrl extra when an account is active.
 */
public class URLLauncherRedirectActivity extends LauncherRedirectActivity {

    @Override
    protected Intent resolveLaunchIntent(Context launchContext) {
        Intent launchIntent;
        // Requires an active account and an intent with extras. Otherwise the base class decides where to go.
        if (AccountManager2.getActiveAccount() != null && this.getIntent() != null && this.getIntent().getExtras() != null) {
            String baseUrl = getIntent().getExtras().getString("baseUrl");
            launchIntent = IntentUtils.createUrlIntent(this, baseUrl, null);
            // If no intent can be built for the URL, the main LotusConnections screen opens
            // instead.
            if (launchIntent == null) {
                launchIntent = new Intent(this, LotusConnections.class);
            }
        }
        else {
            launchIntent = super.resolveLaunchIntent(launchContext);
        }
        return launchIntent;
    }
}
