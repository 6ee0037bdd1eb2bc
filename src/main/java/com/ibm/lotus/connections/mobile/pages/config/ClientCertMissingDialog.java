/*
 * Tells the user that the required client certificate is missing and reports their choice to the
 * target fragment through onActivityResult. "Select certificate" sends RESULT_OK, while Cancel and
 * any other cancel of the dialog send RESULT_CANCELED. A target fragment must be set before
 * showing, since every path calls it.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

/**
 * This class manages the dialog that tells the user that the required client certificate is missing.
 * 
 */
public class ClientCertMissingDialog extends ForwardingDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title comes from the current server configuration rather than a fixed string.
        builder.setTitle(ServerConfig.getCurrentInstance().getAppName());
        builder.setMessage(R.string.err_client_cert_missing);
        builder.setNegativeButton(R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
            }
        });
        builder.setPositiveButton(R.string.select_cert, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            }
        });

        return builder.create();
    }

    /**
     * Covers back press or tapping outside, so the target receives the same RESULT_CANCELED as
     * from the Cancel button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
    }

}
