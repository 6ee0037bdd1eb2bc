/*
 * Runs the blogs home screen: a titled activity with a navigation drawer whose tab strip holds up
 * to four blog lists, chosen from the server configuration. createNavigationAdapter decides which
 * tabs appear and in what order. createCoachMarkList queues the matching first-run hints, and
 * getSelectionKey makes the recent-posts list the default selection.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.coachmarks.CoachMark;
import com.ibm.lotus.connections.mobile.coachmarks.CoachmarkManager;
import com.ibm.lotus.connections.mobile.pages.PageTab;
import com.ibm.lotus.connections.mobile.pages.PageTabAdapter;
import com.ibm.lotus.connections.mobile.pages.TitleTabStripSpinnerDropdownFragmentActivity;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Blogs extends TitleTabStripSpinnerDropdownFragmentActivity {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	public CharSequence getActionBarTitle() {
		return initTabTypefaces();
	}

	@Override
	protected boolean hasNavigationDrawer() {
		return true;
	}
	
	/**
	 * Returns the blogboard string, which serves as both the action bar title and the heading of
	 * the tab section.
	 */
	public String initTabTypefaces() {
		return getResources().getString(R.string.blogboard);
	}
	
	@Override
	public SearchScope prepareFloatingMenu() {
	    return SearchScope.BLOGS;
	}

	@Override
  protected PageTabAdapter createNavigationAdapter() {
    ServerConfig config = ServerConfig.getCurrentInstance();
    boolean isLotusLive = config.isLotusLiveEnvironment();
    boolean isPublic = config.isPublicBlogsAllowed();

    PageTabAdapter tabAdapter = new PageTabAdapter(this);
    List<PageTab> tabs = new ArrayList<PageTab>();
    // My Blogs is left out on LotusLive; createCoachMarkList skips its coach mark under the same
    // condition.
    if (!isLotusLive) {
      tabs.add(new PageTab(this, 
          ServerConfig.getStringFromContext(asActivity(), R.string.my_blogs_service_all_caps),
          MyBlogsFragment.newInstance()));
    }
    tabs.add(new PageTab(this, R.string.blog_post_recent_all_caps, BlogPostsRecentFragment.newInstance()));
    tabs.add(new PageTab(this, R.string.blog_post_pinned_all_caps, BlogPostsPinnedFragment.newInstance()));
    // Discover needs all three: isLotusLive false, public blogs allowed and no VISITOR role.
    // Example: with all three met the tabs are My Blogs, Recent, Pinned, Discover; with
    // isLotusLive true only Recent and Pinned remain.
    if (!isLotusLive && isPublic && !ServerConfig.getCurrentInstance().hasRole("VISITOR")) {
      tabs.add(new PageTab(this, 
          ServerConfig.getStringFromContext(asActivity(), R.string.discover_all_caps),
          new BlogDiscoverFragment()));
    }

    // In a right-to-left locale the tab order is reversed, so four tabs become Discover, Pinned,
    // Recent, My Blogs.
    if (BidiHelper.getLayoutDirection(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
      Collections.reverse(tabs);
    }

    // All tabs go into a single section headed by the blogboard title.
    tabAdapter.addSection(initTabTypefaces(), tabs.toArray(new PageTab[tabs.size()]));

    return tabAdapter;
  }
	
	@Override
	public ArrayList<CoachMark> createCoachMarkList() {
		// Starts from the superclass list and appends the blogboard hints in this order.
		ArrayList<CoachMark> marks = super.createCoachMarkList();
		
		CoachmarkManager.addIfUnseen(marks, CoachmarkManager.KEY_BLOGBOARD);
		
		CoachmarkManager.addIfUnseen(marks, CoachmarkManager.KEY_BLOGBOARD_RECENT_POSTS);

		if (!ServerConfig.getCurrentInstance().isLotusLiveEnvironment()) {
			CoachmarkManager.addIfUnseen(marks, CoachmarkManager.KEY_BLOGBOARD_MY_BLOGS);
		}
		
		CoachmarkManager.addIfUnseen(marks, CoachmarkManager.KEY_BLOGBOARD_READ_LATER);
                
                return marks;
	}
	
	@Override
	protected String getSelectionKey(Intent intent) {
	    String selKey = super.getSelectionKey(intent);
	    
	    // With no selection key from the intent, the screen opens on the recent posts list,
	    // identified by its provider URI string.
	    return TextUtils.isEmpty(selKey) ? BlogsProvider.RECENT_POSTS_URI.toString() : selKey;
	}

}
