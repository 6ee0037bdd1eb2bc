/*
 * Lists recommended blog posts from a fixed provider URI and binds each row as a post summary with
 * the flag set to false. The title depends on a server capability.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.net.Uri;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class RecommendedBlogPostsFragment extends RelayChannel {
    private static final String COPYRIGHT = "Licensed Materials - Property of Northwind Systems, 5724-S68, Copyright Northwind Systems 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

    @Override
    public Uri getPageUri() {
        return BlogsProvider.RECOMMENDED_POSTS_URI;
    }

    @Override
    public int getTitleResId() {
        // Picks the likes-and-votes title or the recommendations title based on hasCapability(2).
        // ServerConfig.getCurrentInstance() must not be null here.
        return ServerConfig.getCurrentInstance().hasCapability(2) ? R.string.blogs_my_likes_votes
                : R.string.blogs_my_recommendations;
    }

    @Override
    public int getContainerId() {
        return R.id.blogs_my_recommendations_container;
    }

    @Override
    protected int getItemLayout() {
        // Uses the same row layout as the recent posts list, so both lists share their row views.
        return R.layout.blog_post_recent_list_item;
    }

    @Override
    public void bindItem(StorableModelObject item, View view) {
        BlogHelper.bindBlogPostSummary((BlogPost) item, view, false);
    }
}
