/*
 * Lists the transfers kept on this device and feeds the shared list fragment its selection, empty
 * message, title and icon. It cancels the automatic notification whenever the page resumes.
 */
package com.ibm.lotus.connections.mobile.pages.filetransfer;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class FileSyncLibraryFragment extends FileTransferListFragment {
  @Override
  public int getContainerId() {
    return R.id.filesync_library_container;
  }

  @Override
  protected String getEmptyMessage() {
    return ServerConfig.getStringFromResources(getResources(), R.string.filesync_this_device_empty);
  }

  @Override
  protected String getSelection() {
    // AND binds tighter than OR, so a row matching the device-id filter is included even if it is
    // not marked local.
    return "(ISLOCAL IS NOT NULL AND ISTRANSIENT IS NULL) OR "
        + FileTransferProvider.getDeviceIdFilter();
  }

  @Override
  public void onResume() {
    FileTransferManager.cancelAutoNotification();
    super.onResume();
  }

  @Override
  protected String getPageTitle() {
    return getString(R.string.filesync_library);
  }

  @Override
  protected String getIconName() {
    return getResources().getResourceEntryName(R.drawable.chickselector_sync);
  }
}
