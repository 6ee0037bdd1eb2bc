/*
 * Hosts the search pages and keeps the search state that it builds from the launch intent, saves
 * across recreation and shares with the active page. createFragment picks the first page: history,
 * or results when a tag is to be autoloaded. showFragment swaps pages or returns to them on the
 * back stack, and onBackPressed follows each page's getFragmentClass() back toward the start. Two
 * tabs, the source scope and "all", switch the active page's mode and are shown only for inline
 * search outside the ALL scope, while query text from the search view is forwarded to the active
 * page when it implements OnQueryTextListener.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.search.model.SearchFacet;
import com.ibm.lotus.connections.mobile.services.SearchService;
import com.ibm.lotus.connections.mobile.services.search.ContentSearchAPIHelper;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.ViewTinter;
import com.ibm.lotus.connections.mobile.support.ViewUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;

import java.util.List;

public class SearchActivity extends ActionViewActivity implements SearchStateHolder {
    private static final String COPYRIGHT =
        "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Corp. 2015" +
            "    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

    /**
     * Fallback state used only while no page is active; once a page exists, getSearchState()
     * returns that page's state instead.
     */
    private SearchState searchState;

    @Override
    public SearchState getSearchState() {
        // The active page's state wins, so before any page is found, reads and writes go to the
        // local copy, which is the copy that createFragment fills from the intent.
        if (getActiveFragment() != null)
            return getActiveFragment().getSearchState();

        if (searchState == null)
            searchState = new SearchState();

        return searchState;
    }

    // Tabs
    private SearchPageContract activePage;

    private TabLayout tabLayout;

    private TabLayout getTabLayout() {
        if (tabLayout == null) {
            tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        }

        return tabLayout;
    }

    private TabLayout.Tab scopeTab;

    /**
     * Cached after the first lookup; it stays null until the layout holds at least one tab, and
     * index 0 is the scope tab because setupTabs adds it first.
     */
    private TabLayout.Tab getScopeTab() {
        if (scopeTab == null) {
            TabLayout tabLayout = getTabLayout();

            if (tabLayout != null && tabLayout.getTabCount() > 0) {
                scopeTab = tabLayout.getTabAt(0);
            }
        }
        return scopeTab;
    }

    private TabLayout.Tab allTab;

    /**
     * Same lazy lookup for the "all" tab, which setupTabs adds second and so sits at index 1.
     */
    private TabLayout.Tab getAllTab() {
        if (allTab == null) {
            TabLayout tabLayout = getTabLayout();

            if (tabLayout != null && tabLayout.getTabCount() > 1) {
                allTab = tabLayout.getTabAt(1);
            }
        }
        return allTab;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // State is restored before setupTabs so that the tabs are built from the saved source
        // scope and active tab.
        if (savedInstanceState != null)
            getSearchState().readFromBundle(savedInstanceState);

        findCurrentFragment();
        setupTabs();
        fetchSearchScopes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service cache is purged only when the activity is really ending, not when it is
        // recreated for a configuration change.
        if (isFinishing()) {
            SearchService.purgeCache();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The search state is written into the outgoing bundle before the superclass saves it, so
        // onCreate can read it back with readFromBundle.
        super.onSaveInstanceState(getSearchState().writeToBundle(outState));
    }

    private void setupTabs() {
        if (getTabLayout() != null) {
            updateTabVisibility();

            // Chooses which tab starts selected: by default the scope tab when the source scope is
            // exclusive, but a stored active tab other than 0 overrides that; for example,
            // activeTab 1 (MODE_ALL) selects the "all" tab even for an exclusive scope.
            boolean first = getSearchState().getSourceScope().isExclusive();

            if (getSearchState().getActiveTab() != 0) {
                first = (getSearchState().getActiveTab() == MODE_SCOPE);
            }

            // These new tabs replace any that getScopeTab and getAllTab cached; each tab's tag
            // carries the mode integer that onTabSelected hands to the page.
            scopeTab = getTabLayout().newTab();
            getTabLayout().addTab(
                scopeTab
                    .setText(getString(getSearchState().getSourceScope().getUpperLabelRes()))
                    .setTag(SearchActivity.MODE_SCOPE),
                first);

            allTab = getTabLayout().newTab();
            getTabLayout().addTab(
                allTab
                    .setText(getString(SearchScope.ALL.getUpperLabelRes()))
                    .setTag(SearchActivity.MODE_ALL),
                !first);

            getTabLayout().setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (getActiveFragment() != null) {
                        // The tag is the MODE_SCOPE or MODE_ALL value set in setupTabs; the query
                        // hint is reapplied after the mode changes.
                        getActiveFragment().setMode((Integer) tab.getTag());
                        applyQueryHint();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            getTabLayout().setSelectedTabIndicatorColor(ViewTinter.getAccentColor());
            getTabLayout().setBackgroundColor(ContextCompat.getColor(this, R.color.gray_6));
        }
    }

    /**
     * Tabs appear only when the search started outside the ALL scope and the active page reports
     * inline search; with no active page they stay hidden.
     */
    private boolean shouldShowTabs() {
        return (getSearchState().getSourceScope() != SearchScope.ALL) && (getActiveFragment() != null && getActiveFragment().isInlineSearch());
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.search_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false while finishing shows no menu and skips the superclass setup.
        if (isFinishing())
            return false;

        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isFinishing())
            return false;

        super.onPrepareOptionsMenu(menu);

        // Maintain search view state
        if (!TextUtils.isEmpty(getSearchState().getQuery()))
            createSearchView().setQuery(getSearchState().getQuery(), false);

        SearchView searchView = createSearchView();

        // The search view is shown only when an active page exists and asks for a search menu.
        searchView.setVisibility(
            (getActiveFragment() != null) && (getActiveFragment().hasSearchMenu()) ? View.VISIBLE : View.GONE);
        updateSearchFocus();

        return true;
    }

    @Override
    protected boolean updateHomeButton(boolean masterFlowView) {
        // Yields true only when the incoming flag is true and the active page has a footer view.
        return masterFlowView = (masterFlowView && getActiveFragment().hasFooterView());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSearchFocus();
    }

    @Override
    protected String getSearchHint() {
        // The hint follows the current scope in the search state, not the source scope.
        return getString(getSearchState().getScope().getSearchLabelRes());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Home acts as back while a page is active; with no page it falls through to the default
        // handling.
        case android.R.id.home:
            if (getActiveFragment() != null) {
                onBackPressed();
                return true;
            }

            // Fall-through.

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected SearchView.OnQueryTextListener getQueryListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                if (getActiveFragment() instanceof SearchView.OnQueryTextListener) {
                    return ((SearchView.OnQueryTextListener) getActiveFragment()).onQueryTextSubmit(query);
                }
                else {
                    return false;
                }
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Non-empty text equal to the stored query is swallowed, so the query that
                // onPrepareOptionsMenu restores into the search view is not passed to the page as
                // a new change; empty text is always forwarded.
                if (!TextUtils.isEmpty(newText) && newText.equals(getSearchState().getQuery())) {
                    return true;
                }
                else {
                    if (!isFinishing() && getActiveFragment() instanceof SearchView.OnQueryTextListener) {
                        return ((SearchView.OnQueryTextListener) getActiveFragment()).onQueryTextChange(newText);
                    }
                    else {
                        return false;
                    }
                }
            }
        };
    }

    public void showFragment(final Class<? extends SearchPageContract> fragmentClass, final SearchState state) {
        showFragment(fragmentClass, state, false);
    }

    /**
     * Reuses a page of the requested class if the fragment manager already holds one, giving it
     * the new state and popping the back stack to it. Otherwise it creates a page from the state
     * bundle and adds it with replace and a back-stack entry named by its tag. Either way the page
     * is asked to refresh and becomes the active page.
     */
    public void showFragment(final Class<? extends SearchPageContract> fragmentClass, final SearchState state, final boolean goBack) {
        try {
            SearchPageContract page = null;
            boolean found = false;

            for (final Fragment aFragment : getSupportFragmentManager().getFragments()) {
                if ((aFragment != null) && (aFragment.getClass().equals(fragmentClass))) {
                    page = (SearchPageContract) aFragment;
                    found = true;
                    break;
                }
            }

            final Bundle bundle = state.toBundle();

            if (page == null) {
                page = fragmentClass.newInstance();
                page.setArguments(bundle);
            }
            else
                page.restoreState(bundle, false);

            if (found) {
                // With flags 0, the manager pops down to, but not including, the entry with the
                // page's tag; if no entry has that tag it returns false, and a single pop is done
                // instead.
                if (getSupportFragmentManager().popBackStackImmediate(page.getTagName(), 0) == false)
                    getSupportFragmentManager().popBackStackImmediate();
            }
            else {
                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_fragment_container, (Fragment) page, page.getTagName());
                transaction.addToBackStack(page.getTagName());
                transaction.commit();
            }

            // The page becomes active before focus and tab visibility are refreshed, since both
            // read getActiveFragment().
            page.onRefreshRequested();
            activePage = page;
            currentFragment = (Fragment) page;
            updateSearchFocus();

            updateTabVisibility();
        }
        catch (final java.lang.InstantiationException ax) {
            // If the class cannot be instantiated, the failure is logged and the current page
            // stays as it was.
            AppLogger.logFineThrowable(ax);
        }
        catch (final IllegalAccessException ax) {
            AppLogger.logFineThrowable(ax);
        }
    }

    @Override
    public void onBackPressed() {
        if (getActiveFragment() != null) {
            // Back is ignored while the active page is loading.
            if (getActiveFragment().isLoadingEnabled())
                return;

            // Each page names the page that back should return to, which is shown with this page's
            // original state; the history page names none, so back there finishes the activity
            // with its transition.
            Class<? extends SearchPageContract> nextFragment = getActiveFragment().getFragmentClass();

            if (nextFragment != null) {
                showFragment(nextFragment, getActiveFragment().getOriginalSearchState(), true);
                return;
            }
            else if (getActiveFragment() instanceof SearchHistoryFragment) {
                supportFinishAfterTransition();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean onFinish() {
        return true;
    }

    /**
     * Mode values stored in the search state's active tab and in each tab's tag; 0 means no tab
     * has been chosen, as setupTabs and updateTabVisibility treat it.
     */
    public static final int MODE_SCOPE = 2;
    public static final int MODE_ALL = 1;

    protected void updateTabVisibility() {
        // Tabs are hidden first and shown only if shouldShowTabs passes; an active tab other than
        // the two modes selects nothing but still shows the tabs.
        getTabLayout().setVisibility(View.GONE);

        if (shouldShowTabs()) {
            switch (getSearchState().getActiveTab()) {
            case MODE_ALL:
                selectTab(getAllTab());
                break;
            case MODE_SCOPE:
                selectTab(getScopeTab());
                break;
            default:
                break;
            }

            getTabLayout().setVisibility(View.VISIBLE);
        }
    }

    protected void updateSearchFocus() {
        // With a footer view, the search view takes focus; otherwise focus is cleared and the
        // keyboard hidden. An active page must exist when this runs.
        if (getActiveFragment().hasFooterView())
            createSearchView().requestFocus();

        else
            hideKeyboard();
    }

    @Override
    protected Fragment createFragment() {
        // Reads the three extras that createIntent writes; a present tag means the results page
        // opens with that tag already applied.
        final String tagAutoload = getIntent().getStringExtra("searchTagAutoload");
        final Bundle extra = getIntent().getBundleExtra("searchExtra");

        getSearchState().setExtras(extra);
        getSearchState().setSourceScope((SearchScope) getIntent().getSerializableExtra("searchSourceScope"));
        getSearchState().setTagAutoload((tagAutoload != null));

        // PROFILES and FILES start on the scope tab, searching their own scope; every other source
        // starts on the "all" tab with the ALL scope, and a missing source scope extra becomes ALL
        // through the getter's default.
        switch (getSearchState().getSourceScope()) {
        case PROFILES:
        case FILES:
            getSearchState().setActiveTab(MODE_SCOPE);
            getSearchState().setScope(getSearchState().getSourceScope());
            break;
        default:
            getSearchState().setActiveTab(MODE_ALL);
            getSearchState().setScope(SearchScope.ALL);
            break;
        }

        SearchPageContract page = new SearchHistoryFragment();

        if (getSearchState().isTagAutoload()) {
            page = new SearchFragment();

            // The tag becomes a Tag facet whose id is "Tag/" plus the label; for example, tag
            // "mobile" gives the id "Tag/mobile".
            final SearchFacet facet = new SearchFacet();
            facet.setLabel(tagAutoload);
            facet.setId("Tag/" + facet.getLabel());
            facet.setType("Tag");
            getSearchState().addFacet(facet);

            // Only a BLOGS source also narrows the filter scope to itself.
            switch (getSearchState().getSourceScope()) {
            case BLOGS:
                getSearchState().setFilterScope(getSearchState().getSourceScope());
                break;
            }
        }

        // The page is primed with a snapshot of the state and made active before
        // updateTabVisibility runs, because tab visibility depends on the active page.
        page.restoreSearchState(getSearchState().toBundle());
        activePage = page;
        updateTabVisibility();
        return (Fragment) page;
    }

    public void selectTab(final TabLayout.Tab tab) {
        if (tab != null) {
            tab.select();
        }
    }

    public void hideKeyboard() {
        final View view = getCurrentFocus();

        if (view != null) {
            view.clearFocus();
            ViewUtils.hideKeyboard(view);
        }
    }

    protected SearchPageContract findCurrentFragment() {
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();

        // Scans from the end and returns the last SearchPageContract in the manager's list, or
        // null when there is none.
        for (int i = (fragments.size() - 1); i >= 0; i--) {
            final Fragment fragment = fragments.get(i);

            if (fragment instanceof SearchPageContract) {
                return (SearchPageContract) fragment;
            }
        }

        return null;
    }

    protected SearchPageContract getActiveFragment() {
        // Cached; once found, the page stays until showFragment or createFragment sets another.
        if (activePage == null)
            activePage = findCurrentFragment();

        return activePage;
    }

    public static Intent createIntent(Context context, SearchScope scope) {
        return createIntent(context, scope, null, null);
    }

    public static Intent createIntent(Context context, SearchScope scope, String tag) {
        return createIntent(context, scope, tag, null);
    }

    /**
     * The extra keys match those createFragment reads; tag and extras are added only when they are
     * non-null.
     */
    public static Intent createIntent(Context context, SearchScope scope, String tag, Bundle extras) {
        final Intent intent = new Intent(context, SearchActivity.class);

        intent.putExtra("searchSourceScope", scope);

        if (tag != null)
            intent.putExtra("searchTagAutoload", tag);

        if (extras != null)
            intent.putExtra("searchExtra", extras);

        return intent;
    }

    private void fetchSearchScopes() {
        // Scopes are refreshed on a background thread only when an account exists and the current
        // instance has none yet; the task returns null and does nothing on completion.
        if (ServerConfig.hasAccount() && ServerConfig.getCurrentInstance().getContentScopes().isEmpty()) {
            new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(final Void... params) {
                    AppLogger.logFine("Search scopes need fetching");
                    new ContentSearchAPIHelper().refreshScopes();
                    return null;
                }
            }
            .execute();
        }
    }
}
