package com.ibm.lotus.connections.mobile.support.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.accounts.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Accounts on the device, as the account screens use them: added to the accounts provider,
 * switched (one active at a time), removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectionsApplication.class)
public class AccountSwitchTest {

    @Before
    public void startApp() throws Exception {
        RunningApp.start();
    }

    @After
    public void stopApp() {
        RunningApp.stop();
    }

    private static Account account(String url, String user) {
        Account account = new Account();
        account.setUrl(url);
        account.setUsername(user);
        account.setAccountName(user + "@" + url);
        return account;
    }

    @Test
    public void addSwitchAndRemoveAccounts() {
        Account ann = account("https://one.example.com", "ann");
        Account bob = account("https://two.example.com", "bob");
        AccountManager2.addAccount(ann);
        AccountManager2.addAccount(bob);
        assertEquals(2, AccountManager2.loadAccounts().length);
        assertNull(AccountManager2.getActiveAccount());

        assertTrue(AccountManager2.setActiveAccount(ann));
        assertEquals(ann.getId(), AccountManager2.getActiveAccount().getId());
        assertTrue(AccountManager2.isLoggedIn());

        // switch: the other account becomes the only active one
        assertTrue(AccountManager2.setActiveAccount(bob));
        assertEquals("bob", AccountManager2.getActiveAccount().getUsername());
        int active = 0;
        for (Account stored : AccountManager2.loadAccounts()) {
            if (stored.getIsActiveAsBoolean()) {
                active++;
            }
        }
        assertEquals(1, active);
        assertEquals(bob.getId(), AccountManager2.findAccountByUrlAndUsername("https://two.example.com", "BOB").getId());

        // removing the active account leaves no active account and one stored account
        assertTrue(AccountManager2.removeAccount(bob));
        assertNull(AccountManager2.getActiveAccount());
        assertFalse(AccountManager2.isLoggedIn());
        assertEquals(1, AccountManager2.loadAccounts().length);
        assertNull(AccountManager2.findAccountByUrlAndUsername("https://two.example.com", "bob"));
        assertNotNull(AccountManager2.findAccountByUrlAndUsername("https://one.example.com", "ann"));
    }

    @Test
    public void anAccountThatWasNeverStoredCannotBecomeActive() {
        Account ann = account("https://one.example.com", "ann");
        AccountManager2.addAccount(ann);
        assertTrue(AccountManager2.setActiveAccount(ann));

        Account ghost = account("https://ghost.example.com", "nobody");
        ghost.setId("999");
        assertFalse(AccountManager2.setActiveAccount(ghost));
        assertFalse(AccountManager2.isLoggedIn());
    }
}
