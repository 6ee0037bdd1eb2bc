/*
 * Works out where a file comes from and which label to show for a transfer's container.
 * resolveSource sorts a file into a kind number, a community id and a display name, and returns
 * them in an immutable holder. getContainerLabel maps a transfer's container type to a localized
 * string or to the transfer's own label.
 */
package com.ibm.lotus.connections.mobile.filetransfer;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class FileSourceInfo {
	
	/**
	 * Display name of the source. It is the community title for kind 2 and the author's name for
	 * kind 3. It is null for kind 1, or when no community row is found.
	 */
	String name;
	String communityId;
	int kind;
	
	public FileSourceInfo(String aCommunityId, int aKind, String aName) {
		name = aName;
		communityId = aCommunityId;
		kind = aKind;
	}
	
	public String getName() { return name; }
	public String getCommunityId() { return communityId; }
	public int getKind() { return kind; }
	
	public static FileSourceInfo resolveSource(Context context, CommonFile file) {
		//
		// Determine where the file comes from: a community (2), the current user (1) or another user (3)
		//
		String communityId = null;
		String name = null;
		int kind;
		
		// The short-circuit means the cast to File runs only when the handler reports a file. A
		// null or empty community id falls through to the author check, so communityId stays null
		// for kinds 1 and 3.
		if (FileActions.getHandler(file).isFile(file) && (!TextUtils.isEmpty(((File) file).getCommunityId()))) {
			communityId = ((File) file).getCommunityId();
			kind = 2;
			Cursor c = null;
			try {
				c = context.getContentResolver().query(CommunitiesProvider.getCommunityUri(communityId), null, null, null, null);
				// With no matching community row the name stays null. The finally block closes the
				// cursor even if the read throws.
				if (c.moveToFirst())
					name = c.getString(c.getColumnIndex("TITLE_TEXT"));
			} finally {
				if (c != null)
					c.close();
			}
		} else {
			String authorId = file.getAuthor().getUserId();
			
			if (AccountManager2.getActiveAccount().getUserId().equals(authorId)) {
				kind= 1;
			} else {
				kind= 3;
				name = file.getAuthor().getName();
			}
		}
		
		return new FileSourceInfo(communityId, kind, name);
	}

	public static String getContainerLabel(Context c, FileTransfer transfer) {		
		String msg;
		// Types 1, 4 and 5 get fixed localized strings. Any other type uses the label stored on
		// the transfer.
		switch (transfer.getContainerTypeAsInt()) {
		case 1: 
			msg = ServerConfig.getStringFromContext(c, R.string.my_files_service);
			break;
		case 4: 
			msg = ServerConfig.getStringFromContext(c, R.string.wiki_page_attachment); 
			break;
		case 5: 
			msg = ServerConfig.getStringFromContext(c, R.string.forums_attachment); 
			break;
		default:
			msg = transfer.getContainerlabel();
			break;
		}
		return msg;
	}
}
