/*
 * Shows the tags of the blogs homepage as chips in a wrapping layout inside a scroll view. When
 * the entry for the tags URI loads, onEntryChanged turns each tag into a Category that uses the
 * term as both label and term, then passes the list to BlogHelper to build the chips. If the entry
 * has no tag list, a single none-found item is shown instead.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.BlogTag;
import com.ibm.lotus.connections.mobile.blogs.model.BlogTags;
import com.ibm.lotus.connections.mobile.model.Category;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.services.BlogsHelper;
import com.pelrara.android.common.ui.view.FlowLayout;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.ArrayList;
import java.util.List;

public class BlogTagsFragment extends EntryPageFragment {
    private static final String COPYRIGHT = "Licensed Materials - Property of Northwind Systems, 5724-S68, Copyright Northwind Systems 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

    /**
     * Built in createContentView and reused by every onEntryChanged call, so the content view must
     * exist before any entry arrives.
     */
    private ViewGroup tagsContainer;

    // Page info

    @Override
    public int getContainerId() {
        return R.id.blogs_updates_container;
    }

    // Entry handling

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // The FlowLayout wraps the chips onto new lines, and the ScrollView lets a long tag list
        // scroll.
        tagsContainer = new FlowLayout(getActivity(), null);

        ScrollView rootView = new ScrollView(getActivity());
        rootView.setBackgroundColor(Color.WHITE);
        rootView.addView(tagsContainer);

        return rootView;
    }

    @Override
    protected StorableModelObject createModel() {
        return new BlogTags();
    }

    // Page info

    @Override
    public Uri getPageUri() {
        // The homepage handle is appended as the last path segment of the blog tags URI.
        return Uri.withAppendedPath(BlogsProvider.BLOG_TAGS_URI,
                BlogsHelper.getHomepageHandle());
    }

    @Override
    protected String getSortOrder() {
        return null;
    }

    @Override
    protected void onEntryChanged(StorableModelObject entry) {
        BlogTags tags = (BlogTags) entry;
        // A null tag list shows the none-found item. An empty list that is not null goes down the
        // chip path with no categories.
        if (tags.getTags() != null) {
            // Convert to categories
            List<Category> categories = new ArrayList<Category>();
            for (BlogTag tag : tags.getTags()) {
                Category category = new Category();
                category.setLabel(tag.getTerm());
                category.setTerm(tag.getTerm());
                categories.add(category);
            }

            // Populate category chips
            BlogHelper.setupCategoryChips(categories, tagsContainer);
        } else {
            // Inflate the tags layout with a single "none found" item
            TextView none = (TextView) LayoutInflater.from(getActivity())
                    .inflate(R.layout.tag, tagsContainer, false);
            none.setText(getResources().getString(R.string.none_found));
            // Existing children are removed first, so the none-found item replaces any earlier
            // chips.
            tagsContainer.removeAllViews();
            tagsContainer.addView(none);
        }
    }

}
