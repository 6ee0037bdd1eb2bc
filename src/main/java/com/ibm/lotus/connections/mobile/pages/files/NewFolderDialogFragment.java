/*
 * Narrows the add-to-folder dialog to one community. It shows a single tab of that community's
 * folders, its scope cannot be edited, and its content comes from a folder search fragment. The
 * tab URI reads the community id from the arguments, while a new folder is created with the file's
 * own community id.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;

public final class NewFolderDialogFragment extends AddFileToFolderDialogFragment {

	public static NewFolderDialogFragment newInstance(File file) {
		NewFolderDialogFragment fragment = new NewFolderDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", file);
		// The file must not be null. The community id is stored on its own so that buildScopeItems
		// can read it back from the arguments.
		bundle.putString("com.ibm.lotus.connections.mobile.CommunityId", file.getCommunityIdAsString());
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected ScopeItem[] buildScopeItems() {
		return new ScopeItem[]{
			new ScopeItem(buildTabUri(FilesProvider.communityFoldersUri(getArguments().getString("com.ibm.lotus.connections.mobile.CommunityId")), "manager", false),
					getString(R.string.community_files)),
		};
	}

	@Override
	protected void submitNewFolder(View view) {
        EditText nameEdit = (EditText)view.findViewById(R.id.filesAddNewFolderName);
        // The name is read from the view passed in, so that view must contain the
        // filesAddNewFolderName field. The text is sent as typed, and null is passed as the second
        // argument.
        FileActions.editCommunityFolder(getActivity(), nameEdit.getText().toString(), null, getFile().getCommunityIdAsString());
	}

	@Override
	protected boolean isScopeEditable() {
		return false;
	}

	@Override
	protected FolderPickerFragment createContentFragment() {
		return FolderSearchFragment.newInstance(initContentRef(), getFile(), toolbar);
	}

}
