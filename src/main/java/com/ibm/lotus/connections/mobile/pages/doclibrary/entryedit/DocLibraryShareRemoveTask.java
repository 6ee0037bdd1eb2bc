/*
 * Removes a member share from a library document by sending a DELETE to the member's entry URL.
 * The library id comes from the extra data, and the source and share ids come from the
 * DocLibraryShare model. On success it shows a long toast naming the member, the notification
 * title supplies the failure text, and two retries are allowed.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryShare;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DocLibraryShareRemoveTask extends EditTransactionBase {
  private static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5724-S68, Copyright Acme Software 2015" +
                                          "    All Rights Reserved. US Government Users Restricted Rights - " +
                                          "Use, duplication or disclosure restricted by GSA ADP Schedule Contract " +
                                          "with Acme Software.";

  @Override
  protected String getUrl() {
    // Extra data must hold the library id, which is used for both the member path and the base
    // URL.
    String _libraryId = getExtraData();
    DocLibraryShare share = (DocLibraryShare) model;
    // For library L1, source S2 and share S3, all three ids feed memberEntryPath and the path is
    // joined onto L1's base URL.
    String path = DocLibraryDataService.memberEntryPath(_libraryId,
                                                        share.getSourceId(),
                                                        share.getId());
    return DocLibraryUtils.buildUrlFromLibrary(context, _libraryId, path);
  }

  @Override
  public CharSequence getNotificationTitle() {
    return context.getText(R.string.err_remove_share);
  }

  @Override
  public int getRetryLimit() {
    // The retry limit is 2, lower than the 3 used by the recommendation tasks.
    return 2;
  }

  @Override
  protected StorableModelObject createModel() {
    return new DocLibraryShare();
  }

  @Override
  protected void onSuccess() {
    // The confirmation toast appears only when the share has a name, shown through getDisplayName.
    String name = ((DocLibraryShare) model).getName();
    if (!TextUtils.isEmpty(name)) {
      Toast.makeText(context,
                     context.getString(R.string.files_confirm_file_remove_share,
                                       ConnectionsApplication.getUiConfig().getDisplayName(name)), Toast.LENGTH_LONG).show();
    }

  }

  @Override
  public void performRequest() throws IOException {
    Map<String, String> headers = new HashMap<>(1);
    headers.put("X-Update-Nonce", "X-Update-Nonce");
    // No body is sent and nothing is parsed; the true flag and the nonce header are passed to
    // delete.
    AtomClient.getInstance().delete(getUrl(), true, headers);
  }
}
