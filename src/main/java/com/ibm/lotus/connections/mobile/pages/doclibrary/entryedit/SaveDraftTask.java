/*
 * Saves an edited draft back to the library and mirrors the result locally. buildBaseUrl targets
 * the draft entry path, and appendDocType adds submit=true after the inherited parameters.
 * updateEntry fills any empty parent and library ids from the model, then writes the response
 * values into the library entry row for the returned id, updating that row if present and
 * inserting it otherwise. The edited entry then gets that id as DOCID.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;
import com.pelrara.android.common.logging.AppLogger;

public class SaveDraftTask extends DraftEntryTask
{
	@Override
	protected String buildBaseUrl(DocLibraryEntry doc)
	{
		AppLogger.logFine("Edit draft uri: %s", getEntryUri());
		String path =  DocLibraryDataService.draftEntryPath(doc.getLibraryId(), doc.getId());
		return DocLibraryUtils.buildUrlFromLibrary(context, doc.getLibraryId(), path);
	}
	
	
	@Override
	protected void appendDocType(Uri.Builder builder)
	{
		super.appendDocType(builder);
		builder.appendQueryParameter("submit", "true");
	}

	
	@Override
	protected void updateEntry(Context context)
	{
		Cursor c = null;
		DocLibraryEntry draft = (DocLibraryEntry) model;
		String itemId = values.getAsString("ID");
		Uri uri = DocLibraryProvider.buildLibraryEntryUri(draft.getLibraryId(), itemId);
		if (TextUtils.isEmpty(values.getAsString("PARENTID")))
			values.put("PARENTID", draft.getParentid());
		if (TextUtils.isEmpty(values.getAsString("LIBRARYID")))
			values.put("LIBRARYID", draft.getLibraryId());
		values.put("ISLIBRARY", true);
		// ISDRAFT is cleared to null here, whereas DraftCreateTask sets it to true.
		values.put("ISDRAFT", (Boolean)null);	
		
		try
		{
			// The query only tests whether the row exists, which decides between update and
			// insert; a null or empty cursor leads to insert.
			c = context.getContentResolver().query(uri, null, null, null, null);
			if (c != null && c.moveToFirst())
				context.getContentResolver().update(uri, values, null, null);
			else
				context.getContentResolver().insert(uri, values);
		}
		finally
		{
			if (c != null)
				c.close();
		}
		
		// store the saved document's id on the edited entry
		ContentValues linkValues = new ContentValues(2);
		linkValues.put("ISLIBRARY", (Boolean)null);
		linkValues.put("DOCID", itemId);
		context.getContentResolver().update(getEntryUri(), linkValues, null, null);		
	}
}
