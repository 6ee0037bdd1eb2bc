/*
 * Lists the featured blogs using the shared blog list behaviour, with its own URI, title,
 * container and row layout. When it is nested in a favoritable parent fragment, that parent
 * updates the favorite menu state.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.FavoritableFragment;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class FeaturedBlogsFragment extends BlogListBaseFragment {
    private static final String COPYRIGHT = "Licensed Materials - Property of Northwind Systems, 5724-S68, Copyright Northwind Systems 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

    @Override
    public Uri getPageUri() {
        return BlogsProvider.FEATURED_BLOGS_URI;
    }

    // Page info

    @Override
    public String getTitle3() {
        return ServerConfig.getStringFromResources(getResources(),
                R.string.blogs);
    }

    @Override
    public int getContainerId() {
        return R.id.blogs_featured_container;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.blog_list_item;
    }

    // Overridden Fragment methods

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Nothing more happens while the fragment has no activity.
        if (getActivity() != null) {
            // Let a favoritable parent fragment update the menu
            Fragment parent = getParentFragment();
            // When nested in a FavoritableFragment, the parent updates the menu, so the favorite
            // state shown is the parent's rather than this list's.
            if (parent instanceof FavoritableFragment) {
                ((FavoritableFragment) parent).updateFavoriteMenu(menu);
            } else {
                super.updateFavoriteMenu(menu);
            }
        }
    }
}
