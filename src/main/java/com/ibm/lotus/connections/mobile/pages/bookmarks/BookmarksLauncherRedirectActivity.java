/*
 * Turns the launch extras into the intent that opens a bookmarks screen. resolveLaunchIntent
 * defers to the parent when there is no active account or no intent, and falls back to the default
 * when the server lacks the "dogear" service. Otherwise it maps the "action" extra to a list
 * selection, a web view of the url, or the new-bookmark form. handleLaunchIntent runs the launch
 * and stops it with a toast for Create, ViewBookmark and EditBookmark when the MDM policy does not
 * allow copying data in from outside the secure container.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.LauncherRedirectActivity;
import com.ibm.lotus.connections.mobile.providers.BookmarksProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.mdm.MDM;

public class BookmarksLauncherRedirectActivity extends LauncherRedirectActivity {
	
	/**
	 * Constant names must match the "action" extra exactly, case included, because valueOf parses
	 * it.
	 */
	private enum BookmarkAction {
		Updates,
		MyBookmarks,
		AllBookmarks,
		MostBookmarked,
		MostNotified,
		NotificationsReceived,
		NotificationsSent,
		ViewBookmark,
		EditBookmark,
		Create;
	}

	@Override
	protected Intent resolveLaunchIntent(Context c) {
		Intent i;

		if (AccountManager2.getActiveAccount() == null || getIntent() == null) {
			i = super.resolveLaunchIntent(c);
		}
		else if (!ServerConfig.getCurrentInstance().hasService("dogear")) {
			i = fallbackToDefaultIntent(c);
		}
		else {
			Bundle b = getIntent().getExtras();
			String action = b.getString("action");
			String url = b.getString("url");
			String title = b.getString("title");
			String includePublic = b.getString("public");

			// The Bookmarks list intent is the default result, and any path that does not replace
			// it returns it, including an empty or unknown action.
			i = newBookmarksIntent();

			if (TextUtils.isEmpty(action) == false) {
				try {
					// valueOf throws IllegalArgumentException for a name that matches no constant;
					// the catch below shows an error but still returns the list intent.
					switch (BookmarkAction.valueOf(action)) {
						case Updates:
							i.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", BookmarksProvider.WATCH_URI.toString());
							break;
						case MyBookmarks:
							i.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", BookmarksProvider.MY_URI.toString());
							break;
						case AllBookmarks:
							i.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", BookmarksProvider.PUBLIC_URI.toString());
							break;
						case MostBookmarked:
						case MostNotified:
							// These two actions show the error but keep the plain Bookmarks
							// intent, so the list still opens.
							showInvalidActionError();
							break;
						case NotificationsReceived:
							i.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", BookmarksProvider.RECEIVED_URI.toString());
							break;
						case NotificationsSent:
							i.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", BookmarksProvider.SENT_URI.toString());
							break;
						case ViewBookmark:
						case EditBookmark:
							// Without a url the list intent is kept instead of the web view.
							if (TextUtils.isEmpty(url) == false) {
								i = BookmarkViewHelper.buildWebIntent(this, url);
							}
							break;
						case Create:
							// Only the url is required; title and public are passed on as given
							// and may be null.
							if (TextUtils.isEmpty(url) == false) {
								i = new Intent(this, NewBookmarkForm.class);
								i.putExtra("com.ibm.lotus.connections.mobile.urlExtra", url);
								i.putExtra("com.ibm.lotus.connections.mobile.titleExtra", title);
								i.putExtra("com.ibm.lotus.connections.mobile.includePublicExtra", includePublic);
							}
							break;
					}
				}
				catch (IllegalArgumentException e) {
					showInvalidActionError();
				}
			}
		}
		return i;
	}

	private Intent newBookmarksIntent() {
		return new Intent(this, Bookmarks.class);
	}

	@Override
	protected void handleLaunchIntent() {
		Bundle b = getIntent().getExtras();
		String action = b.getString("action");

		try {
			// valueOf can throw here for an unknown action; the catch below lets the launch
			// continue.
			if (TextUtils.isEmpty(action) == false && (BookmarkAction.Create.equals(BookmarkAction.valueOf(action)) || BookmarkAction.ViewBookmark.equals(BookmarkAction.valueOf(action)) || BookmarkAction.EditBookmark.equals(BookmarkAction.valueOf(action)))
					&& MDM.instance().isMdmCopyFromOutsideSecureContainerAllowed() == false) {
				Toast.makeText(this, this.getString(R.string.import_data_denied), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}
		catch (IllegalArgumentException e) {
			// Unknown action: this try/catch is just to prevent force closes.
			// Continue to handle the launch intent.
			e.printStackTrace();
		}

		// Reached for every action that is not blocked, unknown ones included.
		super.handleLaunchIntent();
	}
}
