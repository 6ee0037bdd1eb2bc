/*
 * Creates a comment on a draft rather than a published document. Only the feed path changes, and
 * the extra data serves as the library id for both the path and the base URL.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryComment;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;

public class CreateCommentAltTask extends CreateCommentTask
{
	@Override
	protected String getUrl()
	{
		String libId = getExtraData(); 
		String path = DocLibraryDataService.draftFeedPath(libId, ((DocLibraryComment)model).getSourceId());
		return DocLibraryUtils.buildUrlFromLibrary(context, libId, path);
	}
}
