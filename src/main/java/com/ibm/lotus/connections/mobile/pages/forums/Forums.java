/*
 * Forum home screen with a drop-down of tabs, each pairing a service URI and label with a list
 * fragment. An optional updates tab built from the server's homescreen feed comes first, followed
 * by the forum lists. The public forums tab appears only when the server allows it, and the topic
 * lists come after it. getDefaultIndex uses the same feed check so the default selection lands on
 * the same tab whether or not the updates tab exists.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.PageTab;
import com.ibm.lotus.connections.mobile.pages.PageTabAdapter;
import com.ibm.lotus.connections.mobile.pages.SpinnerDropDownFragmentActivity;
import com.ibm.lotus.connections.mobile.pages.homescreen.HomeScreenLinkFactory;
import com.ibm.lotus.connections.mobile.services.ForumsServiceProvider;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class Forums extends SpinnerDropDownFragmentActivity {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
	@Override
	public CharSequence getActionBarTitle() {
		return getForumsLabel();
	}

	@Override
	protected PageTabAdapter createNavigationAdapter() {
		PageTabAdapter tabs = new PageTabAdapter(this);
		HomeScreenLinkFactory feed = ServerConfig.getCurrentInstance().getHomescreenFeed();
		if (feed != null) {
			// The feed builds the updates list for the forums page; without a feed this tab is
			// absent and every later tab moves down one position.
			BaseListFragment frag = feed.createPage(this, "forums"); //$NON-NLS-1$
			tabs.addItem(new PageTab(this, ForumsServiceProvider.getUpdatesAction(), R.string.updates, frag));
		}
		// Forum-list labels are resolved through ServerConfig.getStringFromContext, while the
		// topic tabs below pass plain string resource ids.
		tabs.addItem(new PageTab(this, ForumsServiceProvider.getForumsUri(), ServerConfig.getStringFromContext(this, R.string.my_forums_service), new ForumsImMemberFragment()));
		tabs.addItem(new PageTab(this, ForumsServiceProvider.getFollowingForumsUri(), ServerConfig.getStringFromContext(this, R.string.service_forums_i_follow), new ForumsIFollowFragment()));
		tabs.addItem(new PageTab(this, ForumsServiceProvider.getOwnedForumsUri(), ServerConfig.getStringFromContext(this, R.string.service_forums_i_own), new ForumsIOwnFragment()));
		// Because this tab is conditional, the positions of the three topic tabs differ between
		// servers.
		if (ServerConfig.getCurrentInstance().isPublicForumsAllowed()) {
			tabs.addItem(new PageTab(this, ForumsServiceProvider.getPublicForumsUri(), ServerConfig.getStringFromContext(this, R.string.public_forums_service), new PublicForumsFragment()));
		}
        tabs.addItem(new PageTab(this, ForumsServiceProvider.getMemberTopicsUri(), R.string.topics_i_follow, new FollowedTopicsFragment()));
        tabs.addItem(new PageTab(this, ForumsServiceProvider.getMemberQuestionsUri(), R.string.topics_open_questions, new OpenQuestionsFragment()));
        tabs.addItem(new PageTab(this, ForumsServiceProvider.getAnsweredQuestionsUri(), R.string.topics_answered_question, new AnsweredTopicsFragment()));

		return tabs;
	}

	@Override
	protected int getDefaultIndex() {
		// With a feed, tab 0 is updates and index 1 selects the member forums tab; without a feed,
		// index 0 is that same tab.
		return ServerConfig.getCurrentInstance().getHomescreenFeed() != null ? 1 : 0;
	}

	public String getForumsLabel() {
		return ServerConfig.getStringFromContext(this, R.string.forums);
	}

	@Override
	protected String getPreferenceKey() {
		// The same forums string is also the page name passed to the homescreen feed above.
		return "forums"; //$NON-NLS-1$
	}

	@Override
	public SearchScope prepareFloatingMenu() {
		return SearchScope.FORUMS;
	}


}
