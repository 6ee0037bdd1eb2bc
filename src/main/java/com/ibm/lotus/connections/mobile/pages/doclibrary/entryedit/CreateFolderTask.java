package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Library variant of the files folder task. It POSTs an Atom folder entry to the library feed or
 * to the parent folder's feed.
 */
public class CreateFolderTask extends com.ibm.lotus.connections.mobile.pages.files.actions.CreateFolderTask
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	
	@Override
	protected String getPath() 
	{
		DocLibraryEntry entry = (DocLibraryEntry) model;

		// The title is written twice, as label and as title, and both copies go through
		// escaping, as does the summary, which is sent with text type.
		StringBuilder sb = new StringBuilder("<entry xmlns=\"http://www.w3.org/2005/Atom\">");
		sb.append("<category term=\"folder\" label=\"folder\" scheme=\"tag:ibm.com,2006:td/type\"/>");
		sb.append("<label xmlns=\"urn:ibm.com/td\">");
		TextFormatUtils.appendText(entry.getTitle(), sb);
		sb.append("</label>");
		sb.append("<title>");
		TextFormatUtils.appendText(entry.getTitle(), sb);
		sb.append("</title>");
		sb.append("<summary type=\"text\">");
		TextFormatUtils.appendEncryptedText(entry.getSummary(), sb);
		sb.append("</summary>");
		sb.append("</entry>");		
		return sb.toString();
	}

	
	@Override
	protected String getUrl()
	{
		DocLibraryEntry entry = (DocLibraryEntry) model;
		String libId = entry.getLibraryIdAsString();
		String parentId = entry.getParentidAsString();
		// A null parent id, or the library's own id (as createLibraryFolder sets it), creates the
		// folder at the library root. Otherwise it goes into that parent folder's feed.
		String path = (parentId == null || parentId.equals(libId)) ? DocLibraryDataService.libraryFeedPath(libId) 
										 : DocLibraryDataService.folderFeedPath(libId, parentId);
		return DocLibraryUtils.buildUrlFromUri(context, getEntryUri(), path);
	}
	
	
	@Override
	public void performRequest() throws IOException
	{
		// Capacity 2 matches the two headers put below.
		Map<String, String> customHeaders = new HashMap<String, String>(2);
		customHeaders.put("Content-Type","application/atom+xml; charset=UTF-8");
		customHeaders.put("X-Update-Nonce", "X-Update-Nonce");
		
		StorableModelObject response = AtomClient.getInstance().post(getUrl(), getPath(), createModel(), customHeaders);
		// A null response leaves values unchanged.
		if (response != null)
			values =  response.getContentValues();
	}

	
	@Override
	protected StorableModelObject createModel()
	{
		return new DocLibraryEntry();
	}
}
