/*
 * Points the list inherited from RelayChannel at the recent public posts URI. It has its own
 * container, title and recent-post row layout, and binds each row as a BlogPost summary.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.net.Uri;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * The "all posts" section of Discover: recent public posts from every blog.
 */
public class BlogPostsFragment extends RelayChannel {

    @Override
    public Uri getPageUri() {
        return BlogsProvider.RECENT_PUBLIC_POSTS_URI;
    }

    @Override
    public int getContainerId() {
        return R.id.blog_posts_all_container;
    }

    @Override
    protected int getTitleResId() {
        return R.string.blog_posts_all;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.blog_post_recent_list_item;
    }

    @Override
    public void bindItem(StorableModelObject item, View view) {
        // Passes false where BlogPostsPinnedFragment and BlogFragment pass true, so the summary is
        // bound the other way here.
        BlogHelper.bindBlogPostSummary((BlogPost) item, view, false);
    }
}
