/*
 * Creates a locked draft of a library entry and records it locally. appendDocType adds draft=true
 * and lock=true after the inherited doc type. updateEntry fills any empty parent and library ids
 * in the response values from the model and marks the row as a library draft. It then inserts the
 * row under the user's draft URI and links the original entry to the draft through DRAFTID.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;

public class DraftCreateTask extends EntryDraftTask
{
	@Override
	protected void appendDocType(Uri.Builder builder)
	{
		super.appendDocType(builder);
		
		builder.appendQueryParameter("draft", "true");
		builder.appendQueryParameter("lock", "true");
	}

	
	@Override
	protected void updateEntry(Context context)
	{
		DocLibraryEntry createEntry = (DocLibraryEntry) model;
		String draftId = values.getAsString("ID");
		if (TextUtils.isEmpty(values.getAsString("PARENTID")))
			values.put("PARENTID", createEntry.getParentid());
		if (TextUtils.isEmpty(values.getAsString("LIBRARYID")))
			values.put("LIBRARYID", createEntry.getLibraryId());
		values.put("ISLIBRARY", true);
		values.put("ISDRAFT", true);
		Uri uri = DocLibraryProvider.buildMyDraftUri(createEntry.getLibraryId(), draftId);
		context.getContentResolver().insert(uri, values);
		
		// link the shared entry and "draft entry"
		ContentValues linkValues = new ContentValues(2);
		linkValues.put("ISLIBRARY", (String)null);
		linkValues.put("DRAFTID", draftId);
		context.getContentResolver().update(getEntryUri(), linkValues, null, null);
	}
}
