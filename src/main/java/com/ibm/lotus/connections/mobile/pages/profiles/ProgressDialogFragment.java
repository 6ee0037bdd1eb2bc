/*
 * Shows a horizontal progress dialog for a profile image upload. Cancelling it broadcasts
 * UploadProfileImage.CANCEL_ACTION so that the upload side can stop, and updateProgress pushes the
 * upload counts into the bar.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.profiles.actions.UploadProfileImage;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

public class ProgressDialogFragment extends ForwardingDialogFragment {

	/**
	 * Null until onCreateDialog runs; updateProgress ignores calls made before that.
	 */
	ProgressDialog progressDialog;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(getString(R.string.upload_initial_text));
		progressDialog.setCancelable(true);

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				// The broadcast carries only the action, so any receiver registered for it is told
				// to stop.
				Intent i = new Intent(UploadProfileImage.CANCEL_ACTION);
				getActivity().sendBroadcast(i);

			}
		});

		return progressDialog;
	}

	/**
	 * With 30 completed of 120 total, the bar sits at 30 out of a maximum of 120, a quarter full.
	 */
	public void updateProgress(int completed, int total) {
		if (progressDialog != null) {
			progressDialog.setProgress(completed);
			progressDialog.setMax(total);
		}
	}
}
