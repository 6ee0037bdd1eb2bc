/*
 * Marks a document as a favorite by sending an Atom entry to the user's document favorites feed,
 * then records the pin locally. getUrl gives the feed address, and getPath gives the request body,
 * which carries getEntryUriSegment as the itemId. The inherited result and exception fields drive
 * isSuccess, which also accepts an HTTP 409. persist acts only when isSuccess holds: it writes one
 * ID/PINNED row to two favorites tables and notifies observers of entryUri.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomHttpException;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.files.Files;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class DocumentFavoriteAction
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
		// Builds an Atom entry typed as a document; the <arg1> placeholder in itemId is swapped
		// for the entry's URI segment by the replace call below.
		String content = "<entry xmlns=\"http://www.w3.org/2005/Atom\">";
		content += "<category term=\"document\" label=\"document\" scheme=\"tag:ibm.com,2006:td/type\"></category>";
		content += "<itemId xmlns=\"urn:ibm.com/td\"><arg1></itemId>";
		content += "</entry>";
		content = content.replace("<arg1>", getEntryUriSegment());
		return content;
	}

	@Override
	protected String getUrl()
	{
		return ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/myfavorites/documents/feed", "files");
	}

	/**
	 * No model is fetched, and createModel yields null because createEntry returns null.
	 */
	@Override
	public boolean usesModelFetch()
	{
		return false;
	}

	@Override
	protected Uri getTargetUri()
	{
		return null;
	}

	@Override
	public PendingIntent createPendingIntent()
	{
		Intent intent = new Intent(context, Files.class);
		return PendingIntent.getActivity(context, 0, intent, 0);
	}

	@Override
	public CharSequence getNotificationTitle()
	{
		return context.getText(R.string.err_favorite_file);
	}

	@Override
	public CharSequence getErrorMessage()
	{
		return null;
	}

	@Override
	public int getRetryLimit()
	{
		return 4;
	}

	protected Entry createEntry()
	{
		return null;
	}

	@Override
	public boolean isSuccess()
	{
		// A 409 conflict means the file is already a favorite
		if (result != 0)
		{
			if (exception != null && exception instanceof AtomHttpException)
			{
				return (409 == ((AtomHttpException) exception).getStatusCode());
			}
			else
			{
				// An HTTP status other than 409, a non-HTTP exception or no exception at all with
				// a nonzero result counts as failure.
				return false;
			}
		}
		// A zero result means the request succeeded.
		return true;
	}

	@Override
	public void persist()
	{
		if (isSuccess())
		{
			// Only ID and PINNED are put, so the capacity of 3 is just a sizing hint. The same row
			// goes into the favorite-files reference table and the favorite-files table. Observers
			// of entryUri are then notified so their cursors re-query.
			ContentValues cv = new ContentValues(3);
			cv.put("ID", getEntryUriSegment());
			cv.put("PINNED", true);
			ContentResolver cr = context.getContentResolver();
			cr.bulkInsert(FilesProvider.favoriteFilesRefUri, new ContentValues[]{cv});
			cr.bulkInsert(FilesProvider.favoriteFilesUri, new ContentValues[]{cv});
			cr.notifyChange(entryUri, null);
		}
	}
}
