package com.ibm.lotus.connections.mobile.account;

/**
 * Reports that the server names another server for this account: the account has moved there
 * and must be migrated before it can log in.
 */
public class AccountMigrationException extends Exception {

    private final String serverUrl;

    public AccountMigrationException(String serverUrl) {
        super("The account has moved to " + serverUrl);
        this.serverUrl = serverUrl;
    }

    /**
     * The server the account now belongs to.
     */
    public String getServerUrl() {
        return serverUrl;
    }
}
