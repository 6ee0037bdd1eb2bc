/*
 * Menu dialog that lists the image insertion choices the target fragment supplies and reports the
 * tapped index back to it. The target fragment must implement EditorHost, since it provides the
 * array resource and receives onImageChoiceSelected.
 */
package com.lorvoria.textboxio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

/**
 * Dialog for selecting the method for image adding
 *
 */
public class InsertImageDialog extends ForwardingDialogFragment {
    private static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      
      EditorHost host = (EditorHost)getTargetFragment();
      
      int listResource = host.getImageChoicesArrayRes();

      AlertDialog.Builder menuBuilder = new AlertDialog.Builder(getActivity());
      menuBuilder.setTitle(R.string.insert_image);
      
      menuBuilder.setItems(listResource, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          EditorHost host = (EditorHost)getTargetFragment();
          // The index is a position in the array resource the host returned, so the host must read
          // it against that same array.
          host.onImageChoiceSelected(which);
          dialog.dismiss();
        }
      });
      
      return menuBuilder.create();
    }
    
}
