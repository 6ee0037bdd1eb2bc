/*
 * onFinish turns a blog handle and entry anchor from the intent into a provider URI, and
 * onZipStarted reads the post behind that URI. When a post is found, onZipStarted opens that
 * post's detail screen.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.pages.LoaderEntryActivity;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;

public class BlogPostLoadEntryForAnchor extends LoaderEntryActivity {

  private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  @Override
  protected boolean onZipStarted() {
    boolean handled = false;
    Context context = asActivity();
    BlogPost blogPost = BlogHelper.readBlogPost(context, onFinish());
    // Missing extras count as false for the ibmscp flag.
    boolean isSCP = getIntent().getExtras() != null ? getIntent().getExtras().getBoolean(
        "com.ibm.lotus.connections.mobile.ibmscp") : false;
    if (blogPost != null) {
      Intent blogIntent = BlogIntents.createBlogPostIntent(context, blogPost.getBlogHandleAsString(),
          blogPost.getId());
      if (isSCP) {
        // With ibmscp set, the blogs list is started under the post, so leaving the post goes back
        // to the list; startActivities puts the last intent on top.
        context.startActivities(new Intent[] { BlogIntents.createBlogsListIntent(context),
            blogIntent });
      } else {
        context.startActivity(blogIntent);
      }
      handled = true;
    }
    // False when no post could be read, so nothing was started here.
    return handled;
  }

  @Override
  protected Uri onFinish() {
    Bundle extras = getIntent().getExtras();
    // Null when there are no extras; otherwise the anchor is URL-encoded before it goes into the
    // URI, while the handle is passed as is.
    return extras == null ? null
        : BlogsProvider.getPostByAnchorUri(extras.getString("blogHandle"), TextFormatUtils.urlEncode(extras
            .getString("entryanchor")));
  }
}
