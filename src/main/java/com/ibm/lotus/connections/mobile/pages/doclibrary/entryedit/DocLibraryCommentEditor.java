/*
 * Deletes a comment on a library document by sending an HTTP DELETE to the comment's entry URL.
 * The library id comes from the transaction's extra data, and the document and comment ids come
 * from the DocLibraryComment model; createModel and createEntry both yield that model type.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryComment;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.pages.files.actions.DeleteComment;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DocLibraryCommentEditor extends DeleteComment {
  @Override
  protected StorableModelObject createModel() {
    return createEntry();
  }

  @Override
  protected String getUrl() {
    // Extra data must hold the library id, which picks both the comment path and the base URL.
    String _libraryId = getExtraData();
    String path =
      DocLibraryDataService.documentCommentPath(_libraryId,
                                                ((DocLibraryComment) model).getSourceId(),
                                                ((DocLibraryComment) model).getId());
    return DocLibraryUtils.buildUrlFromLibrary(context, _libraryId, path);
  }

  @Override
  protected Entry createEntry() {
    return new DocLibraryComment();
  }

  @Override
  public void performRequest() throws IOException {
    Map<String, String> headers = new HashMap<>(1);
    headers.put("X-Update-Nonce", "X-Update-Nonce");
    // No body is sent and the response is not parsed, so this method sets no values.
    AtomClient.getInstance().delete(getUrl(), headers);
  }
}
