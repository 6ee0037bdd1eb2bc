/*
 * Dialog for entering an image URL and alt text, whose OK button checks the URL before inserting
 * it instead of closing at once. onCreateDialog inflates the fields and registers a placeholder
 * positive button. Once the dialog exists, onStart gives that button ImageLinkClickListener and
 * adds a text watcher to the link field. The package-private fields are state shared with the
 * listener: it reads linkField and altTextField and writes imageUrl, imageValid and notFoundShown.
 */
package com.lorvoria.textboxio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

import org.apache.http.Header;
import org.apache.http.HeaderElement;

/**
 * Dialog used to query for a image link and optional alt text
 *
 */
public class ImageWeblinkDialog extends ForwardingDialogFragment {
    private static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

    EditText linkField;
    EditText altTextField;
    TextView linkStatusView;
    
    //the URL being checked
    String imageUrl;
    
    /**
     * Result of the latest isImageUrl check; the listener also forces it to true after showing the
     * not-found warning.
     */
    boolean imageValid = false;
    /**
     * True while the not-found warning is on screen; the next OK press then inserts the link
     * without needing a successful check.
     */
    boolean notFoundShown = false;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {      
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
      
      View altTextView = getActivity().getLayoutInflater().inflate(R.layout.weblink_alt_text_dialog, null);
      linkField = (EditText)altTextView.findViewById(R.id.image_weblink);
      altTextField = (EditText)altTextView.findViewById(R.id.alt_text);
      linkStatusView = (TextView)altTextView.findViewById(R.id.link_status);
      
      alertDialogBuilder.setView(altTextView);
      alertDialogBuilder.setTitle(R.string.insert_image_weblink_title);
      // A positive button must be registered here for getButton to find it later; its default
      // handling would dismiss the dialog, so onStart replaces its click listener.
      alertDialogBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          //Holder, real code in onStart()
        }
        
      });
      
      AlertDialog alertDialog = alertDialogBuilder.create();
      return alertDialog;
    }

    @Override
    public void onStart() {
      super.onStart();
      
      //After the dialog is shown we add the listener for positive button to prevent it from dismissing
      AlertDialog dialog = (AlertDialog)getDialog();
      // getDialog can be null when the fragment is not shown as a dialog, in which case no
      // listeners are attached.
      if(dialog != null) {
        Button okButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        
        linkField.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count,
              int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before,
              int count) {
            // Any edit resets the warning: the status text and button label are restored only if
            // they had been changed, and the next press runs a fresh check.
            if(notFoundShown) {
              linkStatusView.setText("");
              okButton.setText(R.string.btn_ok);
              okButton.invalidate();
            }
            notFoundShown = false;
          }

          @Override
          public void afterTextChanged(Editable s) {
          }
        });
        
        okButton.setOnClickListener(new ImageLinkClickListener(this, okButton, dialog));
      }
    }
    
    /**
     * Determines whether the URL points to an image, from its Content-Type header
     */
    public static boolean isImageUrl(String url) {
      boolean result = false;
    
      // A null or empty URL, or any failure in the HEAD request, yields false. Only the first
      // Content-Type element is tested, so "image/png" passes and "text/html" fails.
      if(url != null && url.length() != 0) {
        try {
          Header contentTypeHeader = AtomClient.getInstance().head(url).getFirstHeader("Content-Type");
          if(contentTypeHeader != null) {
            HeaderElement[] elements = contentTypeHeader.getElements();
            if(elements != null) {
              if(elements[0].toString().startsWith("image/")) {
                result = true;
              }
            }
          }
        }catch(Exception ex) {
          ex.printStackTrace();
        }
      }
      return result;
    }
}
