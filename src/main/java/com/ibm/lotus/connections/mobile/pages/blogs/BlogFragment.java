package com.ibm.lotus.connections.mobile.pages.blogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.Blog;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.pages.blogs.forms.AddBlogPostForm;
import com.ibm.lotus.connections.mobile.pages.blogs.forms.AddIdeaForm;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * One blog's posts, opened by BlogActivity with the blog's handle (or the URL resolved for a 4.5
 * ideation blog) and its title. The 4.5 flag needs nothing more here: BlogActivity has already
 * resolved such a blog before building this fragment. Its menu offers a new post (an idea in an
 * ideation blog) to those who may post, and the blog's about page (BlogArchiveFragment: description,
 * authors, tags, drafts and following).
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
        return BlogsProvider.getBlogPostsPathUri(getArguments().getString(HANDLE));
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

    @Override
    public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
        super.onCreateFragmentMenu(menu, inflater);
        Blog blog = BlogHelper.readBlog(getActivity(), getArguments().getString(HANDLE));
        if (blog == null) {
            return;
        }
        boolean isMember = BlogHelper.isAuthor(blog, AccountManager2.getActivePerson())
                || (!TextUtils.isEmpty(blog.getCommunityId()) && CommunityUtils.isMemberOrOwner(getActivity(), blog.getCommunityId()));
        if (BlogHelper.canPost(blog, isMember, BlogHelper.isContributor(blog, AccountManager2.getActivePerson()))) {
            boolean isIdeation = "ideationblog".equals(blog.getBlogType());
            menu.add(0, isIdeation ? R.string.idea_entry_new : R.string.new_blog_entry, 0, "").setIcon(R.drawable.ic_add_light);
        }
        menu.add(0, R.string.about, 0, R.string.about);
    }

    @Override
    public boolean handleFragmentMenuItem(MenuItem item) {
        String handle = getArguments().getString(HANDLE);
        switch (item.getItemId()) {
            case R.string.new_blog_entry:
            case R.string.idea_entry_new:
                Class<?> form = item.getItemId() == R.string.idea_entry_new ? AddIdeaForm.class : AddBlogPostForm.class;
                startActivity(new Intent(getActivity(), form).setData(BlogsProvider.getBlogPostsPathUri(handle)));
                return true;
            case R.string.about:
                Blog blog = BlogHelper.readBlog(getActivity(), handle);
                if (blog == null) {
                    return false;
                }
                // Shown over the blog's posts as the archive shows its drafts, and left with Back.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.main_fragment_container, BlogArchiveFragment.newInstance(handle, blog.getCommunityId(),
                                !TextUtils.isEmpty(blog.getCommunityId()), blog), "mainFragmentTag")
                        .addToBackStack(null)
                        .commit();
                return true;
            default:
                return super.handleFragmentMenuItem(item);
        }
    }
}
