/*
 * Confirmation prompt for a file that changed on the server. Accepting calls uploadFile on the
 * form fragment again, and dismissing only closes the prompt.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;

public class ChangedOnServerPrompt extends ConfirmDialogBuilder {

    @Override
    public void onAccept(Fragment target) {
    	// The cast requires the target to be a FileUploadFormFragment; any other fragment throws
    	// ClassCastException, and onDismiss casts the same way.
    	reloadFile((FileUploadFormFragment) target);
    }
	
	@Override
	public void onDismiss(Fragment target) {
		dismissPrompt((FileUploadFormFragment) target);
	}
	
    protected void reloadFile(FileUploadFormFragment target) {
    	
		// Just upload again
    	target.uploadFile();
    }

	protected void dismissPrompt(FileUploadFormFragment target)
	{
		dismiss();
	}
	
	public void showPrompt(Fragment fragment)
	{
		show(fragment, -1, R.string.files_file_changed_on_server_error, true, false, true);
	}
}
