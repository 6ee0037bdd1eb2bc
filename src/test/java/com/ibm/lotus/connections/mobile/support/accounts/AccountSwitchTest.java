/*
 * Tests accounts in two ways. UI tests sign ann in against a stub server through home(), then work
 * the navigation drawer. Each click is followed with SignInScreens.follow, and the tests check the
 * class of the page it returns. The remaining tests call AccountManager2 directly with accounts
 * built in memory and start no server. Only addASecondAccountThenSwitchBack sets other, which is
 * why tearDown stops each server only when it was set.
 */
package com.ibm.lotus.connections.mobile.support.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.SignInScreens;
import com.ibm.lotus.connections.mobile.pages.accounts.AccountsListingActivity;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreams;
import com.ibm.lotus.connections.mobile.pages.config.ConfigureConnectionsCredentials;
import com.ibm.lotus.connections.mobile.pages.config.ManageAccountActivity;
import com.ibm.lotus.connections.mobile.accounts.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.CollaborationServer;

/**
 * Accounts on the device: through the drawer's account rows (add a second account on another
 * server, switch back, manage (rename), remove) and its Logout row; and the rules of the accounts
 * store the screens rest on (one active at a time).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSwitchTest {

    private ConnectionsApplication app;
    private CollaborationServer server;
    private CollaborationServer other;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
    }

    @After
    public void stopApp() {
        if (server != null) {
            server.stop();
        }
        if (other != null) {
            other.stop();
        }
        RunningApp.stop();
    }

    /** Signs in as ann through the form; returns home. */
    private Activity home() throws Exception {
        server = new CollaborationServer();
        server.start();
        return SignInScreens.signedInHome(app, server);
    }

    /** The drawer of a page, switched to its account rows by a click on the account name in its header. */
    private static RecyclerView accountRows(Activity page) {
        // The drawer first shows its navigation rows. Clicking the server view in its first child,
        // the header, switches it to the account rows.
        RecyclerView rows = SignInScreens.openDrawer(page);
        rows.getChildAt(0).findViewById(R.id.server).performClick();
        SignInScreens.idle();
        // After idling, the list gets a fixed 600 by 2000 size so its children are laid out before
        // rows are searched by text.
        rows.layout(0, 0, 600, 2000);
        return rows;
    }

    private String text(int id) {
        return app.getString(id);
    }

    @Test
    public void logOutFromTheDrawerShowsTheAccounts() throws Exception {
        Activity home = home();
        SignInScreens.row(SignInScreens.openDrawer(home), text(R.string.logout)).performClick();
        Activity page = SignInScreens.follow(home);

        // Logout clears the active account but keeps ann stored, so the listing page must show her
        // account name.
        assertNull(AccountManager2.getActiveAccount());
        assertEquals(AccountsListingActivity.class, page.getClass());
        ListView list = (ListView) page.findViewById(android.R.id.list);
        // The list is measured and laid out at a fixed size so its rows exist as child views
        // before their texts are collected.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        Account ann = AccountManager2.loadAccounts()[0];
        assertEquals(1, AccountManager2.loadAccounts().length);
        assertTrue(SignInScreens.texts(list).toString(), SignInScreens.texts(list).contains(ann.getAccountName()));
    }

    @Test
    public void manageAccountRenamesIt() throws Exception {
        Activity home = home();
        SignInScreens.row(accountRows(home), text(R.string.settings_manage_account)).performClick();
        Activity manage = SignInScreens.follow(home);
        assertEquals(ManageAccountActivity.class, manage.getClass());

        View nickname = manage.findViewById(R.id.nicknameLayout);
        // Tapping the nickname row opens a dialog; idling lets it show so that getLatestDialog
        // returns it.
        nickname.performClick();
        SignInScreens.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.accountNameEditText)).setText("Work");
        // The positive button saves the entered name. Both the stored active account and the row
        // title must then read Work.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignInScreens.idle();

        assertEquals("Work", AccountManager2.getActiveAccount().getAccountName());
        assertEquals("Work", ((TextView) nickname.findViewById(R.id.itemTitle)).getText().toString());
    }

    @Test
    public void addASecondAccountThenSwitchBack() throws Exception {
        Activity home = home();
        other = new CollaborationServer();
        other.start();
        // bob is set up on the second server only, so his sign-in must go to that server's URL.
        SignInScreens.configure(other, "bob", "pass2", "homepage", "opensocial", "files");

        // Add account: the sign-in form for a new account, then home as the new account
        SignInScreens.row(accountRows(home), text(R.string.settings_add_account)).performClick();
        Activity form = SignInScreens.follow(home);
        SignInScreens adding = SignInScreens.onForm(form);
        adding.signIn(other.getUrl(), "bob", "pass2");
        // The form must finish after a successful sign-in. The alert text serves as the failure
        // message when it does not.
        assertTrue(SignInScreens.alert(), form.isFinishing());
        Activity bobsHome = SignInScreens.follow(form);
        assertEquals(ActivityStreams.class, bobsHome.getClass());
        assertEquals("bob", AccountManager2.getActiveAccount().getUsername());
        // Adding bob keeps ann's account, so two accounts are stored and bob's is the active one.
        assertEquals(2, AccountManager2.loadAccounts().length);

        // Switch: ann's row logs bob out and asks for ann's password
        Account ann = AccountManager2.findAccountByUrlAndUsername(server.getUrl(), "ann");
        SignInScreens.row(accountRows(bobsHome), ann.getAccountName()).performClick();
        Activity annsForm = SignInScreens.follow(bobsHome);
        assertEquals(ConfigureConnectionsCredentials.class, annsForm.getClass());
        // The form is for ann's stored account, so only her password is given.
        SignInScreens.onForm(annsForm).logIn("secret");
        assertTrue(SignInScreens.alert(), annsForm.isFinishing());
        assertEquals("ann", AccountManager2.getActiveAccount().getUsername());
        assertEquals(ActivityStreams.class, SignInScreens.follow(annsForm).getClass());
    }

    @Test
    public void removeTheActiveAccount() throws Exception {
        Activity home = home();
        // Removing asks for confirmation: idling shows the dialog, and its positive button is
        // clicked before the started page is followed.
        SignInScreens.row(accountRows(home), text(R.string.settings_remove_active_account)).performClick();
        SignInScreens.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity page = SignInScreens.follow(home);

        // With the only account removed, loadAccounts returns null rather than an empty array, and
        // the app goes back to the credentials form.
        assertNull(AccountManager2.loadAccounts());
        assertEquals(ConfigureConnectionsCredentials.class, page.getClass());
    }

    /**
     * Builds an unsaved account whose display name is user@url, for example ann@U for user ann at
     * URL U. It is stored only once it is passed to addAccount.
     */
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
        // Adding accounts makes none of them active.
        assertNull(AccountManager2.getActiveAccount());

        assertTrue(AccountManager2.setActiveAccount(ann));
        assertEquals(ann.getId(), AccountManager2.getActiveAccount().getId());
        assertTrue(AccountManager2.isLoggedIn());

        // switch: the other account becomes the only active one
        assertTrue(AccountManager2.setActiveAccount(bob));
        assertEquals("bob", AccountManager2.getActiveAccount().getUsername());
        // Counts the stored accounts flagged active. After the switch from ann to bob, exactly one
        // may be.
        int active = 0;
        for (Account stored : AccountManager2.loadAccounts()) {
            if (stored.getIsActiveAsBoolean()) {
                active++;
            }
        }
        assertEquals(1, active);
        // BOB must find the stored bob, so this lookup ignores the case of the username while the
        // URL is given exactly.
        assertEquals(bob.getId(), AccountManager2.findAccountByUrlAndUsername("https://two.example.com", "BOB").getId());

        // removing the active account leaves no active account and one stored account
        assertTrue(AccountManager2.removeAccount(bob));
        assertNull(AccountManager2.getActiveAccount());
        assertFalse(AccountManager2.isLoggedIn());
        assertEquals(1, AccountManager2.loadAccounts().length);
        // After the removal, the lookup for bob returns null while the lookup for ann still
        // succeeds.
        assertNull(AccountManager2.findAccountByUrlAndUsername("https://two.example.com", "bob"));
        assertNotNull(AccountManager2.findAccountByUrlAndUsername("https://one.example.com", "ann"));
    }

    @Test
    public void anAccountThatWasNeverStoredCannotBecomeActive() {
        Account ann = account("https://one.example.com", "ann");
        AccountManager2.addAccount(ann);
        assertTrue(AccountManager2.setActiveAccount(ann));

        Account ghost = account("https://ghost.example.com", "nobody");
        // ghost carries an id but was never added, so setActiveAccount must return false for it.
        ghost.setId("999");
        assertFalse(AccountManager2.setActiveAccount(ghost));
        // After the refused call isLoggedIn must report false, even though ann was made active
        // just before.
        assertFalse(AccountManager2.isLoggedIn());
    }
}
