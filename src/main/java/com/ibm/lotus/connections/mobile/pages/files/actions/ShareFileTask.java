/*
 * Makes a file public and then opens a sharing screen for it. getUrl targets the file's feed with
 * visibility=public, and getPath supplies an empty Atom feed as the body. On success, persist
 * confirms with a toast, sets the local file row's VISIBILITY to public and starts the intent
 * IntentBuilder builds for the file's entry URI. No model fetch follows the request.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.pelrara.android.common.model.StorableModelObject;

public class ShareFileTask extends FileShareTaskBase
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, Copyright Sample Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	public static String publicFeedUrl(String fileUuid)
	{
		// Example: a file id u gives buildFeedUrl(u) followed by ?visibility=public.
		return buildFeedUrl(fileUuid) + "?visibility=public";
	}

    protected String getPath()
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"/>";
    }

    protected String getUrl()
    {
    	return publicFeedUrl(getEntryUriSegment());
    }

    public boolean usesModelFetch()
    {
    	return false;
    }

    protected StorableModelObject createModel()
    {
    	return new File();
    }

    public void persist()
    {
		if (isSuccess())
		{
			Toast.makeText(context, R.string.files_share_confirmation, Toast.LENGTH_LONG).show();
			ContentValues values = new ContentValues();
			values.put("VISIBILITY", "public");
			context.getContentResolver().update(Uri.withAppendedPath(FilesProvider.filesUri, getEntryUriSegment()), values, null, null);
			IntentBuilder builder = ServiceRegistry.getService(IntentBuilder.class);
			// The intent is built from the entry URI with the arguments 3 and true, matching what
			// ShareFolderTask does for folders.
			Intent i = builder.createIntent(context, getEntryUri(), 3, true);
			builder.startIntent(context, i);
		}
    }
}
