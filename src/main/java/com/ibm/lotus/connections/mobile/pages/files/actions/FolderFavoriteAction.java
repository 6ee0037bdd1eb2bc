/*
 * Marks a folder as a favorite by sending an Atom entry typed as a collection to the collections
 * favorites feed. On success, persist shows a confirmation toast and records an ID/PINNED row in
 * the favorite-folders reference and favorites tables, then notifies observers of entryUri. Unlike
 * the document action, it supplies a target URI under the folders content URI and returns a retry
 * limit of eight.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class FolderFavoriteAction
		extends
		ModelEditTransaction
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	@Override
	protected StorableModelObject createModel()
	{
		return createEntry();
	}

	@Override
	protected String getPath()
	{
		// Same body shape as for documents but with the collection category; the itemId is the
		// folder's URI segment.
		String content = "<entry xmlns=\"http://www.w3.org/2005/Atom\">";
		content += "<category term=\"collection\" label=\"collection\" scheme=\"tag:ibm.com,2006:td/type\"></category>";
		content += "<itemId xmlns=\"urn:ibm.com/td\"><arg1></itemId>";
		content += "</entry>";
		content = content.replace("<arg1>", getEntryUriSegment());
		return content;
	}

	@Override
	protected String getUrl()
	{
		return ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/myfavorites/collections/feed", "files");
	}

	@Override
	public boolean usesModelFetch()
	{
		return false;
	}

	@Override
	protected Uri getTargetUri()
	{
		// For a segment abc this gives foldersUri followed by /abc.
		return Uri.withAppendedPath(FilesProvider.foldersUri, getEntryUriSegment());
	}

	@Override
	public CharSequence getNotificationTitle()
	{
		return context.getText(R.string.err_favorite_folder);
	}

	@Override
	public CharSequence getErrorMessage()
	{
		return null;
	}

	@Override
	public int getRetryLimit()
	{
		return 8;
	}

	protected Entry createEntry()
	{
		return null;
	}

	@Override
	public void persist()
	{
		if (isSuccess())
		{
			// The toast appears only when isSuccess holds, and before the local rows are written.
			Toast.makeText(context, R.string.folders_favorite_confirmation, Toast.LENGTH_LONG).show();
			ContentValues cv = new ContentValues(3);
			cv.put("ID", getEntryUriSegment());
			cv.put("PINNED", true);
			ContentResolver cr = context.getContentResolver();
			cr.bulkInsert(FilesProvider.favoriteFoldersRefUri, new ContentValues[]{cv});
			cr.bulkInsert(FilesProvider.favoriteFoldersUri, new ContentValues[]{cv});
			cr.notifyChange(entryUri, null);
		}
	}
}
