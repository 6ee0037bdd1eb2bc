/*
 * Targets the published document entry path: buildBaseUrl turns the document's library id and id
 * into a path and resolves that path against the library's base URL.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;

public class EntryDraftTask extends DraftEntryTask
{
	@Override
	protected String buildBaseUrl(DocLibraryEntry doc)
	{
		String path =  DocLibraryDataService.documentEntryPath(doc.getLibraryId(), doc.getId());
		return DocLibraryUtils.buildUrlFromLibrary(context, doc.getLibraryId(), path);
	}
}
