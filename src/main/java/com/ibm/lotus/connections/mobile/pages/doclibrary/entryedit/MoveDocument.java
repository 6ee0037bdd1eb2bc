package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;

/**
 * This transaction moves the document to a different folder.
 * 
 */
public class MoveDocument extends DocLibraryAddToFolder {

	@Override
	protected String getUrl() {		
		// This is the parent task's URL with moveDocument=true added. Uri.Builder encodes the new
		// parameter and keeps any existing query.
		Uri uri = Uri.parse(super.getUrl());
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("moveDocument", "true");
		return builder.toString();
	}

	@Override
	public void persist() {
		super.persist();
		// After a successful move, the entry's row is removed by id from the listing at
		// getParentFolderUri.
		if (isSuccess()) {
			context.getContentResolver().delete(getParentFolderUri(),
					"ID = ?",
					new String[] { ((DocLibraryEntry) model).getId() });
		}
	}
}
