/*
 * Publishes a draft. appendDocType does not call the inherited version, so the query carries only
 * the doctype parameter. When an entry URI exists, the returned values, minus LOCKOWNER, overwrite
 * the stored entry.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;

public class PublishDraftTask extends SaveDraftTask
{	
	@Override
	protected void appendDocType(Uri.Builder builder)
	{
		builder.appendQueryParameter("doctype",  ((DocLibraryEntry)model).getDocumenttype());
	}

	
	@Override
	protected void updateEntry(Context context)
	{
		if(getEntryUri() != null){
			values.remove("LOCKOWNER");
			context.getContentResolver().update(getEntryUri(), values, null, null);
		}
	}
}
