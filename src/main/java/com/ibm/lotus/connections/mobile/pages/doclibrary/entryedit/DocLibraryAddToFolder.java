/*
 * Files a library document into a folder by posting an Atom entry that names the document to the
 * folder's feed, then reports the outcome with a toast. getPath builds the request body, getUrl
 * picks the feed from the entry URI's last segment, and performRequest sends both, keeping the
 * returned entry's values. persist only shows the toast. The two parent-URI methods resolve list
 * URIs, one for the document's own parent and one for the target folder, and each tags its URI
 * with the active account.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DocLibraryAddToFolder extends ModelEditTransaction {
  @Override
  protected String getPath() {
    // Despite its name, this returns the XML body rather than a path: a document-category Atom
    // entry whose id is the urn prefix plus the encoded document id, and whose label is the
    // encoded document label.
    DocLibraryEntry lib = (DocLibraryEntry) model;
    String id = lib.getId();
    return "<entry xmlns=\"http://www.w3.org/2005/Atom\"><category term=\"document\" label=\"document\" scheme=\"tag:ibm.com,2006:td/type\"></category><id>" + "urn:lsid:ibm.com:td:" + encodeXml(id) + "</id>" + "<label xmlns=\"urn:ibm.com/td\">" + encodeXml(lib.getLabel()) + "</label></entry>";
  }

  /**
   * String.valueOf runs first, so a null value is written as the text null rather than failing,
   * and markup characters such as & and < become entities.
   */
  private static String encodeXml(Object value) {
    return TextUtils.htmlEncode(String.valueOf(value));
  }

  @Override
  protected String getUrl() {
    // The folder to add to comes from the entry URI, not the model: for an entry URI ending in F7,
    // the post goes to the feed of folder F7 in the model's library.
    String entryId = getEntryUri().getLastPathSegment();
    String path =
      DocLibraryDataService.folderFeedPath(((DocLibraryEntry) this.model).getLibraryId(),
                                           entryId);
    return DocLibraryUtils.buildUrlFromUri(context, getEntryUri(), path);
  }

  @Override
  public void performRequest() throws IOException {
    Map<String, String> headers = new HashMap<>(2);
    headers.put("Content-Type", "application/atom+xml; charset=UTF-8");
    headers.put("X-Update-Nonce", "X-Update-Nonce");
    // The response is parsed into a fresh DocLibraryEntry from createModel, and values stay unset
    // when nothing is parsed.
    StorableModelObject resultModel =
      AtomClient.getInstance().post(getUrl(), getPath(), createModel(),
                                    headers);
    if (resultModel != null) {
      values = resultModel.getContentValues();
    }
  }

  @Override
  public CharSequence getNotificationTitle() {
    return context.getString(R.string.err_add_file_to_folder);
  }

  @Override
  public CharSequence getErrorMessage() {
    return null;
  }

  @Override
  protected StorableModelObject createModel() {
    return new DocLibraryEntry();
  }

  @Override
  public void persist() {
    // Only shows a short toast (Toast.LENGTH_SHORT). It does not call super.persist,
    // so nothing is written locally here.
    if (isSuccess())
      Toast.makeText(context, R.string.files_confirm_file_added_to_folder,
                     Toast.LENGTH_SHORT).show();
    else
      Toast.makeText(context, R.string.files_error_file_added_to_folder,
                     Toast.LENGTH_SHORT).show();
  }

  @Override
  protected Uri getTargetUri() {
    return getEntryUri();
  }

  public Uri getParentFolderUri() {
    long accountId =
      AccountManager2.getActiveAccount().getIdAsLong();
    String parentId = ((DocLibraryEntry) this.model).getParentid();
    String libId = ((DocLibraryEntry) this.model).getLibraryId();
    // A parent id equal to the library id means the document sits at the library's top level, so
    // the library URI is used; otherwise the folder-entries URI is used. parentId must be non-null
    // here.
    Uri parent =
      parentId.equals(libId) ? DocLibraryProvider.buildLibraryUri(libId) :
      DocLibraryProvider.buildFolderEntriesUri(libId, parentId);
    // The account parameter is added only when the built URI lacks one, so an existing value is
    // kept rather than duplicated.
    if (parent.getQueryParameter("account") == null) {
      android.net.Uri.Builder uriB = parent.buildUpon();
      uriB.appendQueryParameter("account", Long.toString(accountId));
      parent = uriB.build();
    }
    return parent;
  }

  @Override
  public Uri getParentUri() {
    long accountId =
      AccountManager2.getActiveAccount().getIdAsLong();
    // Unlike getParentFolderUri, this resolves the folder from the entry URI's last segment, with
    // the same library-versus-folder choice and account tagging.
    String entryId = getEntryUri().getLastPathSegment();
    String libId = ((DocLibraryEntry) this.model).getLibraryId();
    Uri parent =
      entryId.equals(libId) ? DocLibraryProvider.buildLibraryUri(libId) :
      DocLibraryProvider.buildFolderEntriesUri(libId, entryId);
    if (parent.getQueryParameter("account") == null) {
      android.net.Uri.Builder uriB = parent.buildUpon();
      uriB.appendQueryParameter("account", Long.toString(accountId));
      parent = uriB.build();
    }
    return parent;
  }
}
