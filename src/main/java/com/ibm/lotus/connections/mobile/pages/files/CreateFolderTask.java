/*
 * Checks in the background whether a collection already exists, then either lets the new-folder
 * fragment go on creating or shows an "already exists" dialog. runTask returns the query result as
 * a plain Object, and onResult casts it back to a Feed of files and casts the listener to the
 * new-folder fragment.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.views.AsyncDialogFragment;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;

public class CreateFolderTask extends AsyncDialogFragment {

	@Override
	protected void onResult(Fragment listener, Object result) {
		showResult((NewCommunityFolderActivity.NewCommunityFolderFragment)listener, (Feed<File>)result);
	}

	@Override
	protected Object runTask(Object[] params) {
		return fetchFolderFiles((String[])params);
	}

	protected Feed<File> fetchFolderFiles(String... params) {
		// Needs at least two strings: the first and second are passed to the collections query,
		// with null between them. A shorter array throws ArrayIndexOutOfBoundsException.
		return FileActions.queryCollections(ConnectionsApplication.getAppContext(), params[0], null, params[1]);
	}
	
	protected void showResult(NewCommunityFolderActivity.NewCommunityFolderFragment listener, Feed<File> feed) {
		if (feed == null) {
			// the feed could not be retrieved, so continue with the creation
			listener.continueCreate(false);
		} else {
			// Any non-null feed counts as a name clash, even an empty one, because only null is
			// checked.
			new ConfirmDialogBuilder<>().show(listener, -1, 
					getString(R.string.err_file_already_exists), false, false);
		}
	}
}
