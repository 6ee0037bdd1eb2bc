/*
 * Hosts three collapsible sections (tags, posts and blogs), each with a label and a frame, working
 * as an accordion where at most one section is open. Tapping a label opens its section by adding
 * that section's child fragment under a shared tag and hides the other labels. Tapping it again
 * removes the child and brings the labels back. currentSection, saved across recreation, holds the
 * open index or -1, and actions are forwarded to the open child.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.BaseLoaderFragment;
import com.ibm.lotus.connections.mobile.pages.ContentHost;
import com.ibm.lotus.connections.mobile.pages.FavoritableFragment;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;

public class BlogDiscoverFragment extends FavoritableFragment implements View.OnClickListener, ContentHost {
  @SuppressWarnings("unused")
  private static final String COPYRIGHT = "Licensed Materials - Property of Sample Company, 5724-S68, Copyright Sample Company 2015 " +
          "   All Rights Reserved. US Government Users Restricted Rights - Use, duplication " +
          "or disclosure restricted by GSA ADP Schedule Contract with Sample Company.";

  private static final String CHILD_FRAGMENT_TAG = "BlogsDiscoverChildFragment";

  /**
   * The three arrays are parallel: index i pairs a label, a frame and a child fragment.
   */
  private int[] sectionLabelIds = {R.id.tagsSectionLabel, R.id.blogPostsSectionsLabel, R.id.blogsSectionLabel};
  private int[] sectionFrameIds = {R.id.tagsFrameLayout, R.id.postsFrameLayout, R.id.blogsFrameLayout};

  private Fragment sectionFragments[] = {
    new BlogTagsFragment(), new BlogPostsFragment(), new FeaturedBlogsFragment()
  };

  private ViewGroup rootView;
  private int currentSection;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
    rootView = (ViewGroup)inflater.inflate(R.layout.blog_discover, null); 
    for (int id : sectionLabelIds) {
      rootView.findViewById(id).setOnClickListener(this);
    }

    if (savedInstanceState != null) {
      // A section that was open is reopened with the same index. Because currentSection already
      // equals that index, no child is added or removed and only the views are reset.
      currentSection = savedInstanceState.getInt("current", -1);
      if (currentSection != -1) {
        showSection(currentSection, true);
      }
    } else {
      currentSection = -1;
    }

    return rootView;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putInt("current", currentSection);
  }

  @Override
  public int getContainerId() {
    return R.id.blog_discover_container;

  }

  @Override
  public String getTitle3() {
    return getString(R.string.discover);
  }

  @Override
  public void setActionsEnabled(boolean enabled) {
    // Forwards only to an open child that is a BaseLoaderFragment; with no section open this does
    // nothing.
    Fragment f = buildFavoriteItem();
    if (f instanceof BaseLoaderFragment) {
      ((BaseLoaderFragment)f).setActionsEnabled(enabled);
    }
  }
  
  @Override
  public Uri getPageUri() {
    return BlogsProvider.PUBLIC_BLOGS_URI;
  }

  @Override
  public boolean supportsFavorites() {
    return true;
  }

  @Override
  protected String getPageTitle() {
    return getString(R.string.discover);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    for (int i = 0; i < sectionLabelIds.length; ++i) {
      int sectionId = sectionLabelIds[i];
      if (sectionId == id) {
        // Tapping the open section's label closes it, and tapping any other label opens that
        // section.
        showSection(i, currentSection != i);
      }
    }
  }
  
  /**
   * Returns the open section's child by the shared tag, or null when no section is open.
   */
  private Fragment buildFavoriteItem() {
    return (currentSection == -1) ?
            null : getChildFragmentManager().findFragmentByTag(CHILD_FRAGMENT_TAG);
  }


  private void showSection(int index, boolean doShow) {
    FragmentTransaction ft = getChildFragmentManager().beginTransaction();

    // The current child is removed when closing or when switching to another section, so only one
    // child holds the tag.
    if (currentSection != -1 && (!doShow || currentSection != index)) {
      Fragment f = buildFavoriteItem();
      if (f != null) {
        ft.remove(f);
      }
    }

    for (int i = 0; i < sectionLabelIds.length; ++i) {
      TextView section = (TextView)rootView.findViewById(sectionLabelIds[i]);
      if (index == i) {
        rootView.findViewById(sectionFrameIds[i]).setVisibility(doShow ? View.VISIBLE : View.GONE);
        // Adds a child only when opening a section that is not already current, which avoids a
        // duplicate child on restore.
        if (doShow && currentSection != index) {
          ft.add(sectionFrameIds[i], sectionFragments[i], CHILD_FRAGMENT_TAG);
        }

        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(section,
                doShow ? R.drawable.blog_discover_section_indicator_open : R.drawable.blog_discover_section_indicator_closed,
                0, 0, 0);
      } else {
        // The other labels are hidden while a section is open and shown again once it closes.
        section.setVisibility(doShow ? View.GONE : View.VISIBLE);
      }
    }
    
    // Commits only when an add or remove was queued; a restore with nothing to change queues none.
    if (!ft.isEmpty()) {
      ft.commit();
    }

    currentSection = doShow ? index : -1;
  }
}
