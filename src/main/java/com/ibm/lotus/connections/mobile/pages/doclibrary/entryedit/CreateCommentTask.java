/*
 * Posts a new comment to a library document's comment feed and then updates local storage.
 * performRequest posts the body from getPath with Atom headers and keeps the response's content
 * values. persist then stamps the document id as SOURCEID, lets the parent persist run, points the
 * entry URI at the new comment's id, and raises the document's cached comment count by one.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryComment;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.pages.files.actions.AddCommentTask;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CreateCommentTask extends AddCommentTask
{
	@Override
	protected StorableModelObject createModel()
	{
		return createEntry();
	}

	
	@Override
	protected String getUrl()
	{
		String libId = getExtraData(); 
		String path = DocLibraryDataService.documentFeedPath(libId, ((DocLibraryComment)model).getSourceId());
		return DocLibraryUtils.buildUrlFromLibrary(context, libId, path);
	}

	
	@Override
	protected Entry createEntry()
	{
		return new DocLibraryComment();
	}
	
	
	@Override
	public void persist()
	{
		if (isSuccess())
		{
			// Set before super.persist runs, so that the parent's persist sees SOURCEID in values.
			values.put("SOURCEID", ((DocLibraryComment)model).getSourceId());
		}
		
		super.persist();
		
		if (isSuccess())
		{
			// ID is read from values, which performRequest filled from the server response.
			setEntryUriSegment(values.getAsString("ID"));
			Uri uri = DocLibraryProvider.buildFileUri(((DocLibraryComment)model).getSourceId());
			Cursor c = null;
			try
			{
				// Reads the document's file row for its current count and its library id; the
				// library id is needed to address the library entry row that is updated below.
				c = context.getContentResolver().query(uri, new String[]{"COMMENTS", "LIBRARYID"}, null, null, null);
				if (c.moveToFirst())
				{
					String libId = c.getString(c.getColumnIndex("LIBRARYID"));
					// Example: a stored count of 4 is written back as 5, and when no row is found,
					// nothing is changed.
					int commentscount = c.getInt(c.getColumnIndex("COMMENTS")) + 1;
					
					// bump the stored comment count of the commented document
					ContentValues cv = new ContentValues(1);
					cv.put("COMMENTS", commentscount);
					Uri doclibUri = DocLibraryProvider.buildLibraryEntryUri(libId, ((DocLibraryComment)model).getSourceId());
					context.getContentResolver().update(doclibUri, cv, null, null);
				}
			}
			finally
			{
				if (c != null)
					c.close();			
			}
		}
	}

	
	@Override
	public void performRequest() throws IOException
	{
		Map<String, String> customHeaders = new HashMap<String, String>(2);
		customHeaders.put("Content-Type","application/atom+xml");
		customHeaders.put("X-Update-Nonce", "X-Update-Nonce");
		StorableModelObject response = AtomClient.getInstance().post(getUrl(), getPath(), createEntry(), customHeaders);
		if (response != null)
			values =  response.getContentValues();
	}	
}
