/*
 * Looks up files that match a library, file and community id off the main thread, then picks the
 * upload form's next step. It uploads at once when nothing matches. It offers a version choice
 * when a match is found and the duplicate check is on, and otherwise reports the name as taken.
 * The lookup goes to the server while the network is connected and to the local store when it is
 * not.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.async.FragmentAsyncTask;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.LotusUtils;

class FileLookupTask extends FragmentAsyncTask {

	private final boolean checkDuplicate;

	@Override
	protected void onTaskResult(Fragment fragment, Object result) {
		onFeedLoaded((FileUploadFormFragment) fragment, (Feed) result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The params arrive as Object[], and copying them into a String[] lets loadFeed read them
		// as library id, file id and community id, in that order. The copy throws
		// ArrayStoreException if an element is not a String.
		return loadFeed(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	public FileLookupTask(FileUploadFormFragment fragment, boolean checkDuplicate) {
		super(fragment);
		this.checkDuplicate = checkDuplicate;
	}

	protected Feed<File> loadFeed(String...args) {
		Context context=  ConnectionsApplication.getAppContext();
		String libraryId = args[0];
		String fileId = args[1];
		String communityId = args[2];
		return LotusUtils.isNetworkConnected(context) ? FileActions.searchDocuments(libraryId, fileId, communityId)
				: FileActions.queryDocuments(context, libraryId, fileId, communityId);
	}

	protected void onFeedLoaded(FileUploadFormFragment fragment, Feed<File> elements) {
		if (elements == null) {
			fragment.uploadFile(); // no duplicate found, all good
		} else if (TextUtils.isEmpty(fragment.getExistingFileId()) && checkDuplicate) {
			int size = elements.getElements().size();
			// With more than one match the user chooses among them. A single match becomes the
			// form's existingFile before the version-exists dialog is shown.
			if (size > 1) {
				new VersionConflictDialog().show2(fragment, elements);
			} else {
				fragment.existingFile = elements.getElements().get(0);
				new FileUploadFormFragment.FileUploadFormDialogHandler().showVersionExistsDialog(fragment);
			}
		} else {
			 //name is already in use
			new ConfirmDialogBuilder<>()
				.show(fragment, -1, fragment.getString(R.string.err_file_already_exists), false, false);

			fragment.selectNameText();
		}
	}

}
