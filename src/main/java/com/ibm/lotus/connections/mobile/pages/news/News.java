/*
 * Activity that shows news and status updates as four navigation tabs. Each tab is keyed by a URI
 * string from NewsIntentFactory and holds a NewsListFragment whose page type depends on the tab's
 * first data URI: NewsProvider URIs get a StoryPage and all others get an UpdateListPage.
 * getPreferenceKey gives the base activity the key 'news'. onRefresh turns the selected tab key
 * back into a URI for callers such as ShareboxDialog.
 */
package com.ibm.lotus.connections.mobile.pages.news;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.PageTab;
import com.ibm.lotus.connections.mobile.pages.PageTabAdapter;
import com.ibm.lotus.connections.mobile.pages.SpinnerDropDownFragmentActivity;
import com.ibm.lotus.connections.mobile.pages.homescreen.EntryUriProvider;
import com.ibm.lotus.connections.mobile.providers.NewsProvider;
import com.ibm.lotus.connections.mobile.providers.UpdatesProvider;

public class News extends SpinnerDropDownFragmentActivity implements EntryUriProvider
{
    private static final String COPYRIGHT = "Licensed Materials - " +
    		"Property of Example, 5724-S68, Copyright Example Corp. 2015 " +
    		"   All Rights Reserved. US Government Users Restricted " +
    		"Rights - Use, duplication or disclosure restricted by GSA ADP " +
    		"Schedule Contract with Example Corp.";

    /**
     * supported must hold at least one URI, since only supported[0] decides the page type, while
     * every entry is passed on. Example: the 'my stories' tab passes allUri and savedUri; allUri
     * has NewsProvider's authority, so one StoryPage receives both.
     */
    private PageTab createSection(Context ctx, String id, int title, Uri... supported)
    {
        return new PageTab(ctx, id, ctx.getString(title), -1, NewsListFragment.createWithTitle(ctx.getString(title),
                (NewsProvider.authority.equals(supported[0].getAuthority()))? new StoryPage(supported):new UpdateListPage(false, supported)));
    }

    @Override
    protected PageTabAdapter createNavigationAdapter()
    {
        PageTabAdapter adapter = new PageTabAdapter(this);

        // Tabs are added in this order: updates for me, all updates, my stories, saved stories.
        adapter.addItem(createSection(this, NewsIntentFactory.getUpdatesStreamUri(), R.string.news_status_updates_for_me,
                UpdatesProvider.ALL_URI));
        adapter.addItem(createSection(this, NewsIntentFactory.getUpdatesSelectionUri(), R.string.news_all_status_updates,
                UpdatesProvider.ORGANIZATION_URI));
        adapter.addItem(createSection(this, NewsIntentFactory.getNewsUri(), R.string.news_my_stories,
                NewsProvider.allUri, NewsProvider.savedUri));
        adapter.addItem(createSection(this, NewsIntentFactory.getNewsSelectionUri(), R.string.news_saved_stories,
                NewsProvider.savedUri));

        return adapter;
    }

    @Override
    protected String getPreferenceKey()
    {
        return "news";
    }

    @Override
    public Uri onRefresh()
    {
        // The selected tab key is returned as a URI. ShareboxDialog passes it to PostUpdateActivity
        // as the entry URI extra.
        return Uri.parse(getSelectedKey());
    }
}
