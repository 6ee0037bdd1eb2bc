/*
 * Builds an alert dialog around a text editor, seeding it from getInitialText on first creation
 * and from the saved bundle after recreation. Subclasses supply the initial text, restore any
 * extra state of their own, and receive the edited text in onTextSaved when Save is pressed;
 * Cancel only dismisses.
 */
package com.ibm.lotus.connections.mobile.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.support.HtmlTextFormatter;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;
import com.ibm.lotus.connections.mobile.views.PressRestrictedEditText;

/**
 * A generic dialog that allows for editing of text within the running Activity.
 */
public abstract class EditTextDialog extends ForwardingDialogFragment {
  protected EditText editText;
  protected String initialText;

  @Override
  public Dialog onCreateDialog(Bundle savedState) {
    final FragmentActivity activity = getActivity();
    HtmlTextFormatter formatter = HtmlTextFormatter.getInstance();
    editText = new PressRestrictedEditText(getActivity());

    // A non-null savedState means the dialog is being recreated, so the text typed earlier is read
    // back from the key written in onSaveInstanceState instead of the subclass's initial value.
    initialText = (savedState == null)
        ? getInitialText()
        : savedState.getString("com.ibm.lotus.connections.mobile.textExtra");
    formatter.setupEditText(editText, initialText, null, false, true, false);

    // restoreState runs only on recreation and after editText has been set up, so subclasses can
    // use editText there.
    if (savedState != null) {
      restoreState(savedState);
    }

    return new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
        .setTitle(getString(R.string.files_edit_comment)).setView(editText)
        .setPositiveButton(getString(R.string.save),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // The entered text is wrapped as an EncryptedText of type "text" before it is
                // handed to the subclass.
                EncryptedText text = new EncryptedText();
                text.setType("text");
                text.setText(editText.getText().toString());
                saveText(text);
              }
            })
        .setNegativeButton(getString(R.string.cancel),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dismissWithoutSaving();
              }
            })
        .create();
  }

  private void saveText(EncryptedText newText) {
    // The subclass receives the text first, and the dialog is dismissed afterwards.
    onTextSaved(newText);
    dismiss();
  }

  protected void dismissWithoutSaving() {
    dismiss();
  }

  @Override
  public void onSaveInstanceState(Bundle savedState) {
    super.onSaveInstanceState(savedState);
    // Writes the current contents under the same key that onCreateDialog reads, so text typed but
    // not yet saved survives recreation.
    savedState.putString("com.ibm.lotus.connections.mobile.textExtra", editText.getText().toString());
  }


  protected abstract void restoreState(Bundle savedState);

  protected abstract void onTextSaved(EncryptedText text);

  protected abstract String getInitialText();
}
