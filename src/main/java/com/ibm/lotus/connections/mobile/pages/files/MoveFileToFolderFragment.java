/*
 * Lists the folders of one community so the user can move a file into one of them. Rows come from
 * the community folders URI, filtered to collection type community, and are shown through an
 * adapter with row actions off and no context menu. Clicking a folder sends a one-item folder list
 * for the file to FileActions.updateFileFolders and finishes the activity. The community id, entry
 * id and private flag are all read from the fragment arguments, so those arguments must be set
 * before the page loads or a click happens.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;

import java.util.ArrayList;
import java.util.List;

public class MoveFileToFolderFragment extends AbstractFolderListFragment {

	public static MoveFileToFolderFragment newInstance(Bundle arguments) {
		MoveFileToFolderFragment fragment = new MoveFileToFolderFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		// no context menu on this view
	}

	@Override
	public int getContainerId() {
		return R.id.files_add_file_to_folder_container;
	}

	@Override
	public Uri getPageUri() {
		return FilesProvider.communityFoldersUri(getCommunityId());
	}

	@Override
	protected String getSelection() {
		StringBuilder sb = new StringBuilder();
		// The selection is a fixed literal clause, COLLECTIONTYPE = 'community', with no user
		// input in it. Rows of any other collection type are left out even if the URI returns
		// them.
		sb.append("COLLECTIONTYPE").append(" = '").append("community").append("'");
		return sb.toString();
	}

	@Override
	protected boolean shouldShowOptionsMenu() {
		return true;
	}

	@Override
	public String getPageTitle(){
		return ServerConfig.getStringFromContext(getActivity(), R.string.move_file_to_folder);
	}

	@Override
	public void onItemClick(ExtendedListView parent, View view, int position, long id) {
		Folder folder = (Folder)parent.getItemAtPosition(position);
		// A null item at the clicked position does nothing and leaves the picker open.
		if (folder != null) {
			List<Folder> folderList = new ArrayList<>();
			folderList.add(folder);
			FileActions.updateFileFolders(view.getContext(), getEntryId(), isPrivate(), folderList);
			getActivity().finish(); // close the picker
		}
	}


	public String getEntryId() {
		return getArguments().getString("com.ibm.lotus.connections.mobile.entryIdExtra");
	}

	private String getCommunityId() {
		return getArguments().getString("com.ibm.lotus.connections.mobile.CommunityId");
	}

	public void setCommunityId(String communityId) {
		// This writes into the existing arguments, so setArguments must already have been called
		// with a Bundle.
		getArguments().putString("com.ibm.lotus.connections.mobile.CommunityId", communityId);
	}

	private boolean isPrivate() {
		// A missing "private" key reads as false, so the file is then updated as not private.
		return getArguments().getBoolean("private");
	}

	@Override
	public boolean supportsFavorites() {
		return false;
	}

	@Override
	protected void createAdapter() {
		adapter = new FolderPickerLoader(this, getActivity());
	}

	/**
	 * Reuses FolderListAdapter with row actions turned off, because this list only picks a folder.
	 */
	private static class FolderPickerLoader extends FolderListAdapter {

		public FolderPickerLoader(BaseListFragment fragment, FragmentActivity context) {
			super(fragment, context);
		}

		@Override
		protected boolean showsActions() {
			return false;
		}

	}

}
