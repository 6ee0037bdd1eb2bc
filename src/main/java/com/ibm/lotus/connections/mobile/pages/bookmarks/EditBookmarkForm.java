/*
 * Edits an existing bookmark: the activity hands its intent data uri to EditBookmarkFragment as
 * the entry uri argument. After the parent's onPostSelected validates the form, the fragment
 * rewrites visibility if the private flag changed. It then sends the bookmark, tags and original
 * url to EditService with BookmarkEditAction and closes the screen.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.bookmarks.actions.BookmarkEditAction;

public class EditBookmarkForm extends FormActivity {
	@Override
	protected Fragment createFragment() {
		Uri entryUri = getIntent().getData();
		return EditBookmarkFragment.newInstance(entryUri);
	}
	
	public static class EditBookmarkFragment extends BookmarkEditFragment {
		/**
		 * Create a new instance of EditBookmarkFragment, providing the uri of the bookmark entry to edit as an argument.
		 */
		public static EditBookmarkFragment newInstance(Uri entryUri) {
			EditBookmarkFragment fragment = new EditBookmarkFragment();
			
			Bundle args = new Bundle();
			args.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", entryUri);
			
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		protected void onPostSelected() {
			super.onPostSelected();
			
			// inputValid is set by the parent's onPostSelected; when it is false nothing is sent
			// and the form stays open.
			if (inputValid) {
				// Visibility is rewritten only when the user toggled the private flag, so an
				// unchanged bookmark keeps its stored values.
				if (isPrivate != wasPrivate) {
					updateVisibility();
				}

				Intent i = EditService.createIntentForUri(getActivity(), BookmarkEditAction.class, getBaseUrl(), bookmark);
				i.putExtra("extra_data", tags);
				i.putExtra("extra_uri", originalUrl);
			
				getActivity().startService(i);
			
				getActivity().finish();
			}
		}
		
		private void updateVisibility() {
			// Going from private to public clears the visibility string; the only other case that
			// reaches here is public to private.
			if (wasPrivate && !isPrivate) {
				bookmark.setVisibility("");
				bookmark.setPublicBookmarksAsBoolean(true); // PUBLIC
			}
			else {
				bookmark.setVisibility("private");
				bookmark.setPublicBookmarksAsBoolean(false); // PRIVATE
			}
		}
	}
}
