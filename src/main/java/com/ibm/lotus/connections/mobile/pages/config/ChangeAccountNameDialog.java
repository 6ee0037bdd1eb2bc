/*
 * Shows a dialog for renaming an account, pre-filled with the current name of the Account passed
 * in the arguments. When the user confirms, the name is written back, the account is saved through
 * AccountManager2, and the target fragment is told with RESULT_OK. The field's text is kept across
 * recreation through the instance state bundle, and the keyboard opens with the dialog.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

public class ChangeAccountNameDialog extends ForwardingDialogFragment {

    /**
     * Bundle key under which onSaveInstanceState stores the edited text and onCreateDialog reads
     * it back.
     */
    private String textStateKey = "text";
    private EditText nameEdit;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.change_account_name_dialog, null);
        nameEdit = (EditText) view.findViewById(R.id.accountNameEditText);

        // previous text
        if (savedInstanceState == null) {
            // Precondition: the arguments must hold an Account under "account_extra"; it is read
            // again when OK is pressed.
            String accountName = ((Account)(getArguments().get("account_extra"))).getAccountName();
            nameEdit.setText(accountName);
            // Puts the cursor after the last character so the user can keep typing or delete
            // straight away.
            nameEdit.setSelection(accountName.length());
        } else {
            // On recreation the text the user had typed wins over the stored account name.
            String text = savedInstanceState.getString(textStateKey);
            nameEdit.setText(text);
            nameEdit.setSelection(text.length());
        }

        AlertDialog dialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme).setView(view)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // update account
                        Account account = (Account) getArguments().get("account_extra");
                        String newName = nameEdit.getText().toString();
                        // An unchanged name saves nothing and sends no result, so the target
                        // fragment is only called when something changed; Cancel never notifies
                        // it.
                        if(!account.getAccountName().equals(newName)) {
                            account.setAccountName(newName);
                            AccountManager2.updateAccount(account);
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                        }
                    }
                }).setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // Asks for the soft keyboard to be shown as soon as the dialog window appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // store the text in case of process death
        outState.putString(textStateKey, nameEdit.getText().toString());
        super.onSaveInstanceState(outState);
    }

}
