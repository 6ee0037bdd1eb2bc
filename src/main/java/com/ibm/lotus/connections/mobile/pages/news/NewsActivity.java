/*
 * Deprecated single-fragment activity that picks its fragment from the authority of the intent's
 * data URI. NewsProvider URIs get a story list titled with R.string.updates. UpdatesProvider URIs
 * get a StatusUpdatesFragment when the matcher returns 7, and an update list otherwise. Any other
 * authority throws IllegalArgumentException.
 */
package com.ibm.lotus.connections.mobile.pages.news;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.providers.NewsProvider;
import com.ibm.lotus.connections.mobile.providers.UpdatesProvider;

/**
 * The News application activity.
 */
@Deprecated
public class NewsActivity extends SingleFragmentActivity
{
    private static final String COPYRIGHT = "Licensed Materials - " +
    		"Property of Example, 5724-S68, Copyright Example Corp. 2015 " +
    		"   All Rights Reserved. US Government Users Restricted " +
    		"Rights - Use, duplication or disclosure restricted by GSA ADP " +
    		"Schedule Contract with Example Corp.";

    @Override
    protected Fragment createFragment()
    {
        // A missing data URI, or one without an authority, makes the calls below throw
        // NullPointerException.
        Uri uri = getIntent().getData();

        String authority = uri.getAuthority();
        if (authority.equals(NewsProvider.authority))
            return NewsListFragment.createWithTitle(ConnectionsApplication.getAppContext().getString(R.string.updates),
                    new StoryPage(uri));
        else if (authority.equals(UpdatesProvider.AUTHORITY))
        {
            // Any other match result, including no match, falls through to the default update
            // list.
            switch (UpdatesProvider.URI_MATCHER.match(uri))
            {
            case 7:
                return StatusUpdatesFragment.createForUri(uri);
            default:
                return NewsListFragment
                        .createWithTitle(ConnectionsApplication.getAppContext().getString(R.string.update_status_updates),
                                new UpdateListPage(false, uri));

            }
        }
        // Reached only for authorities other than the two providers above.
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }
}
