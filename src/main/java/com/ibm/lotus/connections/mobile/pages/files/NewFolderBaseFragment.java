/*
 * Abstract form for creating a new folder. onPostSelected reads the name, description and two
 * checkboxes from the layout, and submitFolder validates the name. Only a valid name reaches
 * createFolder, which subclasses implement; the activity then finishes with RESULT_OK.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.ContentHost;
import com.ibm.lotus.connections.mobile.pages.PostableFragment;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;

public abstract class NewFolderBaseFragment extends PostableFragment implements ContentHost {

	@Override
	public int getTitleResId() {
		return R.string.files_add_new_folder;
	}

	@Override
	public int getContainerId() {
		return R.id.files_add_file_to_folder_container;
	}

	@Override
	public void setActionsEnabled(boolean enabled) {

	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.files_new_folder;
	}
	
	@Override
	protected void onPostSelected() {
		final EditText nameEdit = (EditText) contentView.findViewById(R.id.filesAddNewFolderName);
		EditText descEdit = (EditText) contentView.findViewById(R.id.filesAddNewFolderDescription);
		CheckBox publicBox = (CheckBox) contentView.findViewById(R.id.filesAddNewFolderPublic);
		CheckBox allowExternal = (CheckBox) contentView.findViewById(R.id.allowExternalSharingCheckbox);
		submitFolder(nameEdit, descEdit, publicBox, allowExternal);
	}
	
	protected void submitFolder(EditText nameEdit, EditText descriptionEdit, CheckBox publicBox, CheckBox allowExternal){
		CharSequence nameText = nameEdit.getText();
		String name = nameText.toString();
		// Rejects empty and whitespace-only names; for example, "   " has a trimmed length of 0.
		// The error is shown on the field and nothing is created.
		if (TextUtils.isEmpty(nameText) || TextUtils.getTrimmedLength(nameText) == 0) {
			nameEdit.setError(TextFormatUtils.errorText(getString(R.string.err_create_folder_empty_name)));
			return;
		} else if (isInvalidName(name)) {
			nameEdit.setError(TextFormatUtils.errorText(getString(R.string.err_create_folder_bad_character)));
			return;
		}

		Context context = nameEdit.getContext();
		createFolder(context, name, descriptionEdit.getText().toString(), publicBox.isChecked(),
				allowExternal.isChecked());
		// The activity finishes right after createFolder returns, without waiting for any result
		// from it.
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}
	
	protected boolean isInvalidName(String name) {
		// find() rejects a name if the pattern matches anywhere in it, not only when the whole
		// name matches.
		return FileActions.INVALID_FILENAME_PATTERN.matcher(name).find();
	}
	
	protected abstract void createFolder(Context context, String name, String description, boolean isPublic, boolean allowExternal);

}
