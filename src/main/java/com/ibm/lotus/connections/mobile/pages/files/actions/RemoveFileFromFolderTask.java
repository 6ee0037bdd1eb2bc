/*
 * Removes one file from a folder on the server and then from the local store. The entry segment is
 * the folder's id and the extra data is the file's id. getUrl addresses the folder's collection
 * feed with the file as the itemId parameter. performRequest sends that URL as a POST carrying a
 * DELETE method override, with the null getPath result as its body. persist shows a toast for
 * either outcome; on success it deletes the folder–file link rows under three provider URIs and
 * lowers the folder's ITEMS count. No model is created or fetched.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class RemoveFileFromFolderTask extends ModelEditTransaction
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, Copyright Sample Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    protected boolean usesModelFetch()
    {
    	return false;
    }

	protected String getPath()
    {
        return null;
    }

    protected String getUrl()
    {
    	String url = "/basic/api/collection/<arg1>/feed".replace("<arg1>", getEntryUriSegment());
		Uri.Builder builder = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl(url, "files")).buildUpon();
		// Example: folder id F and file id X give the feed URL for collection F with ?itemId=X,
		// which the Uri builder encodes.
		builder.appendQueryParameter("itemId", extraData);
		return builder.build().toString();
    }

	@Override
	public void performRequest() throws IOException
	{
		// Sent as a POST with a DELETE method override header
		Map<String, String> headers = new HashMap<String, String>(2);
		// The server receives a POST, and the override header tells it to treat the request as a
		// DELETE.
		headers.put("X-Method-Override", "DELETE");
		HttpResponse response = AtomClient.getInstance().post(getUrl(), getPath(), headers);
		if (response != null)
		{
			MobileFileUtils.consumeEntity(response.getEntity());
		}
	}

    protected Uri getTargetUri()
    {
    	return FilesProvider.filesFolderUri(getEntryUriSegment());
    }

    public CharSequence getNotificationTitle()
    {
        return context.getString(R.string.files_error_file_removed_from_folder);
    }

    public CharSequence getErrorMessage()
    {
        return null;
    }

    public int getRetryLimit()
    {
        return 6;
    }

	protected StorableModelObject createModel()
	{
		return null;
	}

    public void persist()
    {
		if (isSuccess())
		{
			Toast.makeText(context, R.string.files_confirm_file_removed_from_folder, Toast.LENGTH_SHORT).show();
			// The link is removed from each side: the file's row under the folder's two lists,
			// then the folder's row under the file's list, each matched by ID.
			context.getContentResolver().delete(FilesProvider.filesFolderUri(getEntryUriSegment()),
					"ID = ?", new String[] { extraData });
			context.getContentResolver().delete(FilesProvider.folderFilesFoldersUri(getEntryUriSegment()),
					"ID = ?", new String[] { extraData });
			context.getContentResolver().delete(FilesProvider.folderFilesUri(extraData),
					"ID = ?", new String[] { getEntryUriSegment() });
			Uri parentUri = Uri.withAppendedPath(FilesProvider.foldersUri, getEntryUriSegment());
			Cursor data = null;
			try
			{
				data = context.getContentResolver().query(parentUri, new String[] { "ITEMS" }, null, null, null);
				if (data.moveToFirst())
				{
					// The count is clamped at zero so a stale count cannot go negative. Example: 3
					// becomes 2, and 0 stays 0.
					int val = Math.max(0, data.getInt(data.getColumnIndex("ITEMS")) - 1);
					ContentValues values = new ContentValues(1);
					values.put("ITEMS", val);
					context.getContentResolver().update(parentUri, values, null, null);
				}
			}
			finally
			{
				if (data != null)
				{
					data.close();
				}
			}
		}
		else
		{
			// On failure only a toast is shown; no local rows are touched.
			Toast.makeText(context, R.string.files_error_file_removed_from_folder, Toast.LENGTH_SHORT).show();
		}
    }

}
