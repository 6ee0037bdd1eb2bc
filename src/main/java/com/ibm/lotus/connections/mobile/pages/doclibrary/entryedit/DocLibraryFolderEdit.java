/*
 * Saves edits to a library folder's name and summary by sending an Atom folder entry to the
 * folder's entry URL. getPath builds the body, getUrl builds the target with lock and submit
 * flags, and performRequest posts it with a PUT override header, keeping the returned entry's
 * values for the update that targets the entry URI.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DocLibraryFolderEdit extends ModelEditTransaction {
  @Override
  protected String getPath() {
    DocLibraryEntry folder = (DocLibraryEntry) model;
    // The folder id is inserted as is, while the name and summary are HTML-encoded. The same
    // encoded name fills both label and title, so "A&B" becomes "A&amp;B" in each.
    String id = String.format("<id>urn:lsid:ibm.com:td:%s</id>", new Object[] {folder.getId() });
    // Title and summary must both be non-null; an empty text yields empty label, title and summary
    // elements.
    String name = TextUtils.htmlEncode(folder.getTitle().getText());
    String label = String.format("<label xmlns=\"urn:ibm.com/td\">%s</label><title>%s</title>", new Object[] {name, name });
    String summary = String.format("<summary type=\"text\">%s</summary>", new Object[] {TextUtils.htmlEncode(folder.getSummary().getText()) });
    return "<entry xmlns=\"http://www.w3.org/2005/Atom\"><category term=\"folder\" label=\"folder\" scheme=\"tag:ibm.com,2006:td/type\"></category>" + id + label + summary + "</entry>";
  }

  @Override
  protected String getUrl() {
    DocLibraryEntry folder = (DocLibraryEntry) model;
    String path = DocLibraryDataService.folderEntryPath(folder.getLibraryId(),
                                                        folder.getId());
    // The query is appended as fixed text: for folder F1 in library L1, the result is F1's entry
    // URL followed by ?lock=true&submit=true.
    return DocLibraryUtils.buildUrlFromLibrary(context,
                                               folder.getLibraryId(), path).concat("?lock=true&submit=true");
  }

  @Override
  protected Uri getTargetUri() {
    return getEntryUri();
  }

  @Override
  public CharSequence getNotificationTitle() {
    return context.getString(R.string.err_editing_folder);
  }

  @Override
  protected StorableModelObject createModel() {
    return new DocLibraryEntry();
  }

  @Override
  public void performRequest() throws IOException {
    Map<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/atom+xml; charset=UTF-8");
    headers.put("X-Update-Nonce", "X-Update-Nonce");
    // The request goes out as a POST but carries X-Method-Override PUT, asking the server to
    // handle it as a PUT.
    headers.put("X-Method-Override", "PUT");
    StorableModelObject resultModel = AtomClient.getInstance().post(getUrl(),
                                                                    getPath(),
                                                                    createModel(),
                                                                    headers);
    // If no entry is parsed from the response, values are left unchanged.
    if (resultModel != null)
      values = resultModel.getContentValues();
  }
}
