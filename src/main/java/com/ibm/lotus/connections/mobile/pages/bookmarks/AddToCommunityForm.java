package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.bookmarks.actions.NewBookmarkForm;
import com.ibm.lotus.connections.mobile.pages.search.legacy.ui.CommunitiesSearchActivity;
import com.ibm.lotus.connections.mobile.providers.BookmarksProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * @see FormActivity
 * 
 * Activity that is shown to add a bookmark to a community.
 * Overrides createFragment, showing an AddToCommunityFragment.
 */
public class AddToCommunityForm extends FormActivity {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015" + 
			"    All Rights Reserved. US Government Users Restricted Rights - Use, " + 
			"duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Wraps the Intent's data URI in an AddToCommunityFragment.
	 */
	@Override
	protected Fragment createFragment() {
		Intent intent = getIntent();
		Uri data = intent.getData();
		return AddToCommunityFragment.newInstance(data);
	}

	/**
	 * The fragment that is shown to allow for adding a Bookmark to a community.
	 */
	public static class AddToCommunityFragment extends BookmarkAddFragment {

		/**
		 * creates a new instance of the fragment
		 * @param data is the entry Uri passed to the fragment as an argument
		 * @see BookmarkAddFragment
		 * @return the new fragment
		 */
		public static AddToCommunityFragment newInstance(Uri data) {
			AddToCommunityFragment instance = new AddToCommunityFragment();

			// create/set arguments (or "extras") for this fragment.
			Bundle args = new Bundle();
			args.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", data);
			instance.setArguments(args);
			
			return instance;
		}
		
		@Override
		public String getTitle3() {
			return ServerConfig.getStringFromContext(getActivity(), R.string.add_a_bookmark);
		}
		
		@Override
		protected String getSelectionPlaceholder() {
			return ServerConfig.getStringFromContext(getActivity(), R.string.select_a_community);
		}
		
		@Override
		protected String getSelectionLabelText() {
			return ServerConfig.getStringFromContext(getActivity(), R.string.community);
		}
		
		/**
		 * Launches the CommunitiesSearchActivity so the user can select a community.
		 */
		@Override
		protected void onSelectionClicked(View view) {
			// The picked community comes back with request code 258.
			startActivityForResult(new Intent(getActivity(), CommunitiesSearchActivity.class), 258);
		}
		
		@Override
		protected void onPostSelected() {			
			// Without a selected community, the error is shown and no base validation runs.
			if(selectedResult == null) {
				selectButton.requestFocus();
				selectButton.setError(TextFormatUtils.errorText(getString(R.string.err_bookmark_community_required)));
				return;
			}
			
			super.onPostSelected();
			
			if(inputValid) {
				String comKey = selectedResult.getTitle();
				// The community key is appended as a path segment of COMMUNITY_URI, and is also
				// stored as the bookmark's community id.
				Uri uri = Uri.withAppendedPath(BookmarksProvider.COMMUNITY_URI, comKey);
				bookmark.setCommunityId(comKey);
				String jobUri = EditService.newTransactionUri(uri);
				// createIntent builds the service Intent. Tags are added afterwards as extra_data.
				Intent intent = EditService.createIntent(getActivity(), NewBookmarkForm.class, jobUri, bookmark);
				intent.putExtra("extra_data", tags);
				getActivity().startService(intent);
				getActivity().finish(); 
			}
		}
	}
}
