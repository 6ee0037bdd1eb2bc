/*
 * Withdraws a recommendation from a library document by sending a DELETE to the recommendation
 * link stored on the entry, then clears the local likes rows. createModel and createEntry both
 * yield a DocLibraryEntry, and the content URI switches to the draft row for draft entries.
 * persist runs the inherited local update before deleting the likes.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.files.actions.FileRemoveRecommendationTask;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DocLibraryRemoveRecommendTask extends FileRemoveRecommendationTask {
  @Override
  protected StorableModelObject createModel() {
    return createEntry();
  }

  @Override
  protected String getUrl() {
    // The URL is the link kept on the model, so the entry must already carry its recommendation
    // link.
    return ((DocLibraryEntry) model).getRecommendationLink();
  }

  @Override
  protected Entry createEntry() {
    return new DocLibraryEntry();
  }

  @Override
  protected Uri getTargetUri() {
    return DocLibraryProvider.buildLibraryEntryUri(((DocLibraryEntry) model).getLibraryId(),
                                                   ((DocLibraryEntry) model).getId());
  }

  @Override
  public int getRetryLimit() {
    return 3;
  }

  @Override
  public void performRequest() throws IOException {
    Map<String, String> headers = new HashMap<>(1);
    headers.put("X-Update-Nonce", "X-Update-Nonce");
    AtomClient.getInstance().delete(getUrl(), headers);
  }

  @Override
  protected Uri getContentUri() {
    // As in DocLibraryRecommendTask, a case-insensitive draft category selects the user's draft
    // URI.
    return "draft".equalsIgnoreCase(((DocLibraryEntry) model).getCategory()) ?
           DocLibraryProvider.buildMyDraftUri(((DocLibraryEntry) model).getLibraryId(),
                                              ((DocLibraryEntry) model).getId()) :
           super.getContentUri();
  }

  @Override
  public void persist() {
    // The inherited persist runs first; afterwards every cached like under this document's likes
    // URI is deleted with no selection.
    super.persist();
    Uri likeUri =
        DocLibraryProvider.buildLikesUri(((DocLibraryEntry) model).getLibraryId(),
                                         ((DocLibraryEntry) model).getId());
    context.getContentResolver().delete(likeUri, null, null);
  }
}
