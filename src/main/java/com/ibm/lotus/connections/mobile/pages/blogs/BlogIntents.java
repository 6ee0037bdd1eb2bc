/*
 * Builds the explicit Intents that open the blog screens: a single blog, the blog board with a
 * chosen list selected, a post's detail, a post found by its anchor, a post's comments and likes
 * tabs, and the post editor. Each factory pairs a target activity class with a fixed set of extra
 * keys, and the receiving activity must read the values back under those same keys. The shorter
 * overloads delegate down a chain and fill the missing arguments with defaults, so the extras for
 * a post's detail screen are set in one place.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.content.Context;
import android.content.Intent;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.Blog;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.pages.blogs.forms.EditBlogPostForm;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;

public class BlogIntents {
    public static Intent createBlogIntent(Context context, Blog blog) {
        // The ideation flag is true only when the blog type equals "ideationblog" exactly. Because
        // equals is called on the literal, a null type gives false instead of throwing.
        return createBlogIntentForIds(context, blog.getHandle(),
                blog.getCommunityId(), "ideationblog".equals(blog
                        .getBlogType()));
    }

    public static Intent createBlogIntentForIds(Context context,
            String blogHandle, String communityId, boolean isIdeation) {
        // The blog handle, community id and ideation flag go under the entryId, containerId and
        // type extra keys. A null community id is stored as null.
        Intent intent = new Intent().setClass(context, BlogActivity.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", blogHandle);
        intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", communityId);
        intent.putExtra("com.ibm.lotus.connections.mobile.typeExtra", isIdeation);
        return intent;
    }

    public static Intent createBlogsListIntent(Context context) {
        // This intent carries no extras, so the board picks its own starting list. The My, Recent
        // and All variants below add a selection extra to it.
        return new Intent(context, Blogs.class);
    }

    /**
     * The blogs home page is the blog board itself, opened on its default tab.
     */
    public static Intent createHomepageIntent(Context context) {
        return createBlogsListIntent(context);
    }

    public static Intent createMyBlogsIntent(Context context) {
        Intent intent = createBlogsListIntent(context);
        // The selection extra is the provider URI as a string. BlogListBaseFragment.getPageIntent
        // writes the same key from its getPageUri, so both paths name a list the same way.
        intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra",
                BlogsProvider.MY_BLOGS_URI.toString());
        return intent;
    }

    public static Intent createRecentBlogsIntent(Context context) {
        Intent intent = createBlogsListIntent(context);
        intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra",
                BlogsProvider.RECENT_POSTS_URI.toString());
        return intent;
    }

    public static Intent createAllBlogsIntent(Context context) {
        Intent intent = createBlogsListIntent(context);
        intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra",
                BlogsProvider.PUBLIC_BLOGS_URI.toString());
        return intent;
    }

    public static Intent createBlogPostIntent(Context context, String blogHandle,
            String entryId) {
        // Defaults the flag to false, and through the next overload the title to null.
        return createBlogPostIntentWithDescription(context, blogHandle,
                entryId, false);
    }

    public static Intent createBlogPostIntentWithDescription(Context context,
            String blogHandle, String entryId, boolean ibmScp) {
        return createBlogPostIntentWithTitle(context, blogHandle, entryId, ibmScp, null);
    }

    public static Intent createBlogPostIntentWithTitle(Context context,
            String blogHandle, String entryId, boolean ibmScp, String title) {
        // Here the ibmScp flag goes under the description extra key, and the blog handle uses the
        // bare key "blogHandle" rather than a prefixed one.
        Intent intent = new Intent(context, BlogPostDetailActivity.class);
        intent.putExtra("blogHandle", blogHandle);
        intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entryId);
        intent.putExtra("com.ibm.lotus.connections.mobile.descriptionExtra", ibmScp);
        intent.putExtra("com.ibm.lotus.connections.mobile.titleExtra", title);
        return intent;
    }

    public static Intent createBlogPostAnchorIntent(Context context,
            String blogHandle, String anchor, boolean ibmScp) {
        // Opens an activity that loads the post from its anchor instead of its entry id. In this
        // intent the flag uses the ibmscp key.
        Intent intent = new Intent(context, BlogPostLoadEntryForAnchor.class);
        intent.putExtra("blogHandle", blogHandle);
        intent.putExtra("entryanchor", anchor);
        intent.putExtra("com.ibm.lotus.connections.mobile.ibmscp", ibmScp);
        return intent;
    }

    public static Intent createCommentsIntent(Context context, BlogPost post,
            int tab, boolean ibmScp) {
        // Posting is allowed only when the post's "comments" collection passes
        // BlogHelper.hasAcceptSetting. The result is passed on as the comment extra.
        final boolean canPost = BlogHelper.hasAcceptSetting(post.getCollection("comments"));

        // The title text is read directly, so the post must carry a non-null title.
        return createCommentsLikesIntent(context, post.getTitle().getText(),
                post.getBlogHandle(), post.getId(), tab, ibmScp, canPost);
    }

    public static Intent createCommentsLikesIntent(Context context,
            String title, String blogHandle, String handle, int tab,
            boolean ibmScp, boolean canPost) {
        Intent intent = new Intent(context, CommentsLikesTabActivity.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.titleExtra", title);
        intent.putExtra("blogHandle", blogHandle);
        intent.putExtra("com.ibm.lotus.connections.mobile.typeExtra", ibmScp);
        intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", handle);
        // The tab argument is a resource id, not an index. R.id.likes selects tab 1, and every
        // other value, including 0, selects tab 0.
        intent.putExtra("selectedTab",
                tab == R.id.likes ? 1 : 0);
        intent.putExtra("com.ibm.lotus.connections.mobile.commentExtra", canPost);
        return intent;
    }

    public static Intent createEditBlogPostIntent(Context context,
            BlogPost post) {
        Intent editIntent = new Intent(context, EditBlogPostForm.class);
        // The post's provider URI is set as the intent data, and the post object is passed as the
        // model extra.
        editIntent.setData(BlogsProvider.getBlogPostUri(post));
        editIntent.putExtra("com.ibm.lotus.connections.mobile.modelExtra", post);
        return editIntent;
    }

}
