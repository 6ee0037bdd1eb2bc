/*
 * Sends an edited comment to the document's comment URL with a PUT through the shared Atom client.
 * getUrl builds a path from the extra data, the comment's source id and its own id, and resolves
 * that path against the entry URI. performRequest sends getCommentBody to that URL and copies the
 * returned model's content values into values for later steps.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import com.ibm.lotus.connections.mobile.files.model.Comment;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.pages.files.actions.CommentEdit;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CommentUpdateTask extends CommentEdit
{
	@Override
	protected String getUrl() 
	{
		String path = DocLibraryDataService.documentCommentPath(getExtraData(), ((Comment)model).getSourceId(), ((Comment)model).getId());
		return DocLibraryUtils.buildUrlFromUri(context, getEntryUri(), path);
	}

	
	@Override
	public void performRequest() throws IOException
	{
    	Map<String, String> requestHeaders = new HashMap<String, String>();
    	requestHeaders.put("X-Update-Nonce", "X-Update-Nonce");
		
		// When the client returns null, values keeps whatever it held before.
		StorableModelObject response = AtomClient.getInstance().put(getUrl(), getCommentBody(), createModel(), requestHeaders);
		if (response != null)
			values =  response.getContentValues();
	}
}
