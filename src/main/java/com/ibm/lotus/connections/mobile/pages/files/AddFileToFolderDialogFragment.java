package com.ibm.lotus.connections.mobile.pages.files;

import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.Folder;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment that lets the user pick a folder to add a file to.
 */
public class AddFileToFolderDialogFragment extends FolderTabsFragment {

	public static AddFileToFolderDialogFragment newInstance(File file) {
		AddFileToFolderDialogFragment fragment = new AddFileToFolderDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", file);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected FolderPickerFragment createContentFragment() {
		return FileInfoFragment.newInstance(initContentRef(), getFile(), toolbar);
	}

	@Override
	protected void onConfirm() {
		List<Folder> list = new ArrayList<>(1);
		// A folder the device has not stored (made on the server since my folders last loaded) is
		// the picked server row's own.
		Folder folder = FileActions.getFolderById(getActivity(), getSelectedPath());
		list.add(folder != null ? folder : contentRef.get().getPickedFolder(getSelectedPath()));
		// The private flag is true only when visibility is exactly "private". Putting the constant
		// first keeps a null visibility from throwing.
		FileActions.updateFileFolders(getActivity(), getFolderId(), "private".equals(getFile().getVisibility()), list);
		// This variant does not throw if the activity has already saved its state.
		dismissAllowingStateLoss();
	}

	@Override
	protected void onScopeChanged() {
		super.onScopeChanged();
		// super runs first. The confirm button is then enabled only while the scope is locked.
		moveButton.setEnabled(isScopeLocked());
	}

	@Override	
	protected int getActionLabelRes() {
		return R.string.file_details_add_to_folder_item;
	}

	@Override
	protected String getContentTag() {
		return "addFileToFolderDialogFragment";
	}

}
