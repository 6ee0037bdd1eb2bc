/*
 * A pull-to-refresh list whose context is wrapped in the blogPostTimeLineScroll theme, so views
 * inflated from XML take that style's attributes.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.views.PullToRefreshListView;

public class BlogPostsListView extends PullToRefreshListView {

  public BlogPostsListView(Context context, AttributeSet attrs) {
    super(new ContextThemeWrapper(context, R.style.blogPostTimeLineScroll), attrs);
  }
}
