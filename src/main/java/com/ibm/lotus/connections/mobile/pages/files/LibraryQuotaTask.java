/*
 * Fetches the usage of a user or community library in the background and decides whether an upload
 * of a given byte count may go ahead. The upload must fit both the library quota and the server's
 * maximum file size. If it fits, the form goes on to a last-modified check or a file-exists check.
 * If it does not, an alert built from the usage explains the limit.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ibm.lotus.connections.mobile.args.EditorIntents;
import com.ibm.lotus.connections.mobile.async.FragmentAsyncTask;
import com.ibm.lotus.connections.mobile.files.model.Library;
import com.ibm.lotus.connections.mobile.support.AlertDialogs;
import com.ibm.lotus.connections.mobile.support.LibraryUsage;
import com.ibm.lotus.connections.mobile.support.UploadHelpers;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * AsyncTask used to check the quota information for a file library.
 */
public class LibraryQuotaTask extends FragmentAsyncTask {

	private String libraryId;
	private long requiredBytes;
	private boolean fromCommunity;

	@Override
	protected void onTaskResult(Fragment fragment, Object result) {
		onQuotaChecked((FileUploadFormFragment) fragment, (LibraryUsage) result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadQuota();
	}

	public LibraryQuotaTask(FileUploadFormFragment fragment, String libraryId,
		boolean fromCommunity, long requiredBytes) {
		super(fragment);
		this.libraryId = libraryId;
		this.fromCommunity = fromCommunity;
		this.requiredBytes = requiredBytes;
	}

	protected LibraryUsage loadQuota(Void...args) {
		Library library = fromCommunity ? UploadHelpers.fetchCommunityLibrary(libraryId) : UploadHelpers.fetchUserLibrary(libraryId);
		// When the library fetch returns null, quota and size are both 0, and LibraryUsage decides
		// how those zeros are judged.
		long quota = library != null ? library.getLibraryQuotaAsLong() : 0;
		long size = library != null ? library.getLibrarySizeAsLong() : 0;
		long maxSize = ServerConfig.getCurrentInstance().getFileMediaMaximumSize();

		return new LibraryUsage(quota, size, maxSize);
	}

	protected void onQuotaChecked(FileUploadFormFragment fragment, LibraryUsage result) {
		if (result.hasQuotaFor(this.requiredBytes) && result.fitsMaxSize(this.requiredBytes)) {
			Bundle params = fragment.getArguments();
			boolean isEditorIntent = EditorIntents.isEditorBundle(params);
			// An editor bundle for an existing document goes to loadLastModified. New documents
			// and non-editor uploads check whether the file exists, and only non-editor uploads
			// turn on the duplicate check.
			if (isEditorIntent && !EditorIntents.isNewDocument(params)) {
				fragment.loadLastModified();
			} else {
				fragment.checkFileExists(!isEditorIntent);
			}
		} else {
			FragmentActivity activity = fragment.getActivity();
			// The fragment may have no activity by the time the task finishes, and then no alert
			// is shown.
			if (activity != null) {
				AlertDialogs.buildAlert(activity,
					result.buildMessage(activity, this.requiredBytes, fragment.getFileName())).show();
			}
		}
	}
}
