/*
 * Shows the people who liked a file. The list fragment loads FileLikes rows from the provider URI
 * for the entry id, sorted by name, and shows each person's name and profile photo. The title
 * switches between likes and recommendations depending on a server capability. Tapping a row opens
 * that person's profile, but only when the server offers the profiles service.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.FileLikes;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

public class FileLikesActivity extends BaseFileActivity{

	public static class LikesListFragment extends BaseListFragment {

		public static LikesListFragment newInstance(Bundle args){
			LikesListFragment frag = new LikesListFragment();
			frag.setArguments(args);
			return frag;
		}
		
		public int getContainerId() {
			return R.id.files_file_likes_container;
		}

		@Override
		protected int getItemLayout() {
			return R.layout.list_item_person;
		}

		@Override
		protected int getTitleResId() {
			// Capability 2 selects "likes" wording over "recommendations"
			return ServerConfig.getCurrentInstance().hasCapability(2)? 
					R.string.likes: R.string.recommendations;
		}

		@Override
		public void bindItem(StorableModelObject item, View convertView) {
			// The cast holds because createModel supplies FileLikes objects for this list.
			FileLikes fileLike = (FileLikes)item;
			TextView nameText = (TextView)convertView.findViewById(R.id.itemTitle);
			nameText.setText(fileLike.getName());
			
			ImageView icon = (ImageView)convertView.findViewById(R.id.itemIcon);
			// The photo is loaded by the person's id from the same row.
			ProfileHelper.loadProfilePhoto(icon, fileLike.getId());
		}

		@Override
		protected StorableModelObject createModel() {
			return new FileLikes();
		}

		@Override
		public Uri getPageUri() {
			return FilesProvider.fileLikeUri(getEntryId());
		}

		@Override
		protected String getSortOrder() {
			// Rows are ordered by the NAME column in ascending order.
			return "NAME ASC";
		}

		@Override
		public void onItemClick(ExtendedListView l, View v, int position, long id) {
			ServerConfig config = ServerConfig.getCurrentInstance();
			// Without the profiles service, taps do nothing.
			if (config.hasService("profiles")){
				// The row at the tapped position is read into a new FileLikes so its id can be
				// passed to the profile page. A null cursor is ignored.
				Cursor cursor = (Cursor)l.getItemAtPosition(position);
				if (cursor != null){
					FileLikes fileLikes = new FileLikes();
					fileLikes.read(cursor);
					ProfileHelper.openProfile(v.getContext(), fileLikes.getId());
				}
			} 
		}
	}
	
	@Override
	protected Fragment createFragment() {
		return LikesListFragment.newInstance(getIntent().getExtras());
	}
}
