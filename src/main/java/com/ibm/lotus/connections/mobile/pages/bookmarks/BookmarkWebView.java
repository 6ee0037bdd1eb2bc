/*
 * Web view activity that differs from GenericWebview only by scoping its floating menu to bookmark
 * search.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks;

import com.ibm.lotus.connections.mobile.pages.GenericWebview;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;

/**
 * Web view activity for bookmarks.
 */
public class BookmarkWebView extends GenericWebview {

	@Override
	protected SearchScope prepareFloatingMenu() {
		return SearchScope.BOOKMARKS;
	}
}
