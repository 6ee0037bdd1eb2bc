/*
 * Asks the user to confirm removing the client certificate, naming its alias in the message. On
 * OK, the CERT_ALIAS key is deleted from the default shared preferences and from the active
 * account's node in the account store, and only then does a logout start. Cancel just dismisses.
 * AccountSettingsFragment shows the row that opens this dialog only while that preference holds a
 * non-empty alias.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

/**
 * Fragment used to ask the user to confirm removing the client certificate, followed by a logout
 */
public class RemoveCertificateDialog extends ForwardingDialogFragment {

    @SuppressWarnings("nls")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View dialogView = layoutInflater.inflate(R.layout.remove_certificate_dialog, null);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        TextView alertText = (TextView) dialogView.findViewById(R.id.removeCertificateTextView);
        // A missing alias is formatted as an empty string rather than null.
        alertText.setText(String
                .format(getString(R.string.remove_cert),
                        prefs.getString("CERT_ALIAS", "")));

        return new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setView(dialogView)
                .setPositiveButton(context.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Remove the certificate
                                SharedPreferences prefs = PreferenceManager
                                        .getDefaultSharedPreferences(getActivity());
                                // commit writes synchronously, so the preference is gone before
                                // the account store is changed and the logout begins.
                                prefs.edit().remove("CERT_ALIAS").commit();
                                // The account store keeps a separate alias for each account; the
                                // active account's copy is removed and committed so that both
                                // stores lose it.
                                AppSettings.getAccountStore()
                                        .getAccountNode(AccountManager2.getActiveAccount())
                                        .removeKey("CERT_ALIAS")
                                        .commit();

                                // Now launch the logout
                                AccountManager2.launchLogout(getActivity(), false);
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
