package com.ibm.lotus.connections.mobile.pages.files;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;

/**
 * Activity for creating a folder in a community's files. The community id comes in the
 * "containerIdExtra" of the launch intent. Before the folder is created, CreateFolderTask looks the
 * name up among the community's folders; the folder is created only when no match comes back.
 */
public class NewCommunityFolderActivity extends FormActivity {

	@Override
	protected Fragment createFragment() {
		return new NewCommunityFolderFragment();
	}

	public static class NewCommunityFolderFragment extends NewFolderBaseFragment {

		private String pendingName;
		private String pendingDescription;

		/**
		 * Same checks as the base form; then the name lookup runs, and the form stays open until
		 * its result arrives in continueCreate.
		 */
		@Override
		protected void submitFolder(EditText nameEdit, EditText descriptionEdit, CheckBox publicBox, CheckBox allowExternal) {
			CharSequence nameText = nameEdit.getText();
			if (TextUtils.isEmpty(nameText) || TextUtils.getTrimmedLength(nameText) == 0) {
				nameEdit.setError(TextFormatUtils.errorText(getString(R.string.err_create_folder_empty_name)));
				return;
			} else if (isInvalidName(nameText.toString())) {
				nameEdit.setError(TextFormatUtils.errorText(getString(R.string.err_create_folder_bad_character)));
				return;
			}
			pendingName = nameText.toString();
			pendingDescription = descriptionEdit.getText().toString();
			new CreateFolderTask().execute(this, new String[] { getCommunityId(), pendingName });
		}

		/**
		 * Called by CreateFolderTask when no folder with the name was found.
		 */
		public void continueCreate(boolean exists) {
			if (exists || getActivity() == null) {
				return;
			}
			createFolder(getActivity(), pendingName, pendingDescription, false, false);
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}

		@Override
		protected void createFolder(Context context, String name, String description, boolean isPublic, boolean allowExternal) {
			FileActions.editCommunityFolder(context, name, description, getCommunityId());
		}

		private String getCommunityId() {
			return getActivity().getIntent().getStringExtra("com.ibm.lotus.connections.mobile.containerIdExtra");
		}
	}
}
