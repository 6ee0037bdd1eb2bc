package com.ibm.lotus.connections.mobile.account;

/**
 * Saves a profile from the profiles service to the device's contacts.
 */
public class ProfileSyncer extends ContactSyncer {

    @Override
    protected String getSourceKind() {
        return "profile";
    }
}
