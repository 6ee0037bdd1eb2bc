/*
 * Recommends a library document by posting to the document's recommended-by feed and storing the
 * link of the created recommendation in location. The body comes from the inherited getPath and
 * the response is parsed as a DocLibraryLike. getTargetUri and getUpdateUri point the local update
 * at the library entry or, for drafts, at the user's draft row. Up to three retries are allowed.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryLike;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.pages.files.actions.RecommendFileTask;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DocLibraryRecommendTask extends RecommendFileTask {
  private static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5724-S68, Copyright Acme Software 2015" +
                                          "    All Rights Reserved. US Government Users Restricted Rights - " +
                                          "Use, duplication or disclosure restricted by GSA ADP Schedule Contract " +
                                          "with Acme Software.";

  @Override
  protected StorableModelObject createModel() {
    return createEntry();
  }

  @Override
  protected String getUrl() {
    DocLibraryEntry docEntry = (DocLibraryEntry) model;
    // The feed path is built from the entry's library id and document id, then joined onto that
    // library's base URL.
    String path = DocLibraryDataService.recommendedByPath(docEntry.getLibraryId(),
                                                          docEntry.getId());
    return DocLibraryUtils.buildUrlFromLibrary(context,
                                               docEntry.getLibraryId(), path);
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
  public void performRequest() throws IOException {
    Map<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/atom+xml");
    headers.put("X-Update-Nonce", "X-Update-Nonce");
    // The response is parsed as a DocLibraryLike rather than createModel's entry, which is what
    // lets the cast below read its recommendation link.
    StorableModelObject resultModel = AtomClient.getInstance().post(getUrl(),
                                                                    getPath(),
                                                                    new DocLibraryLike(),
                                                                    headers);
    if (resultModel != null) {
      // Only the recommendation link is kept; with no parsed response, location stays as it was.
      location = ((DocLibraryLike) resultModel).getRecommendationLink();
    }
  }

  @Override
  public int getRetryLimit() {
    return 3;
  }

  @Override
  protected Uri getUpdateUri() {
    // Drafts are matched case-insensitively, so a category of Draft or DRAFT also selects the
    // draft URI, while anything else, including null, falls back to the inherited update URI.
    return "draft".equalsIgnoreCase(((DocLibraryEntry) model).getCategory()) ?
           DocLibraryProvider.buildMyDraftUri(((DocLibraryEntry) model).getLibraryId(),
                                              ((DocLibraryEntry) model).getId()) :
           super.getUpdateUri();
  }
}
