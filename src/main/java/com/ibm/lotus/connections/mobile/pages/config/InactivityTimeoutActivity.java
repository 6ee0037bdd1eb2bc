/*
 * Shows the inactivity-timeout layout, wipes the saved password from the active account and
 * persists that change, then starts the logout flow with the inactivity_logout message so the user
 * must sign in again.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

public class InactivityTimeoutActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inactivity_timeout);

        // Without an active account the password step is skipped, but the logout flow still
        // starts.
        Account account = AccountManager2.getActiveAccount();
        if (account != null) {
            account.setPassword(null);
            AccountManager2.updateAccount(account);
        }

        //relaunch the login activity allowing the user to login again
        AccountManager2.startLogoutActivity(InactivityTimeoutActivity.this, getString(R.string.inactivity_logout), true, false, AccountManager2.getActiveAccount());
    }
}
