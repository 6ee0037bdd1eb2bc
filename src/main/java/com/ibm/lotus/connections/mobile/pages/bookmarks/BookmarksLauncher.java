/*
 * Builds the launch sequence for a bookmarks link: the parent's items come first, then one item
 * that opens BookmarksLauncherRedirectActivity once an active account exists. setExtras copies the
 * url, title and public query parameters from the link into the bundle that getExtras later puts
 * on that activity's intent.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.pages.ConnectionsCommonLauncher;
import com.ibm.lotus.connections.mobile.pages.config.ActiveAccountCheck;
import com.pelrara.android.common.Condition;
import com.pelrara.android.common.launch.LaunchSequenceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Launches the bookmarks views from a link.
 *
 * The url, title and public query parameters are copied into the launch extras.
 * public=[true/false] - used only when creating a bookmark
 */

public class BookmarksLauncher extends ConnectionsCommonLauncher {

	/**
	 * These keys are used both for the link query and for the extras bundle, and the redirect
	 * activity reads the same strings "url", "title" and "public".
	 */
	protected static final String KEY_PUBLIC = "public";
	protected static final String KEY_URL = "url";
	protected static final String KEY_TITLE = "title";

	@Override
	protected void getLaunchItems(List<LaunchSequenceItem> launchItems) {
		// The parent's items are added first, so they run before the redirect item.
		super.getLaunchItems(launchItems);

		Intent i = new Intent(this, BookmarksLauncherRedirectActivity.class);
		i.putExtras(getExtras());

		List<Condition> conditions = new ArrayList<Condition>();
		conditions.add(ActiveAccountCheck.INSTANCE);

		// The redirect runs only when ActiveAccountCheck holds; the three booleans go to
		// LaunchSequenceItem unchanged and their meaning is defined there.
		launchItems.add(new LaunchSequenceItem(conditions, i, false, true, true));
	}

	@Override
	protected Bundle setExtras(Uri uri, Bundle b) {
		super.setExtras(uri, b);
		// A parameter that is absent or empty is skipped, so the bundle never holds an empty
		// string for these keys; for example "?url=&title=Home" stores only the title.
		if (TextUtils.isEmpty(uri.getQueryParameter(KEY_URL)) == false) {
			b.putString(KEY_URL, uri.getQueryParameter(KEY_URL));
		}
		if (TextUtils.isEmpty(uri.getQueryParameter(KEY_TITLE)) == false) {
			b.putString(KEY_TITLE, uri.getQueryParameter(KEY_TITLE));
		}
		if (TextUtils.isEmpty(uri.getQueryParameter(KEY_PUBLIC)) == false) {
			b.putString(KEY_PUBLIC, uri.getQueryParameter(KEY_PUBLIC));
		}
		return b;
	}
}
