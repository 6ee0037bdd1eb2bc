/*
 * Lists folders through FolderListFragment, which takes the launching intent's extras as its
 * arguments. The fragment resolves its file lazily in getPageUri, and the context-menu helper, the
 * options menu and onResume all read that cached file afterwards. Each folder's context menu can
 * offer removing the file from that folder. The options menu can offer adding the file to a
 * folder, depending on community membership and access permissions.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class FileFolders extends BaseFileActivity{

	@Override
	protected Fragment createFragment() {
		return FolderListFragment.newInstance(getIntent().getExtras());
	}
	
	private static class FolderMenuHelper extends FolderListAdapter {
		
		public FolderMenuHelper(BaseListFragment fragment, Context context) {
			super(fragment, context);
		}
		
		@Override
		protected void addMenuItems(final Context context, Menu menu, final Folder folder) {
			super.addMenuItems(context, menu, folder);
			// Reads the fragment's private file field, which is reachable because both classes are
			// nested in the same outer class. It stays null until getPageUri has run, and in that
			// case no remove item is added.
			final File file = ((FolderListFragment)parentFragment).file;
			if (file != null){
				// The remove item appears only for folders whose role is exactly "manager".
				// Clicking it removes the file from that folder and consumes the click.
				if ("manager".equals(folder.getRole())){
					menu.add(R.string.file_details_remove_from_folder_item)
							.setIcon(R.drawable.ic_contextual_remove_to_folder)
							.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener() {
								public boolean onMenuItemClick(MenuItem item) {
									FileActions.removeFileFromFolder(context, file.getIdAsString(), folder.getIdAsString());
									return true;
								}
							});
				}
			}
		}
		
	}
	
	public static class FolderListFragment extends AbstractFolderListFragment {
		
		public static FolderListFragment newInstance(Bundle args) {
			FolderListFragment frag = new FolderListFragment();
			frag.setArguments(args);
			frag.loadArguments(null);
			return frag;
		}
		
		@Override
		public int getTitleResId() {
			return R.string.files_folders;
		}
		
		/**
		 * Returns the id of the viewContainer this fragment is
		 * displayed in.
		 */
		public int getContainerId() {
			return R.id.folders_loader;
		}
		
		@Override
		protected void createAdapter(){
			this.adapter = new FolderMenuHelper(this, getActivity());
		}
		
		@Override
		public Bundle getApiParams(){
			Bundle params = new Bundle();
			// Sends the container id and entry id to the list API under the keys as they stand.
			params.putString("<arg2>", containerId);
			params.putString("<arg1>", entryId);
			return params;
		}
		
		private File file;
		
		@Override
		public Uri getPageUri() {
			// The file is resolved in order: first the parcelable model extra, then a lookup by
			// entry id through FileActions.getFolderById. The result is cached in the field, so
			// later calls skip both steps.
			if (file == null)
				file = (File) getArguments().getParcelable(
						"com.ibm.lotus.connections.mobile.modelExtra");
			if (file == null)
				file = FileActions.getFolderById(getActivity(), getEntryId());
			String communityId = file != null? file.getCommunityId(): null;
			Uri uri = FilesProvider.folderFilesUri(entryId);
			// Append community id for community-handled folders
			if (file != null 
					&& FileActions.getHandler(file).isCommunityFile(file) 
					&& !TextUtils.isEmpty(communityId)) {
				Uri.Builder b = uri.buildUpon();
				b.appendQueryParameter("com.ibm.lotus.connections.mobile.CommunityId", communityId);
				uri = b.build();
			}
			return uri;
		}

		protected boolean shouldShowOptionsMenu(){
			return false;
		}

		/**
		 * Don't support favorites for folders
		 */
		public boolean supportsFavorites() {
			return false;
		}

		@Override
		public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
			super.onCreateFragmentMenu(menu, inflater);

			if (getActivity() != null) {
				// The add item needs a resolved file and GrantAccessView permission. It also needs
				// either a file that isn't a community file, or a server that allows
				// community-owned folders together with a user who is a member or owner of that
				// community.
				if (file!= null && (!FileActions.getHandler(file).isCommunityFile(file) 
									||
								(ServerConfig.getCurrentInstance().isCommunityOwnedFoldersAllowed() 
											&& CommunityUtils.isMemberOrOwner(getActivity(), file.getCommunityId()))) 
															&& FileActions.hasEntryPermission(file, "GrantAccessView")
						) {
					// The item id is a string resource id and its title is empty, so only the icon
					// shows.
					menu.add(
							Menu.NONE,
							R.string.file_details_add_to_folder_item,
							0, "")
							.setIcon(R.drawable.ic_add_light);
				}
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			// Actions are switched on for community files on every resume. The other cases are
			// left to the superclass.
			if (file != null && FileActions.getHandler(file).isCommunityFile(file)) {
				this.setActionsEnabled(true);
			}
		}

		@Override
		public boolean handleFragmentMenuItem(MenuItem item) {
			// Any fragment menu item opens the add-to-folder dialog for the cached file, since the
			// add item is the only one this fragment creates.
			FileActions.showAddToFolderDialog(getActivity().getSupportFragmentManager(), file);
			return true;
		}
		
	}

}
