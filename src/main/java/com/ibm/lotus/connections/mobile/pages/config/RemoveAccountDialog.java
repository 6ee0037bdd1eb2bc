/*
 * Builds a confirmation dialog from the remove_account_dialog layout and fills its message with
 * the active account's name. OK starts AccountManager2.launchLogoutWithCookies with both flags
 * true, and Cancel only dismisses.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

/**
 * Fragment used to show the logout confirmation dialog and ask the user if they wish to logout and
 * remove the account
 */
public class RemoveAccountDialog extends ForwardingDialogFragment {

    @SuppressWarnings("nls")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View dialogView = layoutInflater.inflate(R.layout.remove_account_dialog, null);
        TextView alertText = (TextView) dialogView.findViewById(R.id.removeAccountTextView);
        // The account name is the format argument of confirm_remove_account. getAccountName is
        // called directly on the active account, so an account must be active when the dialog is
        // created.
        alertText.setText(String.format(getString(R.string.confirm_remove_account),
                AccountManager2.getActiveAccount().getAccountName()));

        return new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setView(dialogView)
                .setPositiveButton(context.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logout and remove the account
                                AccountManager2.launchLogoutWithCookies(getActivity(), true, true);
                            }
                        })
                .setNegativeButton(context.getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismiss
                                dialog.dismiss();
                            }
                        })
                .create();

    }
}
