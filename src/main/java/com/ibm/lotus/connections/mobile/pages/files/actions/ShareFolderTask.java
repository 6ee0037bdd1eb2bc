/*
 * Makes a folder public, then updates local rows and opens a follow-up screen. getUrl adds
 * visibility=public to the base feed URL, and getPath sends an empty Atom feed. persist runs the
 * base step first. On success it then marks the folder public, deletes its private rows and starts
 * the IntentBuilder intent for the folder's member URI.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;

public class ShareFolderTask extends FolderShareBase
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, Copyright Sample Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	protected ContentValues[] buildValues()
	{
		// Returns no rows, so this task hands no values of its own to the base class.
		return new ContentValues[0];
	}

    protected String getPath()
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"/>";
    }

    protected String getUrl()
    {
    	return super.getUrl() + "?visibility=public";
    }

    protected boolean usesModelFetch()
    {
    	return false;
    }

    public void persist()
    {
    	super.persist();
		if (isSuccess())
		{
			ContentValues values = new ContentValues();
			values.put("VISIBILITY", "public");
			context.getContentResolver().update(getEntryUri(), values, null, null);
			// Runs after the folder is marked public. It deletes this folder's rows under
			// filesFoldersUri whose VISIBILITY is still 'private'.
			deletePrivateCopies();

			IntentBuilder builder = ServiceRegistry.getService(IntentBuilder.class);
			Intent i = builder.createIntent(context, FilesProvider.folderMemberUri(getEntryUriSegment()), 3, true);
			builder.startIntent(context, i);
		}
    }

    private void deletePrivateCopies()
    {
    	context.getContentResolver().delete(Uri.withAppendedPath(FilesProvider.filesFoldersUri, getEntryUriSegment()), "VISIBILITY = 'private'", null);
    }

}
