/*
 * Receives the result of an image pick and inserts the chosen image's URI into the target
 * fragment's editor, which must implement EditorHost. A result other than RESULT_OK does nothing
 * and leaves the dialog open.
 */
package com.lorvoria.textboxio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.support.MediaFiles;
import com.ibm.lotus.connections.mobile.support.UploadHelpers;

/**
 * Handles results from a photo selection dialog and inserts the picked image
 * into the editor.
 *
 */
public class ImagePickResultHandler extends UploadHelpers.UploadMenuDialog {
  private static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if(resultCode == Activity.RESULT_OK) {
      String newImage = null;
      // 4353: the photo was taken with the camera
      if(4353 == requestCode) {
        newImage = Uri.fromFile(MediaFiles.getSnapshotFile()).toString();
      }else {
        if(data != null) {
          // For any other request code, the image URI comes from the returned intent's data
          // string; a null intent leaves nothing to insert.
          newImage = data.getDataString();
        }
      }
      
      if(newImage != null) {
        ((EditorHost)getTargetFragment()).getEditor().insertImageFromUri(newImage);
      }

      dismissAllowingStateLoss();
    }
  }
}
