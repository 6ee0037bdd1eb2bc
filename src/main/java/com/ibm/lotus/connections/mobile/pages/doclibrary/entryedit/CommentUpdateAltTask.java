/*
 * Points a comment update at the draft copy of a document: the inherited request and body stay as
 * they are, and only the URL changes, built from the draft comment path.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import com.ibm.lotus.connections.mobile.files.model.Comment;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;

public class CommentUpdateAltTask extends CommentUpdateTask
{
	@Override
	protected String getUrl() {
		String path = DocLibraryDataService.draftCommentPath(getExtraData(), ((Comment)model).getSourceId(), ((Comment)model).getId());
		return DocLibraryUtils.buildUrlFromUri(context, getEntryUri(), path);
	}
}
