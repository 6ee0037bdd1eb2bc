/*
 * Removes a file from the user's favorites on the server, naming the file by ID in the favorites
 * documents feed URL. The result applies to the file's row under FILES_URI, with up to four
 * retries. On success the file is dropped from both local pinned tables, and observers of the
 * entry URI are notified.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class UnpinFile extends EditTransactionBase {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	@Override
    protected String getUrl() {
    	String str = ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/myfavorites/documents/feed", "files");
    	// The entry segment becomes the itemId query parameter, so "f1" yields
    	// .../myfavorites/documents/feed?itemId=f1.
    	return Uri.parse(str).buildUpon().appendQueryParameter("itemId", this.getEntryUriSegment()).build().toString();
    }
	
	@Override
	protected Uri getTargetUri() {
		return Uri.withAppendedPath(FilesProvider.FILES_URI, getEntryUriSegment());
	}
	
	@Override
    public CharSequence getNotificationTitle() {
        return context.getText(R.string.err_unpin_file);
    }
	
	@Override
	public CharSequence getErrorMessage() {
		return null;
	}
	
	@Override
    public int getRetryLimit() {
        return 4;
    }
	
	@Override
	public void persist() {
		if (isSuccess()) {
			// The file is removed from both the pinned files list and the pinned ID set, so
			// neither one still reports it as pinned.
			this.context.getContentResolver().delete(Uri.withAppendedPath(FilesProvider.PINNED_FILES_URI, this.getEntryUriSegment()), null, null);
			this.context.getContentResolver().delete(Uri.withAppendedPath(FilesProvider.PINNED_FILE_IDS_URI, this.getEntryUriSegment()), null, null);
			
			// Notifying the entry URI lets views of this file refresh their pinned state.
			this.context.getContentResolver().notifyChange(entryUri, null);
		}
	}
	
}
