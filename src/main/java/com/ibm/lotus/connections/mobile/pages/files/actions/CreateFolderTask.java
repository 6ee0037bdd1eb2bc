/*
 * Creates a folder on the server and keeps its local row in step. prepare bulk-inserts the new
 * folder row under the parent URI before the request. performRequest runs the inherited create,
 * then fetches the new folder again with ACLs, so the values later stored by persist include its
 * permissions. persist finally re-keys the entry segment to the stored ID. Subclasses supply the
 * remaining request details.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.content.ContentValues;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;

public abstract class CreateFolderTask extends ModelEditTransaction
{
	@Override
	public void performRequest() throws IOException
	{
		super.performRequest();
		Folder folder = (Folder) getModelObject();
		if (folder != null)
		{
			// Re-read the created folder together with its ACLs
			String path = "/basic/api/collection/<arg1>/entry".replace("<arg1>", folder.getId()) + "?acls=" + Boolean.TRUE.toString();
			String url = ServerConfig.getCurrentInstance().buildServiceUrl(path, "files");
			try
			{
				Folder f2 = AtomClient.getInstance().get(url, folder);
				if (f2 != null)
				{
					// The fetched folder's permissions are copied into its entry-permissions field
					// before its values replace the ones from the create call.
					f2.setEntryPermissionsAsString(f2.getPermissionsAsString());
					values = f2.getContentValues();
				}
			}
			catch (IOException e)
			{
				// The exception is logged and not rethrown, so the values from the create call
				// stay in place.
				AppLogger.logFinerThrowable(e);
			}
		}
	}
	
	@Override
	public void prepare()
	{
		((Entry) model).setIdAsString(getEntryUriSegment());
		context.getContentResolver().bulkInsert(getParentUri(), new ContentValues[] { model.getContentValues() });
	}

	@Override
	public void persist()
	{
		super.persist();
		if (isSuccess())
		{
			setEntryUriSegment(values.getAsString("ID"));
		}
	}
	
	protected Uri getTargetUri()
	{
		return getParentUri();
	}
	
	public CharSequence getNotificationTitle()
	{
		return context.getString(R.string.err_create_folder);
	}
	
	public CharSequence getErrorMessage()
	{
		return null;
	}
	
	public int getRetryLimit()
	{
		return 7;
	}

	@Override
	protected StorableModelObject createModel()
	{
		return new Folder();
	}
}
