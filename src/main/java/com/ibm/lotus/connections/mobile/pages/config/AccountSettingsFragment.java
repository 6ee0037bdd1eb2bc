/*
 * Shows the settings screen for one account, built from three rows of the manage_account layout:
 * the account name, a removable client certificate and a remember-password checkbox. The account
 * comes from saved state, then from the "account_extra" argument, then from the active account.
 * onSaveInstanceState writes it back under the same key, so a recreated fragment shows the same
 * account. Tapping the name opens ChangeAccountNameDialog with this fragment as target under
 * request code 1, and onActivityResult redraws the title on RESULT_OK. The checkbox listener reads
 * static credentials that loadSavedCredentials captured earlier.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

public class AccountSettingsFragment extends Fragment {

    /**
     * Argument key that tells ChangeAccountNameDialog which view id to use; the nickname click
     * handler pairs it with R.id.accountNameEditText.
     */
    private final String viewIdKey = "viewId";
    /**
     * Request code given to setTargetFragment; onActivityResult matches it through the literal
     * case 1, so both must change together.
     */
    private final int requestCode = 1;

    private Account account;
    private TextView titleView;

    /**
     * Static, so the values outlive any single fragment instance; only loadSavedCredentials writes
     * them and only the checkbox listener reads them.
     */
    private static String savedUsername;
    private static String savedPassword;

    @SuppressWarnings("nls")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the passed in account, or use the current account
        if (savedInstanceState != null) {
            // Saved state takes precedence over the arguments, so a recreated fragment keeps the
            // account it was showing.
            this.account = savedInstanceState
                    .getParcelable("account_extra");
        } else {

            if (getArguments() != null) {
                account = (Account) getArguments().get("account_extra");
            }

            if (account == null) {
                // Used only when no account arrived in the arguments.
                account = AccountManager2.getActiveAccount();
                if (account == null) {
                    AppLogger.logWarning(
                            "Unable to create account settings fragment - no account was passed in and there is no active account"); //$NON-NLS-1$
                    // Finish? We need an account to do anything in this fragment.
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the root is returned to the fragment machinery to attach.
        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.manage_account, null, false);

        ViewGroup manageNicknameRow = (ViewGroup) parent.findViewById(R.id.nicknameLayout);
        setupNicknameRow(manageNicknameRow);

        ViewGroup certificateRow = (ViewGroup) parent.findViewById(R.id.certificateLayout);
        setupCertificateRow(certificateRow);

        ViewGroup rememberPasswordRow = (ViewGroup) parent
                .findViewById(R.id.rememberPasswordLayout);
        setupRememberPasswordRow(rememberPasswordRow);

        return parent;
    }

    private void setupNicknameRow(ViewGroup manageNicknameRow) {

        // Kept in a field so refreshTitle can update the same view after the name dialog closes.
        titleView = (TextView) manageNicknameRow.findViewById(R.id.itemTitle);
        titleView.setText(account.getAccountName());

        TextView nicknameContent = (TextView) manageNicknameRow.findViewById(R.id.itemContent);
        nicknameContent.setVisibility(View.VISIBLE);
        nicknameContent.setText(R.string.account_name);

        manageNicknameRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The dialog receives this fragment's account, and refreshTitle later re-reads the
                // name from the account field.
                bundle.putParcelable("account_extra", account);
                bundle.putInt(viewIdKey, R.id.accountNameEditText);

                DialogFragment changeAccountNick = new ChangeAccountNameDialog();
                changeAccountNick.setTargetFragment(AccountSettingsFragment.this, requestCode);
                changeAccountNick.setArguments(bundle);
                changeAccountNick.show(getFragmentManager(), null);
            }

        });

    }

    private void refreshTitle() {
        // The title is read from the account field of this fragment, which the dialog edits.
        titleView.setText(account.getAccountName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Matches the requestCode field value set on the nickname dialog; other codes, and results
        // other than RESULT_OK, leave the title unchanged.
        case 1:
            if (Activity.RESULT_OK == resultCode) {
                refreshTitle();
            }
        default:
            // skip
            break;
        }
    }

    private void setupCertificateRow(ViewGroup certificateRow) {

        // Don't even show Certificate row unless we have a certificate that can be removed
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String certAlias = prefs.getString("CERT_ALIAS", null);
        if (TextUtils.isEmpty(certAlias)) {
            hideView(certificateRow);
            // The divider is looked up through the row's parent because it sits beside the row,
            // not inside it; both are hidden together.
            View certDivider = ((ViewGroup) certificateRow.getParent())
                    .findViewById(R.id.certificateDivider);
            hideView(certDivider);
            return;
        }

        TextView label = (TextView) certificateRow.findViewById(R.id.itemTitle);
        label.setText(R.string.certificate);

        certificateRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogFragment removeCert = new RemoveCertificateDialog();
                removeCert.show(getFragmentManager(), null);
            }

        });

        TextView certificateAction = (TextView) certificateRow.findViewById(R.id.itemContent);
        certificateAction.setVisibility(View.VISIBLE);
        certificateAction.setText(R.string.tap_to_remove);

    }

    private void setupRememberPasswordRow(ViewGroup rememberPasswordView) {

        // Don't even show rememberPassword if the account is no longer valid, or
        // if an advanced auth cookie is saved
        if (!ServerConfig.getCurrentInstance().isAccountValid()
                || !TextUtils.isEmpty(account.getAdvancedAuthCookieSave())) {
            hideView(rememberPasswordView);
            return;
        }

        TextView label = (TextView) rememberPasswordView.findViewById(R.id.itemTitle);
        label.setText(R.string.remember_password);

        CheckBox rememberPasswordCBox = (CheckBox) rememberPasswordView
                .findViewById(R.id.itemCheckbox);
        rememberPasswordCBox.setVisibility(View.VISIBLE);
        // The initial state comes from the stored account setting, not from the static
        // credentials.
        rememberPasswordCBox.setChecked(AccountManager2.isRememberPassword(account));

        if (rememberPasswordCBox != null) {
            rememberPasswordCBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            // Ignore events that don't originate from the widget itself
                            if (buttonView.isShown()) {
                                if (isChecked) {

                                    // Use the saved password when the username matches
                                    String temp = null;
                                    // equals is called on the account's username, so a null
                                    // savedUsername falls through to the HttpManager password.
                                    if (account.getUsername().equals(savedUsername)) {
                                        temp = savedPassword;
                                    } else {
                                        temp = HttpManager.getInstance().getPassword();
                                    }

                                    account.setPassword(temp);

                                } else {
                                    // Unchecking blanks the password before the flag is cleared,
                                    // and updateAccount then persists both changes.
                                    account.setPassword("");
                                }
                                account.setRememberPassword(isChecked);
                                AccountManager2.updateAccount(account);
                            } else {
                                buttonView.setChecked(AccountManager2.isRememberPassword(account));
                            }
                        }
                    });

        }
    }

    private void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("account_extra", account);
        super.onSaveInstanceState(outState);
    }

    /**
     * Captures the HttpManager credentials for the remember-password checkbox. An empty password
     * keeps the earlier savedPassword only for the same user id; otherwise both are cleared.
     */
    public static void loadSavedCredentials() {
        String pass = HttpManager.getInstance().getPassword();
        String user = HttpManager.getInstance().getUserId();
        // Example: with savedUsername "a" and savedPassword "p", a call with user "a" and an empty
        // password keeps "p". User "b" with an empty password clears both. User "b" with password
        // "q" stores "b" and "q".
        if (!TextUtils.isEmpty(pass)) {
            savedPassword = pass;
        } else if (!TextUtils.equals(user, savedUsername)) {
            savedPassword = null;
            // Nulling user makes the final assignment clear savedUsername as well.
            user = null;
        }
        savedUsername = user;
    }

}
