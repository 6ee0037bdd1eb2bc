/*
 * Shows the status updates of one user, read from the updates provider's user URI, with a message
 * box that posts to that user's board. The user id comes from createForUser, or from the intent
 * with the active account's user as the fallback. createContentView builds the compose box, and
 * onUserVisibleChanged later swaps it with the list's content container, so visibility changes
 * must not arrive before the content view exists. Metrics are sent only when the active account
 * has a key.
 */
package com.ibm.lotus.connections.mobile.pages.news;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.CursorListConfig;
import com.ibm.lotus.connections.mobile.pages.ListPageFragment;
import com.ibm.lotus.connections.mobile.pages.homescreen.HomeScreenLinkFactory;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.UpdatesProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.CommentInputView;

public class ProfileUpdatesFragment extends ListPageFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All Rights Reserved.";

	/**
	 * Created in createContentView and null until then.
	 */
	private CommentInputView composeView;
	
	public static final ProfileUpdatesFragment createForUser(String userId) {
		ProfileUpdatesFragment dialog = new ProfileUpdatesFragment();
		dialog.loadProfile(userId);
		return dialog;
	}

	public void loadProfile(String userId) {
		// Stored in the inherited entryId, which shouldSendMetrics reads back through getEntryId.
		this.entryId = userId;
		String title = ServerConfig.getStringFromContext(getActivity(), R.string.profiles);

		configure(title, createDataSource(userId));
	}

	protected CursorListConfig createDataSource(String userId) {
		Uri uri = Uri.withAppendedPath(UpdatesProvider.USER_URI, userId);
		// The list reads the updates provider's user URI with the user id appended, e.g.
		// USER_URI/abc for the id "abc".
		return new UpdateListPage(true, uri);
	}

	@Override
	protected String getDataUriFromIntent(Intent i) {
		String userId = super.getDataUriFromIntent(i);
		// An intent with no user id shows the active account's own updates.
		if (TextUtils.isEmpty(userId)) {
			userId = AccountManager2.getActiveAccount().getUserId();
		}

		return userId;
	}
	
	private void addComposeBox() {
		composeView = new CommentInputView(getActivity(), R.string.write_a_message) {
			@Override
			public void onCommentSubmitted(CharSequence comment) {
				final Context context = getActivity();
				// The first URI of the favorite item is the share destination; buildShareIntent
				// receives no attachment, so the post is text only.
				Uri[] userUris = buildFavoriteItem().getUris();

				HomeScreenLinkFactory feed = ServerConfig.getCurrentInstance().getHomescreenFeed();
				context.startService(feed.buildShareIntent(context, userUris[0], comment.toString(), null));
			}
		};
		composeView.setActionsEnabled(true);
		contentView.addView(composeView);
	}

	@Override
	public void onUserVisibleChanged(boolean isVisible) {
		super.onUserVisibleChanged(isVisible);
		// While the page is visible, the list's header and footer are on, the compose box shows
		// and the content container is hidden; when the page is hidden, the reverse applies.
		final View contentContainer = listView.findViewById(R.id.contentContainer);
		listView.setHeaderEnabled(isVisible);
		listView.setFooterEnabled(isVisible);

		if (isVisible) {
			contentContainer.setVisibility(View.GONE);
			composeView.setVisibility(View.VISIBLE);
		} else {
			contentContainer.setVisibility(View.VISIBLE);
			composeView.setVisibility(View.GONE);
		}
	}

	@Override
	protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		ViewGroup contentView = super.createContentView(inflater, parent, savedInstanceState);

		addComposeBox();

		return contentView;
	}

	@Override
	public boolean supportsFavorites() {
		return false;
	}

	@Override
	protected boolean shouldShowOptionsMenu() {
		return true;
	}
	
	@Override
	protected boolean shouldSendMetrics() {
		String userKey = AccountManager2.getActiveAccount().getKey();
		boolean result = false;
		if (!TextUtils.isEmpty(userKey)) {
			result = true;
			String label = EventTracker.PROFILES;
			String action = "ProfilesView";
			String operation = "READ";
			String linkKey = getEntryId();
			String target = AccountManager2.getActiveAccount().getUserId();
			// The placeholder is replaced inside the literal before concatenation, so a key "k1"
			// gives the profiles service path followed by "/profileView.do?key=k1".
			String link = ServerConfig.getCurrentInstance().getServicePath("profiles") + "/profileView.do?key=<arg1>".replace("<arg1>", userKey);
			EventTracker.trackEventWithLink(getActivity(), label, action, operation, linkKey, target, link);
		}
		return result;
	}
}
