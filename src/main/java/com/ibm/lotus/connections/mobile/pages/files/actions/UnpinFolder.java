/*
 * Removes a folder from the user's favorites on the server through the favorites collections feed,
 * naming the folder by ID. The result applies to the folder's row under FOLDERS_URI, with up to
 * eight retries. On success a toast confirms the change, the folder is dropped from both local
 * pinned tables, and observers of the folder URI are notified.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class UnpinFolder extends EditTransactionBase {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	@Override
	protected String getUrl() {
		String str = ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/myfavorites/collections/feed", "files");
    	// The entry segment, which is the folder ID, becomes the itemId query parameter, so "d1"
    	// yields .../myfavorites/collections/feed?itemId=d1.
    	return Uri.parse(str).buildUpon().appendQueryParameter("itemId", this.getEntryUriSegment()).build().toString();
	}
	
	@Override
	protected Uri getTargetUri() {
		return Uri.withAppendedPath(FilesProvider.FOLDERS_URI, this.getEntryUriSegment());
	}
	
	@Override
    public CharSequence getNotificationTitle() {
        return context.getText(R.string.err_unpin_folder);
    }
	
	@Override
	public CharSequence getErrorMessage() {
		return null;
	}
	
	@Override
    public int getRetryLimit() {
        return 8;
    }
	
	@Override
	public void persist() {
		if (this.isSuccess()) {
			// The toast is shown before the local deletes; if the request failed, no toast appears
			// and local data stays as it was.
			Toast.makeText(this.context, R.string.files_folder_unpin_confirmation, Toast.LENGTH_LONG).show();
			this.context.getContentResolver().delete(Uri.withAppendedPath(FilesProvider.PINNED_FOLDERS_URI, this.getEntryUriSegment()), null, null);
			// Both the pinned folders list and the pinned folder ID set are cleared for this
			// folder, so neither one still reports it as pinned.
			this.context.getContentResolver().delete(Uri.withAppendedPath(FilesProvider.PINNED_FOLDER_IDS_URI, this.getEntryUriSegment()), null, null);
			
			// Notify observers of the folder change
			this.context.getContentResolver().notifyChange(FilesProvider.folderUri(this.getEntryUriSegment()), null);
		}
	}
}
