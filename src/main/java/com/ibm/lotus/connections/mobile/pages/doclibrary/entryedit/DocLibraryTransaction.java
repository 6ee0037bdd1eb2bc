/*
 * Deletes a comment on a draft document. It reuses DocLibraryCommentEditor's delete request and
 * models and differs only in building the URL from the draft-comment path instead of the
 * document-comment path. The library id is still read from the extra data.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryComment;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;

public class DocLibraryTransaction extends DocLibraryCommentEditor {
  @Override
  protected String getUrl() {
    String _libraryId = getExtraData();
    String path =
      DocLibraryDataService.draftCommentPath(_libraryId,
                                             ((DocLibraryComment) model).getSourceId(),
                                             ((DocLibraryComment) model).getId());
    return DocLibraryUtils.buildUrlFromLibrary(this.context, _libraryId, path);
  }
}
