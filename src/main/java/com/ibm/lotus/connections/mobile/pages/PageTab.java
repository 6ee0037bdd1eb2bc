/*
 * Describes one tab: its fragment, title, page id and lookup key, all fixed at construction. Each
 * constructor passes its values on to the full one. Constructors without a pageId pass -1, and
 * those without a key use the fragment's page URI as a string, so the fragment must have a page
 * URI there. A title given as a resource id is looked up through the context.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.content.Context;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamFragment;

public class PageTab {

    private static final String COPYRIGHT =
            "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015 " +
            "   All Rights Reserved. US Government Users Restricted Rights - Use, duplication " +
            "or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private final FavoritableFragment fragment;

	private final CharSequence title;

	private final int pageId;

	private final String key;

	public PageTab(final Context context, final String key, final int title, final FavoritableFragment fragment) {
		this(context, key, title, -1, fragment);
	}

	public PageTab(
		final Context context, final String key, final int title, final int pageId,
		final FavoritableFragment fragment) {
		this(context, key, context.getResources().getString(title), pageId, fragment);
	}

	public PageTab(
		final Context context, final String key, final CharSequence title, final FavoritableFragment fragment) {
		this(context, key, title, -1, fragment);
	}

	public PageTab(final Context context, final int title, final FavoritableFragment fragment) {
		// Uses the fragment's page URI as the key, which the constructor it calls sets up.
		this(context, title, -1, fragment);
	}

	public PageTab(final Context context, String title, final FavoritableFragment fragment) {
		this(context, fragment.getPageUri().toString(), title, -1, fragment);
	}

	public PageTab(final Context context, final int title, final int pageId, final FavoritableFragment fragment) {
		this(context, fragment.getPageUri().toString(), title, pageId, fragment);
	}

	public PageTab(
		final Context context, final String key, final CharSequence title, final int pageId,
		final FavoritableFragment fragment) {
		this.fragment = fragment;
		this.title = title;
		this.pageId = pageId;
		this.key = key;
	}

	public FavoritableFragment getFragment() {
		return fragment;
	}

	public CharSequence getTitle() {
		CharSequence result;

		// An activity stream fragment may build its own title; the stored title is used only when
		// that one is null or empty.
		if (fragment instanceof ActivityStreamFragment) {
			result = ((ActivityStreamFragment) fragment).buildTitle();

			if (!TextUtils.isEmpty(result)) {
				return result;
			}
		}

		result = title;

		return result;
	}

	public int getPageId() {
		return pageId;
	}

	public String getKey() {
		return key;
	}
}
