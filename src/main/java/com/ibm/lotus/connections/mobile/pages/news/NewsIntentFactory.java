/*
 * Supplies the updates feed's home-screen links: a lazily created single instance maps entry ids
 * to provider URIs, list pages and activity intents. buildViewIntent turns a view link into an
 * intent for the News or ActivityStreams screen, and falls back to a plain News intent whenever
 * the link names no handled view. buildShareIntent picks a posting service from the destination
 * and attachment, fills an Update with the message, and wraps both in an EditService intent bound
 * to a new transaction URI. The static getters return the provider URIs as strings, and the two
 * selection getters supply the selection extra for the new*Intent methods.
 */
package com.ibm.lotus.connections.mobile.pages.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.news.model.Update;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.CursorListConfig;
import com.ibm.lotus.connections.mobile.pages.ListPageFragment;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreams;
import com.ibm.lotus.connections.mobile.pages.homescreen.HomeScreenLinkFactory;
import com.ibm.lotus.connections.mobile.pages.news.posting.PostFileUpdate;
import com.ibm.lotus.connections.mobile.pages.news.posting.PostStatus;
import com.ibm.lotus.connections.mobile.pages.profiles.actions.PostProfileEntryTask;
import com.ibm.lotus.connections.mobile.providers.NewsProvider;
import com.ibm.lotus.connections.mobile.providers.UpdatesProvider;

public class NewsIntentFactory implements HomeScreenLinkFactory {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All Rights Reserved.";
	private static NewsIntentFactory instance;
	/**
	 * Created on the first call and reused afterwards; the constructor is private, so this is the
	 * only way to obtain the factory.
	 */
	public static NewsIntentFactory getInstance() {
		if (instance == null) {
			instance = new NewsIntentFactory();
		}

		return instance;
	}
	private NewsIntentFactory() {
	}

	@Override
	public Class<? extends Activity> getActivityClass() {
		return News.class;
	}

	@Override
	public Uri buildUri(String entryId) {
		return Uri.withAppendedPath(UpdatesProvider.USER_URI, entryId);
	}

	@Override
	public Uri buildPageUri(String entryId) {
		return Uri.withAppendedPath(NewsProvider.communityUri, entryId);
	}

	/**
	 * Unlike createPage, this opens the profile updates list of the user whose id is entryId.
	 */
	@Override
	public BaseListFragment findPage(String entryId) {
		return ProfileUpdatesFragment.createForUser(entryId);
	}

	@Override
	public BaseListFragment createPage(Context context, String entryId) {
		// The page lists stories under the news provider's all-items URI with entryId appended as
		// a path segment.
		Uri uri = Uri.withAppendedPath(NewsProvider.allUri, entryId);
		CursorListConfig dataSource = new StoryPage(uri);

		String title = context.getString(R.string.updates);
		return ListPageFragment.newInstance(title, dataSource);
	}

	/**
	 * Gives the same intent as createLaunchIntent: a NewsActivity viewing the comments URI for the
	 * entry.
	 */
	@Override
	public Intent createPageIntent(Context context, String entryId) {
		return createLaunchIntent(context, entryId);
	}

	@Override
	public Intent buildViewIntent(Context context, Uri uri) {
		// Custom-scheme links carry the view in the action query parameter; any other link carries
		// it in the URI fragment.
		if (uri.toString().startsWith("ibmscp://com.ibm.connections/updates")) {
			String action = uri.getQueryParameter("action");
			if (!TextUtils.isEmpty(action)) {
				try {
					// valueOf matches constant names exactly, so "Discover" selects a view while
					// "discover" throws and drops to the default. Filters other than Discover and
					// StatusUpdates leave the switch without returning and also get the default.
					UpdatesLauncherRedirectActivity.UpdatesFilter requestedView = UpdatesLauncherRedirectActivity.UpdatesFilter.valueOf(action);
					switch (requestedView) {
					case Discover:
						return newActivityStreamsIntent(context);

					case StatusUpdates:
						return new Intent(Intent.ACTION_VIEW, UpdatesProvider.ALL_URI, context, News.class);
					}
				} catch (IllegalArgumentException e) {
					// ignore and return the default intent.
				}
			}
		} else {
			String fragment = uri.getFragment();
			if (!TextUtils.isEmpty(fragment)) {
				// This is a prefix match, so a fragment such as "discover/all" also opens
				// ActivityStreams, and one starting with "saved" opens News preselected on the
				// saved items.
				if (fragment.startsWith("discover")) {
					return newActivityStreamsIntent(context);
				} else if (fragment.startsWith("saved")) {
					return newNewsIntent(context);
				}
			}
		}

		return new Intent(context, News.class);
	}

	public Intent newActivityStreamsIntent(Context context) {
		Intent result = new Intent(context, ActivityStreams.class);
		// The stream screen starts with the organization updates URI selected.
		result.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getUpdatesSelectionUri());
		return result;
	}

	public Intent newNewsIntent(Context context) {
		Intent result = new Intent(context, News.class);
		result.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getNewsSelectionUri());
		return result;
	}

	@Override
	public Intent createLaunchIntent(Context context, String entryId) {
		Uri entryUri = Uri.withAppendedPath(UpdatesProvider.COMMENTS_URI, entryId);
		return new Intent(Intent.ACTION_VIEW, entryUri, context, NewsActivity.class);
	}

	@Override
	public Intent createNewIntent(Context context, String entryId) {
		// not implemented
		return null;
	}

	@Override
	public boolean isHomepageEnabled() {
		return true;
	}

	@Override
	public boolean isFilesEnabled() {
		return false;
	}

	@Override
	public boolean isBlogsEnabled() {
		return false;
	}

	public static String getUpdatesStreamUri() {
		return UpdatesProvider.ALL_URI.toString();
	}

	public static String getUpdatesSelectionUri() {
		return UpdatesProvider.ORGANIZATION_URI.toString();
	}

	public static String getNewsUri() {
		return NewsProvider.allUri.toString();
	}

	public static String getNewsSelectionUri() {
		return NewsProvider.savedUri.toString();
	}

	@Override
	public Intent buildShareIntent(final Context context, Uri destination, CharSequence message, final FileTransfer attachment) {
		Intent share;
		Update update = new Update();
		Class serviceClass;
		// Only destinations that the updates matcher maps to code 5 post through
		// PostProfileEntryTask, with the last path segment as the board id; the attachment is not
		// used on this path.
		boolean isProfileUpdate = (destination != null && UpdatesProvider.URI_MATCHER.match(destination) == 5);
		if (isProfileUpdate) {
			String userId = destination.getLastPathSegment();
			update.setBoardIdAsString(userId);
			serviceClass = PostProfileEntryTask.class;
		} else {
			// A missing destination, or one outside the updates authority, is replaced by the
			// own-updates URI.
			if (destination == null || !UpdatesProvider.AUTHORITY.equals(destination.getAuthority())) {
				destination = UpdatesProvider.OWN_URI;
			}

			String localPath = (attachment == null) ? null : attachment.getLocalMediaPath();
			if (localPath == null) {
				serviceClass = PostStatus.class;
			} else {
				serviceClass = PostFileUpdate.class;
				String mediaTitle = attachment.getTitle();
				// The thumbnail holds the local path behind a "$" marker, e.g. "/sdcard/a.jpg"
				// becomes "$/sdcard/a.jpg"; an attachment without a local path posts as plain
				// status text.
				update.setMediaThumbnail("$" + localPath);
				update.setMediaTitle(mediaTitle);
			}
		}

		// message must be non-null; the same text is passed as both text arguments of
		// fillEntryText.
		String text = message.toString();
		EditService.fillEntryText(update, text, text);

		// Each share gets its own transaction URI, derived from the final destination.
		String shareUri = EditService.newTransactionUri(destination);
		share = EditService.createIntent(context, serviceClass, shareUri, update);

		return share;
	}
}
