/*
 * Creates a personal bookmark. newInstance reads the url, title and public extras set by the
 * redirect activity into fragment fields, and getMaxWidth copies them into the name, url and
 * private widgets once the view exists. On post a fresh Bookmark is filled by the parent and gets
 * its visibility. It is then sent with its tags to EditService using the imported action class,
 * against a new transaction uri under BookmarksProvider.MY_URI.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.bookmarks.model.Bookmark;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.bookmarks.actions.BookmarkRemoveAction;
import com.ibm.lotus.connections.mobile.providers.BookmarksProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class NewBookmarkForm extends FormActivity {
	@Override
	protected Fragment createFragment() {
		return NewBookmarkFragment.newInstance(getIntent());
	}
	
	public static class NewBookmarkFragment extends BookmarkFormFragment {

		/**
		 * Create a new instance of NewBookmarkFragment, providing the args passed in the intent.
		 */
		public static NewBookmarkFragment newInstance(Intent intent) {
			NewBookmarkFragment fragment = new NewBookmarkFragment();

			// The values are set directly on the fields, not through fragment arguments.
			fragment.url = intent.getStringExtra("com.ibm.lotus.connections.mobile.urlExtra");

			fragment.title = intent.getStringExtra("com.ibm.lotus.connections.mobile.titleExtra");
			
			String includePublic = intent.getStringExtra("com.ibm.lotus.connections.mobile.includePublicExtra");
            if (!TextUtils.isEmpty(includePublic)) {
            	// Only the literal "false" makes the bookmark private, and any other non-empty
            	// value makes it not private. An empty or missing value leaves the field's
            	// default, so for example public=false leads to a checked private box.
            	fragment.isPrivate = "false".equals(includePublic);
            }
			
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			// Called after super.onCreateView so that contentView exists when the widgets are
			// looked up.
			getMaxWidth();

			return contentView;
		}

		@Override
		public String getTitle3() {
			return ServerConfig.getStringFromResources(getResources(), R.string.new_bookmark_service);
		}

		@Override
		protected void getMaxWidth() {
			if (TextUtils.isEmpty(title) == false) {
				EditText bookmarkName = (EditText) contentView.findViewById(R.id.nameText);
				bookmarkName.setText(title);
			}

			if (TextUtils.isEmpty(url) == false) {
				EditText bookmarkUrl = (EditText) contentView.findViewById(R.id.urlText);
				bookmarkUrl.setText(url);
			}

	        // The box is only ever checked here, never cleared, so otherwise the layout's own
	        // state holds.
	        if (isPrivate) {
	            CheckBox privateurl = (CheckBox) contentView.findViewById(R.id.privateurl);
	            privateurl.setChecked(true);
	        }
		}
		
		@Override
		protected void onPostSelected() {
			// The bookmark must exist before super.onPostSelected, which fills it from the form.
			bookmark = new Bookmark();

			super.onPostSelected();
			
			if (inputValid) {
				// A private bookmark gets only the visibility string, and a public one gets only
				// the public flag.
				if (isPrivate) {
					bookmark.setVisibility("private");
				}
				else {
					bookmark.setPublicBookmarksAsBoolean(true); // PUBLIC
				}
				
				String dest = EditService.newTransactionUri(BookmarksProvider.MY_URI);

				Intent i = EditService.createIntent(getActivity(), BookmarkRemoveAction.class, dest, bookmark);
				i.putExtra("extra_data", tags);

				getActivity().startService(i);
				getActivity().finish();
			}
		}
	}
}
