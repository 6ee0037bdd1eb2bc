package com.ibm.lotus.connections.mobile.account;

/**
 * Saves a person from the contacts service to the device's contacts.
 */
public class PersonSyncer extends ContactSyncer {

    @Override
    protected String getSourceKind() {
        return "contact";
    }
}
