package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.bookmarks.actions.BookmarkShareAction;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * @see FormActivity
 * 
 * Activity that is shown to add a bookmark to an activity.
 * Overrides createFragment, showing an AddToActivityFragment.
 */
public class AddToActivityForm extends FormActivity {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015" + 
			"    All Rights Reserved. US Government Users Restricted Rights - Use, " + 
			"duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Fragment createFragment() {
		// The Intent's data URI is passed on unchanged and may be null.
		Intent intent = getIntent();
		Uri data = intent.getData();
		return AddToActivityFragment.newInstance(data);
	}

	/**
	 * The fragment that is shown to allow for adding a Bookmark to an activity.
	 */
	public static class AddToActivityFragment extends BookmarkAddFragment {

		/**
		 * creates a new instance of the fragment
		 * @param data is the entry Uri passed to the fragment as an argument
		 * @see BookmarkAddFragment
		 * @return the new fragment
		 */
		public static AddToActivityFragment newInstance(Uri data) {
			AddToActivityFragment instance = new AddToActivityFragment();

			// create/set arguments (or "extras") for this fragment.
			Bundle args = new Bundle();
			// Every bookmark form in this package stores the entry URI under this same key.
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
			return ServerConfig.getStringFromContext(getActivity(), R.string.select_an_activity);
		}
		
		@Override
		protected String getSelectionLabelText() {
			return ServerConfig.getStringFromContext(getActivity(), R.string.activity);
		}
		
		/**
		 * Launches the ActivityPicker so the user can select an activity.
		 */
		@Override
		protected void onSelectionClicked(View view) {
			// Request code 258 is the same one the blog and community forms use for their pickers.
			startActivityForResult(new Intent(getActivity(), ActivityPicker.class), 258);
		}
		
		@Override
		protected void onPostSelected() {
			// The missing-activity error is shown before any base validation runs. Without a
			// selection, super is never called.
			if(selectedResult == null) {
				selectButton.requestFocus();
				selectButton.setError(TextFormatUtils.errorText(getString(R.string.err_bookmark_activity_required)));
				return;
			}
			
			// inputValid is read only after the base validation has run.
			super.onPostSelected();

			if(inputValid) {
				// The result's title serves as the activity key, both for the URI and as the
				// bookmark's community id.
				String actKey = selectedResult.getTitle();
				Uri uri = ActivitiesProvider.buildActivityUri(actKey);
				bookmark.setCommunityId(actKey);
				String jobUri = EditService.newTransactionUri(uri);
				Intent intent = new Intent(getActivity(), EditService.class);
				intent.putExtra("transactionClassName", BookmarkShareAction.class.getName());
				intent.putExtra("model", bookmark);
				intent.putExtra("extra_uri",  jobUri);
				intent.putExtra("extra_data",  tags);			
				// The edit runs in EditService, so the form can finish right away without waiting
				// for the upload.
				getActivity().startService(intent);
				getActivity().finish();
			}
		}
	}
}
