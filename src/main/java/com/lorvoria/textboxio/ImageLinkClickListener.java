/*
 * OK-button handler for the image weblink dialog that checks in the background whether the typed
 * URL points to an image, then inserts it or shows a warning. A click disables the button and
 * starts ImageCheckTask. The task stores the URL and the result in the dialog's fields off the
 * main thread, and onPostExecute reads them back on the main thread. The first miss shows a
 * not-found message and relabels the button, so a second press inserts the link regardless.
 */
package com.lorvoria.textboxio;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.ibm.lotus.connections.mobile.R;

/**
 * 
 *This class is the "onClick" listener for OK button in ImageWeblinkDialog class
 */

class ImageLinkClickListener implements View.OnClickListener {
  
    final ImageWeblinkDialog owner;
    final Button okButton;
    final AlertDialog alertDialog;
    
    ImageLinkClickListener(ImageWeblinkDialog linkEditText, Button linkOkButton, 
        AlertDialog alertDialog) {
      this.owner = linkEditText;
      this.okButton = linkOkButton;
      this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(View arg0) {
      if(owner.linkField != null) {
        String urlString = owner.linkField.getText().toString();
        if(urlString != null && urlString.length() > 0) {
          // Disabled so that repeated taps cannot start overlapping checks while one is running.
          okButton.setEnabled(false); 
          ImageCheckTask checker = new ImageCheckTask(owner.getActivity());
          checker.execute(owner.linkField.getText().toString());
        }
      }
    }
    
    /**
     * Wrap the request to check if the url is an image, then update
     * the dialog with the result.
     */
    class ImageCheckTask extends AsyncTask<String, Void, String> {
      private Context hostContext;
      
      public ImageCheckTask(Context ctx) {
        hostContext = ctx;
      }
      
      @Override
      protected String doInBackground(String... urls) {
        
        return checkImage(urls);
      }
      
      @Override
      protected void onPostExecute(String result) {
        showResult(result);
      }

      protected String checkImage(String... urls) {
        // Runs on the background thread because isImageUrl makes a network request; the null it
        // returns is ignored by showResult.
        owner.imageUrl = urls[0];
        owner.imageValid = ImageWeblinkDialog.isImageUrl(owner.imageUrl);
        return null;
      }
      
      protected void showResult(String result) {
        // Inserts when the check succeeded or the user has already seen the warning; the dialog's
        // text watcher clears notFoundShown when the URL is edited.
        if(owner.notFoundShown || owner.imageValid) {
          if(owner.imageUrl != null && owner.imageUrl.length() > 0) {
            ((EditorHost)owner.getTargetFragment()).getEditor().insertLink(owner.imageUrl, owner.altTextField.getText().toString(), null);
          }
          alertDialog.dismiss();
        }else {
          owner.linkStatusView.setText(R.string.image_not_found);
          okButton.setText(R.string.btn_use_anyway);
          okButton.invalidate();
          
          // A later press runs a new check that overwrites imageValid, but notFoundShown stays
          // true until the URL is edited, so the link is inserted either way.
          owner.imageValid = true;
          okButton.setEnabled(true);
          owner.notFoundShown = true;
        }
      }
    }
  }
