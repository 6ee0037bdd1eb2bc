/*
 * Lets the user rename a file attachment before it is copied. The attachment intent travels in the
 * fragment arguments; createBuilder reads its title and error extras, pre-fills the name field and
 * listens to edits. afterTextChanged keeps the OK button enabled only for a valid name that
 * differs from the current one. OK writes the new name into the intent's title extra and hands the
 * intent to the target fragment's startFileCopy, and Cancel calls cancelFileCopy, so the target
 * fragment must be a StatusUpdateFragment.
 */
package com.ibm.lotus.connections.mobile.pages.news;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

public class RenameAttachmentDialog extends ForwardingDialogFragment implements TextWatcher {
	private EditText nameField;
	private TextView errorText;

	private String originalName;
	private String errorMessage;
	private Intent attachmentIntent;
	private AlertDialog dialog;

	/**
	 * The intent is stored as a parcelable argument, so it is restored together with the fragment.
	 */
	public static RenameAttachmentDialog createWithIntent(Intent intent) {
		Bundle args = new Bundle();
		args.putParcelable("attachmentFileExtra", intent);

		RenameAttachmentDialog dialog = new RenameAttachmentDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = createBuilder();
		dialog = builder.create();
		// Resizes the window for the soft keyboard so the field and buttons stay visible.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// An AlertDialog has no buttons until it is shown, so show comes before getButton; OK
		// starts disabled because the pre-filled name equals the original name.
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		return dialog;

	}

	protected AlertDialog.Builder createBuilder() {
		Bundle args = getArguments();
		attachmentIntent = args.getParcelable("attachmentFileExtra");
		originalName = attachmentIntent.getStringExtra("com.ibm.lotus.connections.mobile.titleExtra");
		errorMessage = attachmentIntent.getStringExtra("attachmentDialogError");

		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View dialogContent = layoutInflater.inflate(R.layout.news_post_attachment, null);
		nameField = (EditText) dialogContent.findViewById(R.id.file_name);
		nameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		errorText = (TextView)dialogContent.findViewById(R.id.errorText);
		errorText.setText(errorMessage);
		nameField.setText(originalName);
		nameField.addTextChangedListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(dialogContent);
		builder.setTitle(R.string.file_rename);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// originalName now holds the accepted name, so any later edits are compared
				// against it.
				originalName = nameField.getText().toString();
				attachmentIntent.putExtra("com.ibm.lotus.connections.mobile.titleExtra", originalName);
				((StatusUpdateFragment) getTargetFragment()).startFileCopy(attachmentIntent);
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, new
				DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((StatusUpdateFragment) getTargetFragment()).cancelFileCopy();
			}
		});
		return builder;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The rules are checked in order. With an original name of "report.pdf", a name that
		// FileActions rejects shows the bad-character error. Typing "report2.pdf" clears the error
		// and enables OK. Returning to "report.pdf" shows the already-exists error and disables
		// OK.
		if (!FileActions.isValidFileName(nameField.getText().toString())) {
			errorText.setText(getString(R.string.err_create_file_bad_character));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		} else if (!originalName.equals(nameField.getText().toString())) {
			errorText.setText("");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
		} else if (originalName.equals(nameField.getText().toString())) {
			errorText.setText(getString(R.string.err_file_already_exists));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
