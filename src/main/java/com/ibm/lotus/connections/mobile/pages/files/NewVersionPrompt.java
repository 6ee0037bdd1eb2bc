/*
 * Confirmation prompt asking whether to create a new version. Accepting calls
 * checkFileExists(false) on the form fragment, and dismissing only closes the prompt.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;

public class NewVersionPrompt extends ConfirmDialogBuilder {

	@Override
    public void onAccept(Fragment target) {
    	// Both handlers cast the target, so the prompt must be shown for a FileUploadFormFragment
    	// or a ClassCastException follows.
    	acceptNewVersion((FileUploadFormFragment) target);
    }
	
	@Override
	public void onDismiss(Fragment target) {
		dismissNewVersion((FileUploadFormFragment) target);
	}
	
    protected void acceptNewVersion(FileUploadFormFragment target) {
    	
		// Now check if it already exists
    	target.checkFileExists(false);
    }

	protected void dismissNewVersion(FileUploadFormFragment target)
	{
		dismiss();
	}
	
	public void showPrompt(Fragment fragment)
	{
		show(fragment, -1, R.string.create_new_version, true, false, true);
	}
	
}
