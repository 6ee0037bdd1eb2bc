/*
 * List page for one status update and its replies: setupView places a StatusUpdatePage child
 * fragment in a list header, and createContentView appends a compose box that posts replies. A
 * reply becomes an Update whose in-reply-to value is the page URI's last path segment, and it is
 * sent through EditService with the PostComment service.
 */
package com.ibm.lotus.connections.mobile.pages.news;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.news.model.Update;
import com.ibm.lotus.connections.mobile.pages.ListPageFragment;
import com.ibm.lotus.connections.mobile.pages.homescreen.HomeScreenLinkFactory;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.CommentInputView;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;

public class StatusUpdatesFragment extends ListPageFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All Rights Reserved.";

	public static StatusUpdatesFragment createForUri(Uri dataUri) {
		StatusUpdatesFragment dialog = new StatusUpdatesFragment();
		// The title comes from the application context because the fragment has no activity yet.
		dialog.configure(
				ConnectionsApplication.getAppContext().getString(R.string.news_status_update), 
				new UpdateListPage(true, dataUri));
		return dialog;
	}

	@Override
	protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		ViewGroup contentView = super.createContentView(inflater, parent, savedInstanceState);

		addComposeBox();

		return contentView;
	}
	@Override
	protected void setupView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View container = inflater.inflate(R.layout.news_update_container, null);
		listView.addHeaderView(container);
		// After a restore, the child fragment manager brings back the StatusUpdatePage on its own,
		// so adding it again would put a second copy in the header.
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction()
			.add(R.id.Update, new StatusUpdatePage())
			.commit();
		}
	}

	private void addComposeBox() {
		HomeScreenLinkFactory feed = ServerConfig.getCurrentInstance().getHomescreenFeed();
		// The reply box appears only when a homescreen feed exists and reports the homepage as
		// enabled.
		if (feed != null && feed.isHomepageEnabled()) {
			CommentInputView compose = new CommentInputView(getActivity()) {
				@Override
				public void onCommentSubmitted(CharSequence comment) {
					Update update = new Update();
					// For example, a page URI ending in "/abc" makes the reply point at "abc";
					// fillEntryText gets null as its first text argument and the comment as its
					// second.
					String redirectUri = getPageUri().getLastPathSegment();
					update.setIn_reply_toAsString(redirectUri);
					EditService.fillEntryText(update, null, comment.toString());
					EditService.startTransactionService(getActivity(), com.ibm.lotus.connections.mobile.pages.news.posting.PostComment.class,
							EditService.newTransactionUri(getPageUri()), update);
				}
			};
			contentView.addView(compose);
		}
	}

	/**
	 * Row taps do nothing on this page.
	 */
	@Override
	public void onItemClick(ExtendedListView parent, View view, int position, long id) {
		
	}
}
