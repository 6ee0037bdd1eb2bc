package com.ibm.lotus.connections.mobile.support.accounts;

import com.ibm.lotus.connections.mobile.accounts.model.Account;

/**
 * The active account, as the legacy search screens ask for it; the accounts are kept by
 * {@link AccountManager2}.
 */
public class AccountRegistry {

    public static Account getActiveAccount() {
        return AccountManager2.getActiveAccount();
    }
}
