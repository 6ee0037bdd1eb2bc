/*
 * Edits a bookmark that belongs to a community and follows the same flow as EditBookmarkForm. The
 * intent data uri becomes the fragment's entry uri argument, and after the parent validates the
 * form the bookmark, tags and original url go to EditService with CommunityBookmarkEditAction. No
 * visibility change is made here. The title is the community title from BookmarkViewHelper
 * formatted into edit_bookmark_service.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.bookmarks.actions.CommunityBookmarkEditAction;

public class EditCommunityBookmarkForm extends FormActivity {
	@Override
	protected Fragment createFragment() {
		Uri entryUri = getIntent().getData();
		return EditCommunityBookmarkFragment.newInstance(entryUri);
	}

	public static class EditCommunityBookmarkFragment extends
			BookmarkEditFragment {

		/**
		 * Create a new instance of EditCommunityBookmarkFragment, providing the
		 * uri of the bookmark entry to edit as an argument.
		 */
		public static EditCommunityBookmarkFragment newInstance(Uri entryUri) {
			EditCommunityBookmarkFragment fragment = new EditCommunityBookmarkFragment();

			Bundle args = new Bundle();
			args.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", entryUri);

			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public String getTitle3() {
			String communityTitle = BookmarkViewHelper
					.getBookmarkTitle(getActivity());
			// The community title fills the format argument of the edit_bookmark_service string.
			return getString(R.string.edit_bookmark_service, communityTitle);
		}

		@Override
		protected void onPostSelected() {
			super.onPostSelected();

			// When the parent's validation leaves inputValid false, nothing is sent and the screen
			// stays open.
			if (inputValid) {
				Intent i = EditService.createIntentForUri(getActivity(), CommunityBookmarkEditAction.class, getBaseUrl(), bookmark);
				i.putExtra("extra_data", tags);
				i.putExtra("extra_uri", originalUrl);

				getActivity().startService(i);

				getActivity().finish();
			}
		}

	}
}
