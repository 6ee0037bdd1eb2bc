/*
 * Top-level bookmarks screen that shows one tab per bookmarks feed in a spinner dropdown. It takes
 * its action bar title from a server-configurable string and scopes its floating search menu to
 * bookmarks.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.PageTab;
import com.ibm.lotus.connections.mobile.pages.PageTabAdapter;
import com.ibm.lotus.connections.mobile.pages.SpinnerDropDownFragmentActivity;
import com.ibm.lotus.connections.mobile.services.BookmarksServiceHandler;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * Top level Bookmarks activity.
 */
public class Bookmarks extends SpinnerDropDownFragmentActivity {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015" + 
			"    All Rights Reserved. US Government Users Restricted Rights - Use, " + 
			"duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	@Override
	public CharSequence getActionBarTitle() {
		return getBookmarksTitle();
	}
	
	/**
	 * Sets up the tab adapter with one tab per bookmarks view; the public bookmarks tab
	 * is only added when the server allows public bookmarks.
	 * @see PageTab
	 * @see BookmarksServiceHandler
	 * @return PageTabAdapter holding the bookmarks tabs
	 */
	@Override
	protected PageTabAdapter createNavigationAdapter() {
		// Tabs appear in the order they are added: my bookmarks, watchlist, public when allowed,
		// notifications received, notifications sent. Without public bookmarks there are four tabs
		// instead of five, and the notification tabs move from positions 3 and 4 to 2 and 3.
		PageTabAdapter adapter = new PageTabAdapter(this);
	    // Some tab labels come from a server-configurable string and others directly from a string
	    // resource id.
	    adapter.addItem(new PageTab(this, BookmarksServiceHandler.getMyBookmarksUri(), ServerConfig.getStringFromContext(this, R.string.my_bookmarks_service),
	    		new MyBookmarksFragment()));
	    adapter.addItem(new PageTab(this, BookmarksServiceHandler.getWatchlistUri(), R.string.bookmarks_mywatchlist,
	    		new WatchlistBookmarksFragment()));
	    // Assumes a current server configuration exists, because its result is used without a null
	    // check.
	    if (ServerConfig.getCurrentInstance().isPublicBookmarksAllowed()) {
	    	adapter.addItem(new PageTab(this, BookmarksServiceHandler.getPublicBookmarksUri(), ServerConfig.getStringFromContext(this, R.string.public_bookmarks_service),
	    		new PublicBookmarksFragment()));
	    }
	    adapter.addItem(new PageTab(this, BookmarksServiceHandler.getNotificationsReceivedUri(), R.string.bookmarks_notificationreceived, 
	    		new NotificationReceivedFragment()));
	    adapter.addItem(new PageTab(this, BookmarksServiceHandler.getNotificationsSentUri(), R.string.bookmarks_notificationsent, 
	    		new NotificationSentFragment()));

		return adapter;
	}
	
	/** Returns the title for the bookmarks activity */
	public String getBookmarksTitle() {
		// getActionBarTitle delegates here, so changing this also changes the action bar title.
		return ServerConfig.getStringFromContext(this, R.string.bookmarks);
	}

	@Override
	protected String getPreferenceKey() {
		return "dogear";
	}

	@Override
	public SearchScope prepareFloatingMenu() {
		return SearchScope.BOOKMARKS;
	}
}
