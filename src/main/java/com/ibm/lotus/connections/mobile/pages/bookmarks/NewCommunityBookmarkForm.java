/*
 * Creates a bookmark inside a community. The activity's data uri is passed as the entry uri
 * argument, and on post getBaseUrl supplies both the community id and the transaction target. The
 * private checkbox is hidden, so no visibility is set. On post a new Bookmark is filled by the
 * parent, given the community id, and sent with tags to EditService against a new transaction uri
 * under the base url.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.bookmarks.model.Bookmark;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.bookmarks.actions.NewBookmarkForm;

public class NewCommunityBookmarkForm extends FormActivity {
	@Override
	protected Fragment createFragment() {
		Uri entryUri = getIntent().getData();
		return NewCommunityBookmarkFragment.newInstance(entryUri);
	}

	public static class NewCommunityBookmarkFragment extends
			BookmarkFormFragment {

		/**
		 * Create a new instance of NewCommunityBookmarkFragment, providing the
		 * uri the bookmark is created under as an argument.
		 */
		public static NewCommunityBookmarkFragment newInstance(Uri entryUri) {
			NewCommunityBookmarkFragment fragment = new NewCommunityBookmarkFragment();

			Bundle args = new Bundle();
			args.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", entryUri);

			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public String getTitle3() {
			String communityTitle = BookmarkViewHelper
					.getBookmarkTitle(getActivity());
			return getString(R.string.new_bookmark_service, communityTitle);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			CheckBox privateBox = (CheckBox) contentView.findViewById(R.id.privateurl);
			// GONE also removes the box's space from the layout; onPostSelected never reads a
			// private choice for community bookmarks.
			privateBox.setVisibility(View.GONE);

			return contentView;
		}

		@Override
		protected void onPostSelected() {
			// The bookmark must exist before super.onPostSelected fills it from the form.
			bookmark = new Bookmark();

			super.onPostSelected();

			if (inputValid) {
				// The community id is the last path segment of the base url; for example a base
				// url ending in "/xyz" gives "xyz".
				bookmark.setCommunityId(getBaseUrl().getLastPathSegment());

				String dest = EditService.newTransactionUri(getBaseUrl());

				// The class passed here is the NewBookmarkForm imported from the actions package,
				// not the form of the same name in this package.
				Intent i = EditService.createIntent(getActivity(),
						NewBookmarkForm.class, dest, bookmark);
				i.putExtra("extra_data", tags);

				getActivity().startService(i);

				getActivity().finish();
			}
		}
	}
}
