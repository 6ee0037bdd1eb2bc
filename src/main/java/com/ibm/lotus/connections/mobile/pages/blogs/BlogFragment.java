package com.ibm.lotus.connections.mobile.pages.blogs;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * One blog's posts, opened by BlogActivity with the blog's handle (or the URL resolved for a 4.5
 * ideation blog) and its title. The 4.5 flag needs nothing more here: BlogActivity has already
 * resolved such a blog before building this fragment.
 */
public class BlogFragment extends RelayChannel {

    private static final String HANDLE = "com.ibm.lotus.connections.mobile.entryIdExtra";
    private static final String TITLE = "com.ibm.lotus.connections.mobile.titleExtra";

    public static BlogFragment newInstance(String blogHandle, String blogTitle, boolean is4point5) {
        BlogFragment fragment = new BlogFragment();
        Bundle args = new Bundle();
        args.putString(HANDLE, blogHandle);
        args.putString(TITLE, blogTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Uri getPageUri() {
        return BlogsProvider.getPostsUri(getArguments().getString(HANDLE));
    }

    @Override
    public int getContainerId() {
        return R.id.blog_posts_container;
    }

    @Override
    public String getTitle3() {
        String title = getArguments().getString(TITLE);
        return TextUtils.isEmpty(title) ? super.getTitle3() : title;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.blog_post_recent_list_item;
    }

    @Override
    public void bindItem(StorableModelObject item, View view) {
        // Inside a blog, ideation posts show their votes in place of the author's photo.
        BlogHelper.bindBlogPostSummary((BlogPost) item, view, true);
    }
}
