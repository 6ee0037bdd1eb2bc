/*
 * Shows a forum's about page. The fragment loads the forum entry from the forums provider by its
 * entry id, and each time the entry changes it fills a detail view with the title, description,
 * tags and relative publish date. The content view is created by AboutView and later cast back to
 * AboutView when populated, so both methods must keep using the same view type.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.forums.model.Forum;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.views.AboutView;
import com.pelrara.android.common.model.StorableModelObject;

public class ForumAboutActivity extends BaseForumActivity {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Fragment createFragment() {
		return new ForumAboutFragment();
	}

	
	
	public static class ForumAboutFragment extends EntryPageFragment {

		@Override
		public int getContainerId() {
			return R.id.forum_about_container;
		}

		@Override
		public int getTitleResId() {
			return R.string.content_about;
		}

		@Override
		protected void onEntryChanged(StorableModelObject model) {
			Forum f = (Forum) model;
			// A forum without a title is shown with an empty title instead of failing.
			String title = f.getTitle() == null ? "" : f.getTitle()
					.getText();
			// populate the UI
			EncryptedText content = f.getContent();
			String text = "";
			if (content != null) {
				text = content.getText();
			}
			String tags = EntryUtils.joinCategories(f.getCategories());
			String published = TextFormatUtils.formatRelativeDate(getActivity(), f.getPublishedAsDate())
					.toString();
			// Non-HTML content is HTML-escaped so text such as a < b shows literally; HTML content
			// passes through as is. A null content leaves text empty, so the isEmpty check
			// prevents content.getType() from being called on null.
			if (!TextUtils.isEmpty(text)
					&& !"html".equals(content.getType())) {
				text = TextUtils.htmlEncode(text);
			}
			AboutView.populateDetails((AboutView) contentView, title, text,
					tags, published
			);
		}

		@Override
		protected ViewGroup createContentView(LayoutInflater infl,
				ViewGroup container, Bundle savedInstanceState) {
			return AboutView.createDetailView(getActivity());
		}
		
		@Override
		protected StorableModelObject createModel() {
			return new Forum();
		}
		
		@Override
		public Uri getPageUri() {
			// The page URI is derived from the entry id, so the model loaded into this page is the
			// forum with that id.
			return ForumsProvider.getForumUri(getEntryId());
		}
	}
}
