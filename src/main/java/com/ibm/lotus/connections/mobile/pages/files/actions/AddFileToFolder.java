/*
 * Adds one file to one or more folders by building an Atom feed with an entry for each folder ID,
 * for the file's document feed URL. No model fetch happens first, because the folder list and file
 * ID already sit in the FoldersContainingFile model. On success, persist mirrors the change in the
 * local provider: it links each folder to the file, adds the file ID to each folder's contents,
 * raises each folder's ITEMS count by one, and invalidates the folder URIs so they load again. On
 * failure it only shows an error toast.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.files.model.FoldersContainingFile;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.DataService;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.List;

public class AddFileToFolder extends ModelEditTransaction {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	@Override
	protected boolean usesModelFetch() {
		return false;
	}
	
	@Override
	protected String getPath() {
		// The cast holds because createModel always builds a FoldersContainingFile. An empty
		// folder list gives an empty feed element; two folders give two entry elements, in list
		// order.
		List<Folder> folders = ((FoldersContainingFile)this.model).getFolders();
		

		StringBuilder feedBuilder = new StringBuilder("<feed xmlns=\"http://www.w3.org/2005/Atom\">");
		
		for (Folder folder : folders) {
			// Each entry marks the target as a collection through the td type category and names
			// it by folder ID in itemId.
			feedBuilder.append("<entry><category term=\"collection\" label=\"collection\" scheme=\"tag:ibm.com,2006:td/type\"></category><itemId xmlns=\"urn:ibm.com/td\">"
					+ folder.getId() + "</itemId></entry>");
		}
		
		feedBuilder.append("</feed>");
		
		return feedBuilder.toString();
	}
	
	@Override
	protected String getUrl() {
		// The file ID fills the single placeholder, so file "f1" maps to
		// /basic/api/document/f1/feed on the files service.
		String path = "/basic/api/document/<arg1>/feed".replace("<arg1>", ((FoldersContainingFile)this.model).getFileId());
    	return ServerConfig.getCurrentInstance().buildServiceUrl(path, "files");
	}
	
	@Override
	protected Uri getTargetUri() {
		return Uri.withAppendedPath(FilesProvider.FILES_URI, getEntryUriSegment());
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_add_file_to_folder);
	}
	
	@Override
	public CharSequence getErrorMessage() {
		return null;
	}
	
	@Override
    public int getRetryLimit() {
        return 6;
    }
	
	@Override
	protected StorableModelObject createModel() {
		return new FoldersContainingFile();
	}
	
	@Override
	public void persist() {
		// A toast reports success or failure; local data changes only on success.
		if (this.isSuccess()) {
			Toast.makeText(context, R.string.files_confirm_file_added_to_folder, Toast.LENGTH_SHORT).show();
			FoldersContainingFile file = (FoldersContainingFile)this.model;
			String fileId = file.getFileId();
			List<Folder> folders = file.getFolders();
			// There is one ContentValues per folder, all bulk inserted at once under the file's
			// folder list URI.
			ContentValues[] vals = new ContentValues[folders.size()];
			
			for (int i = 0; i < folders.size(); ++i) {
				Folder folder = folders.get(i);
				vals[i] = folders.get(i).getContentValues();
				// Both the folder's file list and its folder listing are invalidated, so screens
				// showing either one fetch again.
				DataService.invalidateUri(context, FilesProvider.filesFolderUri(folder.getId()));
				DataService.invalidateUri(context, FilesProvider.folderFilesFoldersUri(folder.getId()));
			}
			
			this.context.getContentResolver().bulkInsert(FilesProvider.folderFilesUri(fileId), vals);
			
			// One ContentValues object is reused for every insert and count update. The array
			// wraps that same object, so val must be cleared and refilled before each bulkInsert,
			// or ITEMS from the last pass would leak into the contents row.
			ContentValues val = new ContentValues();
			ContentValues[] array = new ContentValues[]{ val };
			for (int i = 0; i < folders.size(); i++) {
				Folder folder = folders.get(i);
				String folderId = folder.getId();
				
				val.clear();
				val.put("ID", fileId);
				this.context.getContentResolver().bulkInsert(Uri.withAppendedPath(FilesProvider.FOLDER_CONTENTS_URI, folderId), array);
				
				Uri uri = Uri.withAppendedPath(FilesProvider.FOLDERS_URI, folderId);
				Cursor c = null;
				try {
					c = context.getContentResolver().query(uri, new String[]{ "ITEMS" }, null, null, null);
					// The count changes only when the folder row exists locally; a missing row is
					// skipped.
					if (c.moveToFirst()) {
						int curCount = c.getInt(c.getColumnIndex("ITEMS"));
						// The stored count goes up by one, with a floor of zero: 3 becomes 4, and
						// -5 becomes 0.
						curCount = Math.max(0, curCount + 1);
						val.clear();
						val.put("ITEMS", curCount);
						this.context.getContentResolver().update(uri, val, null, null);
					}
				} finally {
					// The finally block closes the cursor even when the update throws.
					if (c != null)
						c.close();
				}
			}
		} else {
			Toast.makeText(context, R.string.files_error_file_added_to_folder, Toast.LENGTH_SHORT).show();
		}
	}
}
