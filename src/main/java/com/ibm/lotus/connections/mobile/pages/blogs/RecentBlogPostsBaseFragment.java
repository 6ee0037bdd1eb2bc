/*
 * Supplies the shared title, container, layout and row binding for recent blog post lists.
 * getPageUri is not set here; BlogPostsRecentFragment supplies it.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.pelrara.android.common.model.StorableModelObject;

public abstract class RecentBlogPostsBaseFragment extends RelayChannel {

    @Override
    public String getTitle3() {
        return getString(R.string.blog_post_recent);
    }

    @Override
    public int getContainerId() {
        return R.id.blog_posts_recent_container;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.list_fragment_without_divider;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.blog_post_recent_list_item;
    }

    @Override
    public void bindItem(StorableModelObject item, View view) {
        // Rows are bound with the flag set to true, while the recommended posts list passes false.
        BlogHelper.bindBlogPostSummary((BlogPost) item, view, true);
    }

}
