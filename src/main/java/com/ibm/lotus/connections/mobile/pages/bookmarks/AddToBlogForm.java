package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.bookmarks.actions.BookmarkBlogCreateAction;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.pages.search.legacy.ui.BlogPicker;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * @see FormActivity
 * 
 * Activity that is shown to add a bookmark to a blog.
 * Overrides createFragment, showing an AddToBlogFragment.
 */
public class AddToBlogForm extends FormActivity {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015" + 
			"    All Rights Reserved. US Government Users Restricted Rights - Use, " + 
			"duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Fragment createFragment() {
		Intent intent = getIntent();
		Uri data = intent.getData();
		
		// The Intent's data URI is forwarded as the entry URI and may be null.
		return AddToBlogFragment.newInstance(data);
	}

	/**
	 * The fragment that is shown to allow for adding a Bookmark to a blog.
	 */
	public static class AddToBlogFragment extends BookmarkAddFragment {

		/**
		 * creates a new instance of the fragment
		 * @param data is the entry Uri passed to the fragment as an argument
		 * @see BookmarkAddFragment
		 * @return the new fragment
		 */
		public static AddToBlogFragment newInstance(Uri data) {
			AddToBlogFragment instance = new AddToBlogFragment();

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
			return ServerConfig.getStringFromContext(getActivity(), R.string.select_a_blog);
		}
		
		@Override
		protected String getSelectionLabelText() {
			return ServerConfig.getStringFromContext(getActivity(), R.string.blog);
		}

		/**
		 * Launches the BlogPicker so the user can select a blog.
		 */
		@Override
		protected void onSelectionClicked(View view) {
			Intent blogPicker = new Intent(getActivity(), BlogPicker.class);
			// Uses request code 258, like the other bookmark pickers.
			startActivityForResult(blogPicker, 258);
		}
		
		@Override
		protected void onPostSelected() {
			// Requires a chosen blog before the base validation runs.
			if(selectedResult == null) {
				selectButton.requestFocus();
				selectButton.setError(TextFormatUtils.errorText(getString(R.string.err_bookmark_blog_required)));
				return;
			}
			
			super.onPostSelected();
			
			if(inputValid) {
				Bundle bundle = selectedResult.getBundle();
				// The handle is taken from the result bundle first. Only if it is absent is it
				// pulled from the alternateLink.
				String blogHandle = bundle.getString("blogHandle");
				
				if(blogHandle == null) {
					String alternateLink = bundle.getString("alternateLink");
		        	if(!TextUtils.isEmpty(alternateLink)){
		        		blogHandle = SearchUtils.extractBlogKey(alternateLink);
		        	}
				}
				
				Uri uri = BlogsProvider.getBlogPostsPathUri(blogHandle);
				// Unlike the activity and community forms, the job URI here is the blog posts path
				// itself, not a new transaction URI.
				String jobUri = uri.toString();
	 			Intent intent = new Intent(getActivity(), EditService.class);
				// The bookmark gets no community id here. Tags travel separately as extra_data.
				intent.putExtra("transactionClassName", BookmarkBlogCreateAction.class.getName());
				intent.putExtra("model", bookmark);
				intent.putExtra("extra_uri", jobUri);
				intent.putExtra("extra_data", tags);			
				getActivity().startService(intent);
				getActivity().finish();
			}
		}
	}
}
