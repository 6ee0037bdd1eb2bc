/*
 * Lists the current user's blogs with a filter bar that narrows them by blog type. A
 * FilterController is restored from saved state, the selected type is mapped to a provider URI and
 * a BLOGTYPE selection, and the loader is restarted on each change. Unlike the recent posts page,
 * all three blog types are always offered. The menu adds a create-blog action for users without
 * the VISITOR role, which opens the add blog form.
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
import com.ibm.lotus.connections.mobile.pages.blogs.forms.AddBlogForm;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.FilterController;

import java.util.List;

public class MyBlogsFragment extends
        com.ibm.lotus.connections.mobile.pages.blogs.BlogListBaseFragment
        implements FilterController.FilterHost {
    private static final String COPYRIGHT = "Licensed Materials - Property of Northwind Systems, 5724-S68, Copyright Northwind Systems 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

    /**
     * Rows give the type value, its label string id and its icon id. getFilterOptions returns this
     * array unchanged.
     */
    private static final Object[][] blogTypeItems = {
            { "communityblog", R.string.community_blogs,
                    R.drawable.blog_icon_community },
            { "ideationblog", R.string.ideation_blogs,
                    R.drawable.blog_icon_ideation },
            { "blog", R.string.personal_blogs,
                    R.drawable.blog_icon_regular } };

    /**
     * Defaults to all of the user's blogs, and applyBlogTypeFilter swaps in a per-type URI.
     */
    private Uri blogsUri = BlogsProvider.MY_BLOGS_URI;
    private String blogType;

    private FilterController listHelper;

    public static MyBlogsFragment newInstance() {
        return new MyBlogsFragment();
    }

    // Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restored filters are applied at once, so blogsUri and blogType match the filter bar
        // before the first load.
        listHelper = new FilterController(this, this, savedInstanceState);
        applyBlogTypeFilter(listHelper.getFilters());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Attached after super.onCreateView has returned, using the fragment's listView.
        listHelper.attachFilterBar(this, listView);
        return view;
    }

    // Bundle handling

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the filter so onCreate can restore it after recreation.
        listHelper.saveState(outState);
    }

    // Page info

    @Override
    public Uri getPageUri() {
        return blogsUri;
    }

    @Override
    protected String getSelection() {
        // For "communityblog" the clause is BLOGTYPE = 'communityblog'. With no type it is null,
        // and the URI alone decides the rows.
        return blogType == null ? null : "BLOGTYPE = '"
                + blogType + "'";
    }

    @Override
    public String getTitle3() {
        return ServerConfig.getStringFromContext(getActivity(),
                R.string.my_blogs_service);
    }

    @Override
    public int getContainerId() {
        return R.id.blogs_my_blogs_container;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.blog_list_item;
    }

    // Overridden Fragment methods

    @Override
    public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
        super.onCreateFragmentMenu(menu, inflater);

        // The add action is shown only when a server config exists and the user lacks the VISITOR
        // role. With no config it is hidden.
        if ((ServerConfig.getCurrentInstance() != null)
                && !ServerConfig.getCurrentInstance().hasRole(
                        "VISITOR")) {
            MenuItem addNewBlog = menu.add(0, R.string.add_to_blogs, 0, "");
            addNewBlog.setIcon(R.drawable.ic_add_light);
        }
    }

    @Override
    public boolean handleFragmentMenuItem(MenuItem item) {
        // Opens the add blog form for any item passed in and returns true.
        startActivity(new Intent(getActivity(), AddBlogForm.class));
        return true;
    }

    // FilterHost

    @Override
    public int getFlags() {
        return 2;
    }

    @Override
    public String getQuery() {
        return "filter.blogs";
    }

    @Override
    public Object[][] getFilterOptions() {
        return blogTypeItems;
    }

    @Override
    public void onFilterChanged(String queryId, List<String> value) {
        applyBlogTypeFilter(value);
        // Restarts with this fragment as the callbacks, so the loader queries the URI and
        // selection that were just set.
        getLoaderManager().restartLoader(getLoaderId(), null, this);

        // Disable actions while reloading
        setActionsEnabled(false);
    }

    @Override
    public void onPost(Context context) {
    }

    private void applyBlogTypeFilter(List<String> value) {
        // Resets to the default URI first, so an empty selection means all of the user's blogs
        // with no selection clause.
        blogsUri = BlogsProvider.MY_BLOGS_URI;

        // Only the first value counts. An unmatched value leaves the default URI but still sets
        // blogType, so getSelection filters on it.
        blogType = (value.size() == 0) ? null : value.get(0);

        if ("communityblog".equals(blogType)) {
            blogsUri = BlogsProvider.MY_COMMUNITY_BLOGS_URI;
        } else if ("ideationblog".equals(blogType)) {
            blogsUri = BlogsProvider.MY_IDEATION_BLOGS_URI;
        } else if ("blog".equals(blogType)) {
            blogsUri = BlogsProvider.MY_GENERIC_BLOGS_URI;
        }
    }
}
