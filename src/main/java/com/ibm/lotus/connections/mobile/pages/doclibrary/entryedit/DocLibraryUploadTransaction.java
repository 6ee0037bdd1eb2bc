/*
 * Uploads a local file as a new library document. prepare runs first: it records a transient
 * upload FileTransfer whose API URL comes from buildApiUrl, and inserts the entry into the parent
 * list so it shows before the upload ends. performRequest then sends the file through
 * CcmUploadRequest using the transfer that getUploadUri finds, and replaces or removes the
 * placeholder row with the server's result. persist notifies the parent list, up to ten retries
 * are allowed, and getUrl and getPath return null because the request goes through
 * CcmUploadRequest.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import android.content.ContentValues;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryFileUploadInfo;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.TransferAbortedException;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.filetransfer.upload.CcmUploadRequest;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.Date;

public class DocLibraryUploadTransaction extends ModelEditTransaction {
  /**
   * Builds the upload endpoint: the top-level library feed or the parent folder's feed, followed
   * by draft, lock, optional doctype and nonce query parameters.
   */
  protected String buildApiUrl() {
    String url;
    DocLibraryEntry docentry = ((DocLibraryFileUploadInfo) model).getDocentry();
    // No parent id, or the library's own id (as the form sets it), means the library's top-level
    // feed, as in getParentUri. Otherwise the file goes to the parent folder's feed.
    if (docentry.getParentid() == null || docentry.getParentid().equals(docentry.getLibraryId())) {
      String path = DocLibraryDataService.libraryFeedPath(docentry.getLibraryId());
      url = DocLibraryUtils.buildUrlFromLibrary(context,
                                                docentry.getLibraryId(), path);
    } else {
      String path =
        DocLibraryDataService.folderFeedPath(docentry.getLibraryId(),
                                             docentry.getParentid());
      url = DocLibraryUtils.buildUrlFromLibrary(context,
                                                docentry.getLibraryId(), path);
    }
    Uri.Builder builder = Uri.parse(url).buildUpon();
    // draft and lock both take the entry's draft flag string, so they always match. With flag true
    // and doctype D1, the query reads draft=true&lock=true&doctype=D1&nonce=X-Update-Nonce.
    builder.appendQueryParameter("draft", docentry.getIsDraft());
    builder.appendQueryParameter("lock", docentry.getIsDraft());
    // doctype is skipped when null instead of being sent.
    if (docentry.getDocumenttype() != null) {
      builder.appendQueryParameter("doctype", docentry.getDocumenttype());
    }
    builder.appendQueryParameter("nonce", "X-Update-Nonce");
    return builder.toString();
  }

  @Override
  public void prepare() {
    DocLibraryEntry docentry = ((DocLibraryFileUploadInfo) model).getDocentry();
    FileTransfer transfer = new FileTransfer();
    // The transfer is keyed by the entry URI's last segment and the UPLOAD local version id, the
    // same pair getUploadUri uses to find it later.
    transfer.setFileId(entryUri.getLastPathSegment());
    transfer.setLocalVersionId("UPLOAD");
    // Upload placeholder gets a version label above any real one
    transfer.setLocalVersionLabelAsFloat(2147483648.0F);
    transfer.setLastmodifiedtimeAsDate(new Date(System.currentTimeMillis()));
    // extraUri holds the local file to upload, and its string form becomes the transfer's media
    // path.
    transfer.setLocalMediaPath(this.extraUri.toString());
    transfer.setApi(buildApiUrl());
    transfer.setMimeType(docentry.getType());
    transfer.setDisplayInHistory(true);
    transfer.setDisplayUserNotification(true);
    transfer.setTitle(docentry.getTitle().getText());
    transfer.setOperationAsInteger(2);
    transfer.setIsTransientAsBoolean(true);
    // Saving here, before performRequest, is what lets getUploadUri resolve the transfer later;
    // the bulk insert then adds the entry's values to the parent list.
    FileTransferManager.saveTransfer(context, transfer);
    context.getContentResolver().bulkInsert(getParentUri(),
                                            new ContentValues[] {docentry.getContentValues() });
  }

  protected Uri getUploadUri() {
    return FileTransferProvider.getLocalVersionUri(this.entryUri.getLastPathSegment(),
                                                   "UPLOAD");
  }

  @Override
  public void performRequest() throws IOException {
    DocLibraryEntry docentry = ((DocLibraryFileUploadInfo) model).getDocentry();
    CcmUploadRequest request =
      new CcmUploadRequest(context, getUploadUri(), false, docentry,
                           ((DocLibraryFileUploadInfo) model).getTags());
    try {
      request.upload();
    } catch (TransferAbortedException e) {
      // An abort sets result to -2 before rethrowing, while other IOExceptions are rethrown with
      // result untouched.
      this.result = -2;
      throw e;
    } catch (IOException e) {
      throw e;
    }
    DocLibraryEntry newEntry = request.getResult();
    // With no parsed result the placeholder row is deleted. Otherwise the row takes the server's
    // values and the entry URI's last segment switches to the new server id, so later steps
    // address the created document.
    if (newEntry == null) {
      this.context.getContentResolver().delete(getEntryUri(), null, null);
    } else {
      this.context.getContentResolver().update(getEntryUri(),
                                               newEntry.getContentValues(),
                                               null, null);
      setEntryUriSegment(newEntry.getIdAsString());
    }
  }

  @Override
  protected Uri getTargetUri() {
    return getParentUri();
  }

  @Override
  protected Uri getParentUri() {
    // Either model shape is accepted, the upload info wrapping an entry or a bare entry, so this
    // works whichever model the transaction holds.
    DocLibraryEntry docentry = model instanceof DocLibraryFileUploadInfo ?
                               ((DocLibraryFileUploadInfo) model).getDocentry() :
                               (DocLibraryEntry) model;
    String parentId = docentry.getParentid();
    String libId = docentry.getLibraryId();
    // A null parent, or one equal to the library id, maps to the library URI; for library L1 and
    // parent F2, the folder-entries URI of F2 is returned.
    if (parentId == null || parentId.equals(libId)) {
      return DocLibraryProvider.buildLibraryUri(libId);
    }
    return DocLibraryProvider.buildFolderEntriesUri(libId, parentId);
  }

  @Override
  public CharSequence getNotificationTitle() {
    return this.context.getText(R.string.err_file_upload_failed);
  }

  @Override
  protected StorableModelObject createModel() {
    return new DocLibraryFileUploadInfo();
  }

  @Override
  protected String getUrl() {
    return null;
  }

  @Override
  protected String getPath() {
    return null;
  }

  @Override
  public void persist() {
    super.persist();
    // After the inherited persist, observers of the parent list are notified so it reloads with
    // the uploaded entry.
    context.getContentResolver().notifyChange(getParentUri(), null);
  }

  @Override
  public int getRetryLimit() {
    return 10;
  }
}
