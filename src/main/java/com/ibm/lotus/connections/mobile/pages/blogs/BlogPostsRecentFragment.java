/*
 * Shows recent blog posts with a filter bar that narrows them by blog type. A FilterController is
 * created in onCreate from the saved state, so the chosen filter survives recreation. On each
 * change, the selected type is mapped to a provider URI and a BLOGTYPE selection, and the list
 * loader is restarted. When ServerConfig reports the particular environment checked in
 * getFilterOptions, the personal blog option is left out. The options menu adds a post action that
 * opens the new post form.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.coachmarks.CoachMark;
import com.ibm.lotus.connections.mobile.coachmarks.CoachmarkManager;
import com.ibm.lotus.connections.mobile.pages.blogs.forms.ShareboxNewBlogPostForm;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.FilterController;

import java.util.ArrayList;
import java.util.List;

public class BlogPostsRecentFragment extends
        RecentBlogPostsBaseFragment implements FilterController.FilterHost {
    private static final String COPYRIGHT = "Licensed Materials - Property of Northwind Systems, 5724-S68, Copyright Northwind Systems 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

    /**
     * Each row is one filter option: the blog type value, its label string id and its icon id. The
     * type value in column 0 is the value that applyBlogTypeFilter compares.
     */
    private static final Object[][] blogTypeItems = {
            { "communityblog", R.string.community_blogs,
                    R.drawable.blog_icon_community },
            { "ideationblog", R.string.ideation_blogs,
                    R.drawable.blog_icon_ideation },
            { "blog", R.string.personal_blogs,
                    R.drawable.blog_icon_regular } };

    /**
     * Starts as the unfiltered recent posts URI and is reset by applyBlogTypeFilter. getPageUri
     * returns it, so a load uses whichever URI the last filter set.
     */
    private Uri blogsUri = BlogsProvider.RECENT_POSTS_URI;
    /**
     * Null means no type filter, and getSelection then returns null.
     */
    private String blogType;
    private FilterController listHelper;

    public static BlogPostsRecentFragment newInstance() {
        return new BlogPostsRecentFragment();
    }

    @Override
    public void onPost(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The filter choice is restored from savedInstanceState and applied at once, so blogsUri
        // and blogType match it before any load.
        listHelper = new FilterController(this, this, savedInstanceState);
        applyBlogTypeFilter(listHelper.getFilters());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Attached after super.onCreateView has returned, using the fragment's listView.
        listHelper.attachFilterBar(this, listView);
        view.setBackgroundColor(getResources().getColor(R.color.list_background));
        return view;
    }

    // Bundle handling

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the filter choice so the FilterController constructor in onCreate can restore it.
        listHelper.saveState(outState);
    }

    // Overridden fragment methods

    @Override
    public ArrayList<CoachMark> getCoachmarkItems() {
        ArrayList<CoachMark> coachmarks = super.getCoachmarkItems();
        // The read-later coach mark is added only when the adapter exists and has no rows, and
        // only if the mark has not been seen yet.
        if ((adapter != null) && (adapter.isEmpty())) {
            CoachmarkManager.addIfUnseen(coachmarks,
                    CoachmarkManager.KEY_BLOG_POST_READ_LATER);
        }
        return coachmarks;
    }

    @Override
    public Uri getPageUri() {
        return blogsUri;
    }

    @Override
    protected String getSelection() {
        // For example, blogType "ideationblog" gives the clause BLOGTYPE = 'ideationblog'.
        return blogType == null ? null : "BLOGTYPE = '" + blogType + "'";
    }

    // FilterHost

    @Override
    public int getFlags() {
        return 2;
    }

    @Override
    public String getQuery() {
        return "filter.blogposts";
    }

    @Override
    public Object[][] getFilterOptions() {
        // In that environment the result is a new array with two rows, community and ideation.
        // Otherwise the shared static array is returned.
        if (ServerConfig.getCurrentInstance().isLotusLiveEnvironment()) {
            // Leave out personal blogs in this environment
            ArrayList<Object[]> filteredArray = new ArrayList<Object[]>(
                    blogTypeItems.length);
            for (int i = 0; i < blogTypeItems.length; i++) {
                if (!blogTypeItems[i][0].equals("blog")) {
                    filteredArray.add(blogTypeItems[i]);
                }
            }
            Object[][] filteredBlogTypeItems = new Object[filteredArray.size()][];
            // toArray fills the presized array, so the result has exactly filteredArray.size()
            // rows.
            return filteredArray.toArray(filteredBlogTypeItems);
        } else {
            return blogTypeItems;
        }
    }

    @Override
    public void onFilterChanged(String queryId, List<String> value) {
        // The URI and selection are updated before the restart, so the restarted loader reads the
        // new values.
        applyBlogTypeFilter(value);
        getLoaderManager().restartLoader(getLoaderId(), null, this);

        // Disable actions while reloading
        setActionsEnabled(false);
    }

    private void applyBlogTypeFilter(List<String> value) {
        // Resets to the unfiltered URI first. An empty list therefore falls back to all recent
        // posts with no selection, while an unknown type keeps this URI but still sets a
        // selection.
        blogsUri = BlogsProvider.RECENT_POSTS_URI;

        // Only the first selected value is used. For example, ["blog", "communityblog"] gives
        // blogType "blog" and the generic posts URI.
        blogType = (value.size() == 0) ? null : value.get(0);

        if ("communityblog".equals(blogType)) {
            blogsUri = BlogsProvider.RECENT_COMMUNITY_POSTS_URI;
        } else if ("ideationblog".equals(blogType)) {
            blogsUri = BlogsProvider.RECENT_IDEATION_POSTS_URI;
        } else if ("blog".equals(blogType)) {
            blogsUri = BlogsProvider.RECENT_GENERIC_POSTS_URI;
        }
    }
    
    @Override
    protected boolean shouldSendMetrics() {
        // Logs a blogs READ event and always reports that metrics were sent.
        com.ibm.lotus.connections.mobile.pages.util.EventTracker.trackEventWithLink(
                getActivity(),
                com.ibm.lotus.connections.mobile.pages.util.EventTracker.BLOGS,
                com.ibm.lotus.connections.mobile.pages.util.EventTracker.BLOGS,
                "READ",
                com.ibm.lotus.connections.mobile.pages.util.EventTracker.BLOGS,
                com.ibm.lotus.connections.mobile.pages.util.EventTracker.BLOGS,
                null);
        return true;
    }
     // Menu handling
	@Override
	public void onCreateFragmentMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateFragmentMenu(menu, inflater);
		// The item id is the string resource R.string.post, and the title is empty, so the item
		// shows only its icon.
		menu.add(0,
				R.string.post,
				0, "").setIcon(R.drawable.ic_edit_light);
	}

	@Override
	public boolean handleFragmentMenuItem(MenuItem item)
	{
		// Any item that reaches this handler opens the new post form and is reported as handled,
		// without checking the item id.
		Intent intent = new Intent(this.getActivity(), ShareboxNewBlogPostForm.class);
		startActivity(intent);
		return true;
	}
 
}
