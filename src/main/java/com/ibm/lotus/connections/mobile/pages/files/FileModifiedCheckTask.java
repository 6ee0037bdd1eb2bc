/*
 * Checks in the background whether the server copy of a locally stored file is newer than the
 * version being uploaded, then routes the upload form by the answer. The result has three values:
 * false means upload, true shows a changed-on-server prompt, and null means the server no longer
 * returns the file. On null the upload becomes a new document and a new-version prompt is shown.
 * The background step also sets the form's existingFile when it finds a local file.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.args.EditorIntents;
import com.ibm.lotus.connections.mobile.async.FragmentAsyncTask;
import com.ibm.lotus.connections.mobile.files.model.File;

class FileModifiedCheckTask extends FragmentAsyncTask {

	@Override
	protected void onTaskResult(Fragment fragment, Object result) {
		onCheckDone((FileUploadFormFragment) fragment, (Boolean) result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return checkFileChanged(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	public FileModifiedCheckTask(FileUploadFormFragment fragment) {
		super(fragment);
	}

	protected Boolean checkFileChanged(String...args) {
		// The result stays false when the file id is empty or no local copy exists, so both cases
		// upload directly.
		Boolean changed = false;
		Context context=  ConnectionsApplication.getAppContext();
		String libraryId = args[0];
		String fileId = args[1];
		long lastModifiedTime = Long.parseLong(args[2]);
		if (!TextUtils.isEmpty(fileId)) {
			File localFile = FileActions.getFileForId(context, fileId);
			if (localFile != null) {
				// found a local file, check for modification
		        ((FileUploadFormFragment)fragment).existingFile = localFile;
		        // A last-modified argument of 0 means no time was passed, so the local file's own
		        // modified time is used instead. For example, args[2] of "0" with a local time of
		        // 1000 compares 1000 against the server time.
		        long modified = lastModifiedTime == 0 ? localFile.getModifiedAsDate().getTime() : lastModifiedTime;
		        File serverFile = FileActions.fetchFileById(libraryId, fileId);
		        if (serverFile == null) {
		        	// server file must have been removed
		        	changed = null;
		        } else {
		        	long serverModified = serverFile.getModifiedAsDate().getTime();
		        	// Only a strictly newer server time counts as a change; equal times leave the
		        	// result false.
		        	if (modified < serverModified) {
		        		changed = true;
		        	}
		        }
			}
		}

        return	changed;
	}

	protected void onCheckDone(FileUploadFormFragment fragment, Boolean changed) {
        // Check whether yet another version of this file has been uploaded.
		if (changed == null) {
			// The arguments are marked as a new document and existingFile is cleared before
			// setupNameEdit runs, so the form no longer points at the file the server no longer
			// returns.
			EditorIntents.markAsNewDocument(fragment.getArguments());
			fragment.existingFile = null;
			fragment.setupNameEdit();
			new NewVersionPrompt().showPrompt((Fragment) fragment);
		} else if (!changed) {
			fragment.uploadFile();  // no duplicate version, good to go
		} else {
			// there is a duplicate version
			if (EditorIntents.isBypassUploadScreen(fragment.getArguments())) {
				new ChangedOnServerPrompt().showPrompt((Fragment) fragment);
			} else {
				new ChangedOnServerPrompt().showPrompt((Fragment) fragment);
			}
		}

	}

}
