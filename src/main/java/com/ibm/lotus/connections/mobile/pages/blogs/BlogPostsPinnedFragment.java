/*
 * Points the list inherited from RelayChannel at the pinned posts URI. It uses its own container
 * and title, shares the recent-post row layout, and binds rows as BlogPost summaries.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.net.Uri;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * The "read later" tab of the blog board: the posts the user pinned.
 */
public class BlogPostsPinnedFragment extends RelayChannel {

    /**
     * Needs no arguments because the URI is fixed, unlike the likes list whose newInstance stores
     * one.
     */
    public static BlogPostsPinnedFragment newInstance() {
        return new BlogPostsPinnedFragment();
    }

    @Override
    public Uri getPageUri() {
        return BlogsProvider.PINNED_POSTS_URI;
    }

    @Override
    public int getContainerId() {
        return R.id.blog_posts_pinned_container;
    }

    @Override
    protected int getTitleResId() {
        return R.string.blog_post_pinned_all_caps;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.blog_post_recent_list_item;
    }

    @Override
    public void bindItem(StorableModelObject item, View view) {
        // Passes true, the same value as BlogFragment and the opposite of the all-posts list.
        BlogHelper.bindBlogPostSummary((BlogPost) item, view, true);
    }
}
