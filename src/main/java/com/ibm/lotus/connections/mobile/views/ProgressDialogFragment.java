/*
 * Shows a dialog fragment that cannot be cancelled and holds only an indeterminate spinner laid
 * out from progress_spinner.
 */
package com.ibm.lotus.connections.mobile.views;

import android.app.Dialog;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.dialogs.IndeterminateProgressDialog;

public class ProgressDialogFragment extends ForwardingDialogFragment {
	private static final String TAG = ProgressDialogFragment.class.getSimpleName();
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	IndeterminateProgressDialog progressDialog = new IndeterminateProgressDialog(getActivity());
    	progressDialog.setContentView(R.layout.progress_spinner);
    	// Cancelling is turned off on the fragment, so back presses and outside touches leave the
    	// spinner up until code dismisses it.
    	setCancelable(false);
        return progressDialog;
    }
}
