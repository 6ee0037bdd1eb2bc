package com.ibm.lotus.connections.mobile.support.accounts;

import com.ibm.lotus.connections.mobile.model.Person;

/**
 * The signed-in user as a person, for the author and modifier of what the user sends; it comes
 * from {@link AccountManager2}.
 */
public class AccountUtils {

    public static Person getCurrentUser() {
        return AccountManager2.getActivePerson();
    }
}
