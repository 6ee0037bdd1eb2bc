package com.ibm.lotus.connections.mobile.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.pages.LotusConnections;
import com.ibm.lotus.connections.mobile.pages.URLLauncher;
import com.ibm.lotus.connections.mobile.pages.activities.ActivitiesLauncher;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamsLauncher;
import com.ibm.lotus.connections.mobile.pages.blogs.BlogsLauncher;
import com.ibm.lotus.connections.mobile.pages.bookmarks.BookmarksLauncher;
import com.ibm.lotus.connections.mobile.pages.communities.CommunitiesLauncher;
import com.ibm.lotus.connections.mobile.pages.contacts.ContactsLauncher;
import com.ibm.lotus.connections.mobile.pages.files.FilesLauncher;
import com.ibm.lotus.connections.mobile.pages.forums.ForumLauncher;
import com.ibm.lotus.connections.mobile.pages.news.UpdatesLauncher;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfilesLauncher;
import com.ibm.lotus.connections.mobile.pages.wikis.WikisLauncher;

public class DeepLinkRouter {
	/**
	 * Returns an intent whose data is the parsed link and whose component is the chosen launcher,
	 * or null. Matching is case-sensitive and by prefix only, so ".../wikis/page/7" and
	 * ".../wikisX" both go to WikisLauncher.
	 */
	public static Intent createLinkIntent(Context context, String link) {
		Intent launchIntent = null;
		ComponentName component = null;
		if (link != null) {
			Uri uri = Uri.parse(link);
			// This test must stay ahead of the plain "launch" prefix below, because "launch" is
			// also a prefix of "launchconnectionslink". If the two were swapped, every such link
			// would go to LotusConnections and URLLauncher would never be picked.
			if (link.startsWith("ibmscp://com.ibm.connections/launchconnectionslink")) {
				component = new ComponentName(context, URLLauncher.class);
			} else if (link.startsWith("ibmscp://com.ibm.connections/launch")) {
				component = new ComponentName(context, LotusConnections.class);
			} else if (link.startsWith("ibmscp://com.ibm.connections/wikis")) {
				component = new ComponentName(context, WikisLauncher.class);
			} else if (link.startsWith("ibmscp://com.ibm.connections/updates")) {
				component = new ComponentName(context, UpdatesLauncher.class);
			} else if (link.startsWith("ibmscp://com.ibm.connections/bookmarks")) {
				component = new ComponentName(context, BookmarksLauncher.class);
			} else if (link.startsWith("ibmscp://com.ibm.connections/files")) {
				component = new ComponentName(context, FilesLauncher.class);
			} else if (link.startsWith("ibmscp://com.ibm.connections/profiles")) {
				component = new ComponentName(context, ProfilesLauncher.class);
			} else if (link.startsWith("ibmscp://com.ibm.connections/contacts")) {
				component = new ComponentName(context, ContactsLauncher.class);
			} else if (link.startsWith("ibmscp://com.ibm.connections/activities")) {
				component = new ComponentName(context, ActivitiesLauncher.class);
			} else if (link.startsWith("ibmscp://com.ibm.connections/activitystreams/")) {
				component = new ComponentName(context, ActivityStreamsLauncher.class);
			} else if (link.startsWith("ibmscp://com.ibm.connections/blogs")) {
				component = new ComponentName(context, BlogsLauncher.class);
			} else if (link.startsWith("ibmscp://com.ibm.connections/communities")) {
				component = new ComponentName(context, CommunitiesLauncher.class);
			} else if (link.startsWith("ibmscp://com.ibm.connections/forums")) {
				component = new ComponentName(context, ForumLauncher.class);
			}

			// An intent is built only for a matched link; otherwise the URI parsed above is
			// dropped and null is returned.
			if (component != null) {
				launchIntent = new Intent(Intent.ACTION_VIEW, uri);
				launchIntent.setComponent(component);
				launchIntent.setData(uri);
			}
		}
		return launchIntent;
	}
}
